package com.weltetia.app.pad.product;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.constant.Constants;
import com.weltetia.app.pad.controller.ProductDetailBasicInfoController;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.ui.JDPanel;
import com.weltetia.common.controller.ProductDetailController;
import com.weltetia.common.database.table.HistoryTable;
import com.weltetia.common.entity.Coupon;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.utils.JSONObjectProxy;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Product detail screen. showProduct() loads one product id, and resetView() clears everything
 * left from the previous product so the same views can be reused.
 */
public class ProductDetailFragment extends MyActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, CursorInterface, View.OnTouchListener {
    private boolean cleanSizeColorTag;
    private int colorTag;
    private LinearLayout color_content_layout;
    public boolean firstIn = true;
    private Boolean[] hasInitialProductDetail;
    private int mCommentCount[];
    private ProductDetailBasicInfoController mBasicInfoController;
    private ProductDetailController mProductDetailController;
    private SourceEntity mSource;
    private int showScoreType;
    private int sizeTag;
    private View view;
    private RelativeLayout product_detail_loading_layout;
    private LinearLayout product_detail_loadingBar;
    private TextView product_detail_wareid;
    private TextView product_gifts_view;
    private Product product;
    private Button nativeReloadButton;
    private RadioGroup headRadioGroup;
    private RadioGroup product_detail_extra_message_group;
    private Button product_buy_packs_button;
    private JDPanel assemblePackJDPanel;
    private NextPageLoader discussNextPageLoader;
    private NextPageLoader buyaskNextPageLoader;
    private long id;
    private ArrayList<Integer> tabId;    
    private int radioButtonCount;
    private TabHost product_detail_left_tabhost;
    private ArrayList<View> tabContentViews;
    private ArrayList<WebView> webViews;
    private ListView commentListContentAll;
    private ListView commentListContentGood;
    private ListView commentListContentCenter;
    private ListView commentListContentBad;

    private NextPageLoader commentListContentAllNextPageLoader;
    private NextPageLoader commentListContentGoodNextPageLoader;
    private NextPageLoader commentListContentCenterNextPageLoader;
    private NextPageLoader commentListContentBadNextPageLoader;
    private TextView product_detail_comment_allComment;
    private TextView product_detail_comment_goodComment;
    private TextView product_detail_comment_badComment;
    private TextView product_detail_comment_centerComment;
    private LinearLayout product_options_color_and_size;
    
	private void resetView() {
	    // Guarded so getChildAt(0) is only read when the group has buttons. The group is emptied a
	    // few steps further down.
	    if(radioButtonCount>0) {
	        product_detail_extra_message_group.check(product_detail_extra_message_group.getChildAt(0).getId());
	    }
	    tabContentViews.clear();
	    tabId.clear();
	
	    if (product_options_color_and_size.getChildCount() > 1) {
	        product_options_color_and_size.removeViewAt(1);
	    }
	    color_content_layout.removeAllViews();
	
	    // colorTag and sizeTag survive exactly one reset after cleanSizeColorTag has been cleared,
	    // because that call only sets the flag back to true. Every later reset sets both tags to
	    // 0.
	    if (cleanSizeColorTag) {
	        colorTag = 0;
	        sizeTag = 0;
	    } else {
	        cleanSizeColorTag = true;
	    }
	
	    product_detail_left_tabhost.clearAllTabs();
	    product_detail_extra_message_group.clearCheck();
	    product_detail_extra_message_group.removeAllViews();
	
	    headRadioGroup.clearCheck();
	    headRadioGroup.removeAllViews();
	    radioButtonCount = 0;
	    // TabHost needs setup() again after clearAllTabs() before tabs can be added for the next
	    // product.
	    product_detail_left_tabhost.setup();
	
	    // Only the first load uses product_detail_bg behind the loading overlay. Every later load
	    // uses product_detail_bg_alpha.
	    if (firstIn) {
	        product_detail_loading_layout.setBackgroundColor(getResources().getColor(R.color.product_detail_bg));
	        firstIn = false;
	    } else {
	        product_detail_loading_layout.setBackgroundColor(getResources().getColor(R.color.product_detail_bg_alpha));
	    }
	
	    product_detail_loading_layout.setVisibility(View.VISIBLE);
	    product_detail_loadingBar.setVisibility(View.VISIBLE);
	
	    if(assemblePackJDPanel!=null && assemblePackJDPanel.isOpen()) {
	        assemblePackJDPanel.setOpen(false, false);
	        assemblePackJDPanel.setVisibility(View.GONE);
	    }
	
	    for(WebView v : webViews) {
	        v.clearView();
	    }
	    webViews.clear();
	    // resetView() empties this layout, so showAssembleAndPacksView() sees no children and
	    // rebuilds the assemble and pack rows for the new product.
	    LinearLayout assemble_layout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_pack_layout);
	    assemble_layout.removeAllViews();
	
