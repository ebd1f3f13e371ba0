/*
 * Feeds a ViewPager with one ImageView per product image, building each page once and keeping it
 * in viewArray. A page first takes the small image from the global cache at a square size of
 * bpSize. On a cache miss it clears the bitmap and loads the image asynchronously through the
 * activity's pool, then puts the result into the same HandlerRecycleBitmapDrawable. Redraws are
 * posted to the activity handler, and tapping a page opens a big-image dialog at that position.
 * The inner processor and UI runnable put the image for an ImageState into a SubViewHolder's view.
 */
package com.weltetia.app.pad.product;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter.SubViewHolder;
import com.weltetia.app.pad.adapter.helper.SimpleImageProcessor;
import com.weltetia.app.pad.adapter.helper.UIRunnable;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.shopping.HandlerRecycleBitmapDrawable;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.InflateUtil.ImageLoadListener;
import com.weltetia.app.pad.utils.ui.JDBigImageShowingDialog;
import com.weltetia.common.MyApplication;
import com.weltetia.common.entity.Image;
import com.weltetia.common.utils.cache.GlobalImageCache;
import com.weltetia.common.utils.cache.GlobalImageCache.BitmapDigest;
import com.weltetia.common.utils.cache.GlobalImageCache.ImageState;
import com.weltetia.common.utils.ui.ExceptionDrawable;

import java.util.List;

public class ProductImageViewPageAdapter extends PagerAdapter{
	
