/*
 * Shows a three-level category browser in a popup beside the navigation panel: top-level
 * categories in a list on the left, and on the right an expandable list whose groups are
 * second-level categories and whose single child is a grid of third-level categories. getCategory
 * builds a listener for the requested level and hands it to getCategoryList, which posts a cached
 * HTTP request and turns the "catelogyList" array into Catelogy objects. Each listener then fills
 * dataList_level0, dataList_level1 or dataList_level2 on the main thread and refreshes the
 * matching adapter. A successful first-level load at once requests the second level and the
 * promotion banner for its first entry. show and the dismiss listener switch the back-press
 * listener and navigation checking on and off as a pair, and one instance is cached for each
 * Activity.
 */
package com.weltetia.app.pad.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.app.pad.mall.MallDataManager;
import com.weltetia.app.pad.product.ProductListFragment;
import com.weltetia.app.pad.promotion.PromotionPopupWindow;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.Catelogy;
import com.weltetia.common.entity.Promotion;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupSetting;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.cache.GlobalImageCache;
import com.weltetia.common.utils.ui.JDGridView;
import com.weltetia.common.utils.ui.PositionUtils;

import java.util.ArrayList;

/**
 * Registered as the MainActivity back-press listener only while shown (set in show, cleared in the
 * dismiss listener), so a back press closes the popup instead of reaching the Activity.
 */
public class CategoryPopupWindow extends JDPopupWindowInterface implements MainActivity.OnBackPressedListener {
    public static final String TAG = "CategoryPopupWindow";

    /**
     * Shared window reused across show calls; the dismiss listener clears it when no top-level
     * data ever arrived, so the next getCategoryInstance builds a new window and repeats the first
     * request.
     */
    private static CategoryPopupWindow instance;
    /**
     * Always a MainActivity, because the constructor casts the Activity it receives; any other
     * Activity subclass fails there with ClassCastException.
     */
    private MainActivity mContext;
    private LayoutInflater inflater;
    private PopupWindow cPopupWindow;
    private View view;

    private ListView listView = null;
    private ExpandableListView expandableListView;
    /**
     * dataList_level0 is replaced by the response list on a first-level success, while level1 and
     * level2 are cleared and appended in place because the expandable adapter reads those two
     * lists directly.
     */
    private ArrayList<Catelogy> dataList_level0 = new ArrayList<Catelogy>();
    private ArrayList<Catelogy> dataList_level1 = new ArrayList<Catelogy>();
    private ArrayList<Catelogy> dataList_level2 = new ArrayList<Catelogy>();
    private MySimpleAdapter adapter;
    private CategoryExpandableAdapter expandableAdapter;
    private Handler handler;
    /**
     * -1 means no group is expanded; set by the expand listener and reset when a group is
     * collapsed by tap or the top-level selection changes.
     */
    private int currentExpandGroupPosition = -1;
    private RelativeLayout progressBar1, progressBar2;
    /**
     * Id of the second-level group whose third-level data is awaited; non-empty third-level
     * responses whose parent id differs are dropped, and it is set to null on a top-level change
     * so that any pending third-level reply is ignored.
     */
    private String currentLevel2ID;
    /**
     * level1LoadError makes the first-level callback show the reload layout; level3LoadError makes
     * the grid child show a reload button instead of a spinner.
     */
    private boolean level1LoadError = false, level3LoadError = false;
    private RelativeLayout promotionsEntry;
    private TextView promotionTextView;
    /**
     * Passed to PromotionPopupWindow when the banner is tapped; updated only when a matching
     * promotion with a non-empty name arrives.
     */
    private String promotionId = null;
    /**
     * Filled lazily by getLevel3Drawable and shared by every grid child view.
     */
    private Drawable level3Drawable;

    private RelativeLayout category_fragment_content;
    private ImageView imageBg;
    /**
     * Shadow width trimmed from the dismiss snapshot; stays 0 if the dimension lookup in init
     * throws.
     */
    private int gapWidth;

    /**
     * The constants equal request levels: a request uses the parent's getLevel() + 1, and the
     * switch in getCategory picks its listener by that value, so the first request,
     * getCategory(FIRST, "0"), asks for level 0 under id "0".
     */
    private final static int FIRST = 0;
    private final static int SECOND = 1;
    private final static int THIRD = 2;

