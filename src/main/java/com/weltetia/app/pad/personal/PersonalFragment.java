/*
 * Builds the personal-account screen. After the fields are bound, the shortcut entries are split
 * into pages of six. Each page is shown as a grid inside a ViewPager, with a row of indicator bars
 * for the pages, and the section named by the "page" argument is shown in containerView. User
 * details are then loaded asynchronously into the header text views. A shortcut click swaps the
 * section in containerView and calls switchClickState, which moves the highlighted cell and keeps
 * current and previous positions in two Record objects so backToLast can go back. Logout and the
 * PersonalTM task module that creates and shows the fragment are also here.
 */
package com.weltetia.app.pad.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.controller.PersonalController;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.NeedLoginTaskModule;
import com.weltetia.app.pad.home.HomeFragment;
import com.weltetia.app.pad.shopping.ShoppingController;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.MyApplication;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.controller.SafetyManager;
import com.weltetia.common.entity.PersonalShortCut;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.service.MessagePullService;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen host for the personal area; every view field below is only valid after
 * realCreateViewMethod has run findViews.
 */
public class PersonalFragment extends MyActivity{

    private static final String TAG = "PersonalFragment";

    // 照相
    public static final int TAKE_PICTURE = 0;
    // 相册
    public static final int SCAN_PICTURE = 1;

    /**
     * Disabled while the logout confirmation dialog is open, so that a second dialog cannot be
     * stacked on the first.
     */
    private Button logout;

    private View personalView;

    /**
     * Recreated in initUserInfo for each pin, so it always queries for the user whose pin is in
     * oldPin.
     */
    private PersonalController personalController;

    /**
     * Pin of the user whose data was last requested; it stays null until the first initUserInfo
     * call, so nothing is cleared that first time.
     */
    private String oldPin;

    private ViewGroup mContainer;
    private LayoutInflater mInflater;

    private TextView nickView;
    private TextView rankView;
    private TextView jingdouView;
    private TextView scoreView;
    private TextView blanaceView;
    private TextView couponView;
    private TextView giftView;

    /**
     * Holds the "userInfoSns" object of the last reply, or the empty proxy set in
     * queryPersonalInfo until the reply arrives.
     */
    private JSONObjectProxy jsonUserInfo = null;
    private ImageView userImag;

    // viewPager用

    private LinearLayout cursorLayout;
    /**
     * Pager whose children are the shortcut grids; switchClickState finds a grid by child index,
     * so the pages must stay attached.
     */
    private ViewPager viewPager;
    /**
     * Last grid created or reused by instantiateItem; the pager adapter shares this one field for
     * every page.
     */
    private GridView gridView;

    /**
     * Pages of at most six shortcuts, filled once by initShortCutList; its size drives both the
     * cursor bar count and the pager count.
     */
    private List<List<PersonalShortCut>> shortCutList = new ArrayList<List<PersonalShortCut>>();

    private RelativeLayout containerView;
    /**
     * Selected cell: index is the position inside a grid (0–5) and page is the grid page; both
     * start at 0.
     */
    private Record currentRecord = new Record(0, 0);
    /**
     * Selection before the latest switch; -1 marks that no switch has happened yet, which
     * backToLast checks.
     */
    private Record lastRecord = new Record(-1, -1);

    /**
     * Section ids. Each equals the position of its entry in the list built by addAllShortCutData,
     * and initViewPager matches them against the "page" argument. switchClickState turns an id
     * into a grid cell with id % 6; for example, MY_PHONE_SERVICE 8 becomes cell 2.
     */
    public static final int MY_ORDER = 0;
    public static final int MY_MESSAGE = 1;
    public static final int MY_ATTENTION = 2;
    public static final int MY_DISCUSS_COMMENT = 3;
    public static final int MY_ADDRESS = 4;
    public static final int MY_GIFT_COUPON = 5;
    public static final int MY_AFTER_SALE_SERVICE = 6;
    public static final int MY_ACOUNT_SECURITY = 7;
    public static final int MY_PHONE_SERVICE = 8;

    // 侧边菜单细项,各个tab
    private MyPersonalOrder mMyPersonalOrder;
    private MyPersonalMessage mMyPersonalMessage;
    private MyAttention myAttention;
    private MyDiscussAndComment mMyDiscussAndComment;
    private MyOrderAddress myOrderAddress;
    private MyGiftAndCoupon myGiftAndCoupon;
    private AfterSaleService afterSaleService;
    private AcountSecurity acountSecurity;
    private PhoneService phoneService;

    // 默认项的选中效果只初始化一次
    private boolean isHandled = false;

