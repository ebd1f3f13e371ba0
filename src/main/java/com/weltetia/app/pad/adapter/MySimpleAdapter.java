package com.weltetia.app.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.cache.GlobalImageCache;

import java.util.List;

/**
 * The bean adapter of the screens: it also remembers one selected row and lets its beans be
 * replaced or added to.
 */
public class MySimpleAdapter extends SimpleBeanAdapter {

	/**
	 * Position of the selected row, the first at the start; -1 for none.
	 */
	protected int selected = 0;

	public MySimpleAdapter(Context context, List<?> beans, int resource, String[] from, int[] to) {
		super(context, beans, resource, from, to);
	}

	public MySimpleAdapter(MyActivity myActivity, List<?> beans, int resource, String[] from, int[] to) {
		super(myActivity, beans, resource, from, to);
	}

	public int getSelected() {
		return selected;
	}

	public void setSelectionItem(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void setData(List<?> beans) {
		this.beans = (List<Object>) beans;
		notifyDataSetChanged();
	}

	public void addAllBean(List<?> beans) {
		this.beans.addAll(beans);
		notifyDataSetChanged();
	}

	public void replaceAllBean(List<?> beans) {
		if (beans != this.beans) {
			this.beans.clear();
			this.beans.addAll(beans);
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows an image state in the row of a holder and decodes loaded images for it.
	 */
	public interface ImageProcessor {

		void show(SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState);

		Bitmap create(ImageUtil.InputWay inputWay, GlobalImageCache.BitmapDigest bitmapDigest);

	}

}
