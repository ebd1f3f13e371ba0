/*
 * Builds the ask-a-question popup by passing the content view, its parent layout and the main view
 * to the inherited updatePopupWindow.
 */
package com.weltetia.app.pad.product;

import android.view.View;
import android.widget.RelativeLayout;

import com.weltetia.app.pad.personal.DiscussAndCommentPopupWindow;

/**
 * 商品详情：我要提问的弹出窗口，点击提问框以外的区域关闭
 */
public class ProductUploadBuyaskPopupWindow extends DiscussAndCommentPopupWindow {

	public ProductUploadBuyaskPopupWindow(View view, RelativeLayout parentView, View viewMain) {
		updatePopupWindow(view, parentView, viewMain);
	}
}
