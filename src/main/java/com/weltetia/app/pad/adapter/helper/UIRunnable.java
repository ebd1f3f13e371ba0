package com.weltetia.app.pad.adapter.helper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.common.MyApplication;
import com.weltetia.common.utils.cache.GlobalImageCache;

/**
 * Puts an image state into its view on the UI thread: the placeholder while the image is not
 * there, the bitmap once it is. Afterwards it lets go of the holder and the state.
 */
public class UIRunnable implements Runnable {

	protected SimpleBeanAdapter.SubViewHolder subViewHolder;

	protected GlobalImageCache.ImageState imageState;

	protected Drawable defaultDrawable;

	public UIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState) {
		this.subViewHolder = subViewHolder;
		this.imageState = imageState;
		this.defaultDrawable = MyApplication.getInstance().getResources().getDrawable(R.drawable.image_logo);
	}

	public SimpleBeanAdapter.SubViewHolder getSubViewHolder() {
		return subViewHolder;
	}

	/**
	 * The row view that shows the holder's position now, or null when no row shows it (it was
	 * scrolled away and reused).
	 */
	protected View getItemView() {
		SimpleBeanAdapter adapter = subViewHolder.getAdapter();
		if (adapter == null) {
			return null;
		}
		return adapter.getItemView(subViewHolder.getPosition());
	}

	@Override
	public void run() {
		View itemView = subViewHolder.getItemView();
		if (itemView == null) {
			itemView = getItemView();
		}
		if (itemView != null) {
			View subView = itemView.findViewById(subViewHolder.getSubViewId());
			if (subView == null && itemView.getId() == subViewHolder.getSubViewId()) {
				subView = itemView;
			}
			if (subView instanceof ImageView) {
				ImageView imageView = (ImageView) subView;
				switch (imageState.getState()) {
				case GlobalImageCache.ImageState.NONE:
				case GlobalImageCache.ImageState.LOADING:
					imageView.setImageDrawable(defaultDrawable);
					break;
				case GlobalImageCache.ImageState.FAILURE:
					imageView.setImageDrawable(defaultDrawable);
					// In no-image mode a long click loads the image from the network.
					if (Boolean.TRUE.equals(subViewHolder.getMoreParameter("localLoadImage"))) {
						imageView.setOnLongClickListener(new ViewLongClickForNoImage(subViewHolder, GlobalImageCache.getBitmapDigest(imageState)));
					}
					break;
				case GlobalImageCache.ImageState.SUCCESS:
					imageView.setOnLongClickListener(null);
					imageView.setLongClickable(false);
					imageView.setImageDrawable(new MyBitmapDrawable(imageView.getResources(), subViewHolder, GlobalImageCache.getBitmapDigest(imageState), imageState.getBitmap()));
					break;
				default:
				}
			}
		}
		gc();
	}

	protected void gc() {
		subViewHolder = null;
		imageState = null;
	}

	/**
	 * Loads an image that no-image mode left out, from the network, and shows it.
	 */
	public static class ViewLongClickForNoImage implements View.OnLongClickListener {

		private SimpleBeanAdapter.SubViewHolder subViewHolder;

		private GlobalImageCache.BitmapDigest bitmapDigest;

		public ViewLongClickForNoImage(SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.BitmapDigest bitmapDigest) {
			this.subViewHolder = subViewHolder;
			this.bitmapDigest = bitmapDigest;
		}

		@Override
		public boolean onLongClick(View v) {
			if (bitmapDigest == null || subViewHolder.getAdapter() == null) {
				return false;
			}
			SubViewBinder subViewBinder = subViewHolder.getAdapter().getViewBinder();
			if (!(subViewBinder instanceof SimpleSubViewBinder)) {
				return false;
			}
			v.setOnLongClickListener(null);
			subViewHolder.putMoreParameter("forceLoadImage", true);
			GlobalImageCache.ImageState imageState = GlobalImageCache.getImageState(bitmapDigest);
			imageState.none();
			((SimpleSubViewBinder) subViewBinder).getSimpleImageProcessor().show(subViewHolder, imageState);
			return true;
		}

	}

}