    /**
     * Created lazily by addViewChangedListener, so it stays null until the first registration.
     */
    private ArrayList<ViewChangedListener> viewChangedListenersList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the whole screen. The order matters: findViews must bind the views before anything
     * uses them, and shortCutList must be filled before the cursor bars and the pager read its
     * size. Only then is the user info requested.
     */
    @Override
    protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
        mInflater = inflater;
        mContainer = container;

        // Inflated without attaching to container; the framework attaches the returned view.
        personalView = InflateUtil.inflate(R.layout.personal_activity, container, false);
        findViews();
        initShortCutList();
        initCursorLayout();
        initViewPager();
        initUserInfo();
        return personalView;
    }

    private void findViews() {

        // 用户基本信息
        containerView = (RelativeLayout) personalView.findViewById(R.id.my_personal_data_layout);
        userImag = (ImageView) personalView.findViewById(R.id.my_personal_icon);
        nickView = (TextView) personalView.findViewById(R.id.my_personal_user_name);
        rankView = (TextView) personalView.findViewById(R.id.my_personal_user_rank);
        jingdouView = (TextView) personalView.findViewById(R.id.my_personal_jingdou);
        scoreView = (TextView) personalView.findViewById(R.id.my_personal_score);
        blanaceView = (TextView) personalView.findViewById(R.id.my_personal_balance);
        couponView = (TextView) personalView.findViewById(R.id.my_personal_discount_coupon);
        giftView = (TextView) personalView.findViewById(R.id.my_personal_gift_card);

        // Logout goes through the confirmation dialog in loginOut rather than acting directly.
        logout = (Button) personalView.findViewById(R.id.my_personal_exit_login);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginOut();
            }
        });

        viewPager = (ViewPager) personalView.findViewById(R.id.personal_view_pager);
        cursorLayout = (LinearLayout) personalView.findViewById(R.id.personal_left_cursor_layout);
    }

    /**
     * Splits the flat shortcut list into pages of six. A null or empty list leaves shortCutList
     * empty, and the pager then has no pages.
     */
    private void initShortCutList() {
        List<PersonalShortCut> list = addAllShortCutData();
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                // Number of pages rounded up: 9 shortcuts give ceil(9 / 6.0) = 2 pages.
                int r = (int) Math.ceil(size / 6.0);
                for (int i = 0; i < r; i++) {
                    List<PersonalShortCut> temp;
                    if (i == r - 1) {
                        // The last page takes whatever remains, for example subList(6, 9) for 9
                        // items; the other pages take exactly six. Each page is a subList view
                        // over the source list.
                        temp = list.subList(i * 6, size);
                    } else {
                        temp = list.subList(i * 6, i * 6 + 6);
                    }
                    shortCutList.add(temp);
                }
            }
        }
    }

    /**
     * Adds one indicator bar per shortcut page to cursorLayout; the onPageSelected listener later
     * moves the red colour between these bars.
     */
    private void initCursorLayout() {
        int size = shortCutList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                View item = InflateUtil.inflate(R.layout.cursor_item, null);
                // Each bar is 30 dp wide and 5 dp high; the margins on the next line are raw
                // pixels, not dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DPIUtil.dip2px(30),
                        DPIUtil.dip2px(5));
                params.setMargins(3, 0, 3, 0);
                item.setLayoutParams(params);
                // The first bar starts red because the pager opens on page 0; all other bars start
                // grey.
                if (i == 0) {
                    item.setBackgroundColor(0xFFED0000);
                } else {
                    item.setBackgroundColor(0xFFE6E6E6);
                }
                cursorLayout.addView(item);
            }
        }
    }

    /**
     * Shows the section named by the "page" argument, then wires the pager to its touch handling,
     * cursor bars and grid pages. A page value outside 0–8 shows no section.
     */
    private void initViewPager() {
        Bundle bundle = getArguments();
        // The "page" value also picks which cell of the first grid is pre-highlighted in the grid
        // adapter's getView.
        final int page = bundle.getInt("page", 0);
        bundle.getInt("subPage", 0);
        // Values 0–5 put the section's view into containerView and then load its data; values 6–8
        // only call show() on their object.
        switch (page) {
            case MY_ORDER:
                mMyPersonalOrder = new MyPersonalOrder(this, mContainer);
                mMyPersonalOrder.init();
                containerView.removeAllViews();
                containerView.addView(mMyPersonalOrder.getView());
                mMyPersonalOrder.initData();
                break;
            case MY_MESSAGE:
                mMyPersonalMessage = new MyPersonalMessage(this, mInflater, mContainer);
                mMyPersonalMessage.initView();
                containerView.removeAllViews();
                containerView.addView(mMyPersonalMessage.getView());
                mMyPersonalMessage.initData();
                break;
            case MY_ATTENTION:
                myAttention = new MyAttention(this, mInflater, mContainer);
                myAttention.init();
                containerView.removeAllViews();
                containerView.addView(myAttention.getView());
                myAttention.initData();
                break;
            case MY_DISCUSS_COMMENT:
                mMyDiscussAndComment = new MyDiscussAndComment(this, mInflater, mContainer);
                mMyDiscussAndComment.initView();
                containerView.removeAllViews();
                containerView.addView(mMyDiscussAndComment.getView());
                mMyDiscussAndComment.initData();
                break;
            case MY_ADDRESS:
                myOrderAddress = new MyOrderAddress(this, mInflater, mContainer);
                myOrderAddress.initView();
                containerView.removeAllViews();
                containerView.addView(myOrderAddress.getView());
                myOrderAddress.initData();
                break;
            case MY_GIFT_COUPON:
                myGiftAndCoupon = new MyGiftAndCoupon(this, mContainer);
                myGiftAndCoupon.initView();
                containerView.removeAllViews();
                containerView.addView(myGiftAndCoupon.getView());
                myGiftAndCoupon.initData();
                break;
            case MY_AFTER_SALE_SERVICE:
                afterSaleService = new AfterSaleService(this);
                afterSaleService.show();
                break;
            case MY_ACOUNT_SECURITY:
                acountSecurity = new AcountSecurity(this);
                acountSecurity.show();
                break;
            case MY_PHONE_SERVICE:
                phoneService = new PhoneService(this);
                phoneService.show();
                break;
        }
        // Stops parent views from taking over the swipe, while returning false so the pager still
        // handles the event itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Moves the red colour to the bar of the selected page and turns the previous bar grey.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            View oldView = null;
            boolean isFirst = true;

            @Override
            public void onPageSelected(int position) {
                // oldView is null on the first call, so bar 0, which was made red in
                // initCursorLayout, has to be reset by hand once.
                if (isFirst) {
                    cursorLayout.getChildAt(0).setBackgroundColor(0xFFE6E6E6);
                    isFirst = false;
                }
                if (oldView != null) {
                    oldView.setBackgroundColor(0xFFE6E6E6);
                }
                oldView = cursorLayout.getChildAt(position);
                oldView.setBackgroundColor(0xFFED0000);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Pages are the grids built in instantiateItem, one for each entry of shortCutList.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the grid view itself, so identity is the match test.
                return view == object;
            }

            @Override
            public int getCount() {
                return shortCutList.size();
            }

            // Left empty, so pages are never removed from the pager. switchClickState relies on
            // this when it looks grids up with viewPager.getChildAt.
            @Override
            public void destroyItem(View container, int position, Object object) {

            }

            // Reuses a grid already tagged with this page number if one exists. Otherwise it
            // builds a new grid, binds that page's shortcuts, and adds the grid to the pager.
            @Override
            public Object instantiateItem(ViewGroup container, final int positionPager) {
                // The tag is the autoboxed page number set a few lines below, so the lookup finds
                // a grid made earlier for the same page.
                View view = container.findViewWithTag(positionPager);
                if (view != null && gridView != null && view instanceof GridView) {
                    gridView = (GridView) view;
                } else {
                    gridView = (GridView) InflateUtil.inflate(R.layout.personal_shortcut_gridview, null);
                    gridView.setTag(positionPager);

                    // Binds each shortcut's "imageViewId" and "name" to the icon and text views of
                    // the item layout.
                    gridView.setAdapter(new MySimpleAdapter(getSafeContext(), shortCutList.get(positionPager),
                            R.layout.personal_shortcut_gridview_item,
                            new String[]{"imageViewId", "name"},
                            new int[]{R.id.personal_shortcuts_item_icon, R.id.personal_shortcuts_item_text}
                    ) {
                        // Highlights the default cell once. It acts on the first grid at the
                        // position equal to "page", sets that cell's icon background from the
                        // shortcut, and records it in currentRecord. The first grid only has
                        // positions 0–5, so for page values 6–8 nothing is pre-highlighted and
                        // currentRecord keeps its starting 0/0.
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            // 切换模块的时候根据默认位置进行单击效果初始化
                            if (position == page && positionPager == 0 && !isHandled) {
                                ImageView imageView = (ImageView) view.findViewById(R.id.personal_shortcuts_item_icon);
                                PersonalShortCut shortcut = (PersonalShortCut) getAdapterHelper().getAdapterView().getItemAtPosition(position);
                                Drawable drawable = shortcut.getBgDrawable();
                                imageView.setBackgroundDrawable(drawable);

                                currentRecord.index = page;
                                currentRecord.page = 0;

                                isHandled = true;
                            }
                            return view;
                        };
                    });

                    // Runs the shortcut's own listener unless the tapped cell is already the
                    // selected one, which stops a section from being rebuilt when its own cell is
                    // tapped.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The cell stays disabled while the listener runs and is enabled again
                            // right after.
                            view.setEnabled(false);
                            // Both the cell position and the grid page must match to count as the
                            // current cell; for example, position 0 on page 1 (after-sale) differs
                            // from position 0 on page 0 (orders).
                            if (currentRecord.index != position || currentRecord.page != positionPager) {
                                /* 点击事件 */
                                PersonalShortCut shortcut = (PersonalShortCut) parent.getItemAtPosition(position);

                                if (shortcut != null) {
                                    View.OnClickListener listener = shortcut.getOnClickListener();
                                    if (listener != null) {
                                        listener.onClick(view);
                                    }
                                }
                            }
                            view.setEnabled(true);
                        }
                    });

                    ((ViewPager) container).addView(gridView);
                }

                // Whether reused or new, the same grid is returned as the page object that
                // isViewFromObject compares against.
                return gridView;
            }
        });

        viewPager.setCurrentItem(0);
    }

    /**
     * 添加简洁菜单数据，请在此函数内添加
     */
    private List<PersonalShortCut> addAllShortCutData() {
        // Builds the nine shortcut entries. Their order must match the MY_* ids, because
        // switchClickState finds a cell as id % 6, and each click handler passes a page of 0 for
        // ids below 6 and 1 otherwise. Every handler creates its section object lazily and keeps
        // it in a field for later clicks.
        List<PersonalShortCut> list = new ArrayList<PersonalShortCut>();

        Context context = getSafeContext();
        Resources res = context.getResources();
        /*订单*/
        list.add(addShortCutData(res.getString(R.string.pg_my_jd_my_order),
                R.drawable.personal_order,
                res.getDrawable(R.drawable.android_personal_shortcuts_green_selector),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each list-type section follows the same steps: init the view, replace
                        // containerView's content with it, load its data, then move the highlight.
                        if (mMyPersonalOrder == null) {
                            mMyPersonalOrder = new MyPersonalOrder(PersonalFragment.this, mContainer);
                        }
                        mMyPersonalOrder.init();
                        containerView.removeAllViews();
                        containerView.addView(mMyPersonalOrder.getView());
                        mMyPersonalOrder.initData();
                        switchClickState(MY_ORDER, 0);
                    }
                }));

        /*消息*/
        list.add(addShortCutData(res.getString(R.string.pg_my_jd_my_message),
                R.drawable.shortcuts_icon_message,
                res.getDrawable(R.drawable.android_personal_shortcuts_red_selector),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mMyPersonalMessage == null) {
                            mMyPersonalMessage = new MyPersonalMessage(PersonalFragment.this, mInflater, mContainer);
                        }
                        // The message type is reset to 0 before initView on every click.
                        mMyPersonalMessage.setMsgType(0);
                        mMyPersonalMessage.initView();
                        containerView.removeAllViews();
                        containerView.addView(mMyPersonalMessage.getView());
                        mMyPersonalMessage.initData();
                        switchClickState(MY_MESSAGE, 0);
                    }
                }));

        /*关注*/
        list.add(addShortCutData(res.getString(R.string.pg_my_jd_my_collect),
                R.drawable.personal_collect,
                res.getDrawable(R.drawable.android_personal_shortcuts_blue_selector),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (myAttention == null) {
                            myAttention = new MyAttention(PersonalFragment.this, mInflater, mContainer);
                        }
                        myAttention.init();
                        containerView.removeAllViews();
                        containerView.addView(myAttention.getView());
                        myAttention.initData();
                        switchClickState(MY_ATTENTION, 0);
                    }
                }));

        /*评论*/
        list.add(addShortCutData(res.getString(R.string.pg_my_jd_my_discuss),
                R.drawable.personal_discuss_comment,
                res.getDrawable(R.drawable.android_personal_shortcuts_green_selector),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mMyDiscussAndComment == null) {
                            mMyDiscussAndComment = new MyDiscussAndComment(PersonalFragment.this, mInflater, mContainer);
                        }
                        mMyDiscussAndComment.initView();
                        containerView.removeAllViews();
                        containerView.addView(mMyDiscussAndComment.getView());
                        mMyDiscussAndComment.initData();
                        switchClickState(MY_DISCUSS_COMMENT, 0);
                    }
                }));

        /* 地址 */
        list.add(addShortCutData(res.getString(R.string.pg_my_jd_my_address),
                R.drawable.personal_address,
                res.getDrawable(R.drawable.android_personal_shortcuts_red_selector),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (myOrderAddress == null) {
                            myOrderAddress = new MyOrderAddress(PersonalFragment.this, mInflater, mContainer);
                        }
                        myOrderAddress.initView();
                        containerView.removeAllViews();
                        containerView.addView(myOrderAddress.getView());
                        myOrderAddress.initData();
                        switchClickState(MY_ADDRESS, 0);
                    }
                }));

        /* 礼品购物券 */
        list.add(addShortCutData(res.getString(R.string.gift_and_coupon),
                R.drawable.personal_gift,
                res.getDrawable(R.drawable.android_personal_shortcuts_red_selector),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (myGiftAndCoupon == null) {
                            myGiftAndCoupon = new MyGiftAndCoupon(PersonalFragment.this, mContainer);
                        }
                        myGiftAndCoupon.initView();
                        containerView.removeAllViews();
                        containerView.addView(myGiftAndCoupon.getView());
                        myGiftAndCoupon.initData();
                        switchClickState(MY_GIFT_COUPON, 0);
                    }
                }));


        /* 售后服务 */
        list.add(addShortCutData(res.getString(R.string.personal_after_sale_service),
                R.drawable.personal_after_sale_service,
                res.getDrawable(R.drawable.android_personal_shortcuts_green_selector),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (afterSaleService == null) {
                            // Entries on the second grid (ids 6–8) show their object instead of
                            // filling containerView, and pass page 1; for example, id 6 becomes
                            // cell 0 of grid 1.
                            afterSaleService = new AfterSaleService(PersonalFragment.this);
                        }
                        afterSaleService.show();
                        switchClickState(MY_AFTER_SALE_SERVICE, 1);
                    }
                }));
        /* 账户安全 */
        list.add(addShortCutData(res.getString(R.string.personal_acount_security),
                R.drawable.personal_count_security,
                res.getDrawable(R.drawable.android_personal_shortcuts_red_selector),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (acountSecurity == null) {
                            acountSecurity = new AcountSecurity(PersonalFragment.this);
                        }
                        acountSecurity.show();
                        switchClickState(MY_ACOUNT_SECURITY, 1);
                    }
                }));
        /* 手机业务 */
        list.add(addShortCutData(res.getString(R.string.personal_phone_service),
                R.drawable.personal_phone,
                res.getDrawable(R.drawable.android_personal_shortcuts_green_selector),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (phoneService == null) {
                            phoneService = new PhoneService(PersonalFragment.this);
                        }
                        phoneService.show();
                        switchClickState(MY_PHONE_SERVICE, 1);
                    }
                }));

        return list;
    }

    /**
     * Wraps one shortcut entry; the drawable resource id is passed on as a decimal string.
     */
    private PersonalShortCut addShortCutData(String name, int imageViewId, Drawable drawable, View.OnClickListener listener) {
        PersonalShortCut personalShortCut = new PersonalShortCut(name, imageViewId + "", drawable, listener);
        return personalShortCut;
    }

    /**
     * Resets the header when the logged-in user has changed, remembers the current pin, and then
     * starts the info query for it.
     */
    private void initUserInfo() {
        /*判断用户是否更换*/
        if (oldPin != null && !oldPin.equals(LoginControl.getLoginUser().getPin())) {
            // Clearing these views stops the previous user's details from showing while the new
            // query is still running.
            userImag.setImageResource(R.drawable.android_user_no_image);
            nickView.setText("");
            rankView.setText("");
            jingdouView.setText("");
            scoreView.setText("");
            blanaceView.setText("");
            couponView.setText("");
            giftView.setText("");
        }
        oldPin = LoginControl.getLoginUser().getPin();
        personalController = new PersonalController(oldPin);
        // The avatar is shown only on big screens; queryPersonalInfo likewise fetches the image
        // only on big screens.
        if (DPIUtil.isBigScreen()) {
            userImag.setVisibility(View.VISIBLE);
        } else {
            userImag.setVisibility(View.GONE);
        }
        queryPersonalInfo();
    }

    /**
     * Asks for confirmation before logging out; cancelling enables the button again.
     */
    protected void loginOut() {
        logout.setEnabled(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pg_my_jd_logout));
        builder.setMessage(getString(R.string.pg_my_jd_logout_confrim_string));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout.setEnabled(true);
                dialog.dismiss();
            }
        });
        // The confirm action logs out, clears stored login state, the local cart and cookies, and
        // stops the message service unless the widget still uses it in the background. It then
        // navigates to the home module with an empty bundle.
        builder.setPositiveButton(getString(R.string.register_alert_ok_button_text),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Drops the cached user details before the login state is changed.
                        jsonUserInfo = null;
                        LoginUser.setUserStateOff(true);
                        LoginControl.logout();
                        // 更改登录状态为未登录
                        putBooleanToPreference("login", false);
                        // 更改记住密码状态为false
                        SafetyManager.setRemember(false);
                        // 清空购物车
                        ShoppingController.clearLocalCart();
                        // 清空cookie
                        HttpGroup.cleanCookies();
                        // 退出停止消息服务
                        if (!MessagePullService.widgetIsRunInBg()) {
                            Intent service = new Intent(PersonalFragment.this.getActivity(), MessagePullService.class);
                            service.setAction("Action_Stop_Message_Service");
                            MyApplication.getInstance().startService(service);
                        }
                        HomeFragment.HomeTM home = new HomeFragment.HomeTM();
                        Bundle bundle = new Bundle();
                        home.setBundle(bundle);
                        ApplicationManager.go(home);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // Tapping outside cannot dismiss the dialog, so it can only close through one of its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 查询用户基本信息
     */
    private void queryPersonalInfo() {
        // Set to an empty proxy before the request, so that both the null-reply branch and onError
        // can call getStringOrNull on it.
        jsonUserInfo = new JSONObjectProxy();
        // The view updates in both callbacks are wrapped in a Runnable handed to post rather than
        // made directly in the callback.
        personalController.queryNewPersonalInfo(new PersonalController.PersonalListener() {

            @Override
            public void onFinish(final JSONObjectProxy jsonObject) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null reply fills the labels, score, nickname and rank. A null
                        // reply shows zero or default values instead.
                        if (jsonObject != null) {
                            jsonUserInfo = jsonObject.getJSONObjectOrNull("userInfoSns");
                            JSONArrayPoxy jsonArray = jsonObject.getJSONArrayOrNull("labels");
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                final JSONObjectProxy obj = jsonArray.getJSONObjectOrNull(i);
                                // If reading the amount throws, for example when getIntOrNull
                                // yields null and toString is called on it, the empty catch keeps
                                // the default "0".
                                String amount = "0";
                                try {
                                    amount = obj.getIntOrNull("amount").toString();
                                } catch (Exception ec) {
                                }
                                String name = obj.getStringOrNull("name");
                                String key = obj.getStringOrNull("key");

                                SpannableStringBuilder builder;
                                int start = 0;
                                int end = 0;
                                // Only the keys jingBean, balance, coupon and giftCard are shown;
                                // labels with any other key are skipped.
                                if (key.equals("jingBean")) {
                                    /*京豆*/
                                    builder = new SpannableStringBuilder();
                                    // Each label is the server name followed by a full-width
                                    // colon, or a default string when the name is empty. For the
                                    // name "Coupons" and amount "3", the text is "Coupons：3": the
                                    // range 0–8 gets the label colour and 8–9 gets black.
                                    builder.append(TextUtils.isEmpty(name) ? getString(R.string.pg_my_jd_jingdou) : name + "：");
                                    start = builder.length();
                                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the label span from growing
                                    // over the amount that is appended next.
                                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_jd_text_color)), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    builder.append(amount);
                                    end = builder.length();
                                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    jingdouView.setText(builder);
                                } else if (key.equals("balance")) {
                                    /*余额*/
                                    amount = CommonUtil.formatForMoney(amount);
                                    // Here the amount is money-formatted before use, and a suffix
                                    // string follows it in the black span.
                                    builder = new SpannableStringBuilder();
                                    builder.append(TextUtils.isEmpty(name) ? getString(R.string.pg_my_jd_blance) : name + "：");
                                    start = builder.length();
                                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_jd_text_color)), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    builder.append(amount + getString(R.string.pg_my_jd_blance_view));
                                    end = builder.length();
                                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    blanaceView.setText(builder);
                                } else if (key.equals("coupon")) {
                                    /*优惠券*/
                                    builder = new SpannableStringBuilder();
                                    builder.append(TextUtils.isEmpty(name) ? getString(R.string.you_hui_quan2) : name + "：");
                                    start = builder.length();
                                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_jd_text_color)), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    builder.append(TextUtils.isEmpty(amount) ? "0" : amount);
                                    end = builder.length();
                                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    couponView.setText(builder);
                                } else if (key.equals("giftCard")) {
                                    /*礼品卡*/
                                    builder = new SpannableStringBuilder();
                                    builder.append(TextUtils.isEmpty(name) ? getString(R.string.li_pin_count) : name + "：");
                                    start = builder.length();
                                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_jd_text_color)), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    builder.append(TextUtils.isEmpty(amount) ? "0" : amount);
                                    end = builder.length();
                                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    giftView.setText(builder);
                                }

                            }
                            // The total score sits at the top level of the reply; an empty score
                            // hides scoreView instead of showing a blank line.
                            String score = jsonObject.getStringOrNull("score");
                            if (!TextUtils.isEmpty(score)) {
                                /*总积分*/
                                score = String.valueOf(score);
                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                builder.append(getString(R.string.pg_my_jd_score));
                                int start = builder.length();
                                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_jd_text_color)), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.append(score + getString(R.string.pg_my_jd_score_view));
                                int end = builder.length();
                                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                scoreView.setText(builder);
                                scoreView.setVisibility(View.VISIBLE);
                            } else {
                                scoreView.setVisibility(View.GONE);
                            }
                            // jsonUserInfo is null when the reply has no "userInfoSns" object;
                            // then only the default rank is shown.
                            if (jsonUserInfo != null) {
                                String rank = jsonUserInfo.getStringOrNull("uclass");
                                String unickName = jsonUserInfo.getStringOrNull("unickName");
                                nickView.setText(getString(R.string.pg_my_jd_hello, TextUtils.isEmpty(unickName) ? "" : unickName));
                                rankView.setText(TextUtils.isEmpty(rank) ? getString(R.string.my_no_class) : rank);

                                if (DPIUtil.isBigScreen()) {
                                    queryUserImage();
                                }
                            } else {
                                rankView.setText(getString(R.string.my_no_class));
                            }
                        } else {
                            // The "0.00" pattern turns 0.0 into "0.00", which is wrapped in a font
                            // tag and rendered as styled text through Html.fromHtml.
                            DecimalFormat df = new DecimalFormat("0.00");
                            String formatedBalance = df.format(Float.valueOf("0.0"));
                            String balanceStyled = getString(R.string.pg_my_jd_blance) + "<font color='#CC0000'>" + formatedBalance + "</font>";
                            blanaceView.setText(Html.fromHtml(balanceStyled), TextView.BufferType.SPANNABLE);
                            jingdouView.setText(getString(R.string.pg_my_jd_jingdou));
                            scoreView.setVisibility(View.GONE);
                            // jsonUserInfo is still the empty proxy from the start of
                            // queryPersonalInfo here.
                            nickView.setText(jsonUserInfo.getStringOrNull("unickName"));
                            rankView.setText(R.string.my_no_class);
                            userImag.setImageResource(R.drawable.android_user_no_image);
                        }
                    }
                });
            }

            // On error the header shows a 0.00 balance, a score of 0, the nickname from the empty
            // proxy, the default rank and the default avatar.
            @Override
            public void onError() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        DecimalFormat df = new DecimalFormat("0.00");
                        String formatedBalance = df.format(Float.valueOf("0.0"));
                        String balanceStyled = getString(R.string.pg_my_jd_blance) + "<font color='#CC0000'>" + formatedBalance + "</font>";
                        blanaceView.setText(Html.fromHtml(balanceStyled), TextView.BufferType.SPANNABLE);
                        scoreView.setText(getString(R.string.pg_my_jd_score) + "0");
                        nickView.setText(jsonUserInfo.getStringOrNull("unickName"));
                        rankView.setText(R.string.my_no_class);
                        userImag.setImageResource(R.drawable.android_user_no_image);
                    }
                });
            }
        });
    }

    /**
     * Loads the avatar only when the user info has a non-empty "imgUrl". A missing URL, a null
     * bitmap or an error all give the default image.
     */
    private void queryUserImage() {
        if (!TextUtils.isEmpty(jsonUserInfo.getStringOrNull("imgUrl"))) {
            personalController.queryUserImage(jsonUserInfo, new PersonalController.PersonalImageListener() {

                @Override
                public void onFinish(final Bitmap drawable) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (drawable != null) {
                                userImag.setImageBitmap(drawable);
                                userImag.invalidate();
                            } else {
                                userImag.setImageResource(R.drawable.android_user_no_image);
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            userImag.setImageResource(R.drawable.android_user_no_image);
                        }
                    });
                }
            });
        } else {
            userImag.setImageResource(R.drawable.android_user_no_image);
        }
    }

    /**
     * Grid selection position used by switchClickState and backToLast.
     */
    private class Record {
        /**
         * Cell position inside one grid, 0–5.
         */
        public int index;
        public int page;
        public boolean isWebDialog;

        public Record() {

        }

        /**
         * The parameter order is page first, then index.
         */
        public Record(int page, int index) {
            this.page = page;
            this.index = index;
        }
    }

    /**
     * Moves the highlight to the cell for a section id. The id is reduced to a cell with % 6, and
     * the caller supplies the grid page. If that cell differs from currentRecord, the old cell's
     * icon gets the default selector and the new cell gets the shortcut's background drawable. For
     * example, MY_PHONE_SERVICE (8) with page 1 becomes cell 2 of grid 1.
     */
    private void switchClickState(final int index, final int page) {
        final int currentIndex = index % 6;
        if (currentIndex != currentRecord.index || page != currentRecord.page) {
            // The previous grid is found by child index in the pager, which works only while pages
            // are never removed.
            GridView gridView_last = (GridView) viewPager.getChildAt(currentRecord.page);
            View view_last = gridView_last.getChildAt(currentRecord.index);
            ImageView imageView_last = (ImageView) view_last.findViewById(R.id.personal_shortcuts_item_icon);
            imageView_last.setBackgroundResource(R.drawable.android_home_shortcuts_selector);
        }
        if (currentIndex != currentRecord.index || page != currentRecord.page) {
            GridView gridView_current = (GridView) viewPager.getChildAt(page);
            View view = gridView_current.getChildAt(currentIndex);
            // The shortcut is read through the adapter so that its own background drawable is used
            // for the highlight.
            PersonalShortCut shortCut = (PersonalShortCut) ((MySimpleAdapter) gridView_current.getAdapter()).getAdapterHelper().getAdapterView().getItemAtPosition(currentIndex);
            ImageView imageView = (ImageView) view.findViewById(R.id.personal_shortcuts_item_icon);
            imageView.setBackgroundDrawable(shortCut.getBgDrawable());
        }
        // lastRecord always takes the position being left, even when the cell did not change, so
        // backToLast goes back exactly one step.
        lastRecord.index = currentRecord.index;
        lastRecord.page = currentRecord.page;
        currentRecord.index = currentIndex;
        currentRecord.page = page;
    }

    /**
     * Does nothing until a switch has been made, because lastRecord starts at -1/-1. The stored
     * index is already 0–5, so % 6 in switchClickState leaves it unchanged. Two calls in a row
     * toggle between the same two cells, since each switch stores the cell being left.
     */
    public void backToLast() {
        if (lastRecord.index > -1 && lastRecord.page > -1) {
            switchClickState(lastRecord.index, lastRecord.page);
        }
    }

    @Override
    public void onStop() {
        // Before the fragment stops, the message section gets an addList call if that section was
        // ever created.
        if (mMyPersonalMessage != null) {
            mMyPersonalMessage.addList();
        }
        super.onStop();
    }

    /**
     * Listeners are kept in registration order, and the same listener can be added more than once.
     */
    public void addViewChangedListener(ViewChangedListener listener) {
        if (viewChangedListenersList == null) {
            viewChangedListenersList = new ArrayList<ViewChangedListener>();
        }
        viewChangedListenersList.add(listener);
    }

    public void removeViewChangedListener(ViewChangedListener listener) {
        if (viewChangedListenersList != null) {
            viewChangedListenersList.remove(listener);
        }
    }

    /**
     * Calls each registered listener in order with the flag. A listener must not add or remove
     * listeners during this loop, or the ArrayList iterator throws
     * ConcurrentModificationException.
     */
    private void executeViewChangedListener(boolean flag) {
        if (viewChangedListenersList != null) {
            for (ViewChangedListener listener : viewChangedListenersList) {
                listener.onCompleteChanged(flag);
            }
        }
    }

    public interface ViewChangedListener {
        public void onCompleteChanged(boolean flag);
    }

    /**
     * Falls back to the application instance when getThisActivity returns null; the shortcut list
     * and grid adapters are built with this context.
     */
    private Context getSafeContext() {
        Context context = getThisActivity();
        if (context == null) {
            context = PadApplication.getInstance_2();
        }
        return context;
    }

    /**
     * “我的”之TaskModule
     */
    public static class PersonalTM extends NeedLoginTaskModule {

        /**
         * Task module that creates the personal fragment and shows it once login is satisfied; it
         * is built with a context and asks for the back stack to be cleared.
         */
        private PersonalFragment personal;
        private Context mContext;

        public PersonalTM(Context m) {
            this.mContext = m;
            setNeedClearBackStack(true);
        }

        @Override
        protected void doInit() {
            personal = new PersonalFragment();
            // The fragment's arguments are this same bundle, so any "page" value a caller put into
            // it reaches initViewPager; without one, page 0 (orders) is shown.
            getBundle().putInt("com.360buy:navigationFlag", 6);
            personal.setArguments(getBundle());
        }

        @Override
        protected void doShow() {
            replaceAndCommit(personal);
        }

        /**
         * Before showing, it registers a Runnable that calls ApplicationManager.go on this same
         * module after a successful login; the superclass premise then decides whether showing can
         * go ahead.
         */
        @Override
        public boolean premise() {
            Runnable action = new Runnable() {

                @Override
                public void run() {
                    ApplicationManager.go(PersonalTM.this);
                }
            };
            setLoginSuccessBackRunnable(mContext, action);
            return super.premise();
        }
    }

}