	    for(int i=0; i<mCommentCount.length; i++) {
	        mCommentCount[i] = 0;
	    }
	
	    for(int i=0;i<hasInitialProductDetail.length;i++) {
	        hasInitialProductDetail[i] = false;
	    }
	
	    // showScoreType 1, 3 and 5 select the bad, center and good comment lists, and 0 means all.
	    // Only the list that was active gets hidden before the "all" list is selected again.
	    switch(showScoreType) {
	    case 1:
	        commentListContentBad.setVisibility(View.GONE);
	        product_detail_comment_badComment.setSelected(false);
	        break;
	    case 3:
	        commentListContentCenter.setVisibility(View.GONE);
	        product_detail_comment_centerComment.setSelected(false);
	        break;
	    case 5:
	        commentListContentGood.setVisibility(View.GONE);
	        product_detail_comment_goodComment.setSelected(false);
	        break;
	    }
	
	    commentListContentAll.setVisibility(View.VISIBLE);
	    product_detail_comment_allComment.setSelected(true);
	    showScoreType = 0;
	
	    // Each loader has its rows and header removed and is then dropped. A null field means a
	    // new loader is needed for the next product.
	    if(commentListContentAllNextPageLoader!=null) {
	        commentListContentAllNextPageLoader.removeHeaderView();
	        commentListContentAllNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        commentListContentAllNextPageLoader = null;
	    }
	
	    if(commentListContentGoodNextPageLoader!=null) {
	        commentListContentGoodNextPageLoader.removeHeaderView();
	        commentListContentGoodNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        commentListContentGoodNextPageLoader = null;
	    }
	
	    if(commentListContentCenterNextPageLoader!=null) {
	        commentListContentCenterNextPageLoader.removeHeaderView();
	        commentListContentCenterNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	            
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        commentListContentCenterNextPageLoader = null;
	    }
	
	    if(commentListContentBadNextPageLoader!=null) {
	        commentListContentBadNextPageLoader.removeHeaderView();
	        commentListContentBadNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        commentListContentBadNextPageLoader = null;
	    }
	
