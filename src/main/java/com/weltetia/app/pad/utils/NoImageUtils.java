/*
 * Reads an on/off image switch stored as a boolean in shared preferences under a string-resource
 * key, and binds images from an image HttpGroup into ImageViews according to that switch.
 * initImageView can register a resume listener that repeats the setup, sets or clears a long-press
 * that forces a load, then calls loadImage. loadImage builds an HttpSetting whose listener hands
 * the response drawable to the view through the activity's post.
 */
package com.weltetia.app.pad.utils;

import android.view.View;
import android.widget.ImageView;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.CommonUtil;

public class NoImageUtils {

	public static boolean needNoImage() {
		boolean result = false;
		String key = PadApplication.getInstance_2().getString(R.string.no_image_switch_key);
		// An absent key reads as false, so images load normally until the switch is stored as on.
		if (CommonUtil.getJdSharedPreferences().getBoolean(key, false)) {
			result = true;
		}
		return result;
	}
	
	public static void initImageView(final MyActivity myActivity, final HttpGroup imageHttpGroup, final ImageView imageView, final String url, boolean needResume) {
		if (needResume) {
			myActivity.addResumeListener(new MyActivity.ResumeListener() {
				
				@Override
				public void onResume() {
					// Passing false keeps each resume from registering another listener, while the
					// switch is re-read, so a changed preference applies on return.
					initImageView(myActivity, imageHttpGroup, imageView, url, false);
				}
			});
		}
		if (needNoImage()) {
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Forcing bypasses cache-only mode, so a long press fetches the image;
					// returning true consumes the press.
					loadImage(true, myActivity, imageHttpGroup, imageView, url);
					return true;
				}
			});
		} else {
			// Undoes a long-press listener set by an earlier call, such as one made again from
			// onResume after the switch is turned off.
			imageView.setOnLongClickListener(null);
			imageView.setLongClickable(false);
		}
		loadImage(false, myActivity, imageHttpGroup, imageView, url);
	}
	
	public static void loadImage(boolean forceLoadImage, MyActivity myActivity, final HttpGroup imageHttpGroup, final ImageView imageView, String url) {
		boolean needCache = false;
		// Example: switch on with an initial load gives cache-only, while a forced long-press load
		// leaves the default cache mode.
		if((!forceLoadImage) && needNoImage()) {
			needCache = true;
		}
		final MyActivity currentMyActivity = myActivity;
		HttpGroup.OnCommonListener commonListener = new HttpGroup.OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams params) {
				
			}
			
			@Override
			public void onError(HttpError httpError) {
				currentMyActivity.post(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
			
			@Override
			public void onEnd(final HttpResponse response) {
				currentMyActivity.post(new Runnable() {
					
					@Override
					public void run() {
						imageView.setImageDrawable(response.getDrawable());
						imageView.invalidate();
					}
				});
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		// image request type
		httpSetting.setType(5000);
		httpSetting.setUrl(url);
		httpSetting.setListener(commonListener);
		if (needCache) {
			// load only from cache when images are switched off
			httpSetting.setCacheMode(1);
		}
		imageHttpGroup.add(httpSetting);
	}
	
}
