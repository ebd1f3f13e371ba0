/*
 * Loads a picture chosen for a review post. It reads the EXIF orientation, decodes a downsampled
 * thumbnail and rotates it upright, returning null if reading or decoding fails. The uri is opened
 * three times, once for EXIF, once for the size and once for the pixels, because each read
 * consumes its stream.
 */
package com.weltetia.common.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * 晒单时选择的一张图片：原图位置、旋转角度和缩略图
 */
public class DiscussImage {

	private static final int THUMBNAIL_SIZE = 160;

	private Uri path;
	private int rotate;
	private Drawable picture;

	private DiscussImage(Uri path, int rotate, Drawable picture) {
		this.path = path;
		this.rotate = rotate;
		this.picture = picture;
	}

	/**
	 * 读不出图片时返回null
	 */
	public static DiscussImage createDiscussImage(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			// The rotation stays 0 when the EXIF cannot be read, since the empty catch below
			// swallows that failure and loading continues.
			int rotate = 0;
			InputStream exifStream = context.getContentResolver().openInputStream(uri);
			try {
				ExifInterface exif = new ExifInterface(exifStream);
				// Only the three pure rotations are mapped; every other orientation value leaves
				// the rotation at 0.
				switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				}
			} catch (Exception e) {
			} finally {
				exifStream.close();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream boundsStream = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();
			// A non-positive size means the stream was not a decodable image.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sampleSize = 1;
			// Doubles the sample size while both halved sides stay at least THUMBNAIL_SIZE. For
			// example, 1280x960 goes to 2, then 4; it stops there because 960/8 = 120 < 160, so
			// the image decodes at about 320x240.
			while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE
					&& options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE) {
				sampleSize *= 2;
			}
			// Uses fresh Options so that inJustDecodeBounds from the first pass does not carry
			// over and real pixels are decoded.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			InputStream stream = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
			if (bitmap == null) {
				return null;
			}
			if (rotate != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotate);
				// Rotating produces a new bitmap; passing true filters the result.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			return new DiscussImage(uri, rotate, new BitmapDrawable(context.getResources(), bitmap));
		} catch (Exception e) {
			return null;
		}
	}

	public Uri getPath() {
		return path;
	}

	public int getRotate() {
		return rotate;
	}

	public Drawable getPicture() {
		return picture;
	}
}
