/*
 * Builds and drives a vertical tab bar of nine TabBarButton radio buttons, each tied to a runnable
 * that opens a page through ApplicationManager or shows a popup or dialog. navigationInit
 * registers a ButtonStyle and a ButtonAction per flag; their constructors append to the shared
 * titleList, states and buttonActionList, and addTab fills actions. commit then turns those lists
 * into buttons whose radio ids equal their positions. A user selection makes CheckedChangeListener
 * run the action and push the previous id onto history, while checkNoEvent changes the selection
 * silently so that setCheckToOldWithNoEvent and onCurrentMyActivityChanged can keep the bar in
 * step with the shown page.
 */
package com.weltetia.app.pad.navigation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.browse_history.BrowseHistoryPopupWindow;
import com.weltetia.app.pad.category.CategoryPopupWindow;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.RadioStateDrawable;
import com.weltetia.app.pad.frame.TabBarButton;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.home.HomeFragment;
import com.weltetia.app.pad.home.Welcome;
import com.weltetia.app.pad.mall.MallDataManager;
import com.weltetia.app.pad.mall.MallFragment;
import com.weltetia.app.pad.more.MoreDialog;
import com.weltetia.app.pad.personal.PersonalFragment;
import com.weltetia.app.pad.promotion.PromotionPopupWindow;
import com.weltetia.app.pad.search.SearchPopupWindow;
import com.weltetia.app.pad.shopping.ShoppingNewCarPopupWindow;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.ui.PositionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class NavigationFragment extends MyActivity implements MainActivity.OnCurrentMyActivityChangedListener {

    public static final String TAG = "NavigationFragment";

    public static final String NAVIGATION_FLAG = "com.360buy:navigationFlag";
    public static final String NAVIGATION_DISPLAY_FLAG = "com.360buy:navigationDisplayFlag";
    /**
     * Tab flags 0 to 8 serve at once as button positions, radio button ids, values in
     * buttonActionList and keys in actions, so their order must match the title array and
     * IMAGES_ID.
     */
    public static final int HOME_FLAG = 0;
    public static final int PROMOTION = 1;
    public static final int SEARCH_FLAG = 2;
    public static final int CATEGORY_FLAG = 3;
    public static final int CAR_FLAG = 4;
    public static final int HISTORY_FLAG = 5;
    public static final int MY_JD_FLAG = 6;
    public static final int MORE_FLAG = 7;
    /**
     * 我的商城
     */
    public static final int MY_MALL_FLAG = 8;

    /**
     * Lets onCurrentMyActivityChanged skip its very first call and only clear this flag.
     */
    private boolean isFirstAdd = true;
    private View v;

    /**
     * Background selectors indexed by button position; commit also compares entries against the
     * car and mall selectors to find those two buttons.
     */
    private int[] IMAGES_ID = new int[] { R.drawable.navigation_home_selector,
            R.drawable.navigation_promotion_selector,
            R.drawable.navigation_search_selector,
            R.drawable.navigation_category_selector,
            R.drawable.navigation_car_selector,
            R.drawable.navigation_history_selector,
            R.drawable.navigation_my_jd_selector,
            R.drawable.navigation_more_selector,
            R.drawable.navigation_mall_selector,
    };

    private RadioGroup bottomRadioGroup;
    private ScrollView bottomBar;
    /**
     * One listener instance holds the selection state (mNow, oldFlag), which clearCheck and
     * checkNoEvent update directly.
     */
    private CheckedChangeListener radioGroupListener = new CheckedChangeListener();
    private RadioGroup.LayoutParams buttonLayoutParams;

    private MainActivity mMainActivity;
    /**
     * Checked id just before the last checkNoEvent; it is a separate field from the listener's own
     * old.
     */
    private int old = -1;

    /**
     * 存放历史记录的队列，每次切换tab都会将之前所在的tab状态存放到该队列头部
     */
    private Stack<Integer> history = new Stack<Integer>();

    /**
     * 存放按钮序号和点击触发事件runnable的映射关系，也可以根据序号 { get() }.run()去激发runnable的运行
     */
    private HashMap<Integer, ButtonAction> actions = new HashMap<Integer, ButtonAction>();

    /**
     * Pairs a tab with the runnable to run on selection, whether that selection stays highlighted,
     * and whether setCheckToOldWithNoEvent may restore the tab from history.
     */
    public class ButtonAction {
        private boolean highlight;
        private boolean addToBackStack = true;
        private Runnable mRunnable;
        private int index;

        /**
         * For SEARCH_FLAG it opens the category popup, for CAR_FLAG it calls getNewFragment, and
         * for any other index it goes to the given task if that is not null.
         */
        @Deprecated
        public ButtonAction(final TaskModule intent, final int index) {
            this(new Runnable() {
                @Override
                public void run() {
                    if (index == SEARCH_FLAG) {
                        CategoryPopupWindow.getCategoryInstance(getActivity()).show();
                    } else if (index == CAR_FLAG) {
                        getNewFragment(index);
                    } else {
                        if (intent != null) {
                            ApplicationManager.go(intent);
                        }
                    }
                }

            }, index);
        }

        /**
         * Leaves the index field at its default 0; only ButtonAction(int) assigns it, so addTab
         * keys other actions under 0.
         */
        public ButtonAction(Runnable runnable, int index) {
            this(runnable, true, index);
        }

        /**
         * Looks up the runnable with getTask; an index with no case gets a null runnable and is
         * then never added to buttonActionList.
         */
        public ButtonAction(int index) {
            this(getTask(index), index);
            this.index = index;
        }

        /**
         * navigationInit passes false here for the popup and dialog tabs, so going back never
         * re-checks them.
         */
        public ButtonAction(int index, boolean addToBackStact) {
            this(index);
            this.addToBackStack = addToBackStact;
        }

        /**
         * A null runnable leaves the action empty: it is not listed and highlight stays false.
         * Each index is listed only once, in first-registration order, which fixes the
         * position-to-flag mapping the listener reads.
         */
        public ButtonAction(Runnable runnable, boolean highlight, int index) {
            if (runnable != null) {
                this.mRunnable = runnable;
                if (!buttonActionList.contains(index))
                    buttonActionList.add(index);
                setHighlight(highlight);
            }
        }

        /**
         * Throws NullPointerException if the action was built with a null runnable.
         */
        public void run() {
            mRunnable.run();
        }

        public boolean isHighlight() {
            return highlight;
        }

        public void setHighlight(boolean highlight) {
            this.highlight = highlight;
        }

        public boolean isAddToBackStack() {
            return addToBackStack;
        }

        public void setAddToBackStack(boolean addToBackStack) {
            this.addToBackStack = addToBackStack;
        }
    }

    /**
     * The style is not stored here; its constructor has already appended the title and icon
     * states, so styles and actions must be created in the same order.
     */
    protected void addTab(ButtonStyle style, ButtonAction action) {
        actions.put(action.index, action);
    }

    /**
     * Position-indexed lists filled by the ButtonStyle and ButtonAction constructors; onCreate
     * creates them, and commit and the listener read them.
     */
    private List<Integer> buttonActionList;
    private List<String> titleList;
    private List<int[]> states;

    public class ButtonStyle {

        /**
         * Single-icon form stores three entries, the icon plus the current default off and on
         * shades, so setDefaultShade must run before it.
         */
        public ButtonStyle(String title, int iconStateId) {
            int[] iconStates = new int[] { iconStateId, defaultOffShade, defaultOnShade };
            states.add(iconStates);
            titleList.add(title);
        }

        /**
         * Stores the on icon first and the off icon second, and that two-entry array is passed to
         * setState in that order.
         */
        public ButtonStyle(String title, int offIconStateId, int onIconStateId) {
            int[] iconStates = new int[] { onIconStateId, offIconStateId };
            states.add(iconStates);
            titleList.add(title);
        }

        public ButtonStyle(String title, int iconStateId, int offShade, int onShade) {
            int[] iconStates = new int[] { iconStateId, offShade, onShade };
            states.add(iconStates);
            titleList.add(title);
        }
    }

    private int defaultOffShade;
    private int defaultOnShade;

    /**
     * Only affects ButtonStyle objects built after the call; onCreate sets the defaults to 0 and
     * 3.
     */
    protected void setDefaultShade(int offShade, int onShade) {
        this.defaultOffShade = offShade;
        this.defaultOnShade = onShade;
    }

    /**
     * The argument is a button position, which equals the radio id, and this fires the listener
     * like a user selection.
     */
    public void setCurrentTab(int index) {
        bottomRadioGroup.check(index);
    }

    /**
     * The checked tab (-1 for none), not this fragment's own page flag.
     */
    @Override
    public Integer getNavigationId() {
        return bottomRadioGroup.getCheckedRadioButtonId();
    }

    /**
     * The lists are created before super.onCreate so that they are ready when the view is built
     * and navigationInit appends to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        defaultOffShade = 0;
        defaultOnShade = 3;
        buttonActionList = new ArrayList<Integer>();
        titleList = new ArrayList<String>();
        states = new ArrayList<int[]>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
        // navigationInit must follow these lookups because commit reads bottomBar and fills
        // bottomRadioGroup.
        v = InflateUtil.inflate(R.layout.navigation_right, container, false);
        bottomBar = (ScrollView) v.findViewById(R.id.navigation_bar);
        bottomRadioGroup = (RadioGroup) v.findViewById(R.id.navigation_button);
        navigationInit();
        // The listener is attached after the buttons exist, so building them runs no action.
        bottomRadioGroup.setOnCheckedChangeListener(radioGroupListener);
        return v;
    }

    @Override
    protected void initFocus() {
        v.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hit-tests the point against each button and checks the first hit that is not at position
     * index, which fires its action. Returns true for such a hit even when it was already checked,
     * and false when the only hit is the button at index.
     */
    public boolean clickNavigation(int index, float x, float y) {
        boolean isClick = false;
        TabBarButton button;
        for (int i = 0; i < bottomRadioGroup.getChildCount(); i++) {
            button = (TabBarButton) bottomRadioGroup.getChildAt(i);
            if (PositionUtils.checkDownPointerInView(button, x, y)) {
                if (i != index) {
                    if (!button.isChecked())
                        bottomRadioGroup.check(i);
                    isClick = true;
                    break;
                }
            }
        }

        return isClick;
    }

    /**
     * Resets mNow to -1 so the next selection of any tab, including the one that was checked
     * before, counts as a change.
     */
    private void clearCheck() {
        bottomRadioGroup.clearCheck();
        radioGroupListener.setmNow(-1);
    }

    public void clearHistory() {
        this.history.clear();
    }

    /**
     * Pops the id saved before the last action. If that tab allows back stack it is re-checked
     * silently; if no action is registered for it (such as the initial -1) the selection is
     * cleared; otherwise the entry is dropped and the selection stays. With navigationInit only
     * HOME_FLAG, MY_JD_FLAG and MY_MALL_FLAG are restored.
     */
    public void setCheckToOldWithNoEvent() {
        if (this.history != null && this.history.size() > 0) {
            Integer id = this.history.pop();
            ButtonAction action = actions.get(id);
            if (action != null) {
                if (action.isAddToBackStack())
                    this.checkNoEvent(id);
            } else {
                clearCheck();
            }
        }
    }

    /**
     * Checks element without running its action. oldFlag makes the listener swallow the next
     * change event, and mNow is set first so a later selection of the same tab is treated as a
     * repeat.
     */
    private void checkNoEvent(final Integer element) {
        // Does nothing when element is already checked, so oldFlag is not left set with no event
        // to consume it.
        if (bottomRadioGroup.getCheckedRadioButtonId() != element) {
            old = bottomRadioGroup.getCheckedRadioButtonId();
            radioGroupListener.setOldFlag(true);
            radioGroupListener.setmNow(element);
            bottomRadioGroup.check(element);
        }
    }

    /**
     * Runs the action for a user-driven selection, ignores programmatic ones marked through
     * oldFlag, and ignores re-selection of the current tab.
     */
    class CheckedChangeListener implements android.widget.RadioGroup.OnCheckedChangeListener {
        private boolean oldFlag;
        /**
         * Currently active position; -1 means none, so the first selection always runs.
         */
        private int mNow = -1;
        private int old = -2;

        public int getOld() {
            return old;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // A cleared group reports -1, which is ignored here.
            if (checkedId >= 0) {
                // checkNoEvent设置选中时，不会触发事件。
                if (oldFlag) {
                    oldFlag = false;
                    return;
                } else {
                    // 非checkNoEvent，不能触发同一事件。
                    if (mNow == checkedId){
                        return;
                    }
                }
                // Example: going from HOME_FLAG to MY_JD_FLAG sets old to 0 and mNow to 6, and
                // then 0 is pushed onto history for a later setCheckToOldWithNoEvent.
                old = mNow;
                mNow = checkedId;
                // Maps the position to its flag; navigationInit registers flags 0 to 8 in order,
                // so position 6 gives MY_JD_FLAG.
                final int action = buttonActionList.get(checkedId);
                ButtonAction buttonAction;
                // With an empty map a fresh ButtonAction is built from getTask, which also appends
                // to buttonActionList if the flag is new.
                if (actions != null && actions.size() > 0)
                    buttonAction = actions.get(action);
                else
                    buttonAction = new ButtonAction(action);
                // A non-highlighted action silently puts the previous tab back as checked and
                // still runs. Every action from navigationInit uses highlight true.
                if (!buttonAction.isHighlight())
                    checkNoEvent(old);
                history.push(old);
                buttonAction.run();
            }
        }

        public void setmNow(int mNow) {
            this.mNow = mNow;
        }

        public void setOldFlag(boolean oldFlag) {
            this.oldFlag = oldFlag;
        }
    }

    /**
     * Returns one runnable per flag 0 to 8 and null for any other value; each runnable reads
     * getActivity when it runs, not when it is created.
     */
    public Runnable getTask(final int index) {
        switch (index) {
            case HOME_FLAG: {
                return new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        HomeFragment.HomeTM personal = new HomeFragment.HomeTM();
                        personal.setBundle(bundle);
                        ApplicationManager.go(personal);

                    }
                };
            }
            case SEARCH_FLAG: {
                return new Runnable() {
                    @Override
                    public void run() {
                        SearchPopupWindow.getSearchWindow((MainActivity)getActivity()).show();
                    }

                };                
            }
            case MY_JD_FLAG: {
                return new Runnable() {
                    @Override
                    public void run() {
                        // The page argument 0 is passed in the bundle under "page".
                        PersonalFragment.PersonalTM personal = new PersonalFragment.PersonalTM(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putInt("page", 0);
                        personal.setBundle(bundle);
                        ApplicationManager.go(personal);

                    }
                };
            }
            case CATEGORY_FLAG: {
                return new Runnable() {
                    @Override
                    public void run() {
                        CategoryPopupWindow.getCategoryInstance(getActivity()).show();
                    }
                };
            }
            case HISTORY_FLAG: {
                return new Runnable() {
                    @Override
                    public void run() {
                        BrowseHistoryPopupWindow bHistoryPopupWdw = new BrowseHistoryPopupWindow((MainActivity)getActivity());
                        bHistoryPopupWdw.show();
                    }
                };
            }
            case PROMOTION: {
                return new Runnable() {
                    @Override
                    public void run() {
                        PromotionPopupWindow.newInstance((MainActivity) getActivity()).show();
                    }
                };
            }
            case MORE_FLAG: {
                return new Runnable() {
                    @Override
                    public void run() {
                        // Passes this fragment to the dialog together with the moreDialog style.
                        MoreDialog kickDialog = new MoreDialog(getActivity(), NavigationFragment.this, R.style.moreDialog);
                        kickDialog.showDialog();
                    }
                };
            }
            case CAR_FLAG: {
                return new Runnable() {
                    @Override
                    public void run() {
                        ShoppingNewCarPopupWindow.getInstances(getActivity()).show();
                    }
                };
            }
            case MY_MALL_FLAG:{
                return new Runnable() {
                    @Override
                    public void run() {
                        showMyMall();
                    }
                };
            }
        }
        return null;
    }
    
    /**
     * Clears the new marker on the button at position MY_MALL_FLAG, relying on positions equal to
     * flags. A missing or differently typed child only prints its exception, and the mall page
     * still opens.
     */
    private void showMyMall() {
        try {
            TabBarButton view = (TabBarButton) bottomRadioGroup.getChildAt(MY_MALL_FLAG);
            if (view.isShowNewIcon()) {
                view.setShowNewIcon(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        MallFragment.MallTM mall = new MallFragment.MallTM();
        mall.setBundle(bundle);
        ApplicationManager.go(mall);
    }

    /**
     * Shows a Welcome view in a full-screen, focusable popup with a transparent background,
     * centred on the main activity's decor view.
     */
    private void showHelp() {
        final Welcome wel = new Welcome(getActivity(), new int[] {});
        final PopupWindow welcomePopup = new PopupWindow(getActivity());
        welcomePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        welcomePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        welcomePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        welcomePopup.setFocusable(true);
        welcomePopup.setContentView(wel.getView());
        welcomePopup.setAnimationStyle(R.style.welcome_anim_style);
        // The Welcome view calls this runnable to close the popup; the isShowing check keeps it
        // from dismissing a popup that is already closed.
        wel.setRunnable(new Runnable() {

            @Override
            public void run() {
                if (welcomePopup.isShowing()) {
                    welcomePopup.dismiss();
                }
            }
        });
        welcomePopup.showAtLocation(PadApplication.getInstance_2().getMainActivity().getWindow().peekDecorView(),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Only builds and returns a task module without navigating: a personal page for CATEGORY_FLAG
     * and CAR_FLAG, the home page for PROMOTION, and null for every other index.
     */
    public TaskModule getNewFragment(int index) {
        TaskModule tm = null;
        Bundle bundle = new Bundle();
        switch (index) {
            case CATEGORY_FLAG:
            case CAR_FLAG: {
                PersonalFragment.PersonalTM personal = new PersonalFragment.PersonalTM(getActivity());
                personal.setBundle(bundle);
                tm = personal;
                break;
            }
            case PROMOTION: {
                HomeFragment.HomeTM home = new HomeFragment.HomeTM();
                home.setBundle(bundle);
                tm = home;
                break;
            }
        }

        return tm;
    }

    /**
     * Each call appends nine more styles and actions to the lists before commit rebuilds the
     * buttons.
     */
    public void navigationInit() {
        String[] title_array = getResources().getStringArray(R.array.navigation_name_array);
        // The title array needs at least 9 entries. Only HOME_FLAG, MY_JD_FLAG and MY_MALL_FLAG stay
        // on the back stack.
        addTab(new ButtonStyle(title_array[0], R.drawable.navigation_home_icon), new ButtonAction(HOME_FLAG));
        addTab(new ButtonStyle(title_array[1], R.drawable.navigation_more_icon), new ButtonAction(PROMOTION, false));
        addTab(new ButtonStyle(title_array[2], R.drawable.navigation_search_icon), new ButtonAction(SEARCH_FLAG, false));
        addTab(new ButtonStyle(title_array[3], R.drawable.navigation_category_icon), new ButtonAction(CATEGORY_FLAG, false));
        addTab(new ButtonStyle(title_array[4], R.drawable.navigation_car_icon), new ButtonAction(CAR_FLAG, false));
        addTab(new ButtonStyle(title_array[5], R.drawable.navigation_history_icon), new ButtonAction(HISTORY_FLAG, false));
        addTab(new ButtonStyle(title_array[6], R.drawable.navigation_my_jd_icon), new ButtonAction(MY_JD_FLAG));
        addTab(new ButtonStyle(title_array[7], R.drawable.navigation_more_icon), new ButtonAction(MORE_FLAG, false));
        addTab(new ButtonStyle(title_array[8], R.drawable.navigation_category_icon), new ButtonAction(MY_MALL_FLAG));
        // Builds the buttons from everything registered above.
        commit();

    }

    /**
     * Drops any existing buttons first, then adds one per position, bounded by the shorter of
     * buttonActionList and IMAGES_ID.
     */
    public void commit() {
        this.bottomRadioGroup.removeAllViews();
        int width = (int) getResources().getDimension(R.dimen.navigationFragment_button_width);
        int height = (bottomBar.getLayoutParams().height - bottomBar.getPaddingBottom()) / 5;
        // RadioStateDrawable keeps these sizes in static fields, so they are shared by every tab
        // bar in the process.
        RadioStateDrawable.width = width;
        RadioStateDrawable.screen_width = DPIUtil.getWidth();
        // One LayoutParams object is shared by all buttons, so the gravity set inside the loop
        // applies to every button.
        buttonLayoutParams = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.navigationFragment_button_width),
                (int) getResources().getDimension(R.dimen.navigationFragment_button_height));
        buttonLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.navigationFragment_margin);
        buttonLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.navigationFragment_margin);
        // Bounded by both lists; each flag 0..8 gets its button.
        for (int i = 0; i < buttonActionList.size() && i < IMAGES_ID.length; i++) {

            TabBarButton tabButton = new TabBarButton(getActivity());

            // Hands the cart button's state controller to MainActivity and asks it to refresh the
            // cart icon 300 ms later, once the button has been added.
            if (IMAGES_ID[i] == R.drawable.navigation_car_selector) {
                // 根据shopping cart是否有内容来选择背景

                MainActivity.setCarStateController(tabButton.getStateController());
                post(new Runnable() {

                    @Override
                    public void run() {
                        MainActivity.validatCartIcon();

                    }
                }, 300);
            }

            final int[] iconStates = states.get(i); // 每种状态对应的drawable资源
            // With navigationInit every entry has length 3, icon plus the shades 0 and 3; an array
            // of any other length leaves the button without a state.
            if (iconStates.length == 1) {
                tabButton.setState(titleList.get(i).toString(), iconStates[0]);
            } else if (iconStates.length == 2) {
                tabButton.setState(titleList.get(i).toString(), iconStates[0], iconStates[1]);
            } else if (iconStates.length == 3) {
                tabButton.setState(titleList.get(i).toString(), iconStates[0], iconStates[1], iconStates[2]);
            }

            tabButton.setLayoutParams(buttonLayoutParams);
            tabButton.setBackgroundResource(IMAGES_ID[i]);
            
            // A failure while reading the first-run flag only prints its exception, and the mall
            // button is still added without the marker.
            try {
                if (IMAGES_ID[i] == R.drawable.navigation_mall_selector) {
                    boolean isShow = MallDataManager.isFirstRun(getActivity());
                    tabButton.setShowNewIcon(isShow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // The id equals the position, which is what onCheckedChanged and showMyMall rely on.
            tabButton.setId(i);

            buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            tabButton.setGravity(Gravity.CENTER);
            bottomRadioGroup.addView(tabButton, i, buttonLayoutParams);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The host must be a MainActivity or this cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;
    }

    /**
     * Returns 0 until the view exists.
     */
    public int getWidth() {
        if (getView() == null) {
            return 0;
        }
        return getView().getWidth();
    }

    public int getHeight() {
        if (getView() == null) {
            return 0;
        }
        return getView().getHeight();
    }

    /**
     * Silently checks the tab reported by the now current page, so the bar follows the page
     * without running its action again. The first call is skipped, and setAllowCheckNoEvent(false)
     * turns this syncing off.
     */
    @Override
    public void onCurrentMyActivityChanged() {
        MyActivity myActivity = getCurrentMyActivity();
        int index = myActivity.getNavigationId();
        if (!isFirstAdd) {
            if(allowCheckNoEvent) {
                this.checkNoEvent(index);
            }
        }
        isFirstAdd = false;
    }
    
    /**
     * When false, onCurrentMyActivityChanged leaves the selection unchanged.
     */
    private boolean allowCheckNoEvent = true;
    
    public boolean isAllowCheckNoEvent() {
        return allowCheckNoEvent;
    }

    public void setAllowCheckNoEvent(boolean allowCheckNoEvent) {
        this.allowCheckNoEvent = allowCheckNoEvent;
    }
}