	private final String TAG = ProductImageViewPageAdapter.class.getSimpleName();
	private List<Image> productImages;
	private MyActivity mMyActivity;
	/**
	 * One slot per image, filled lazily by instantiateItem. Its length is fixed at construction
	 * and is the page count, so later changes to the list do not change getCount.
	 */
	private  View[] viewArray;
	final ExceptionDrawable defaultDrawable = new ExceptionDrawable(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.app_name));
	/**
	 * Edge length in pixels requested for each page bitmap, read from resources in the constructor
	 * and used for both width and height.
	 */
	private int bpSize = 0;
	/**
	 * Last dialog opened by a page click, checked so that a tap while it is showing opens no
	 * second one.
	 */
	JDBigImageShowingDialog dialog;

	public ProductImageViewPageAdapter(List<Image> productImages,
			MyActivity mMyActivity) {
		super();
		this.productImages = productImages;
		this.mMyActivity = mMyActivity;
		int count = productImages.size();
		viewArray = new View[count];
		this.bpSize = (int)mMyActivity.getResources().getDimension(R.dimen.product_image_item_width);
	}

	@Override
	public int getCount() {
		return viewArray.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Does nothing, so a page stays in the container and in viewArray once it is created.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	
	
	
	public View[] getViewArray() {
		return viewArray;
	}

	/**
	 * POSITION_NONE marks every item as changed, so notifyDataSetChanged makes the ViewPager ask
	 * for each item again through instantiateItem.
	 */
	@Override  
    public int getItemPosition(Object object)   {  
        //刷新显示界面  
        return POSITION_NONE;  
    }

	@Override
	public synchronized Object instantiateItem(ViewGroup container, int position) {
		// A cached page is returned as it is; only the first call for a position builds, loads and
		// attaches the view.
		View item = viewArray[position];
		if(item == null) {
			ImageView itemTemp = (ImageView)InflateUtil.inflate(R.layout.product_detail_image_item,null);
			item = itemTemp;
			// Created with no bitmap, so the bitmap can be swapped later without replacing the
			// view's drawable.
			HandlerRecycleBitmapDrawable bitmapDrawable = new HandlerRecycleBitmapDrawable(null,mMyActivity.getThisActivity());
			itemTemp.setImageDrawable(bitmapDrawable);
			
			BitmapDigest bd = new BitmapDigest(productImages.get(position).getSmall());
			bd.setWidth(bpSize);
			bd.setInUsing(true);
			bd.setHeight(bpSize);
			Bitmap imageBitmap = InflateUtil.loadImageWithCache(bd);
			
			if(imageBitmap == null) {
				HandlerRecycleBitmapDrawable hrbDrawable = (HandlerRecycleBitmapDrawable)itemTemp.getDrawable();
				// Cache miss: clear any bitmap and redraw, then fetch over the network. Only
				// onSuccess acts, so on error the page stays empty.
				hrbDrawable.setBitmap(null);
				invalidateDrawable(hrbDrawable);
				InflateUtil.loadImageWithUrl(mMyActivity.getHttpGroupaAsynPool(), bd,new ImageLoadListener(){

					@Override
					public void onStart(BitmapDigest bitmapDigest) {
						
					}

					@Override
					public void onProgress(BitmapDigest bitmapDigest, int max,
							int progress) {
						
					}

					@Override
					public void onError(BitmapDigest bitmapDigest) {
						
					}

					@Override
					public void onSuccess(BitmapDigest bitmapDigest, Bitmap bitmap) {
						final HandlerRecycleBitmapDrawable hrbDrawable = (HandlerRecycleBitmapDrawable)itemTemp.getDrawable();
						hrbDrawable.setBitmap(bitmap);
						invalidateDrawable(hrbDrawable);
						
					}});
			} else {
				bitmapDrawable.setBitmap(imageBitmap);
				invalidateDrawable(bitmapDrawable);
			}
		
			SubViewHolder holder = new SubViewHolder();
			holder.setItemView(item);
			holder.setPosition(position);
			// Stored before addView so that later calls for this position return this same view.
			viewArray[position] = item;
			((ViewPager)container).addView(item);
			itemTemp.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					View content = InflateUtil.inflate( R.layout.jd_single_page_layout, null );
					// Makes a new dialog only when none exists or the last one is closed; it gets
					// the whole image list and the tapped position.
					if(dialog==null||!dialog.isShowing()) {
					dialog = new JDBigImageShowingDialog(mMyActivity,content,productImages,position);
				
					dialog.show();
					}
				}
				
			});
		} 
		return item;
	}
	
	/**
	 * Posts invalidateSelf to the activity handler, so a call from the download callback has its
	 * redraw run on that handler's thread.
	 */
	private void invalidateDrawable(final Drawable drawable) {
			mMyActivity.getHandler().post(new Runnable(){
				@Override
				public void run() {
					drawable.invalidateSelf();
				}
				
			});
	}
	
	public class ProductImageProcessor extends SimpleImageProcessor {

		@Override
		public void show(SubViewHolder subViewHolder, ImageState imageState) {
			// 首先生成一个Runnable，加入到队列中
			final Handler handler = MyApplication.getInstance().getHandler();
			final Thread uiThread = MyApplication.getInstance().getUiThread();
			// On the UI thread the runnable runs at once; otherwise it is posted to the
			// application handler. Either way, loading for state 0 then starts from the calling
			// thread.
			if (Thread.currentThread() == uiThread) {
				provideUIRunnable(subViewHolder, imageState).run();
			} else {
				handler.post(provideUIRunnable(subViewHolder, imageState));
			}
			switch (imageState.getState()) {
			case 0:
				loadImage(subViewHolder, imageState);
				break;
			default:
				break;
			}
		}

		/**
		 * 提供真实的图片加载过程，这里不影响界面
		 * 
		 * @param subViewHolder
		 * @param imageState
		 */
		@Override
		protected void loadImage(SubViewHolder subViewHolder,
				ImageState imageState) {
			new ProductImageLoader(subViewHolder, imageState, this).load();
		}

		/**
		 * 提供一个UIRuannable
		 * 
		 * @param subViewHolder
		 * @param imageState
		 * @return
		 */
		@Override
		protected ProductImageUIRunnable provideUIRunnable(
				SubViewHolder subViewHolder, ImageState imageState) {
			return new ProductImageUIRunnable(subViewHolder, imageState);
		}

	}
	
	/**
	 * 提供一个纯粹的加载大图片的UI动作，保证界面的统一显示.
	 * 
	 */
	public class ProductImageUIRunnable extends UIRunnable {
		final ExceptionDrawable defaultDrawable = new ExceptionDrawable(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.app_name));
		private SubViewHolder subViewHolder;
		private ImageState imageState;

		public ProductImageUIRunnable(SubViewHolder subViewHolder,
				ImageState imageState) {
			super(subViewHolder, imageState);
			this.subViewHolder = subViewHolder;
			this.imageState = imageState;
		}

		@Override
		public void run() {	
			ImageView itemImageView = (ImageView) subViewHolder.getItemView();
			// A holder without a view is released at once and nothing is drawn.
			if(itemImageView==null) {
				gc();
				return;
			}
			BitmapDigest digest = GlobalImageCache.getBitmapDigest(imageState);
			if (digest == null) {
				return;
			}
			// States 0, 1 and 2 show this runnable's ExceptionDrawable, 3 shows the state's
			// bitmap, and any other value leaves the view unchanged.
			switch(imageState.getState()) {
			case 0:
				(( ImageView ) itemImageView).setImageDrawable(defaultDrawable);
				break;
			case 1:
				(( ImageView ) itemImageView).setImageDrawable(defaultDrawable);
				break;
			case 2:
				(( ImageView ) itemImageView).setImageDrawable(defaultDrawable);
				break;
			case 3:
					(( ImageView ) itemImageView).setImageBitmap(imageState.getBitmap());
				break;
			default:
				break;
			}
			// 完成之后垃圾回收
			gc();

		}

		@Override
		protected void gc() {
			// Drops the holder and state references before the superclass cleanup.
			subViewHolder = null;
			imageState = null;
			super.gc();
		}

	}
}
