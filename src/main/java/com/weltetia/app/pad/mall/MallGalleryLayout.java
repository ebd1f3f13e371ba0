/*
 * Shows one category's hot products as a horizontal row of thumbnails, fetched page by page
 * through the async HTTP pool. The category id is read from the MallItemInfo tag on the
 * grandparent, which must be a MallItemLayout. ShowData fetches only while the row is empty.
 * addData sets isLoading, appends a spinner if content already exists, and requests the current
 * page. onEnd posts a runnable that removes the spinner, adds one AutoRecycleView per product and
 * advances the page; onError turns the parent's loading frame into a tap-to-retry control.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.mall.bean.MallItemInfo;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

/**
 *<br>
 *功能：用于显示分类下的热门产品<br>
 *
 *
 */
public class MallGalleryLayout extends LinearLayout implements HttpGroup.OnAllListener{

	/**
	 * One-shot permission consumed by requestLayout; onEnd and addData set it.
	 */
	protected boolean isRequestLayout = false;//在滚动时，指示看到否会刷新计算View的布局
	protected boolean isLoading = false;//是否正在加载
	
	protected boolean deleteLayoutShow = false;//Delete按钮是否显示出来
	
	/**
	 * Starts at 1 and grows only after a successful response, so each addData asks for the next
	 * page.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	private LinearLayout mSelf = null;//本view
	
	LayoutInflater inflater = null;
	private int childLayoutWidth;
	
	private Resources res;
	String catelogyId;
	Bitmap itemBg;
	Bitmap itemPriceBg;
	Bitmap itemLoading;
	Bitmap itemShadow;
	
	/**
	 * Collects products from every loaded page; item clicks pass the whole list to the detail
	 * page.
	 */
	ArrayList<Product> mallProducts;
	

