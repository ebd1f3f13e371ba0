/*
 * Builds one product-image page: it inflates the image item, adds it straight to the container
 * cast as a ViewPager and gives the image view a fixed placeholder background.
 */
package com.weltetia.app.pad.personal;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.Image;

import java.util.List;

/**
 * 商品详详情>>订单图片预览浏览器
 */

public class OrderImageLayout {

	private MyActivity mMyActivity;

	private ImageView mOrderImageView;

	private View mContainer;

	/**
	 * Only the activity and container are kept; the position and the image list are not stored.
	 */
	public OrderImageLayout(MyActivity myActivity, View container,
			int position, List<Image> productList) {
		this.mContainer = container;
		this.mMyActivity = myActivity;
	}

	public View initCustomView() {
		View customView = null;
		boolean isSetView = false;
		if (!isSetView) {
			customView = InflateUtil.inflate(R.layout.order_product_img_item, null);
			((ViewPager) mContainer).addView(customView);
			mOrderImageView = (ImageView) customView.findViewById(R.id.imageurl);
			// The image shows the same drawable whatever the position.
			mOrderImageView.setBackgroundResource(R.drawable.jd_buy_icon);

		}
		return customView;
	}
}
