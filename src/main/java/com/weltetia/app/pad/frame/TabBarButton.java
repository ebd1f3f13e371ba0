package com.weltetia.app.pad.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.RadioButton;

import com.weltetia.common.utils.DPIUtil;

/**
 * A navigation button: title under an icon that changes with the checked state. It can show a
 * number badge (the cart count) and a "new" mark in its top right corner.
 */
public class TabBarButton extends RadioButton {

	private boolean showNewIcon = false;

	private StateController stateController = new StateController();

	private Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TabBarButton(Context context) {
		super(context);
		setButtonDrawable(new StateListDrawable());
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		badgePaint.setColor(Color.RED);
		badgeTextPaint.setColor(Color.WHITE);
		badgeTextPaint.setTextAlign(Paint.Align.CENTER);
		badgeTextPaint.setTextSize(DPIUtil.dip2px(11));
		badgeTextPaint.setFakeBoldText(true);
	}

	/**
	 * One icon, darker when not checked.
	 */
	public void setState(String title, int iconId) {
		setState(title, iconId, 0, 3);
	}

	/**
	 * An icon for the checked state and one for the others.
	 */
	public void setState(String title, int onIconId, int offIconId) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_checked }, new RadioStateDrawable(getContext(), onIconId, 3));
		drawable.addState(new int[] {}, new RadioStateDrawable(getContext(), offIconId, 3));
		setIcon(title, drawable);
	}

	/**
	 * One icon in the shade offShade, and onShade when checked (0 darkest to 3).
	 */
	public void setState(String title, int iconId, int offShade, int onShade) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_checked }, new RadioStateDrawable(getContext(), iconId, onShade));
		drawable.addState(new int[] {}, new RadioStateDrawable(getContext(), iconId, offShade));
		setIcon(title, drawable);
	}

	private void setIcon(String title, Drawable drawable) {
		setText(title);
		setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	public boolean isShowNewIcon() {
		return showNewIcon;
	}

	public void setShowNewIcon(boolean showNewIcon) {
		this.showNewIcon = showNewIcon;
		invalidate();
	}

	public StateController getStateController() {
		return stateController;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int radius = DPIUtil.dip2px(9);
		float cx = getWidth() - radius - DPIUtil.dip2px(4);
		float cy = radius + DPIUtil.dip2px(4);
		Integer num = stateController.getNum();
		if (num != null) {
			String text = num > 99 ? "99+" : String.valueOf(num);
			float halfText = Math.max(radius, badgeTextPaint.measureText(text) / 2 + DPIUtil.dip2px(3));
			canvas.drawRoundRect(cx + radius - 2 * halfText, cy - radius, cx + radius, cy + radius, radius, radius, badgePaint);
			Paint.FontMetrics fm = badgeTextPaint.getFontMetrics();
			canvas.drawText(text, cx + radius - halfText, cy - (fm.ascent + fm.descent) / 2, badgeTextPaint);
		} else if (showNewIcon) {
			canvas.drawCircle(cx, cy, radius / 2f, badgePaint);
		}
	}

	/**
	 * Holds the badge number of one button; null shows no badge.
	 */
	public class StateController {

		private Integer num;

		public Integer getNum() {
			return num;
		}

		public void setNum(Integer num) {
			this.num = num;
			invalidate();
		}

	}

}
