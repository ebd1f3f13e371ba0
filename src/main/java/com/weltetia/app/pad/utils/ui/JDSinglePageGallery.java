/*
 * Shows a list of images in a gallery with one large image per page. initData wraps the list in an
 * adapter whose views are padded by getItemView and sized by GalleryBinder. Image loading is
 * handed to GalleryProcessor, whose GalleryUIRunnable sets either a placeholder or the decoded
 * bitmap once the cache reports a state. Sizes come from the screen dimensions captured when the
 * view is built, and every image slot is half the screen wide and 80% of it tall.
 */
package com.weltetia.app.pad.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.app.pad.adapter.helper.MyBitmapDrawable;
import com.weltetia.app.pad.adapter.helper.SimpleImageProcessor;
import com.weltetia.app.pad.adapter.helper.SimpleSubViewBinder;
import com.weltetia.app.pad.adapter.helper.UIRunnable;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.entity.Image;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.cache.GlobalImageCache;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

/**
 * An implementation of {@link Gallery} that shows only one element on one page.<br>
 * 
 */

public class JDSinglePageGallery extends Gallery{
    
    /**
     * Captured once per instance, so a later change in screen size does not resize an existing
     * gallery.
     */
    private final int WIDTH = DPIUtil.getWidth();
    private final int HEIGHT = DPIUtil.getHeight();
    
    /**
     * Shared by every ImageView that bindImageView handles; on a 1280×800 screen this gives
     * 640×640.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WIDTH/2, (int) (HEIGHT*0.8));
	
	public JDSinglePageGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	public JDSinglePageGallery(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	public JDSinglePageGallery(Context context) {
        super(context);
    }

	public void initData(MyActivity myActivity, List<Image> imageList) {
		// A null or empty list returns without setting an adapter, leaving any earlier adapter in
		// place.
		if (imageList == null || imageList.size() < 1) {
			return;
		} else {
			// Binds the "big" value of each image into the single image view of each item layout.
			MySimpleAdapter mySimpleAdapter = new MySimpleAdapter(myActivity, imageList, R.layout.jd_single_page_gallery, 
					new String[]{"big"},new int[]{R.id.jd_single_page_gallery_image}){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					// Each recycled or new item view passes through getItemView, so padding is
					// reapplied on every bind.
					return JDSinglePageGallery.this.getItemView(view, position);
				}

				@Override
				public GalleryBinder getViewBinder() {
					// A new binder and processor pair is made on each call; the processor is what
					// schedules GalleryUIRunnable.
					return new GalleryBinder(new GalleryProcessor());
				}
			};
			setAdapter(mySimpleAdapter);
		}
	}
	
	protected View getItemView(View view, int position) {
		// On 1280×800 this gives 51 px left and right, 64 px top (8% of height) and 16 px bottom
		// (2%).
		int paddingWidth = (int) (WIDTH*0.04);
		view.setPadding(paddingWidth, (int) (HEIGHT*0.08), paddingWidth, (int) (HEIGHT*0.02));
        return view;
    }
	
	/**
	 * Returns true only when the view is an ImageView and the map holds a still-live bitmap for
	 * the key; the shared layout params are applied even when no bitmap is found.
	 */
	protected boolean bindImageView(View view, String key, Map<String, SoftReference<Bitmap>> bitmaps) {
	    boolean isSuccess = false;
	    if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setLayoutParams(params);
            if (bitmaps != null) {
                SoftReference<Bitmap> reference = bitmaps.get(key);
                if (reference != null) {
                    Bitmap bitmap = reference.get();
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        isSuccess = true;
                    }
                }
           }
        }
	    return isSuccess;
	}

	class GalleryBinder extends SimpleSubViewBinder {
		public GalleryBinder(SimpleImageProcessor imageProcessor) {
			super(imageProcessor);
		}

		@Override
		protected boolean subBind(SimpleBeanAdapter.SubViewHolder holder) {
			View view = holder.getSubView();
			// Alters the sub view's existing params object in place, so the sub view must already
			// have layout params.
			ViewGroup.LayoutParams params = view.getLayoutParams();
	        params.height = (int) (HEIGHT*0.8);
	        params.width = WIDTH/2;
	        return false;
		}
	}

	class GalleryProcessor extends SimpleImageProcessor {
		@Override
		protected GalleryUIRunnable provideUIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder,
				GlobalImageCache.ImageState imageState) {
			return new GalleryUIRunnable(subViewHolder, imageState);
		}
	}

	class GalleryUIRunnable extends UIRunnable {
		
		public GalleryUIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder,
				GlobalImageCache.ImageState imageState) {
			super(subViewHolder, imageState);
		}

		@Override
		public void run() {
			//treat itemView
			View itemView = subViewHolder.getItemView();
			// Falls back to the runnable's own item view when the holder has none.
			if (itemView == null) {
				itemView = getItemView();
			}
			// With no item view there is nothing to update, so only cleanup runs.
			if (itemView == null) {
				gc();
			} else {
				//treat subView
				View subView = itemView.findViewById(getSubViewHolder().getSubViewId());
				// Covers the case where the item view itself is the image view carrying the sub
				// view id.
				if (subView == null && itemView.getId() == getSubViewHolder().getSubViewId()) {
					subView = itemView;
				}
				//treat imageView
				if (subView instanceof ImageView) {
					ImageView image = (ImageView) subView;
					// states 0 and 1 show the placeholder, state 3 shows the loaded bitmap
					switch (imageState.getState()) {
						case 0:
						case 1:
							image.setImageDrawable(defaultDrawable);
							break;
						case 3:
							image.setImageDrawable(new MyBitmapDrawable(image.getResources(), subViewHolder, GlobalImageCache.getBitmapDigest(imageState), imageState.getBitmap()));
							break;
						// Any other state leaves the current drawable unchanged.
						default:
					}
				}

				//let the matter go,GC!
				gc();
			}
		}
	}
}
