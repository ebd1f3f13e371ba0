/*
 * Builds the home screen. It inflates the home layout and creates four components: shortcuts,
 * banner images, activity area and panic buying. Each one gets this fragment as context, a host
 * view and this as OnEndListener, and then starts loading. Resume and stop calls are forwarded to
 * the components, and the scroll offset saved in onStop is restored in onResume. Any component
 * ending a load calls onEnd, which hides the shared loading overlay.
 */
package com.weltetia.app.pad.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.personal.PersonalFragment;
import com.weltetia.app.pad.product.ProductListFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.MyScrollView;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.utils.ui.JDGridView;

public class HomeFragment extends MyActivity implements OnEndListener {

    private Shortcuts shortcuts;
    private ActivitiesImage images;
    private PanicBuying buying;
    private ActivitiesArea area;
    private ViewPager quicklyPager;
    private LinearLayout leftLayout;
    private JDGridView mainGrid;
    private LinearLayout home_loading;
    private MyScrollView scrollView;
    private LinearLayout activitesLayout;
    /**
     * Scroll offset saved in onStop and restored in onResume, so returning to home keeps the
     * position.
     */
    private int currentY;

    @Override
    protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
        View rootView = InflateUtil.inflate(R.layout.home, container, false);
        scrollView = (MyScrollView) rootView.findViewById(R.id.home_main_scroll);
        mainGrid = (JDGridView) rootView.findViewById(R.id.home_main_grid);
        activitesLayout = (LinearLayout) rootView.findViewById(R.id.home_main_activites_images);
        leftLayout = (LinearLayout) rootView.findViewById(R.id.home_left_layout);
        quicklyPager = (ViewPager) rootView.findViewById(R.id.home_left_quickly);
        home_loading = (LinearLayout) rootView.findViewById(R.id.home_loading);
        // Every component gets its context before setView and createComponent, because loading
        // uses it.
        shortcuts = new Shortcuts();
        shortcuts.setContext(this);
        shortcuts.setView(quicklyPager);
        shortcuts.setOnEndListener(this);
        shortcuts.setCursorLayout((LinearLayout) rootView.findViewById(R.id.home_left_cursor_layout));
        // The first three entries open the personal screen, with page index 0, 1 or 2 in the
        // bundle.
        shortcuts.addShortcuts(getString(R.string.content_order_check), R.drawable.shortcuts_icon_order, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonalFragment.PersonalTM tm = new PersonalFragment.PersonalTM(getActivity());

                Bundle bundle = new Bundle();
                bundle.putInt("page", 0);
                tm.setBundle(bundle);
                ApplicationManager.go(tm);
            }
        });
        shortcuts.addShortcuts(getString(R.string.content_message_center), R.drawable.shortcuts_icon_message, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonalFragment.PersonalTM tm = new PersonalFragment.PersonalTM(getActivity());

                Bundle bundle = new Bundle();
                bundle.putInt("page", 1);
                tm.setBundle(bundle);
                ApplicationManager.go(tm);
            }
        });
        shortcuts.addShortcuts(getString(R.string.content_my_attention), R.drawable.shortcuts_icon_collect, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonalFragment.PersonalTM tm = new PersonalFragment.PersonalTM(getActivity());

                Bundle bundle = new Bundle();
                bundle.putInt("page", 2);
                tm.setBundle(bundle);
                ApplicationManager.go(tm);
            }
        });
        shortcuts.addShortcuts(getString(R.string.content_download_app), R.drawable.shortcuts_icon_downloadapp, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the app download page in a web dialog with its back button hidden.
                WebDialog webDialog = new WebDialog(getActivity());
                webDialog.setHideBackButton(true);
                webDialog.showWeb(getString(R.string.content_download_app), "http://m.store.example/download/androidInner.html?v=t");
            }
        });
        shortcuts.addShortcuts(getString(R.string.home_crazy_text), R.drawable.shortcuts_icon_carzy, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the product list with type 6, loaded from the "crazyIndex" function, and a
                // SourceEntity marking the home module as origin.
                Bundle bundle = new Bundle();
                bundle.putInt("product_type", 6);
                bundle.putBoolean("shortcuts", true);
                bundle.putString("functionId", "crazyIndex");
                bundle.putString("title", getString(R.string.home_crazy_text));
                bundle.putSerializable("source", new SourceEntity("indexModule"));

                ProductListFragment.ProductListTM tm = new ProductListFragment.ProductListTM();
                tm.setBundle(bundle);
                ApplicationManager.go(tm);
            }
        });
        // Starts loading only after all five entries have been added.
        shortcuts.createComponent();
        images = new ActivitiesImage();
        images.setContext(this);
        images.setView(activitesLayout);
        images.setOnEndListener(this);
        images.createComponent();
        area = new ActivitiesArea();
        area.setContext(this);
        area.setView(mainGrid);
        area.setOnEndListener(this);
        // Runs when the activity area reports it has finished, moving the scroll view to y = -700.
        area.setOnLoadedFinish(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.scrollTo(0, -700);
                }
            }
        });
        area.createComponent();
        buying = new PanicBuying();
        buying.setContext(this);
        buying.setView(leftLayout);
        buying.setOnEndListener(this);
        buying.createComponent();
        return rootView;
    }

    /**
     * Forwards to each component in creation order. The null checks matter because onDestroy
     * clears these fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shortcuts != null) {
            // Each component decides by itself whether to reload or restart its timers.
            shortcuts.onResume();
        }
        if (images != null) {
            images.onResume();
        }
        if (area != null) {
            area.onResume();
        }
        if (buying != null) {
            buying.onResume();
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, currentY);
        }
    }

    @Override
    public void onStop() {
        // Only the banner and panic buying receive onStop.
        super.onStop();
        if (images != null) {
            images.onStop();
        }
        if (buying != null) {
            buying.onStop();
        }
        if (scrollView != null) {
            // Saved here so that onResume can scroll back to it.
            currentY = scrollView.getScrollY();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the component references; the null checks in onResume and onStop guard any later
        // call.
        super.onDestroy();
        activitesLayout = null;
        images = null;
        buying = null;
        area = null;
        shortcuts = null;
    }

    /**
     * Task module that opens the home fragment. It asks for the back stack to be cleared in its
     * constructor.
     */
    public static class HomeTM extends TaskModule {

        private HomeFragment home;

        public HomeTM() {
            setNeedClearBackStack(true);
        }

        @Override
        public void doInit() {
            // The navigation flag 0 is put into the bundle before it becomes the fragment's
            // arguments.
            home = new HomeFragment();
            getBundle().putInt("com.360buy:navigationFlag", 0);
            home.setArguments(getBundle());
        }

        @Override
        public void doShow() {
            // Shows the fragment built in doInit, so doInit must run first.
            replaceAndCommit(home);
        }
    }

    /**
     * Called by every component whenever its data response ends, so the overlay hides after the
     * first one.
     */
    @Override
    public void onEnd() {
        hideProgressBar();
    }

    public void hideProgressBar() {
        // Skips posting once the overlay is already gone. The change itself is posted, so several
        // calls close together can each post one.
        if (home_loading.getVisibility() != View.GONE) {
            post(new Runnable() {
                public void run() {
                    home_loading.setVisibility(View.GONE);
                }
            });
        }
    }
}
