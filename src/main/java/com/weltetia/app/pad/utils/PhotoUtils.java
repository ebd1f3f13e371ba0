/*
 * Lets the user choose between the camera and the gallery in a dialog and starts the matching
 * activity for a result. It later turns the chosen photo into a Base64 JPEG that is passed to the
 * web page's onPhotoSelected function. The camera path keeps its output Uri in a static field,
 * which getPhotoUri reads once the result is back. Results reach callers through a listener
 * registered on the main activity with setListener, which does nothing when the application has no
 * main activity.
 */
package com.weltetia.app.pad.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.utils.ui.JDWebView2;
import com.weltetia.common.entity.DiscussImage;
import com.weltetia.common.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * A photo for a web page: taken with the camera (request 272) or picked from the gallery
 * (request 273), then handed to the page as a Base64 JPEG.
 */
public class PhotoUtils {

	public static final int TAKE_PICTURE = 272;

	public static final int SCAN_PICTURE = 273;

	/**
	 * Where the camera writes the photo it takes.
	 */
	private static Uri photoUri;

	/**
	 * The listener gets the result of the camera or the gallery; it removes itself.
	 */
	public static void setListener(MainActivity.OnActivityResultListener listener) {
		MainActivity mainActivity = PadApplication.getInstance_2().getMainActivity();
		if (mainActivity != null) {
			mainActivity.addOnActivityResultListeners(listener);
		}
	}

	public static Uri getPhotoUri() {
		return photoUri;
	}

	public static void chooseUploadPhotoWay(final MainActivity mainActivity) {
		final String[] ways = new String[] { mainActivity.getString(R.string.new_discuss_from_camera),
				mainActivity.getString(R.string.new_discuss_from_photos) };
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setItems(ways, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The file is named with the current time in milliseconds on external storage.
					// photoUri is overwritten on each camera choice, so only the latest photo's
					// Uri is kept.
					File out = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
					photoUri = Uri.fromFile(out);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startForResult(mainActivity, intent, TAKE_PICTURE);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startForResult(mainActivity, intent, SCAN_PICTURE);
				}
			}
		});
		builder.show();
	}

	private static void startForResult(MainActivity mainActivity, Intent intent, int requestCode) {
		try {
			// A failure to start, such as no app handling the intent, is only logged; no result
			// arrives and the choice ends silently.
			mainActivity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the page's onPhotoSelected with the photo, upright, as Base64 JPEG; without a photo
	 * nothing is sent.
	 */
	public static void submitPhoto(final JDWebView2 webView, MainActivity mainActivity, DiscussImage discussImage) {
		if (discussImage == null) {
			return;
		}
		try {
			InputStream stream = mainActivity.getContentResolver().openInputStream(discussImage.getPath());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves the width and the height, for example turning a 4000 by
			// 3000 photo into 2000 by 1500, a quarter of the pixels.
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
			// When the stream does not decode, the page gets no call at all.
			if (bitmap == null) {
				return;
			}
			if (discussImage.getRotate() != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(discussImage.getRotate());
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			// Line breaks are stripped because the text goes into a single-quoted JavaScript
			// string inside the url below.
			final String code = Base64.encodeBytes(baos.toByteArray()).replace("\n", "");
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:onPhotoSelected('" + code + "')");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
