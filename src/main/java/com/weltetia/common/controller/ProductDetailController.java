package com.weltetia.common.controller;

import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.JSONObjectProxy;

/**
 * Loads one product for the detail screen into a single Product, which the screen keeps and
 * reads after each reported part. The listener gets the product, a part code and whether the
 * data came:
 * 1 main info with the area stock, 2 promotion, 3 colour and size options, 9 delivery,
 * 5 combined buy and packs, 4 easy buy, 12 the server answered with another product (load that
 * id instead),
 * 0 stock of the chosen area, 6 the product could not be loaded.
 */
public class ProductDetailController {

	public interface ProductDetailListener {
		void onFinish(Product product, int resultCode, boolean success);
	}

	private final HttpGroup httpGroup;

	private final Product product = new Product();

	public ProductDetailController(HttpGroup httpGroup) {
		this.httpGroup = httpGroup;
	}

	public Product getProduct() {
		return product;
	}

	private void putArea(HttpSetting httpSetting) {
		httpSetting.putJsonParam("provinceId", String.valueOf(product.getProvinceIdMode1()));
		httpSetting.putJsonParam("cityId", String.valueOf(product.getCityIdMode1()));
		httpSetting.putJsonParam("countyId", String.valueOf(product.getCountyIdMode1()));
	}

	/**
	 * functionId productDetail, {"wareId","provinceId","cityId","countyId","sourceType","sourceValue"}; the
	 * reply's "wareInfo" holds every part, under the keys Product.update reads for the
	 * DETAIL_* types, and is copied into the product part by part, each part reported as it is
	 * in.
	 */
	public void queryProduct(final long id, SourceEntity source, final ProductDetailListener listener) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("productDetail");
		httpSetting.putJsonParam("wareId", String.valueOf(id));
		putArea(httpSetting);
		if (source != null) {
			httpSetting.putJsonParam("sourceType", source.getSourceType());
			httpSetting.putJsonParam("sourceValue", source.getSourceValue());
		}
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy wareInfo = httpResponse.getJSONObject().getJSONObjectOrNull("wareInfo");
				if (wareInfo == null) {
					listener.onFinish(product, 6, false);
					return;
				}
				product.update(wareInfo, Product.DETAIL_INFO);
				if (product.getId() != null && product.getId().longValue() != id) {
					listener.onFinish(product, 12, true);
					return;
				}
				product.update(wareInfo, Product.DETAIL_STOCK);
				listener.onFinish(product, 1, true);
				product.update(wareInfo, Product.DETAIL_PROMOTION);
				listener.onFinish(product, 2, true);
				product.update(wareInfo, Product.DETAIL_OPTIONS);
				listener.onFinish(product, 3, true);
				product.update(wareInfo, Product.DETAIL_DELIVER);
				listener.onFinish(product, 9, true);
				product.update(wareInfo, Product.DETAIL_PACKS);
				listener.onFinish(product, 5, true);
				product.update(wareInfo, Product.DETAIL_EASY_BUY);
				listener.onFinish(product, 4, true);
			}

			@Override
			public void onError(HttpError error) {
				listener.onFinish(product, 6, false);
			}

			@Override
			public void onProgress(int max, int progress) {
			}
		});
		httpGroup.add(httpSetting);
	}

	/**
	 * Stock of the product in the chosen province and city (functionId productStock,
	 * {"wareId","provinceId","cityId","countyId"}); the reply's "stockInfo" is copied into the product and
	 * reported as code 0.
	 */
	public void queryDirectStock(final ProductDetailListener listener) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("productStock");
		httpSetting.putJsonParam("wareId", String.valueOf(product.getId()));
		putArea(httpSetting);
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy stockInfo = httpResponse.getJSONObject().getJSONObjectOrNull("stockInfo");
				if (stockInfo == null) {
					listener.onFinish(product, 6, false);
					return;
				}
				product.update(stockInfo, Product.DETAIL_STOCK);
				listener.onFinish(product, 0, true);
			}

			@Override
			public void onError(HttpError error) {
				listener.onFinish(product, 6, false);
			}

			@Override
			public void onProgress(int max, int progress) {
			}
		});
		httpGroup.add(httpSetting);
	}

	/**
	 * 商品点击统计（functionId statClick, {"wareId"}），不看回复
	 */
	public void statClick(long id) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("statClick");
		httpSetting.putJsonParam("wareId", String.valueOf(id));
		httpGroup.add(httpSetting);
	}

	/**
	 * Adds the product to the user's favourites (functionId addFavorite, {"wareId"}, reply
	 * "flag" and "message"), then reports code 0.
	 */
	public void addFavorite(Long id, final ProductDetailListener listener) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("addFavorite");
		httpSetting.putJsonParam("wareId", String.valueOf(id));
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy json = httpResponse.getJSONObject();
				Boolean flag = json.getBooleanOrNull("flag");
				product.setFavorited(flag != null && flag);
				product.setAddFavoriteMsg(json.getStringOrNull("message"));
				listener.onFinish(product, 0, true);
			}

			@Override
			public void onError(HttpError error) {
			}

			@Override
			public void onProgress(int max, int progress) {
			}
		});
		httpGroup.add(httpSetting);
	}

	/**
	 * Whether the user can buy the product at once with an easy-buy address (functionId
	 * canEasyBuy, {"wareId","provinceId","cityId","countyId"}, reply "canEasyBuy"), reported as code 4.
	 */
	public void queryCanEasybuy(final ProductDetailListener listener) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("canEasyBuy");
		httpSetting.putJsonParam("wareId", String.valueOf(product.getId()));
		putArea(httpSetting);
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				product.update(httpResponse.getJSONObject(), Product.DETAIL_EASY_BUY);
				listener.onFinish(product, 4, true);
			}

			@Override
			public void onError(HttpError error) {
			}

			@Override
			public void onProgress(int max, int progress) {
			}
		});
		httpGroup.add(httpSetting);
	}

}
