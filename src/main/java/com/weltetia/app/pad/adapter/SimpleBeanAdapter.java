package com.weltetia.app.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weltetia.app.pad.adapter.helper.SimpleImageProcessor;
import com.weltetia.app.pad.adapter.helper.SimpleSubViewBinder;
import com.weltetia.app.pad.adapter.helper.SubViewBinder;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NoImageUtils;
import com.weltetia.common.utils.BeanUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a list of beans: each row is the layout resource, and each name in "from" is read from
 * the bean (its getter, ignoring case, or the key of a Map bean) and bound to the view with the
 * matching id in "to" by the view binder.
 */
public class SimpleBeanAdapter extends BaseAdapter {


	private Context context;

	private MyActivity myActivity;

	protected List<Object> beans;

	private int resource;

	private String[] from;

	private int[] to;

	private SubViewBinder viewBinder;

	/**
	 * Images of this adapter may be left out in no-image mode.
	 */
	private boolean allowNoImage = true;

	private boolean keepVisibleBitmap = false;

	private AdapterHelper adapterHelper = new AdapterHelper();

	/**
	 * Which row view shows which position, for images that arrive after the row was bound.
	 */
	private WeakHashMap<View, Integer> itemViewPositions = new WeakHashMap<View, Integer>();

	private HashMap<Integer, WeakReference<View>> positionItemViews = new HashMap<Integer, WeakReference<View>>();

	@SuppressWarnings("unchecked")
	public SimpleBeanAdapter(Context context, List<?> beans, int resource, String[] from, int[] to) {
		this.context = context;
		this.beans = (List<Object>) beans;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	@SuppressWarnings("unchecked")
	public SimpleBeanAdapter(MyActivity myActivity, List<?> beans, int resource, String[] from, int[] to) {
		this.myActivity = myActivity;
		this.beans = (List<Object>) beans;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	/**
	 * The context given, or the page's activity.
	 */
	public Context getContext() {
		return context != null ? context : myActivity.getThisActivity();
	}

	@Override
	public int getCount() {
		return getReallyCount();
	}

	/**
	 * The number of beans, also when a subclass shows more rows than that.
	 */
	public int getReallyCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		if (beans == null || position < 0 || position >= beans.size()) {
			return null;
		}
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parent instanceof AdapterView) {
			adapterHelper.setAdapterView((AdapterView<?>) parent);
		}
		View itemView = convertView;
		if (itemView == null) {
			itemView = InflateUtil.inflate(resource, parent, false);
		}
		itemViewPositions.put(itemView, position);
		positionItemViews.put(position, new WeakReference<View>(itemView));
		bindView(position, itemView);
		return itemView;
	}

	private void bindView(int position, View itemView) {
		if (from == null || to == null) {
			return;
		}
		Object bean = getItem(position);
		SubViewBinder binder = getViewBinder();
		for (int i = 0; i < from.length && i < to.length; i++) {
			View subView = itemView.findViewById(to[i]);
			if (subView == null && itemView.getId() == to[i]) {
				subView = itemView;
			}
			if (subView == null) {
				continue;
			}
			SubViewHolder holder = new SubViewHolder();
			holder.setAdapter(this);
			holder.setPosition(position);
			holder.setSubViewId(to[i]);
			holder.setSubView(subView);
			holder.setSubData(getValue(bean, from[i]));
			binder.bind(holder);
		}
	}

	/**
	 * The row view that shows the position now, or null.
	 */
	public View getItemView(int position) {
		WeakReference<View> reference = positionItemViews.get(position);
		View itemView = reference == null ? null : reference.get();
		if (itemView != null && Integer.valueOf(position).equals(itemViewPositions.get(itemView))) {
			return itemView;
		}
		return null;
	}

	/**
	 * A Map bean gives the value under the key; other beans the result of their getter (BeanUtil).
	 */
	private static Object getValue(Object bean, String key) {
		if (bean == null) {
			return null;
		}
		if (bean instanceof Map) {
			return ((Map<?, ?>) bean).get(key);
		}
		return BeanUtil.getValue(bean, key);
	}

	public SubViewBinder getViewBinder() {
		if (viewBinder == null) {
			viewBinder = new SimpleSubViewBinder(new SimpleImageProcessor());
		}
		return viewBinder;
	}

	public void setViewBinder(SubViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}

	public void setAllowNoImage(boolean allowNoImage) {
		this.allowNoImage = allowNoImage;
	}

	/**
	 * True when images of this adapter are to be left out now.
	 */
	public boolean allowNoImageAndIsNoImage() {
		return allowNoImage && NoImageUtils.needNoImage();
	}

	public boolean isKeepVisibleBitmap() {
		return keepVisibleBitmap;
	}

	/**
	 * Images bound by this adapter are kept from being recycled by the image cache.
	 */
	public void setKeepVisibleBitmap(boolean keepVisibleBitmap) {
		this.keepVisibleBitmap = keepVisibleBitmap;
	}

	public AdapterHelper getAdapterHelper() {
		return adapterHelper;
	}

	/**
	 * Knows the AdapterView that shows the adapter, once it has asked for a row.
	 */
	public static class AdapterHelper {

		private AdapterView<?> adapterView;

		public AdapterView<?> getAdapterView() {
			return adapterView;
		}

		void setAdapterView(AdapterView<?> adapterView) {
			this.adapterView = adapterView;
		}

	}

	/**
	 * One value of one row: the row's position, the view it goes into and the value itself.
	 */
	public static class SubViewHolder {

		private SimpleBeanAdapter adapter;

		private View itemView;

		private View subView;

		private int subViewId;

		private int position;

		private Object subData;

		private HashMap<String, Object> moreParameter = new HashMap<String, Object>();

		public SubViewHolder() {
		}

		public SubViewHolder(SubViewHolder subViewHolder) {
			this.adapter = subViewHolder.adapter;
			this.itemView = subViewHolder.itemView;
			this.subView = subViewHolder.subView;
			this.subViewId = subViewHolder.subViewId;
			this.position = subViewHolder.position;
			this.subData = subViewHolder.subData;
			this.moreParameter.putAll(subViewHolder.moreParameter);
		}

		public SimpleBeanAdapter getAdapter() {
			return adapter;
		}

		public void setAdapter(SimpleBeanAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * Set only where the row view stays with this value (pages of a pager); rows of an
		 * adapter are found through getAdapter().getItemView(position).
		 */
		public View getItemView() {
			return itemView;
		}

		public void setItemView(View itemView) {
			this.itemView = itemView;
		}

		public View getSubView() {
			return subView;
		}

		public void setSubView(View subView) {
			this.subView = subView;
		}

		public int getSubViewId() {
			return subViewId;
		}

		public void setSubViewId(int subViewId) {
			this.subViewId = subViewId;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public Object getSubData() {
			return subData;
		}

		public void setSubData(Object subData) {
			this.subData = subData;
		}

		public Object getMoreParameter(String key) {
			return moreParameter.get(key);
		}

		public void putMoreParameter(String key, Object value) {
			moreParameter.put(key, value);
		}

	}

}