	/**
	 * 加载网络失败时点击根据此监听重新加载网络 
	 */
	View.OnClickListener retryClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// v is the parent's loading frame, which onError gives this listener. The listener
			// removes itself before retrying so repeated taps start no extra requests, and
			// ShowData fetches only if the row is still empty.
			ProgressBar pb = (ProgressBar) v.findViewById(R.id.mall_child_loading_pb);
			TextView tv = (TextView) v.findViewById(R.id.mall_child_loading_retry);
			pb.setVisibility(View.VISIBLE);//点击时出现progressbar
			tv.setVisibility(View.GONE);//隐藏加载失败的文字
			v.setOnClickListener(null);
			ShowData();
		}
	};
	
	/**
	 * 跳转到详情页
	 */
	OnClickListener itemClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks do nothing while the delete layer is shown or the screen is in edit mode.
			if(!deleteLayoutShow && !MallScrollView.isEditState){
				ProductDetailFragment.ProductDetailFragmentTM productDetailActivity = new ProductDetailFragment.ProductDetailFragmentTM();
				Bundle args = new Bundle();
				Product product = ((AutoRecycleViewDrawable)((ImageView)v).getDrawable()).getProduct();
				args.putLong("id",product.getId());
				args.putString("cid", catelogyId);
				// page is already one past the last loaded page, since onEnd increments it; after
				// the first load it is 2.
				args.putString("page", page + "");
				args.putString("pagesize", pageSize + "");
				args.putString("functionId", "searchCatelogy");
				ArrayList list = new ArrayList();
				// The whole product list goes in as one element of the outer list.
				list.add(mallProducts);
				args.putSerializable("source", new SourceEntity("my_mall", catelogyId));
				args.putParcelableArrayList("productList", list);
				productDetailActivity.setBundle(args);
				ApplicationManager.go(productDetailActivity); 
			}
		}
	};

	public MallGalleryLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		mSelf = this;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		childLayoutWidth = (int) context.getResources().getDimension(R.dimen.mall_horizontal_layout_width);
		res = context.getResources();
		// The four bitmaps are decoded once per layout and shared by all item drawables it
		// creates.
		itemBg = BitmapFactory.decodeResource(res, R.drawable.mall_child_item_box);
		itemPriceBg = BitmapFactory.decodeResource(res, R.drawable.mall_child_item_price_bg);
		itemLoading = BitmapFactory.decodeResource(res, R.drawable.image_logo);
		itemShadow = BitmapFactory.decodeResource(res, R.drawable.mall_item_shadow);
		
		mallProducts = new ArrayList<Product>();
	}

	@Override
	public void requestLayout() {
		// Passes a layout request on only when the one-shot flag is set and
		// MallScrollView.isScroll is true, then clears the flag. Every other call, including those
		// that addView makes, is dropped.
		if(isRequestLayout &&MallScrollView.isScroll ){//isScroll在二级页面正在滚动时执行requestLayout
			isRequestLayout = false;
			super.requestLayout();
		}
		
	}
	
	/**
	 * 根据规则加载网络数据
	 */
	protected void ShowData() {
		// Once products are loaded, repeated calls do nothing.
		if(getChildCount()<=0){
			addData();
		}
	}

	/**
	 * 获取网络数据
	 */
	protected void addData() {
		//正在加载时，不进行操作
		if(isLoading){
			return;
		}else{
			isLoading = true;
		}
		// The spinner is added only when content exists, so it is the last child, where
		// removeLoadingView and onError look for it.
		if(getChildCount()>0){//已有内容时，在末尾显示加载中的进度条
			isRequestLayout = true;
			ProgressBar pro = (ProgressBar) InflateUtil.inflate(R.layout.loading, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(60, 60);
			lp.gravity=Gravity.CENTER;
			pro.setLayoutParams(lp);
			mSelf.addView(pro);
		}
		HttpSetting httpSetting = new HttpSetting();
		// Two levels up must be a MallItemLayout, or this cast throws.
		MallItemLayout mallitemLayout = (MallItemLayout) mSelf.getParent().getParent();//此处需要重构啊
		MallItemInfo mii = (MallItemInfo) mallitemLayout.getTag();
		 catelogyId= mii.getId();
		httpSetting.setFunctionId("searchCatelogy");
		httpSetting.putJsonParam("page", page+"");
		httpSetting.putJsonParam("catelogyId", catelogyId+"");
		httpSetting.putJsonParam("pagesize", pageSize+"");
		httpSetting.setListener(this);
		httpSetting.setNotifyUser(false);
		httpSetting.setEffect(0);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	@Override
	public void onStart() {
		
	}

	/**
	 * 网络加载完成后的监听。<br>
	 * 1.先删除之前用于显示正在加载(PB)的View<br>
	 * 2.加载新的数据 <br>
	 * 3.请求回补。本类在父类ScrollView的WC = FP的情况下，此时的WC不再为FP，所以需要再次requestLayout()
	 */
	@Override
	public void onEnd(HttpResponse httpResponse) {
		final JSONArrayPoxy arrayProxy = httpResponse.getJSONObject().getJSONArrayOrNull("wareInfo");
		// A response without "wareInfo" is handled as an error, so page stays unchanged and a
		// retry asks for the same page.
		if(arrayProxy == null){
			onError(null);
			return;
		}
		final int length = arrayProxy.length();
		// View changes are posted to this view's queue, so they run on its UI thread and not in
		// the HTTP callback.
		this.post(new Runnable() {
			@Override
			public void run() {
				removeLoadingView();
				for(int i=0;i<length;i++){
					JSONObjectProxy object = arrayProxy.getJSONObjectOrNull(i);
					final Product pro = new Product();
					pro.setImage(object.getStringOrNull("imageurl1"),"");
					pro.setName(object.getStringOrNull("wname"));
					pro.setJdPrice(object.getStringOrNull("jdPrice"));
					pro.setId(object.getLongOrNull("wareId"));
					AutoRecycleView arview = new AutoRecycleView(inflater.getContext());
					arview.setLayoutParams(new LinearLayout.LayoutParams(childLayoutWidth, LayoutParams.FILL_PARENT));
					arview.setImageDrawable(new AutoRecycleViewDrawable(itemBg,itemShadow,itemLoading,itemPriceBg,pro,res));
					arview.setOnClickListener(itemClick);
					arview.setImageBackground(pro.getImageUrl());
					mallProducts.add(pro);
					mSelf.addView(arview);
				}
				page++;
				// Lets the following requestLayout through, provided the scroll view is scrolling
				// at that moment.
				isRequestLayout = true;
				mSelf.requestLayout();
				// The guard is cleared only after the new views are added, so no second request
				// starts in between.
				isLoading = false;
			}
		});
	}

	@Override
	public void onError(HttpError error) {
		//当通过改参数，当前Layout已经被MallItemLayout add进去
		final MallItemLayout parentView = (MallItemLayout) mSelf.getParent().getParent();
		FrameLayout loadingLayout = (FrameLayout) parentView.findViewById(R.id.mall_child_loading);
		if(loadingLayout != null){
			final ProgressBar pb = (ProgressBar) parentView.findViewById(R.id.mall_child_loading_pb);
			final TextView tv = (TextView) parentView.findViewById(R.id.mall_child_loading_retry);
			loadingLayout.setOnClickListener(retryClick);
			this.post(new Runnable() {
				
				@Override
				public void run() {
					pb.setVisibility(View.GONE);
					tv.setVisibility(View.VISIBLE);
				}
			});
		}
		// Removes a trailing spinner the same way removeLoadingView does, but without hiding the
		// parent's loading frame.
		this.post(new Runnable() {
			
			@Override
			public void run() {
				if(mSelf.getChildCount()>0){
					View v = mSelf.getChildAt(mSelf.getChildCount()-1);
					if(v instanceof ProgressBar){
						mSelf.removeView(v);
					}
				}
			}
		});
		// Cleared immediately rather than in the posted runnable, so a retry can fetch again.
		isLoading = false;
		
	}


	@Override
	public void onProgress(int max, int progress) {
	}

	/**
	 * 删除正在加载的View(PB)
	 */
	private void removeLoadingView() {
		// Only a ProgressBar in the last position is removed; the parent is then told to hide its
		// loading frame.
		if(mSelf.getChildCount()>0){
			View v = mSelf.getChildAt(mSelf.getChildCount()-1);
			if(v instanceof ProgressBar){
				mSelf.removeView(v);
			}
		}
		MallItemLayout parent = (MallItemLayout) mSelf.getParent().getParent();
		//加载完成后，将父类中的FrameLayout(R.id.mall_child_loading)设为不显示
		parent.isHideLoadingView(true);
	}

}
