package com.weltetia.app.pad.product;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.constant.Constants;
import com.weltetia.app.pad.entity.DefaultEasyTempOrderInfo;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.shopping.ShoppingController;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.common.entity.Pack;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.ui.DialogController;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailFragment extends MyActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, CursorInterface, View.OnTouchListener{
	private long id;
	private Product product;
	private View view;
	private Resources resources;
	private Button product_easy_button;
	/**assemble product list*/
	ArrayList<Product> assembleBuyArray;
	DecimalFormat priceFormat;
	
	private SourceEntity mSource;
	
	/**
	 * Shared by all instances and passed to every ProductAssembleDrawable, so they must be loaded
	 * before any pack or assemble view is built.
	 */
	private static Bitmap assemble_bg,assemble_loading,assemble_select,assemble_notselect;
	
	public static class ProductDetailFragmentTM extends TaskModule{
		ProductDetailFragment task;
		ArrayList<?> list;
		NextPageLoader loader;

		public ProductDetailFragmentTM(){}
		
		public ProductDetailFragmentTM(ArrayList<?> list){
			this.list = list;
		}
		
		public ProductDetailFragmentTM(NextPageLoader loader){
			this.loader = loader;
		}
		
		protected void doInit(){
			// The fragment is built from the loader; the list passed to the other constructor is
			// not used here.
			task = new ProductDetailFragment(loader);
			task.setArguments(getBundle());
		}
		
		@Override
		protected void doShow() {
			replaceAndCommit(task);
		}
		
	}
		
	
	/**
	 * add packs
	 * */
	private void addPacks(LinearLayout layout){
		
		final Product pro = product;
		//pack
		final List<Pack> packs = pro.getPackArray();

		// A null or empty pack list adds nothing to the layout.
		if(packs==null||packs.size()<=0){
			return;
		}
		Resources res = getResources();
		int itemHeight = (int)res.getDimension(R.dimen.product_detail_pack_item_height);
		int itemLeftgap = (int)res.getDimension(R.dimen.product_detail_pack_item_left_gap);
		int itemTopgap = (int)res.getDimension(R.dimen.product_detail_pack_item_top_gap);
		int itemchildWidth = (int)res.getDimension(R.dimen.product_detail_pack_item_image_width_and_height);
		for(int i=0;i<packs.size();i++){
			final Pack pack  = packs.get(i);
			View view = InflateUtil.inflate(R.layout.product_detail_assemble, null);
	   		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					itemHeight); 	
	   		lp.setMargins(itemLeftgap, itemTopgap, itemLeftgap, itemTopgap);
	   		view.setLayoutParams(lp);
	   		View priceView = InflateUtil.inflate(R.layout.product_detail_assemble_sublayou_packs_price, null);
	   		LinearLayout.LayoutParams priceViewLp = new LinearLayout.LayoutParams(
	   				LinearLayout.LayoutParams.MATCH_PARENT, 
	   				LinearLayout.LayoutParams.MATCH_PARENT); 	  
	   		priceView.setLayoutParams(priceViewLp);
	   		LinearLayout pricelayout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_price_layout);
	   		pricelayout.addView(priceView);
	   		TextView priceViewTitle = (TextView)priceView.findViewById(R.id.product_detail_packs_buy_title);
	   		TextView packsJDPrice = (TextView)priceView.findViewById(R.id.product_detail_packs_jdprice);
	   		TextView thriftTv = (TextView)priceView.findViewById(R.id.product_detail_packs_thrift);
	   		TextView originalTv = (TextView)priceView.findViewById(R.id.product_detail_packs_original);
			Button  buyBut = (Button)priceView.findViewById(R.id.product_detail_packs_buy_but);
	   		priceViewTitle.getPaint().setFakeBoldText(true);
	   		// Appends a 1-based pack number, so the second pack's title ends in " 2".
	   		priceViewTitle.setText(priceViewTitle.getText().toString()+" "+(i+1));
	   		packsJDPrice.getPaint().setFakeBoldText(true);
	   		packsJDPrice.setText(Html.fromHtml("<font color='#555555'><b>"+res.getText(R.string.product_detail_packs_price)+"</b></font>:<font color='#FF0000'>"+pack.getFinalPrice()+"</font>"));
	   		thriftTv.setText(res.getText(R.string.product_detail_economize_price)+": "+pack.getDiscount());
	   		originalTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	   		originalTv.setText(res.getText(R.string.product_detail_packs_original_price)+": "+pack.getOriginalPrice());
	   		buyBut.setOnClickListener(new View.OnClickListener() {
				// Debounce: a click while isClick is false adds nothing, but every click schedules
				// a reset 1000 ms later. Clicks at 0, 500 and 1100 ms add the pack at 0 and 1100
				// only, because the reset from the 0 ms click lands at 1000.
				private boolean isClick = true;
				@Override
				public void onClick(final View v) {
					// The source entity is set on every click, ignored ones included, before the
					// debounce check.
					pack.setSourceEntity(mSource);
					if(isClick){
						isClick = false;
						ShoppingController.addOnePack(ProductDetailFragment.this, pack);
					}
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							isClick = true;
						}
					}, 1000);
				}
			});
	   		LinearLayout galleryLayout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_gallery_layout);
	   		List<Product>  childpacks = pack.getProductList();
			// The pack's product list is used without a null check.
			for(int j=0;j<childpacks.size();j++){
				Product childPro = childpacks.get(j);
				// the pack's main product is shown separately
				if(childPro.getId()!=null&&pack.getMainId()!=null){
					if(childPro.getId().longValue()==pack.getMainId().longValue()){
						continue;
					}
				}
		   		View childItem = InflateUtil.inflate(R.layout.product_detail_assemble_child, null);
		   		LinearLayout.LayoutParams childlp = new LinearLayout.LayoutParams(
		   				itemchildWidth, 
		   				LinearLayout.LayoutParams.MATCH_PARENT); 
		   		childlp.setMargins(0, itemTopgap, itemLeftgap, 0);
		   		childItem.setLayoutParams(childlp);
				ImageView childIv= (ImageView)childItem.findViewById(R.id.product_detail_assemble_image);
				TextView childName= (TextView)childItem.findViewById(R.id.product_detail_assemble_name);
				ProductAssembleDrawable pad =new ProductAssembleDrawable(childIv.getContext(), assemble_bg, assemble_loading, assemble_select, assemble_notselect, ProductAssembleDrawable.NORMAL);
				pad.setProduct(childPro);
				childIv.setImageDrawable(pad);
				childName.setText(childPro.getName());
				// Child images are prefixed with the main product's image domain, while the main
				// image below uses its URL as is.
				loadImage(pro.getImageDomain()+childPro.getImageUrl(), childIv);
				
				galleryLayout.addView(childItem);
			}
			ImageView iv = (ImageView)view.findViewById(R.id.product_detail_assemble_image);
			iv.setImageDrawable(new ProductAssembleDrawable(iv.getContext(), assemble_bg, assemble_loading, assemble_select, assemble_notselect, ProductAssembleDrawable.NORMAL));
			TextView nametv = (TextView)view.findViewById(R.id.product_detail_assemble_name);
			nametv.setText(pro.getName());
			loadImage(pro.getImageUrl(), iv);
			
			layout.addView(view);
		}
	}
	
	
	/**
	 * add the combined-buy products of the current product
	 */
	private void addAssemble(LinearLayout layout){
		final Product pro = product;
		List<Product> assembles =  pro.getAssembleArray();
		// No assemble products means no view and no change to assembleBuyArray.
		if(assembles==null||assembles.size()<=0){
			return;
		}
		final Resources res = getResources();
		// Children start as NOT_SELECT, so until a toggle the buy list holds only the main
		// product.
		assembleBuyArray.add(pro);
		int itemHeight = (int)res.getDimension(R.dimen.product_detail_pack_item_height);
		int itemLeftgap = (int)res.getDimension(R.dimen.product_detail_pack_item_left_gap);
		int itemTopgap = (int)res.getDimension(R.dimen.product_detail_pack_item_top_gap);
		int imageWidth = (int)res.getDimension(R.dimen.product_detail_pack_item_image_width_and_height);
		// main layout
   		View view = InflateUtil.inflate(R.layout.product_detail_assemble, null);
   		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				itemHeight); 	
   		lp.setMargins(itemLeftgap, itemTopgap, itemLeftgap, itemTopgap);
   		view.setLayoutParams(lp);
   		
   		// price layout
   		View priceView = InflateUtil.inflate(R.layout.product_detail_assemble_sublayou_assemble_price, null);
   		LinearLayout.LayoutParams priceViewLp = new LinearLayout.LayoutParams(
   				LinearLayout.LayoutParams.MATCH_PARENT, 
   				LinearLayout.LayoutParams.MATCH_PARENT); 	  
   		priceView.setLayoutParams(priceViewLp);
   		TextView jdPrice = (TextView)priceView.findViewById(R.id.product_detail_assemble_count_jdprice);
   		TextView countPrice = (TextView)priceView.findViewById(R.id.product_detail_assemble_count_price);
   		TextView assembleTitle = (TextView)priceView.findViewById(R.id.product_detail_assemble_assemble_title);
		Button buyBut = (Button)priceView.findViewById(R.id.product_detail_assemble_buy_but);
		final ProgressBar bar = (ProgressBar)priceView.findViewById(R.id.product_detail_assemble_buy_loading);
		buyBut.setOnClickListener(new View.OnClickListener() {
			// Same 1000 ms debounce as the pack buy button, so a quick double tap sends the list
			// only once.
			private boolean isClick = true;
			@Override
			public void onClick(final View v) {
				if(isClick){
					isClick = false;
					ShoppingController.addProductList(ProductDetailFragment.this, assembleBuyArray);
				}
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						isClick = true;
					}
				}, 1000);
				
			}
		});
   		assembleTitle.getPaint().setFakeBoldText(true);
   		jdPrice.getPaint().setFakeBoldText(true);
   		LinearLayout pricelayout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_price_layout);
   		pricelayout.addView(priceView);
   		// child layout
   		LinearLayout galleryLayout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_gallery_layout);
   		// The initial totals are the main product's prices alone, matching the all-unselected
   		// starting state.
   		float jdpriceAll=0;
   		float marketPriceAll=0;
   		// A price equal to the placeholder text is left at 0; any other non-numeric text makes
   		// parseFloat throw NumberFormatException.
   		if(!"暂无报价".equals(pro.getJdPrice())){
   			jdpriceAll = Float.parseFloat(pro.getJdPrice());
   		}
		if(!"暂无报价".equals(pro.getMarketPriceValues())){
			marketPriceAll = Float.parseFloat(pro.getMarketPriceValues());
		}
   		for(int i=0;i<assembles.size();i++){
	   		View childItem = InflateUtil.inflate(R.layout.product_detail_assemble_child, null);
			childItem.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						ImageView iv = (ImageView)v.findViewById(R.id.product_detail_assemble_image);
						ProductAssembleDrawable paDrawable = (ProductAssembleDrawable)iv.getDrawable();
						Rect viewR = paDrawable.getBounds();
						// bottom-right corner toggles selection, elsewhere opens the product
						Rect imageR = new Rect(viewR.right-40,viewR.bottom-40,viewR.right,viewR.bottom);
						
						if(imageR.contains((int)event.getX(), (int)event.getY())){
							// Climbs exactly three parents from the child item to reach the
							// FrameLayout holding both the gallery and the price view, so this
							// cast depends on the nesting in product_detail_assemble and
							// product_detail_assemble_child.
							FrameLayout frame = (FrameLayout)v.getParent().getParent().getParent();
							// The buy list is rebuilt on every toggle: the main product first,
							// then each child whose drawable is SELECT, in gallery order.
							assembleBuyArray.clear();
							assembleBuyArray.add(pro);
							if(paDrawable.getStatus()==ProductAssembleDrawable.NOT_SELECT){
								paDrawable.setStatus(ProductAssembleDrawable.SELECT);
							}else{
								paDrawable.setStatus(ProductAssembleDrawable.NOT_SELECT);
							}
							LinearLayout gallery = (LinearLayout)frame.findViewById(R.id.product_detail_assemble_gallery_layout);
							float jdprice = 0;
							float martprice =0;
							if(!"暂无报价".equals(product.getJdPrice())){
								jdprice+=Float.parseFloat(product.getJdPrice());
							}
							if(!"暂无报价".equals(product.getMarketPriceValues())){
								martprice+=Float.parseFloat(product.getMarketPriceValues());
							}
							// Every gallery child is expected to hold a ProductAssembleDrawable,
							// as each one added in the loop above does.
							for(int i=0;i<gallery.getChildCount();i++){
								View itemLayout = gallery.getChildAt(i);
								ImageView assembleimage = (ImageView)itemLayout.findViewById(R.id.product_detail_assemble_image);
								ProductAssembleDrawable childpad = (ProductAssembleDrawable)assembleimage.getDrawable();
								// Selected children count toward the totals and the buy list only
								// while the main product has both a JD price and a market price.
								if(childpad.getStatus()==ProductAssembleDrawable.SELECT
										&&!"暂无报价".equals(product.getJdPrice())
										&&!"暂无报价".equals(product.getMarketPriceValues())){
									if(!"暂无报价".equals(childpad.getProduct().getJdPrice())){
										jdprice+= Float.parseFloat(childpad.getProduct().getJdPrice());
									}
									if(!"暂无报价".equals(childpad.getProduct().getMarketPriceValues())){
										martprice+=Float.parseFloat(childpad.getProduct().getMarketPriceValues());
									}
									assembleBuyArray.add(childpad.getProduct());
								}
								// Redraws each image so its selection mark matches the new status.
								assembleimage.invalidate();
							}
							TextView martPriceTv = (TextView)frame.findViewById(R.id.product_detail_assemble_count_price);
							TextView jdPriceTv = (TextView)frame.findViewById(R.id.product_detail_assemble_count_jdprice);
							jdPriceTv.setText(Html.fromHtml("<font color='#555555'><b>总京东价</b></font>: <font color='#FF0000'>￥"+priceFormat.format(jdprice)+"</font>"));
							martPriceTv.setText(res.getText(R.string.product_detail_count_original_price)+": ￥"+priceFormat.format(martprice));
							return true;
						}
						ProductDetailFragmentTM productDetailActivity = new ProductDetailFragmentTM();
						Bundle args = new Bundle();
						
						// The product id is unboxed here, so every assemble child must carry a
						// non-null id.
						args.putLong("id",  paDrawable.getProduct().getId());
						args.putSerializable("source", new SourceEntity("recommend_combinebuy",null));
						productDetailActivity.setBundle(args);
				     	ApplicationManager.go(productDetailActivity);		
						
					}
					// Returning true for every action, ACTION_DOWN included, keeps this listener
					// receiving the ACTION_UP that all the handling depends on.
					return true;
				}
			});
	   		LinearLayout.LayoutParams childlp = new LinearLayout.LayoutParams(
					imageWidth, 
					LinearLayout.LayoutParams.MATCH_PARENT); 
	   		childlp.setMargins(0, itemTopgap, itemLeftgap, 0);
			childItem.setLayoutParams(childlp);
	   		final Product childPro = assembles.get(i);
	   		// Children inherit the main product's province id and this page's source entity, so
	   		// adding them to the cart carries the same values.
	   		childPro.setProvinceID(product.getProvinceID());
	   		childPro.setSourceEntity(mSource);
	   		ImageView childIv= (ImageView)childItem.findViewById(R.id.product_detail_assemble_image);
			TextView childName= (TextView)childItem.findViewById(R.id.product_detail_assemble_name);
			TextView childPrice= (TextView)childItem.findViewById(R.id.product_detail_assemble_price);
			// Gallery children start NOT_SELECT; the touch handler flips them between SELECT and
			// NOT_SELECT.
			ProductAssembleDrawable pad =new ProductAssembleDrawable(childIv.getContext(), assemble_bg, assemble_loading, assemble_select, assemble_notselect, ProductAssembleDrawable.NOT_SELECT);
			pad.setProduct(childPro);
			childIv.setImageDrawable(pad);
			childName.setText(childPro.getName());
			childPrice.setText("\u00a5 "+childPro.getJdPrice());
			loadImage(childPro.getImageUrl(), childIv);
			galleryLayout.addView(childItem);
		}
   		jdPrice.setText(Html.fromHtml("<font color='#555555'><b>"+res.getText(R.string.product_detail_count_jdprice)+"</b></font>: <font color='#FF0000'>￥"+priceFormat.format(jdpriceAll)+"</font>"));
   		countPrice.setText(res.getText(R.string.product_detail_count_original_price)+": ￥"+priceFormat.format(marketPriceAll));
   		countPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
   		
   		// main
		ImageView iv = (ImageView)view.findViewById(R.id.product_detail_assemble_image);
		iv.setImageDrawable(new ProductAssembleDrawable(iv.getContext(), assemble_bg, assemble_loading, assemble_select, assemble_notselect, ProductAssembleDrawable.NORMAL));
		TextView nametv = (TextView)view.findViewById(R.id.product_detail_assemble_name);
		TextView pricetv = (TextView)view.findViewById(R.id.product_detail_assemble_price);
		nametv.setText(pro.getName());
		pricetv.setText("\u00a5 "+pro.getJdPrice());
		loadImage(pro.getImageUrl(), iv);
		layout.addView(view);
	}
	
	
	
	/**
	 * loads the image at url into the ProductAssembleDrawable of iv
	 * @param url
	 * @param iv
	 */
	private void loadImage(String url,final ImageView iv){
		final HttpSetting httpSetting = new HttpSetting();
		httpSetting.setType(5000);
		httpSetting.setUrl(url);
		httpSetting.setListener(new HttpGroup.OnCommonListener(){
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}
			@Override
			public void onError(HttpError error) {
			}
			@Override
			public void onEnd(final HttpResponse httpResponse) {
				// The response is handled on the UI thread, because it touches the ImageView and
				// its drawable.
				post(new Runnable(){
					@Override
					public void run() {
						// Callers must set a ProductAssembleDrawable on iv before loading, as
						// every caller here does; on error the drawable is never refreshed.
						ProductAssembleDrawable pad = (ProductAssembleDrawable)iv.getDrawable();
						pad.refresh(ImageUtil.getBitmap(httpResponse,iv.getWidth(),iv.getHeight()));
					}
				});
			}
		});
       	httpSetting.setLocalFileCache(true);
       	// Three days in milliseconds: 3*24*60*60*1000 = 259,200,000.
       	httpSetting.setLocalFileCacheTime(3*24*60*60*1000l);
       	HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	private void showProductForEasyBuy() {
		product_easy_button.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				// The button stays unclickable until the dialog's positive (-1) or negative (-2)
				// button is pressed, or until canClickEasyBuyBtn is called.
				product_easy_button.setClickable(false);
				DialogController dialogController = new DialogController(){
					public void onClick(DialogInterface dialog, int which){
						switch (which) {
						case -1:
							product_easy_button.setClickable(true);
							// Sets easy-buy mode and clears the add and modify flags before the
							// default order info is requested for this product id.
							Constants.bEasyBuy = true;
							Constants.bAddEasyBuy = false;
							Constants.bModifyEasyBuy = false;
							if (Constants.bEasyBuy) {
								Constants.easyBuyProdId = id;
								DefaultEasyTempOrderInfo.getDefaultOrderInfo(ProductDetailFragment.this,mSource);
							}
							break;
						case -2:
							product_easy_button.setClickable(true);
							break;
						}
					}
				};

				dialogController.setTitle(getString(R.string.check_to_buy));
				dialogController.setPositiveButton(getString(R.string.ok));
				dialogController.setNegativeButton(getString(R.string.cancel));
				dialogController.init(getActivity());
				dialogController.show();
			}
		});
		// The enabled state and text color follow product.isCanEasyBuy(), so product must be set
		// before this runnable runs.
		post(new Runnable() {
			@Override
			public void run() {
				if (product.isCanEasyBuy()) {
					product_easy_button.setEnabled(true);
					product_easy_button.setTextColor(Color.WHITE);
				} else {
					product_easy_button.setEnabled(false);
					product_easy_button.setTextColor(resources.getColor(R.color.gray));
				}
			}
		});
	}
	
	/**
	 * Re-enables the easy-buy button from outside, since the dialog handler restores it only on
	 * its two buttons.
	 */
	public void canClickEasyBuyBtn() {
		product_easy_button.setClickable(true);
	}
	
	
}
