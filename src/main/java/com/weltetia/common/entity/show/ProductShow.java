/*
 * Formats a product's name, price, market price and promotion text as styled text for the screen,
 * and wires a button to share the product. A price gets a "¥" prefix only when its text parses as
 * a number, so placeholder words are shown bare. setProduct lets one instance be reused for
 * another product.
 */
package com.weltetia.common.entity.show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpGroup;

/**
 * 商品在界面上的显示文字（名称、价格、促销）
 */
public class ProductShow {

	/**
	 * The market price and the share text always use this unit; getJdPrice uses it only when unit
	 * is null.
	 */
	private static final String DEFAULT_UNIT = "¥";

	private Activity activity;
	private Product product;

	public ProductShow(Activity activity, Product product) {
		this.activity = activity;
		this.product = product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * 名称后接红色广告词
	 */
	public CharSequence getNameAndAdWord4ProductList() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (product.getName() != null) {
			builder.append(product.getName());
		}
		if (!TextUtils.isEmpty(product.getAdWord())) {
			// The span starts before the added space, so for name "Phone" and ad "Hot" the red
			// part is " Hot", characters 5 to 9.
			int start = builder.length();
			builder.append(" ").append(product.getAdWord());
			builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * label 后接 color 色的 unit 和商品价格
	 */
	public CharSequence getJdPrice4ProductList(String label, int color, String unit) {
		return getJdPrice(label, color, unit, false);
	}

	public CharSequence getJdPrice(String label, int color) {
		return getJdPrice(label, color, null, false);
	}

	/**
	 * label 和 unit 为null时分别不显示和用"¥"；bold 为真时价格加粗。价格为数字以外的文字（如“暂无报价”）时不加单位。
	 */
	public CharSequence getJdPrice(String label, int color, String unit, boolean bold) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (label != null) {
			builder.append(label);
		}
		String price = product.getJdPrice();
		// Without a price, only the label is returned, or empty text when there is no label.
		if (price == null) {
			return builder;
		}
		// The colour span starts after the label, so the label keeps the default colour.
		int start = builder.length();
		// Float.parseFloat decides: "199.00" becomes "¥199.00", while text that fails to parse is
		// kept as it is; forms such as "1e3" also count as numbers.
		if (isNumber(price)) {
			builder.append(unit == null ? DEFAULT_UNIT : unit);
		}
		builder.append(price);
		builder.setSpan(new ForegroundColorSpan(color), start, builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (bold) {
			builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 市场价，如 "¥199.00"
	 */
	public CharSequence getMarketPrice() {
		String price = product.getMarketPriceValues();
		if (price == null) {
			return "";
		}
		return isNumber(price) ? DEFAULT_UNIT + price : price;
	}

	public String getPromotionInfo() {
		return product.getPromotionInfo();
	}

	/**
	 * Callers check for null first, because parsing a null string throws NullPointerException,
	 * which this catch does not cover.
	 */
	private static boolean isNumber(String price) {
		try {
			Float.parseFloat(price);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 点击按钮时用系统分享发送商品名称、价格和图片地址
	 */
	public static void shareProduct(ImageView button, final Product product, final String imageUrl,
			HttpGroup httpGroup) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder text = new StringBuilder();
				text.append(product.getName() == null ? "" : product.getName());
				// The share text always uses "¥" and does not call isNumber, so a non-numeric
				// price is prefixed too.
				if (product.getJdPrice() != null) {
					text.append(" ").append(DEFAULT_UNIT).append(product.getJdPrice());
				}
				if (!TextUtils.isEmpty(imageUrl)) {
					text.append(" ").append(imageUrl);
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, product.getName());
				intent.putExtra(Intent.EXTRA_TEXT, text.toString());
				Intent chooser = Intent.createChooser(intent, null);
				// The flag is needed because the view's context may not be an Activity, and
				// starting an activity from such a context requires a new task.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(chooser);
			}
		});
	}
}
