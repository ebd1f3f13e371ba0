/*
 * Wraps an input error message in a span that colours all of its text black.
 */
package com.weltetia.common.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class JDStringUtils {

	/**
	 * 输入框错误提示文字，黑色，在提示气泡的浅色底上看得清
	 */
	public static Spanned getErrorSpanned(String message) {
		// message must not be null, since its length sets the span's end.
		SpannableString spannable = new SpannableString(message);
		spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

}
