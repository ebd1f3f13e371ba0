/*
 * Fetches one image over HTTP for a sub-view of a list row and hands the result to an image
 * processor. load gets the URL from the cache's digest for the image state, marks the state
 * loading and queues the request; HttpGroup then calls onError or onEnd. onEnd decodes through the
 * processor, then records success and shows the image, or records none; onError records failure
 * and shows it. Each of these end paths calls gc, which drops the state, processor and holder, so
 * one instance serves one request.
 */
package com.weltetia.app.pad.product;

import android.graphics.Bitmap;

import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.cache.GlobalImageCache;

/**
 * 加载商品副缩略图的Loader
 * 
 */
public class ProductImageLoader implements HttpGroup.OnCommonListener {
	private HttpGroup httpGroup;
	private GlobalImageCache.ImageState imageState;

	private MySimpleAdapter.ImageProcessor imageProcessor;
	private SimpleBeanAdapter.SubViewHolder subViewHolder;
	private Boolean manualGetImage = false;

	public ProductImageLoader(SimpleBeanAdapter.SubViewHolder subViewHolder,
			GlobalImageCache.ImageState imageState,
			MySimpleAdapter.ImageProcessor imageProcessor) {
		this.imageState = imageState;
		this.imageProcessor = imageProcessor;
		this.subViewHolder = subViewHolder;
	}

	// begin to call network and load image
	public void load() {
		GlobalImageCache.BitmapDigest bitmapDigest = GlobalImageCache
				.getBitmapDigest(imageState);

		// Without a digest there is nothing to fetch: the state stays as it was and no request is
		// queued.
		if (bitmapDigest == null) {
			return;
		}

		imageState.loading();

		String url = bitmapDigest.getUrl();
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setEffect(0);
		httpSetting.setUrl(url);
		httpSetting.setListener(this);

		if (httpGroup == null) {
			// The request pool is made on the first load and kept for later ones.
			httpGroup = HttpGroupUtils.getHttpGroupaAsynPool(5000);
		}

		httpGroup.add(httpSetting);
	}

	@Override
	public void onError(HttpError error) {
		imageState.failure();
		// Failure is still passed to show, so the row can render its failure state.
		imageProcessor.show(subViewHolder, imageState);

		gc();
	}

	@Override
	public void onReady(HttpSettingParams httpSetting) {
	}

	@Override
	public void onEnd(HttpResponse httpResponse) {
		GlobalImageCache.BitmapDigest bitmapDigest = GlobalImageCache
				.getBitmapDigest(imageState);
		// If the digest is gone when the response arrives, references are dropped without showing
		// anything.
		if (bitmapDigest == null) {
			gc();
			return;
		}

		Bitmap bmap = imageProcessor.create(
				ImageUtil.InputWay.createInputWay(httpResponse), bitmapDigest);
		if (bmap == null) {
			// A decode that yields no bitmap is recorded as none rather than failure, and nothing
			// is shown.
			imageState.none();
			gc();
			return;
		}

		imageState.success(bmap);
		imageProcessor.show(subViewHolder, imageState);

		gc();
	}

	/**
	 * Any callback that arrives after this runs finds null fields.
	 */
	public void gc() {
		imageState = null;
		imageProcessor = null;
		subViewHolder = null;
	}

}
