/*
 * Shows a swipeable ViewPager with one full-size image for each drawable resource id given to the
 * constructor. Each page's bitmap is decoded when the adapter asks for that page. A touch listener
 * watches for a leftward drag on the last page and then posts the Runnable set through setRunnable
 * to the pager. Callers add the pager from getView to their layout.
 */
package com.weltetia.app.pad.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltetia.common.utils.cache.GlobalImageCache;

public class Welcome {

	/**
	 * Drawable resource ids, one page each; null gives zero pages.
	 */
	private int[] images;
	private ViewPager viewPager;
	private Runnable runnable;
	private Context context;
	
	public Welcome(Context context,int[] images)
	{
		this.context = context;
		this.images = images;
		createComponent();
	}
	
	private void createComponent()
	{
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object obj) {
				// instantiateItem returns the ImageView itself as the page key, so a reference
				// check is enough.
				return view == obj;
			}
			
			@Override
			public int getCount() {
				return images == null?0:images.length;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int index) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				if(images != null){
					// Retry once after clearing the bitmap cache if decoding fails
					for (int i = 0; i < 2; i++) {
						Bitmap bitmap = null;
						try{
							// Catching Throwable also covers OutOfMemoryError from large bitmaps;
							// if both tries fail, the page stays blank.
							bitmap = BitmapFactory.decodeResource(context.getResources(), images[index]);
						}
						catch (Throwable e) {
							GlobalImageCache.getLruBitmapCache().clean();
						}
						// A null bitmap means the decode failed, so the loop tries once more after
						// the cache was cleaned.
						if(bitmap != null){
							imageView.setImageBitmap(bitmap);
							break;
						}
					}
				}
				
				((ViewPager)container).addView(imageView);
				return imageView;
			}
			
			@Override
			public void destroyItem(View container, int index, Object obj) {
				((ViewPager)container).removeView((View)obj);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
			}
			
			public void onPageScrolled(int index, float left, int right) {
			}
			
			public void onPageScrollStateChanged(int index) {
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			// Raw X from the last ACTION_DOWN; with a down at 400 and a move to 340, the 60 px gap
			// is over 50 and the runnable is posted.
			float x = 0;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					float rawX = event.getRawX();
					// Swiping left past the last page runs the callback
					if (images != null && viewPager.getCurrentItem() == images.length - 1) {
						if(x - rawX > 50){
							// Every move event past the threshold posts the runnable again.
							viewPager.post(runnable);
						}
					}
					break;

				}
				// Returning false leaves the event to the ViewPager, so normal paging still works.
				return false;
			}
		});
	}
	
	public View getView()
	{
		return viewPager;
	}

	public void setRunnable(Runnable runnable)
	{
		this.runnable = runnable;
	}
	
}
