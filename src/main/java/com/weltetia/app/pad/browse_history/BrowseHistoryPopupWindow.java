/*
 * Shows the user's browse history as a popup grid of products beside the navigation column.
 * Product ids are read page by page from the local history database and joined into a comma
 * string. NextPageLoader sends that string to the "wareHistory" function and fills the grid from
 * the reply. The constructor builds everything in a fixed order, because later steps use the views
 * and width set by earlier ones. show() and the dismiss listener switch the activity's back
 * handling and navigation checking on and off as a pair.
 */
package com.weltetia.app.pad.browse_history;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.StateUtil;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.app.pad.utils.ui.PullDownLayout;
import com.weltetia.common.database.table.HistoryTable;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.DBHelperUtil;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.ui.DialogController;
import com.weltetia.common.utils.ui.PositionUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseHistoryPopupWindow extends JDPopupWindowInterface implements AdapterView.OnItemClickListener, MainActivity.OnBackPressedListener, PullDownLayout.OnPullListener, PullDownLayout.OnPullStateListener {
    private static final String TAG = "BrowsingHistory";
    private View view;
    private MainActivity mContext;
    private PopupWindow bPopupWindow;
    private GridView browse_history_gridView;
    private NextPageLoader nextPageLoader;
    private RelativeLayout loadingLayout;
    private ProgressBar loadingBar;
    private TextView noDataTextView;
    private Button reloadButton;
    private View mainView;
    /**
     * Page size and number for the emptiness check in getAllWareInfo only; the loader is built
     * with its own paging values (1 and 12).
     */
    private int mPageSize = 10;
    private int mPageNum = 1;
    /**
     * 删除按钮
     */
    private Button deleteAllBtn;
    private DBHelperUtil dbService;
    private PullDownLayout pullDeleteLayout;
    /**
     * Read once at construction; it sets both the popup width and the x offset in show(). With a
     * 1280 px display and a 200 px navigation column, the popup is 1080 px wide and placed 200 px
     * from the left.
     */
    private int navigationFragmentWidth;
    /**
     * Replaced on every getWareInfoGridView call; the loader keeps this reference, and
     * handleParamsBeforeLoading writes the current page's ids into it.
     */
    private JSONObject params;

    public BrowseHistoryPopupWindow(MainActivity mContext) {
        this.mContext = mContext;
        init();
    }

    private void init() {
        navigationFragmentWidth = mContext.getNavigationFragment().getWidth();
        dbService = new DBHelperUtil(mContext);
        // Views must be inflated first, since initPopupWindow wraps view and getAllWareInfo
        // toggles the grid, label and pull layout.
        findViews();
        initPopupWindow();
        setHandlers();
        getAllWareInfo();
    }

    private void initPopupWindow() {
        int width = mContext.getWindowManager().getDefaultDisplay().getWidth() - navigationFragmentWidth;
        bPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
        bPopupWindow.setOutsideTouchable(true);
        bPopupWindow.setFocusable(true);
        bPopupWindow.setAnimationStyle(R.style.popup_animation_in);
        // A non-null background lets the popup act on outside touches and be dismissed by them.
        bPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        bPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // Only a press outside the list panel is handled; presses inside return
                        // false and reach the popup's own views.
                        if (!PositionUtils.checkDownPointerInView(mainView, x, y)) {
                            if (PositionUtils.checkDownPointerInView(mContext
                                    .getNavigationFragment().getView(), x, y)) {
                                // A press on the navigation column closes the popup and is
                                // replayed as a navigation click at the same raw point; it is
                                // consumed only when clickNavigation reports it handled, otherwise
                                // false lets it pass on.
                                bPopupWindow.dismiss();
                                // 5: the browse history entry of the navigation
                                if (mContext.getNavigationFragment()
                                        .clickNavigation(5, x, y)) {
                                    return true;
                                }
                            } else {
                                // A press anywhere else closes the popup and is consumed, so it
                                // does not reach what lies under it.
                                bPopupWindow.dismiss();
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }
        });

        bPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes what show() set up: the back-press hook is removed and the navigation
                // selection goes back to its earlier item, with checking allowed again.
                mContext.setOnBackPressedListeners(null);
                mContext.getNavigationFragment().setCheckToOldWithNoEvent();
                mContext.getNavigationFragment().setAllowCheckNoEvent(true);
            }
        });
    }

    /**
     * An empty id string from the first database page means there is no history, so the no-data
     * label replaces the grid and pull layout and no request is made. It runs at construction and
     * again after delete-all.
     */
    private void getAllWareInfo() {
        String productIdString = getProductIdArrayStr(mPageNum, mPageSize);
        if (TextUtils.isEmpty(productIdString)) {
            noDataTextView.setVisibility(View.VISIBLE);
            browse_history_gridView.setVisibility(View.GONE);
            pullDeleteLayout.setVisibility(View.GONE);
        } else {
            noDataTextView.setVisibility(View.GONE);
            browse_history_gridView.setVisibility(View.VISIBLE);
            pullDeleteLayout.setVisibility(View.VISIBLE);
            getWareInfoGridView();
        }
    }

    private void findViews() {
        view = InflateUtil.inflate(R.layout.browsing_history_window, null);

        mainView = view.findViewById(R.id.browsing_history_main_layout);

        //浏览历史初始化的部分
        browse_history_gridView = (GridView) view
                .findViewById(R.id.browing_history_window_gridview);
        browse_history_gridView.setOnItemClickListener(this);
        noDataTextView = (TextView) view
                .findViewById(R.id.browsing_history_no_data_textview);
        loadingLayout = (RelativeLayout) view
                .findViewById(R.id.browsing_history_grid_load);
        loadingLayout.setGravity(Gravity.CENTER);
        reloadButton = (Button) loadingLayout.findViewById(R.id.reload_button);
        loadingBar = (ProgressBar) loadingLayout
                .findViewById(R.id.browsing_history_loading_1);
        deleteAllBtn = (Button) view.findViewById(R.id.browsing_history_delete_all);
        pullDeleteLayout = (PullDownLayout) view.findViewById(R.id.browsing_container);
    }

    private void setHandlers() {
        deleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button acts: it clears the history table, then getAllWareInfo
                // re-reads the now empty first page and switches to the no-data label before the
                // toast.
                DialogController controller = new DialogController() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                HistoryTable.delAllHistory();
                                dialog.dismiss();
                                getAllWareInfo();

                                JDToast.toast(mContext,
                                        mContext.getResources().getString(
                                                R.string.browing_history_delete_success),
                                        0);
                                break;
                        }
                    }
                };
                controller.setPositiveButton(mContext.getResources()
                        .getString(R.string.ok));
                controller.setNegativeButton(mContext.getResources()
                        .getString(R.string.cancel));
                controller.setTitle(mContext.getResources().getString(
                        R.string.prompt));
                controller.setMessage(mContext.getResources().getString(
                        R.string.browing_history_is_delete_all)); // 是否要删除你的浏览记录
                controller.setCanBack(true);
                controller.init(mContext);
                controller.show();
            }
        });
        pullDeleteLayout.setOnActionPullListener(this);
        pullDeleteLayout.setOnPullStateChangeListener(this);
    }

    public void getWareInfoGridView() {
        // Each call begins a fresh load from page one with new params; the reload button also
        // calls it after an error.
        params = new JSONObject();

        loadingLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);

        MyActivity myActivity = PadApplication.getInstance_2().getMainActivity().getCurrentMyActivity();
        // When this check is true the method returns before any loader is made, so the loading
        // layout stays as just set.
        if (StateUtil.checkOutOfData(myActivity)) {
            return;
        }

        nextPageLoader = new NextPageLoader(myActivity, browse_history_gridView, loadingLayout, "wareHistory", params, null, null, 1, 12) {
            @Override
            protected void handleParamsBeforeLoading() {
                try {
                    // The loader's own pageNum and pageSize pick the database page, so each
                    // request asks only for that page's ids, for example "11,42,7".
                    params.put("wareId", getProductIdArrayStr(pageNum, pageSize));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected HttpSetting getHttpSetting() {
                HttpSetting httpSetting = new HttpSetting();
                httpSetting.setFunctionId(functionId);
                httpSetting.setJsonParams(getParams());
                return httpSetting;
            }

            @Override
            public void setSelection(int postion) {
            }

            @Override
            protected ArrayList<?> toList(HttpResponse response) {
                JSONObjectProxy jsonObject = response.getJSONObject();
                ArrayList<Product> list = null;
                try {
                    // Parse failures are caught and leave list null, which the next check treats
                    // the same as an empty reply.
                    list = Product.toList(jsonObject.getJSONArray("wareInfoList"), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The no-data label is shown only when this reply is empty and nothing was loaded
                // before; an empty later page keeps the products already shown.
                if ((list == null || list.size() < 1) && (getAllProductList() == null || getAllProductList().size() < 1)) {
                    // View changes are posted to the activity's handler so they run on that
                    // handler's thread rather than the one calling toList.
                    mContext.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            noDataTextView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                return list;
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                mContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The loading layout is hidden on every end of a request before the base
                        // class handles the response.
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
                super.onEnd(httpResponse);
            }

            @Override
            protected void showError() {
                mContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        reloadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getWareInfoGridView();
                            }
                        });
                    }
                });
            }

            @Override
            protected MySimpleAdapter createAdapter(MyActivity activity, AdapterView adapterView, ArrayList<?> list) {
                // The three keys map product fields onto the image, name and price views of each
                // grid cell in the same order.
                MySimpleAdapter adapter = new MySimpleAdapter(activity, list, R.layout.browsing_history_gridview_item, new String[]{"imageurl", "name", "jdPrice"}, new int[]{R.id.browing_history_item_imageview, R.id.browing_history_item_textview_name, R.id.browing_history_item_textview_jdprice}) {

                    @Override
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        View dashed_line_view = view.findViewById(R.id.browing_history_dashed_line_view);
                        Product product = (Product) getItem(position);
                        TextView browing_history_jdPrice = (TextView) view.findViewById(R.id.browing_history_item_textview_jdprice);
                        // The bound price text is replaced so it carries the fullwidth currency
                        // sign U+FFE5 in front of the price.
                        browing_history_jdPrice.setText("\uffe5" + product.getJdPrice());
                        int count = getCount();
                        double Num = count;
                        // hide the dashed line for items in the last row of three
                        if ((int) Math.ceil((position + 1) / 3.0) == (int) Math.ceil(Num / 3.0)) {
                            dashed_line_view.setVisibility(View.GONE);
                        } else {
                            dashed_line_view.setVisibility(View.VISIBLE);
                        }
                        return view;
                    }
                };
                return adapter;
            }
        };
        // Starts the first request; later pages are left to NextPageLoader.
        nextPageLoader.showPageOne();
    }

    @Override
    public void show() {
        super.show();
        // While the popup is showing, the back key goes to onBackPressed here and the navigation
        // column stops changing its checked item.
        mContext.setOnBackPressedListeners(this);
        mContext.getNavigationFragment().setAllowCheckNoEvent(false);
        try {
            // Anchored below the top fragment's view and shifted right by the navigation width, so
            // it covers the area right of the navigation column.
            bPopupWindow.showAsDropDown(mContext.getTopFragment().getView(),
                    navigationFragmentWidth, 0);
        } catch (Exception e) {
            // If showing fails, the same state the dismiss listener would restore is restored
            // here, because no dismiss event will come.
            mContext.setOnBackPressedListeners(null);
            mContext.getNavigationFragment().setAllowCheckNoEvent(true);
            mContext.getNavigationFragment().setCheckToOldWithNoEvent();
        }
    }

    /**
     * 取到数据库中的商品id,并转换成串在访问网络
     */
    public String getProductIdArrayStr(int pageNum, int pageSize) {
        // A null or empty page yields an empty string, which callers read as no history.
        ArrayList<Product> productList = dbService.getHistoryByPage(pageNum, pageSize);
        StringBuffer bf = new StringBuffer();
        if (productList != null && productList.size() != 0) {
            for (Product product : productList) {
                bf.append(product.getId()).append(",");
            }
        }
        if (bf.length() > 0) {
            // Drops the trailing comma, so ids 3 and 8 give "3,8".
            bf.deleteCharAt(bf.length() - 1);
        }
        return bf.toString();
    }

    @Override
    public void dismiss() {
        // Dismissing only a showing popup keeps the dismiss listener from running its restore
        // steps for a popup that is not shown.
        if (bPopupWindow.isShowing())
            bPopupWindow.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Product product = nextPageLoader.getProductItemAt(position);
        if (product != null && nextPageLoader != null) {
            ProductDetailFragment.ProductDetailFragmentTM productDetailTM = new ProductDetailFragment.ProductDetailFragmentTM();
            // Product details open with the back stack cleared, and the "history" source tells the
            // detail screen where the request came from.
            productDetailTM.setNeedClearBackStack(true);
            Bundle bundle = new Bundle();
            bundle.putLong("id", product.getId());
            bundle.putSerializable("source", new SourceEntity("history"));
            productDetailTM.setBundle(bundle);
            ApplicationManager.go(productDetailTM);
            // The popup is closed after navigation starts, which also runs the dismiss listener's
            // restore steps.
            dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        // Returning true marks the back press as consumed, so it only closes the popup.
        return true;
    }

    /**
     * 下拉编辑Layout被拉出时调用
     */
    @Override
    public void onPullOut() {
    }

    /**
     * 下拉编辑Layout被缩回时调
     */
    @Override
    public void onPullIn() {
    }

    /**
     * 下拉编辑Layout缩回后回弹完毕后调用
     */
    @Override
    public void onSnapToTop() {
        // 设置批量编辑Layout中当前layout不可见,其上方的一排为可见
        pullDeleteLayout.setActionViewVisiable(true);
    }

    /**
     * 下拉编辑Layout出现时调用
     */
    @Override
    public void onShow() {
    }

    /**
     * 下拉编辑Layout消失时调用
     */
    @Override
    public void onHide() {
        // 设置批量编辑Layout上方的一排不可见 ,当前layout可见
        pullDeleteLayout.setActionViewVisiable(false);
    }

}