    /**
     * init runs inside the constructor, so building the window already starts the first-level
     * request.
     */
    private CategoryPopupWindow(Activity context) {
        mContext = (MainActivity) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    /**
     * The window is built again only for another Activity. The constructor casts it to
     * MainActivity.
     */
    public static CategoryPopupWindow getCategoryInstance(Activity context) {
        if (instance == null || instance.mContext != context) {
            instance = new CategoryPopupWindow(context);
        }

        return instance;
    }

    @Override
    public void show() {
        super.show();
        try {
            mContext.setOnBackPressedListeners(this);
            mContext.getNavigationFragment().setAllowCheckNoEvent(false);
            if (cPopupWindow != null) {
                cPopupWindow.showAsDropDown(mContext.getTopFragment().getView(), mContext.getNavigationFragment().getWidth(), 0);
            }

            // The bitmap captured by the dismiss listener stays on screen for 300 ms before the
            // live layout replaces it.
            mContext.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    imageBg.setVisibility(View.GONE);
                    category_fragment_content.setVisibility(View.VISIBLE);
                }
            }, 300);
        } catch (Exception e) {
            // Undoes both settings made above and returns the navigation selection to its earlier
            // tab, so a failed show leaves the navigation panel as it was.
            mContext.setOnBackPressedListeners(null);
            mContext.getNavigationFragment().setAllowCheckNoEvent(true);
            mContext.getNavigationFragment().setCheckToOldWithNoEvent();
        }
    }

    @Override
    public void dismiss() {
        // Every close path (back key, outside touch, item click, promotion tap) ends here, which
        // fires the dismiss listener that does the cleanup.
        cPopupWindow.dismiss();
    }

    /**
     * Builds the view and window, wires all listeners and fires the first-level request; it runs
     * once for each instance.
     */
    private void init() {
        handler = new Handler();

        view = inflater.inflate(R.layout.category_fragment_view, null);

        // Example: a 1280-pixel-wide display with a 200-pixel navigation panel gives a 1080-pixel
        // popup, filling the space to the right of the panel.
        int width = mContext.getWindowManager().getDefaultDisplay().getWidth()
                - mContext.getNavigationFragment().getWidth();

        cPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar1 = (RelativeLayout) view.findViewById(R.id.category_list1_empty);
        progressBar2 = (RelativeLayout) view.findViewById(R.id.category_list2_empty);
        cPopupWindow.setOutsideTouchable(true);
        cPopupWindow.setFocusable(true);
        cPopupWindow.setTouchable(true);
        cPopupWindow.setAnimationStyle(R.style.popup_animation_in);
        cPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(
                R.color.transparent)));
        listView = (ListView) view.findViewById(R.id.category_list_first);
        expandableListView = (ExpandableListView)view.findViewById(R.id.category_list_second);
        category_fragment_content = (RelativeLayout)view.findViewById(R.id.category_fragment_content);
        imageBg = (ImageView)view.findViewById(R.id.category_fragment_content_bg);

        // A missing or unreadable dimension leaves gapWidth at 0, so the snapshot then covers the
        // full content width.
        try{
            gapWidth = (int)mContext.getResources().getDimension(R.dimen.category_shadow_width);
        }catch(Exception e){}

        // Runs on every dismiss: captures the content as an image for the next show, hides the
        // live layout, unregisters the back listener and restores navigation checking.
        cPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (category_fragment_content != null) {
                    // 将布局转化成bitmap
                    try {
                        // Example: content 1080 wide with gapWidth 20 gives a 1060-pixel bitmap; a
                        // non-positive width throws IllegalArgumentException and an out-of-memory
                        // error is also a Throwable, and both are caught here so the dismiss still
                        // completes.
                        Bitmap b = Bitmap.createBitmap(category_fragment_content.getWidth()-gapWidth, category_fragment_content.getHeight(),
                                Bitmap.Config.RGB_565);
                        category_fragment_content.draw(new Canvas(b));
                        imageBg.setImageDrawable(new BitmapDrawable(b));

                        imageBg.setVisibility(View.VISIBLE);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Hidden even when the snapshot failed, so show must make it visible again,
                    // which its delayed runnable does.
                    category_fragment_content.setVisibility(View.GONE);
                }

                mContext.setOnBackPressedListeners(null);

                mContext.getNavigationFragment().setCheckToOldWithNoEvent();
                mContext.getNavigationFragment().setAllowCheckNoEvent(true);

                // An empty top-level list means the first load failed, so the cached instance is
                // dropped and the next request starts fresh.
                if (dataList_level0.size() == 0) {
                    instance = null;
                }
            }
        });

        // Only ACTION_DOWN is examined; other actions return false and go on to the window as
        // usual.
        cPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float x = event.getRawX();
                        float y = event.getRawY();

                        // A touch inside the content is left to the popup's own views.
                        if (PositionUtils.checkDownPointerInView(category_fragment_content, x, y)) {
                            result = false;
                        } else if (PositionUtils.checkDownPointerInView(mContext.getNavigationFragment().getView(),
                                x, y)) {
                            // A touch on the navigation panel closes the popup and is passed on to
                            // clickNavigation with the raw coordinates, whose return value becomes
                            // the interceptor's result, so the tap still takes effect on the
                            // panel.
                            cPopupWindow.dismiss();
                            result = mContext.getNavigationFragment().clickNavigation(3, x, y);
                        } else {
                            // A touch anywhere else closes the popup and is consumed.
                            cPopupWindow.dismiss();
                            result = true;
                        }

                        break;
                }

                return result;
            }
        });

        if(expandableAdapter ==null){
            expandableAdapter = new CategoryExpandableAdapter();
        }

        // The back key while the top-level list has focus closes the popup; returning true stops
        // further key handling.
        listView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handled = true;
                    dismiss();
                }
                return handled;
            }
        });

        expandableListView.setAdapter(expandableAdapter);

        // Issued after the adapter is attached and before the listeners below are set; results
        // arrive later through the FIRST listener.
        getCategory(FIRST, "0");

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Collapses every other group so at most one is open, since all groups share the
            // single dataList_level2 list, then scrolls to the opened group.
            public void onGroupExpand(int groupPosition) {
                currentExpandGroupPosition = groupPosition;
                for (int i = 0; i < dataList_level1.size(); i++) {
                    if (groupPosition != i) {
                        expandableListView.collapseGroup(i);
                    }
                }

                expandableListView.setSelectedGroup(groupPosition);
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Tapping the expanded group collapses it; tapping another clears the third-level
                // list and requests that group's children using its level + 1.
                if(currentExpandGroupPosition==groupPosition){
                    currentExpandGroupPosition = -1;
                    expandableListView.collapseGroup(groupPosition);
                }else {
                    dataList_level2.clear();

                    Catelogy catelogy = dataList_level1.get(groupPosition);
                    currentLevel2ID = catelogy.getcId();
                    getCategory(catelogy.getLevel() + 1, catelogy.getcId());
                }
                // Returning false lets the list do its default expand or collapse, which fires
                // onGroupExpand; the child then shows a spinner until the third-level data
                // arrives.
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                // Tapping the already-selected top-level row does nothing.
                if (adapter.getSelected() != position) {
                    // Posted to the main-thread handler ahead of the request below; because the
                    // handler runs posts in order, this clear of dataList_level1 always runs
                    // before the SECOND listener's posted addAll for the new selection.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            expandableListView.setVisibility(View.INVISIBLE);
                            progressBar2.setVisibility(View.VISIBLE);

                            progressBar2.findViewById(R.id.loading_2).setVisibility(View.VISIBLE);
                            progressBar2.findViewById(R.id.reload_button).setVisibility(View.GONE);

                            dataList_level1.clear();
                            expandableAdapter.notifyDataSetChanged();
                        }
                    });
                    if(currentExpandGroupPosition!=-1){
                        expandableListView.collapseGroup(currentExpandGroupPosition);
                    }
                    currentExpandGroupPosition = -1;

                    setLevel1Selection(position);

                    Catelogy catelogy = dataList_level0.get(position);
                    // Clearing this makes any third-level reply still in flight for the old
                    // selection fail its parent check.
                    currentLevel2ID = null;
                    getCategory(catelogy.getLevel() + 1, catelogy.getcId());

                    loadCategoryPromotions(catelogy.getLevel() + 1, catelogy.getcId());
                }
            }
        });

        // Tapping the promotion banner opens the promotion popup for the current promotionId,
        // moves the navigation fragment to tab 1 and closes this window.
        promotionsEntry = (RelativeLayout) view.findViewById(R.id.category_promotion_layout);
        promotionTextView = (TextView) view.findViewById(R.id.category_promotion_textView);
        promotionsEntry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PromotionPopupWindow popupWindow = PromotionPopupWindow.newInstance(mContext);
                popupWindow.setPromotionId(promotionId);

                mContext.getNavigationFragment().setCurrentTab(1);

                dismiss();
            }
        });
    }

    /**
     * getChildAt indexes only visible rows, so the old row is repainted only when on screen.
     * Example: first visible 4, selected 6 gives child 2. The tapped row is visible by definition;
     * setSelectionItem then lets getView paint recycled rows correctly.
     */
    private void setLevel1Selection(int pos) {
        if (adapter.getSelected() >= listView.getFirstVisiblePosition()
                && adapter.getSelected() <= listView.getLastVisiblePosition()) {
            listView.getChildAt(adapter.getSelected() - listView.getFirstVisiblePosition()).setBackgroundResource(
                    R.drawable.category_level1_bg_normal);
        }

        listView.getChildAt(pos - listView.getFirstVisiblePosition()).setBackgroundResource(
                R.drawable.category_level1_bg_selected);

        adapter.setSelectionItem(pos);
    }

    /**
     * Chooses a listener by level and sends the request; the FIRST branch also resets the error
     * flag and shows the first progress overlay before sending.
     */
    private void getCategory(int level, String id) {
        OnDownLoadCompletedListener listener = null;
        switch (level) {
            case SECOND:
                listener = new OnDownLoadCompletedListener() {

                    @Override
                    public void downLoadCompleted(ArrayList<Catelogy> data) {
                        // Runs before posting: a non-empty reply is kept only if its first item's
                        // parent id matches the currently selected top-level id, so answers for an
                        // earlier selection are discarded. An empty reply is always kept.
                        if (data.size() <= 0 || data.get(0).getfId().equals(dataList_level0.get(adapter.getSelected()).getcId())) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Appends to the list cleared by the row-click post; on the
                                    // initial load it is still empty.
                                    dataList_level1.addAll(data);
                                    dataList_level2.clear();

                                    // An empty list stands for either a failed request or no
                                    // children: the spinner gives way to a reload button that
                                    // repeats both the second-level and promotion requests for the
                                    // selected row.
                                    if (data.size() == 0) {
                                        final ProgressBar progressBar = (ProgressBar) progressBar2
                                                .findViewById(R.id.loading_2);
                                        progressBar.setVisibility(View.GONE);
                                        final Button reloadButton = (Button) progressBar2.findViewById(R.id.reload_button);
                                        reloadButton.setVisibility(View.VISIBLE);
                                        reloadButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                getCategory(SECOND, dataList_level0.get(adapter.getSelected()).getcId());
                                                loadCategoryPromotions(SECOND, dataList_level0.get(adapter.getSelected()).getcId());

                                                reloadButton.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } else {
                                        // Data present: the overlay is removed and the expandable
                                        // list shown and refreshed.
                                        progressBar2.setVisibility(View.GONE);

                                        expandableListView.setVisibility(View.VISIBLE);
                                        expandableAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }
                    }
                };
                break;
            case THIRD:
                listener = new OnDownLoadCompletedListener() {

                    @Override
                    public void downLoadCompleted(ArrayList<Catelogy> data) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the main thread against currentLevel2ID; an empty
                                // reply skips the check and marks a load error so the child view
                                // offers a reload button.
                                if(data.size() <= 0 || (currentLevel2ID!=null && currentLevel2ID.equals(data.get(0).getfId()))){

                                    dataList_level2.addAll(data);
                                    if (data.size() == 0) {
                                        level3LoadError = true;
                                    } else {
                                        level3LoadError = false;
                                    }

                                    expandableAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                };
                // Reset when the request is sent, so a child view built while waiting shows the
                // spinner.
                level3LoadError = false;
                break;
            case FIRST:
                listener = new OnDownLoadCompletedListener() {

                    @Override
                    public void downLoadCompleted(ArrayList<Catelogy> data) {
                        // A non-empty reply builds an adapter that paints the row matching its
                        // selected index, stores the list and at once requests the second level
                        // and promotions of entry 0.
                        if (data.size() > 0) {
                            adapter = new MySimpleAdapter(mContext, data, R.layout.category_item_level1, new String[] {
                                    "name", "imgUrl", "description" }, new int[] { R.id.catelogy_level1_name,
                                    R.id.catelogy_level1_icon, R.id.catelogy_description_text }) {
                                @Override
                                public View getView(final int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    // Painting every row here keeps recycled views from keeping a
                                    // stale highlight.
                                    if (selected == position) {
                                        view.setBackgroundResource(R.drawable.category_level1_bg_selected);
                                    } else {
                                        view.setBackgroundResource(R.drawable.category_level1_bg_normal);
                                    }
                                    return view;
                                }
                            };
                            dataList_level0 = data;
                            getCategory(dataList_level0.get(0).getLevel() + 1, dataList_level0.get(

                                    0).getcId());
                            loadCategoryPromotions(dataList_level0.get(0).getLevel() + 1, dataList_level0.get(0)
                                    .getcId());
                        } else {
                            // An empty reply sets the error flag, which the posted block below
                            // reads to show the reload layout.
                            level1LoadError = true;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final RelativeLayout reloadButtonLayout = (RelativeLayout) category_fragment_content
                                        .findViewById(R.id.reload_button_layout);
                                if (level1LoadError) {
                                    reloadButtonLayout.setVisibility(View.VISIBLE);
                                    reloadButtonLayout.findViewById(R.id.reload_button).setOnClickListener(
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // Retry repeats the whole first-level request; the
                                                    // FIRST branch clears the flag and shows the
                                                    // progress overlay again.
                                                    getCategory(FIRST, "0");

                                                    reloadButtonLayout.setVisibility(View.GONE);
                                                }
                                            });
                                } else {
                                    // On success the list replaces the progress overlay and
                                    // receives the new adapter on the main thread.
                                    reloadButtonLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    progressBar1.setVisibility(View.GONE);

                                    listView.setAdapter(adapter);
                                }
                            }
                        });
                    }
                };
                level1LoadError = false;
                progressBar1.setVisibility(View.VISIBLE);
                break;
        }

        getCategoryList(id, level, listener);
    }

    private interface OnDownLoadCompletedListener {
        void downLoadCompleted(ArrayList<Catelogy> data);
    }

    /**
     * Each group has one child: a grid built from the shared third-level list, which only ever
     * holds data for the single expanded group.
     */
    private class CategoryExpandableAdapter extends BaseExpandableListAdapter {
        LayoutInflater mInflater;

        public CategoryExpandableAdapter() {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the entry at childPosition of the shared third-level list, whichever group
            // is asked for.
            return dataList_level2.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            // A fresh view and grid adapter are made on every call, with convertView ignored, so
            // the grid always reflects the current contents of dataList_level2.
            final View view = mInflater.inflate(R.layout.category_child_gridview, null);

            final JDGridView childView = (JDGridView) view.findViewById(R.id.category_gridview);
            childView.setBackgroundDrawable(getLevel3Drawable());

            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.category_level3_loading);
            final Button reload = (Button) view.findViewById(R.id.reload_button);
            // With data present the grid is shown and both loading widgets hidden.
            if (dataList_level2.size() > 0) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        childView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        reload.setVisibility(View.GONE);
                    }
                });

                childView.setAdapter(new MySimpleAdapter(mContext, dataList_level2, R.layout.category_item_level3,
                        new String[] { "name"}, new int[] {
                        R.id.catelogy__level3_name}) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        final Catelogy item = (Catelogy)getItem(position);
                        View divider = view.findViewById(R.id.category_level3_divider);
                        // The mall tag is shown for items already stored by MallDataManager.
                        view.findViewById(R.id.category_mall_tag).setVisibility(checkInMall(item.getcId()) ? View.VISIBLE : View.GONE);

                        // hide the divider on the last row of five items
                        if ((int) Math.ceil((position + 1) / 5.0) == (int) Math.ceil((double) getCount() / 5)) {
                            // Example: with 12 items the last row is ceil(12/5) = 3; position 10
                            // gives ceil(11/5) = 3 and loses its divider, while position 9 gives 2
                            // and keeps it.
                            divider.setVisibility(View.GONE);
                        } else {
                            divider.setVisibility(View.VISIBLE);
                        }

                        return view;
                    }
                });

                // The ids are taken when the view is built and go into both the product-list
                // bundle and the mall entry.
                final String level1Id = dataList_level0.get(adapter.getSelected()).getcId();
                final String level2Id = dataList_level1.get(groupPosition).getcId();

                childView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens a product list for the tapped third-level category with its id,
                        // name, both parent ids and a source entity, clearing the back stack, then
                        // closes the popup.
                        ProductListFragment.ProductListTM productList = new ProductListFragment.ProductListTM();
                        productList.setNeedClearBackStack(true);

                        Catelogy catelogy = dataList_level2.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", dataList_level2.get(position).getcId() + "");
                        bundle.putString("keyWord", catelogy.getName());
                        bundle.putString("levelFirst", level1Id);
                        bundle.putString("levelSecond", level2Id);

                        bundle.putSerializable("source", new SourceEntity("catelogy", dataList_level2.get(position).getcId()));
                        productList.setBundle(bundle);

                        ApplicationManager.go(productList);

                        dismiss();
                    }
                });
                // Long press adds the item to the mall list; returning true consumes the event so
                // the item-click handler does not also fire.
                childView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Catelogy catelogy = dataList_level2.get(position);
                        addToMall(catelogy.getcId(), catelogy.getName(), view, level1Id, level2Id);
                        return true;
                    }
                });

            } else {
                // No data yet: a reload button appears after an empty reply, otherwise a spinner
                // shows while the request is pending.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        childView.setVisibility(View.GONE);

                        if (level3LoadError) {
                            progressBar.setVisibility(View.GONE);
                            reload.setVisibility(View.VISIBLE);
                            reload.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Retries for the expanded group; getCategory resets
                                    // level3LoadError, and currentLevel2ID still names this group,
                                    // so the reply passes the parent check.
                                    getCategory(THIRD, dataList_level1.get(currentExpandGroupPosition).getcId());

                                    reload.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            reload.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child, the grid, whatever the number of third-level items.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return dataList_level1.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return dataList_level1.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every group reports id 0, and hasStableIds returns false to match.
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Returns null when there are no second-level entries.
            if (dataList_level1.size() == 0) {
                return null;
            }

            Catelogy catelogy = dataList_level1.get(groupPosition);

            // Group rows are recycled, unlike the child grids.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.category_item_level2, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.catelogy_level2_name);
            name.setText(catelogy.getName());

            TextView description = (TextView) convertView.findViewById(R.id.catelogy_level2_description_text);
            description.setText(catelogy.getDescription());

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Every outcome calls downLoadCompleted exactly once: a network error, an unreadable body or a
     * missing "catelogyList" all give an empty list, so callers treat empty as "failed or
     * nothing", and they post all UI work to the main handler.
     */
    private void getCategoryList(String id, int level, final OnDownLoadCompletedListener listener) {
        HttpGroup.OnCommonListener allListener = new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpSettingParams httpSettingParams) { }

            @Override
            public void onError(HttpError error) {
                listener.downLoadCompleted(new ArrayList<Catelogy>());
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                JSONArrayPoxy jsonArray = null;
                try {
                    jsonArray = httpResponse.getJSONObject().getJSONArray("catelogyList");
                } catch (Exception e) {
                }
                if (jsonArray == null) {
                    listener.downLoadCompleted(new ArrayList<Catelogy>());
                } else {
                    ArrayList<Catelogy> list = Catelogy.toList(jsonArray, 0);
                    listener.downLoadCompleted(list);
                }
            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("catelogy");
        httpSetting.putJsonParam("catelogyId", id);
        httpSetting.putJsonParam("level", String.valueOf(level));

        // Level 0 also asks for icons and descriptions, level 1 for descriptions only, matching
        // what the top-level rows and group rows display.
        if (level == 0) {
            httpSetting.putJsonParam("isIcon", true);
            httpSetting.putJsonParam("isDescription", true);
        } else if (level == 1) {
            httpSetting.putJsonParam("isDescription", true);
        }
        httpSetting.setListener(allListener);
        httpSetting.setLocalFileCache(true);
        // Responses are cached on disk for 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        httpSetting.setLocalFileCacheTime(24 * 60 * 60 * 1000);
        httpSetting.setNotifyUser(true);

        // Each request goes to a newly built asynchronous pool.
        getHttpGroupaAsynPool().add(httpSetting);
    }

    /**
     * Hides the banner first, then asks for the promotions of the given category; the reply
     * decides whether it reappears.
     */
    private void loadCategoryPromotions(int level, String categoryID) {
        if (promotionsEntry.getVisibility() != View.GONE) {
            mContext.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    promotionsEntry.setVisibility(View.GONE);
                }
            });
        }

        HttpSetting httpSetting = new HttpSetting();

        httpSetting.setListener(new LoadCategoryPromotionsListener(categoryID));
        httpSetting.setFunctionId("getCmsPromotionsListByCatelogyID");
        httpSetting.putJsonParam("catelogyID", categoryID);
        httpSetting.putJsonParam("level", level + "");
        httpSetting.setLocalFileCache(true);
        httpSetting.setLocalFileCacheTime(24 * 60 * 60 * 1000);

        getHttpGroupaAsynPool().add(httpSetting);
    }

    private class LoadCategoryPromotionsListener implements HttpGroup.OnCommonListener {
        private String cId;

        public LoadCategoryPromotionsListener(String cId) {
            this.cId = cId;
        }

        @Override
        public void onReady(HttpSettingParams httpSettingParams) { }

        @Override
        public void onError(HttpError error) {
            // On error the banner stays hidden.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    promotionsEntry.setVisibility(View.GONE);
                }
            });
            gc();
        }

        @Override
        public void onEnd(HttpResponse httpResponse) {
            try {
                // Only the first promotion is used; an absent or empty list leaves the banner
                // hidden.
                JSONArrayPoxy promotionsList = httpResponse.getJSONObject().getJSONArrayOrNull("cmsPromotionsList");
                if (promotionsList == null || promotionsList.length() < 1) {
                    gc();
                    return;
                }

                JSONObjectProxy promotionInfo = promotionsList.getJSONObjectOrNull(0);

                if (promotionInfo == null) {
                    gc();
                } else {
                    // The promotion id comes from the parsed list while the name and category id
                    // are read from the raw first object.
                    ArrayList<Promotion> pormotionParams = Promotion.toList(promotionsList, 0);

                    final String newPromotionId = pormotionParams.get(0).getPromotionId();

                    final String promotionName = promotionInfo.getStringOrNull("promotion_name");
                    final String cId = promotionInfo.getStringOrNull("catelogyId");

                    // The reply is applied only when its category id matches the currently
                    // selected top-level row, so promotions for an earlier selection are ignored;
                    // any exception here is printed and swallowed.
                    if (cId.equals(dataList_level0.get(adapter.getSelected()).getcId())) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // An empty name hides the banner and leaves promotionId unchanged.
                                if (!TextUtils.isEmpty(promotionName)) {
                                    promotionId = newPromotionId;
                                    promotionsEntry.setVisibility(View.VISIBLE);

                                    promotionTextView.setText(promotionName);
                                } else {
                                    promotionsEntry.setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void gc() { }
    }

    /**
     * The overloads build a new pool on every call: the no-argument form uses type 1000, and the
     * int form wraps the type in a fresh HttpGroupSetting.
     */
    public HttpGroup getHttpGroupaAsynPool() {
        return getHttpGroupaAsynPool(1000);
    }

    public HttpGroup getHttpGroupaAsynPool(int type) {
        HttpGroupSetting setting = new HttpGroupSetting();
        setting.setType(type);
        return getHttpGroupaAsynPool(setting);
    }

    public HttpGroup getHttpGroupaAsynPool(HttpGroupSetting setting) {
        HttpGroup httpGroup = new HttpGroup.HttpGroupaAsynPool(setting);
        return httpGroup;
    }

    private boolean checkInMall(String productId) {
        return MallDataManager.isExistMallItem(mContext, productId);
    }

    /**
     * On ADD_SUCCESS the tag appears on the pressed cell; any other state shows a long toast with
     * MallDataManager.MAX_ITEM formatted into the message.
     */
    private void addToMall(String productId, String productName, View view, final String level1Id, final String level2Id) {
        int state = MallDataManager.addMallItem(mContext, productId, level1Id, level2Id, productName);

        if (state == MallDataManager.ADD_SUCCESS) {
            view.findViewById(R.id.category_mall_tag).setVisibility(View.VISIBLE);
        } else {
            JDToast.toast(mContext, mContext.getResources().getString(R.string.mall_add_tips, MallDataManager.MAX_ITEM), Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    /**
     * Up to two load attempts; a failure such as an out-of-memory error clears the global bitmap
     * cache before the retry. If both fail the result is null and the next call tries again.
     */
    public Drawable getLevel3Drawable(){
        if(level3Drawable == null){
            for(int i =0;i<2;i++){
                try {
                    level3Drawable = mContext.getResources().getDrawable(R.drawable.category_list_level3_bg);
                    break;
                } catch (Throwable e) {
                    GlobalImageCache.getLruBitmapCache().clean();
                }
            }
        }

        return level3Drawable;
    }
}
