/*
 * Asks for a captcha while an order is being submitted and resubmits with it. The constructor
 * builds the dialog from the captcha layout, shows it over the main activity and only then starts
 * fetching the image, so the dialog is already visible when the picture arrives. The image request
 * runs asynchronously, and its decoded bitmap is posted back to the image view. On OK, the trimmed
 * text is written into the order's SubmitOrderInfo before the subclass's submit() runs, so
 * submit() can rely on the code being set.
 */
package com.weltetia.app.pad.order;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.ui.DialogController;

/**
 * 提交订单时服务器要求的验证码框：显示验证码图片，输入后写入 SubmitOrderInfo，再由 submit() 带验证码重新提交。
 * 构造后立即显示。
 */
public abstract class CaptchaDialogController extends DialogController {

	private OrderInfo orderInfo;
	private ImageView captchaImage;
	private EditText captchaInput;

	public CaptchaDialogController(String url, String msg, OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
		View view = InflateUtil.inflate(R.layout.captcha, null);
		captchaImage = (ImageView) view.findViewById(R.id.captcha_image);
		captchaInput = (EditText) view.findViewById(R.id.captcha_input);
		setTitle(PadApplication.getInstance_2().getString(R.string.prompt));
		setMessage(msg);
		setView(view);
		setPositiveButton(PadApplication.getInstance_2().getString(R.string.ok));
		setNegativeButton(PadApplication.getInstance_2().getString(R.string.cancel));
		setCanBack(true);
		init(PadApplication.getInstance_2().getMainActivity());
		show();
		loadImage(url);
	}

	private void loadImage(String url) {
		HttpSetting setting = new HttpSetting();
		setting.setType(5000);
		setting.setUrl(url);
		setting.setListener(new HttpGroup.OnCommonListener() {
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}

			@Override
			public void onError(HttpError error) {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				// The bitmap is decoded in the network callback, then handed to the view through
				// post, because setImageBitmap must run on the thread that owns the view.
				final Bitmap bitmap = ImageUtil.getBitmap(httpResponse, 0, 0);
				captchaImage.post(new Runnable() {
					@Override
					public void run() {
						captchaImage.setImageBitmap(bitmap);
					}
				});
			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every button closes the dialog. Only the positive one stores the code and calls
		// submit(); any other button does nothing more.
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// trim drops surrounding spaces, so an entry of " ab12 " is stored as "ab12".
			orderInfo.getSubmitOrderInfo().setCaptchaCode(captchaInput.getText().toString().trim());
			submit();
		}
	}

	/**
	 * 带验证码重新提交订单
	 */
	protected abstract void submit();
}
