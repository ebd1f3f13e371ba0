package com.weltetia.app.pad.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.URLParamMap;

/**
 * Stand-in for the map vendor's parcel-location view, which this build cannot have.
 * It adds a "查看包裹位置" button to the logistics page; the button opens the shop server's
 * web page for the parcel (browser action "gis" with orderId and ukey) in a WebDialog
 * instead of a native map.
 */
public class GisUrlUtil {

	private MyActivity mMyActivity;
	private String orderId;
	private String ukey;

	public GisUrlUtil(MyActivity myActivity, View logisticsView, String orderId, String ukey) {
		this.mMyActivity = myActivity;
		this.orderId = orderId;
		this.ukey = ukey;
		RelativeLayout layout = (RelativeLayout) logisticsView.findViewById(R.id.order_detail_logistics_layout);
		Button button = new Button(myActivity.getActivity());
		button.setText("查看包裹位置");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGis();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = DPIUtil.dip2px(12);
		params.rightMargin = DPIUtil.dip2px(12);
		layout.addView(button, params);
	}

	private void showGis() {
		WebDialog dialog = new WebDialog(mMyActivity.getActivity());
		URLParamMap params = new URLParamMap();
		params.put("orderId", orderId);
		params.put("ukey", ukey);
		dialog.showAppWeb("gis", "包裹位置", params);
	}
}
