/*
 * Decodes a bitmap from bytes or a file and scales it to a requested size. createBitmap first
 * reads only the bounds and works out the target size. It then decodes with the largest
 * power-of-two sample size that still covers the target and scales to the exact size. It returns
 * null on unreadable data or when memory runs out.
 */
package com.weltetia.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltetia.common.http.HttpResponse;

import java.io.File;

/**
 * 图片解码和缩放
 */
public class ImageUtil {

	/**
	 * 图片的来源：内存中的字节或文件，有字节时先用字节
	 */
	public static class InputWay {

		private byte[] byteArray;

		private File file;

		public static InputWay createInputWay(HttpResponse httpResponse) {
			InputWay inputWay = new InputWay();
			inputWay.setByteArray(httpResponse.getInputData());
			inputWay.setFile(httpResponse.getSaveFile());
			return inputWay;
		}

		public void setByteArray(byte[] byteArray) {
			this.byteArray = byteArray;
		}

		public void setFile(File file) {
			this.file = file;
		}

		/**
		 * Bytes win when both sources are set. With neither, nothing is decoded and the bounds
		 * stay at zero, which createBitmap treats as failure.
		 */
		private Bitmap decode(BitmapFactory.Options options) {
			if (byteArray != null) {
				return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
			}
			if (file != null) {
				return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
			return null;
		}
	}

	public static Bitmap getBitmap(HttpResponse httpResponse, int width, int height) {
		return createBitmap(InputWay.createInputWay(httpResponse), width, height);
	}

	/**
	 * 解码图片并缩放：宽高都给出时按比例缩到框内，只给一边时缩到那一边，都为0时不缩放。
	 *
	 * @return 解码失败时返回null
	 */
	public static Bitmap createBitmap(InputWay inputWay, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			inputWay.decode(options);
			int srcWidth = options.outWidth;
			int srcHeight = options.outHeight;
			if (srcWidth <= 0 || srcHeight <= 0) {
				return null;
			}

			float scale;
			if (width > 0 && height > 0) {
				// For example, 1000x500 into a 200x200 box gives min(0.2, 0.4) = 0.2, so the
				// result is 200x100.
				scale = Math.min((float) width / srcWidth, (float) height / srcHeight);
			} else if (width > 0) {
				scale = (float) width / srcWidth;
			} else if (height > 0) {
				scale = (float) height / srcHeight;
			} else {
				scale = 1f;
			}

			// Clamped to 1 so a very small scale never asks for a zero-size bitmap.
			int dstWidth = Math.max(1, Math.round(srcWidth * scale));
			int dstHeight = Math.max(1, Math.round(srcHeight * scale));

			// 先按2的幂缩小解码，省内存
			int sampleSize = 1;
			// For 1000x500 to 200x100, a size of 2 decodes 500x250 and 4 decodes 250x125. A size
			// of 8 would give 125, which is less than 200, so the loop stops at 4.
			while (srcWidth / (sampleSize * 2) >= dstWidth && srcHeight / (sampleSize * 2) >= dstHeight) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap bitmap = inputWay.decode(options);
			if (bitmap == null) {
				return null;
			}
			// With no scaling and a sample size of 1, the decoded bitmap is returned as it is.
			if (bitmap.getWidth() == dstWidth && bitmap.getHeight() == dstHeight) {
				return bitmap;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
			// createScaledBitmap can return the same object, and recycling it then would destroy
			// the result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		} catch (OutOfMemoryError e) {
			Log.d("ImageUtil", "out of memory: " + e);
			return null;
		}
	}

}