	    if(discussNextPageLoader!=null) {
	        discussNextPageLoader.removeHeaderView();
	        discussNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	            
	        });
	        // The discuss and buyask loaders are also destroyed, unlike the four comment-list
	        // loaders.
	        discussNextPageLoader.onDestroy();
	        discussNextPageLoader = null;
	    }
	
	    if(buyaskNextPageLoader!=null) {
	        buyaskNextPageLoader.removeHeaderView();
	        buyaskNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        buyaskNextPageLoader.onDestroy();
	        buyaskNextPageLoader = null;
	    }
	
	}

	/**
	 * The order matters here. The id and product fields are set first, then resetView() clears the
	 * old views, and only then do the queries start, so their results land in a cleared screen.
	 */
	private void showProduct(final long id) {
        this.id = id;

        String skuId = String.valueOf(id);
        product.setSkuId(skuId);
        product.setStockFunction("");
        product.setCheckNext(false);
        HistoryTable.insertOrUpdateBrowseHistory(id);//把浏览的这个商品的ID增加到数据库中

        this.resetView();
        showQuerying();
        queryCommentCount();
        mProductDetailController.queryProduct(id, mSource, new ProductDetailController.ProductDetailListener() {
            @Override
            public void onFinish(Product resultProduct, int resultCode, boolean cached) {
                // resultCode picks which part of the screen to refresh. 6, 7 and 8 update nothing,
                // and any other code is ignored.
                if(resultCode==1) {
                    statClick();
                    showAllProductDetail();
                    initCartButton();
                    showProductForEasyBuy();
                } else if(resultCode==2) {
                    showProductForPromotion();
                } else if(resultCode==9) {
                    showProductForDeliver();
                } else if(resultCode==3) {
                    showProductForOptoins();
                } else if(resultCode==4) {
                    showProductForEasyBuy();
                } else if(resultCode==5) {
                    showAssembleAndPacks();
                } else if(resultCode==6) {
                    // nothing to update
                } else if(resultCode==7) {
                    // nothing to update
                } else if(resultCode==8) {
                    // nothing to update
                } else if(resultCode==12) {
                    // Code 12 loads the product again under resultProduct's id, which resets the
                    // view and starts every query over.
                    showAllProductDetail();
                    showProduct(resultProduct.getId());
                }

                if(product_detail_loading_layout.getVisibility()==View.VISIBLE)
                    post(new Runnable() {

                        @Override
                        public void run() {
                            product_detail_loading_layout.setVisibility(View.GONE);
                        }

                    });

                // For a result that is not cached, the overlay gets a retry button. Pressing it
                // hides the button and calls showProduct() with the same id.
                if(!cached) {
                    if(product_detail_loading_layout.getVisibility()==View.VISIBLE) {
                        post(new Runnable() {// show retry button
                            @Override
                            public void run() {
                                product_detail_loadingBar.setVisibility(View.GONE);
                                nativeReloadButton.setVisibility(View.VISIBLE);
                                product_detail_loading_layout.setBackgroundColor(getResources().getColor(R.color.product_detail_bg));
                                nativeReloadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        nativeReloadButton.setVisibility(View.GONE);
                                        showProduct(id);
                                    }});
                                }});
                    }
                }
            }});

        initTabComponent();
        // For example, id 100234 is shown as "商品编号：100234".
        product_detail_wareid.setText("商品编号："+id);
        // Gift text comes from a separate promotion request, so it can arrive before or after the
        // product query finishes.
        mBasicInfoController.showPromotion(id, new ProductDetailBasicInfoController.ProductDetailBasicInfoListener(){
            @Override
            public void onEnd(HttpResponse response) {
                showGift(response);
            }
        });
    }
	
	/**
	 * Stock details are shown first, and then the promise text is updated from the province stock
	 * content.
	 */
	private void showAllProductDetail() {
        showStockRunnable();
        showProductForDetailStocks();
        updatePromise(product.getProvinceStockContent());
    }

    private void showGift(HttpResponse response) {
        JSONObjectProxy jsonObjectProxy = response.getJSONObject();
        // A missing "promotionInfos" array is passed on as null. If the list is null or empty, the
        // gift view is left as it is.
        final ArrayList<Product> giftList = Product.toList(jsonObjectProxy.getJSONArrayOrNull("promotionInfos"), 10);
        product.setGiftList(giftList);
        if(giftList!=null && giftList.size()>0) {
            post(new Runnable() {
                @Override
                public void run() {
                    product_gifts_view.setVisibility(View.VISIBLE);
                    // Each gift appends "name Xnum", with a newline between gifts but not after
                    // the last one. Gifts A×2 and B×1 give "赠品：A X2\nB X1".
                    SpannableStringBuilder builder = new SpannableStringBuilder("赠品：");
                    Iterator<Product> iterator = giftList.iterator();
                    while (iterator.hasNext()) {
                        Product product = iterator.next();
                        String nameStr = product.getName();
                        builder.append(nameStr.trim() + " ");
                        String numStr = "X" + product.getNum();
                        // numStart is taken after the name and its trailing space, so the red span
                        // covers only "X2". The space and newline are not included.
                        int numStart = builder.length();
                        builder.append(numStr + (iterator.hasNext()? "\n": ""));
                        // EXCLUSIVE_EXCLUSIVE keeps text appended right after the count out of the
                        // red span.
                        builder.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.font_red)), 
                                numStart, numStart + numStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    product_gifts_view.setText(builder);

                }});
            }

        final ArrayList<Coupon> couponList = Coupon.toList(jsonObjectProxy.getJSONArrayOrNull("tokenInfos"), 0);
        if(couponList!=null && couponList.size()>0) {
            post(new Runnable() {
                @Override
                public void run() {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    Iterator<Coupon> iterator = couponList.iterator();
                    while (iterator.hasNext()) {
                        Coupon coupon = iterator.next();
                        String nameStr = coupon.getMessage();
                        builder.append(nameStr.trim() + "：");
                        String numStr = String.valueOf(coupon.getBalance());
                        int numStart = builder.length();
                        builder.append(numStr + "元" + (iterator.hasNext()? "\n": ""));
                        builder.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.font_red)), 
                            numStart, numStart + numStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }});
            }
        }

        public void showAssembleAndPacks() {

            // The button's visibility is changed through post(), but its click listener is set
            // directly on the calling thread.
            if(product.isHasPacks()) {
                post(new Runnable(){
                    @Override
                    public void run() {
                        product_buy_packs_button.setVisibility(View.VISIBLE);
                    }

                });

                product_buy_packs_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The main product id is stored in Constants.packMainProdId before the
                        // panel opens, so the pack views can read it.
                        Constants.packMainProdId = id;
                        showAssembleAndPacksView();
                    }
                });


            } else {
                post(new Runnable(){
                    @Override
                    public void run() {
                        product_buy_packs_button.setVisibility(View.GONE);
                    }

                });
            }
        }

        private void showAssembleAndPacksView() {

            // The button stays disabled until the panel reports opened or closed, so repeated taps
            // cannot toggle it in the middle of a change.
            product_buy_packs_button.setEnabled(false);
    
            // The panel is looked up once and then reused. resetView() can close it even while
            // this field is still null, because it checks for null first.
            if(assemblePackJDPanel == null){
                assemblePackJDPanel = (JDPanel)view.findViewById(R.id.product_detail_assemble_pack_JDPanel);
            }
    
            LinearLayout assemble_layout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_pack_layout);
            // The rows are built only when the layout is empty. getAssembleDefaultBitmap() runs
            // before addAssemble() and addPacks() fill it.
            if(assemble_layout.getChildCount()<=0){
                getAssembleDefaultBitmap();
                addAssemble(assemble_layout);
                addPacks(assemble_layout);
                assemblePackJDPanel.setVisibility(View.VISIBLE);
                assemblePackJDPanel.setOpen(!assemblePackJDPanel.isOpen(), true);
            } else {
                // A panel hidden by onPanelClosed must be made visible again before setOpen()
                // toggles it.
                if(assemblePackJDPanel.getVisibility()==View.GONE){
                    assemblePackJDPanel.setVisibility(View.VISIBLE);
                    assemblePackJDPanel.setOpen(!assemblePackJDPanel.isOpen()?true:false, true);
                } else {
                    assemblePackJDPanel.setOpen(!assemblePackJDPanel.isOpen()?true:false, true);
                }
            }
            assemblePackJDPanel.setOnPanelListener(new JDPanel.OnPanelListener(){
    
                @Override
                public void onPanelOpened(JDPanel JDPanel) {
                    product_buy_packs_button.setEnabled(true);
                }
                @Override
                public void onPanelClosed(JDPanel JDPanel) {
                    // Closing the panel also hides it, which is the GONE state checked on the next
                    // click.
                    assemblePackJDPanel.setVisibility(View.GONE);
                    product_buy_packs_button.setEnabled(true);
                }
            });
        }
		
		private void showStockRunnable() {
	        showDirectStockRunnableMethod();
	    }
		

}
