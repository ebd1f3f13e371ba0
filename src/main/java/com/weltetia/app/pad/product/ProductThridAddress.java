/*
 * Lets the product detail page choose a delivery region in three steps: province, then city, then
 * county. The constructor restores the last saved region into the product. handleThirdAddress
 * wires the region text so a tap opens one reused AddressMenu. Each level's item click fills the
 * same menu with the next level's list. The final county click saves the choice and tells the
 * listener either to reload a different product or that stock has been re-queried for the new
 * region.
 */
package com.weltetia.app.pad.product;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.controller.ProductDetailController;
import com.weltetia.common.entity.CityMode1;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.ProvinceMode1;
import com.weltetia.common.utils.CommonUtil;

import java.util.ArrayList;

/**
 * 商品详情的配送地区选择：点击地区文字，在AddressMenu中依次选择省、市、县，
 * 选定后重新查询库存，或切换到该城市对应的商品
 */
public class ProductThridAddress {

	/**
	 * 商品换了编号，重新加载商品
	 */
	public static final int FLAG_RELOAD_PRODUCT = 21;
	/**
	 * 库存已按新地区查询完毕，刷新库存、购物车和轻松购
	 */
	public static final int FLAG_STOCK_UPDATED = 20;

	/**
	 * Host page, used to create the menu and to post the stock result back to the UI thread.
	 */
	private MyActivity myActivity;
	private ProductDetailController mProductDetailController;
	/**
	 * Shared with the detail page: the selected region ids are written straight into this object.
	 */
	private Product product;
	private TextView addressTv;
	/**
	 * Created on the first tap and reused; each level replaces its list through setData.
	 */
	private AddressMenu addressMenu;
	/**
	 * Set by handleThirdAddress and called only from selectCity, after a county has been picked.
	 */
	private ProductDetailUpdataUIListener listener;

	/**
	 * Callback to the detail page, with flag FLAG_RELOAD_PRODUCT or FLAG_STOCK_UPDATED and the
	 * product id to use.
	 */
	public interface ProductDetailUpdataUIListener {
		void onFinish(int productUIUpdataFlag, long id);
	}

	public ProductThridAddress(MyActivity myActivity,
			ProductDetailController productDetailController, Product product,
			TextView addressTv) {
		this.myActivity = myActivity;
		this.mProductDetailController = productDetailController;
		this.product = product;
		this.addressTv = addressTv;
		// 上次选定的地区
		SharedPreferences sp = CommonUtil.getJdSharedPreferences();
		// Missing keys read as 0, which matches no region id in the lists, so each menu level then
		// opens on its first entry.
		product.setProvinceIdMode1(sp.getInt("PROVINCE_ID_MODE_1", 0));
		product.setCityIdMode1(sp.getInt("CITY_ID_MODE_1", 0));
		product.setCountyIdMode1(sp.getInt("COUNTY_ID_MODE_1", 0));
	}

	/**
	 * Nothing opens until this is called, because the click listener is only installed here.
	 */
	public void handleThirdAddress(ProductDetailUpdataUIListener listener) {
		this.listener = listener;
		addressTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProvinces();
			}
		});
	}

	/**
	 * 省份列表来自商品详情，还没有数据时不弹出
	 */
	private void showProvinces() {
		final ArrayList<ProvinceMode1> provinceList = product.getProvinceMode1List();
		if (provinceList == null || provinceList.isEmpty()) {
			return;
		}
		if (addressMenu == null) {
			// The menu needs the hosting Activity, not the MyActivity wrapper.
			addressMenu = new AddressMenu(myActivity.getActivity());
		}
		String[] names = new String[provinceList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinceList.get(i).getName();
		}
		// The index of the saved province, or null if none is saved or it is no longer in the
		// list; null falls back to entry 0.
		Integer defaultId = product.getProvinceMode1IndexById(product.getProvinceIdMode1());
		// The menu is shown before the data is set, and the last argument of setData (0) is the
		// menu level. City and county use 1 and 2 on the same menu.
		addressMenu.show(addressTv);
		addressMenu.setData(names, defaultId == null ? 0 : defaultId,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Puts the chosen name into the level-0 title before moving on to the
						// cities.
						addressMenu.setTitle(provinceList.get(position).getName(), 0);
						showCitys(provinceList.get(position));
					}
				}, 0);
	}

	private void showCitys(final ProvinceMode1 province) {
		final ArrayList<CityMode1> cityList = province.getChildren();
		// A province with no cities leaves the menu on the province list, and nothing is saved.
		if (cityList == null || cityList.isEmpty()) {
			return;
		}
		String[] names = new String[cityList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cityList.get(i).getName();
		}
		// The index is looked up inside this province only. A saved city from another province
		// gives null, which becomes index 0.
		Integer defaultId = province.getCityMode1IndexById(product.getCityIdMode1());
		addressMenu.setData(names, defaultId == null ? 0 : defaultId,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						addressMenu.setTitle(cityList.get(position).getName(), 1);
						showCountys(province, cityList.get(position));
					}
				}, 1);
	}

	private void showCountys(final ProvinceMode1 province, final CityMode1 city) {
		final ArrayList<CityMode1> countyList = city.getChildren();
		if (countyList == null || countyList.isEmpty()) {
			return;
		}
		String[] names = new String[countyList.size()];
		// Linear scan for the saved county; if none matches, the first county is preselected. For
		// example, with saved id 7 and counties [3, 7, 9], defaultId is 1.
		int defaultId = 0;
		for (int i = 0; i < names.length; i++) {
			names[i] = countyList.get(i).getName();
			if (countyList.get(i).getId() == product.getCountyIdMode1()) {
				defaultId = i;
			}
		}
		addressMenu.setData(names, defaultId,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						addressMenu.setTitle(countyList.get(position).getName(), 2);
						// The menu closes before the network work so the user sees the new region
						// text at once.
						addressMenu.dismiss();
						selectCity(province, city, countyList.get(position));
					}
				}, 2);
	}

	/**
	 * 记住所选的省市县（与详情页同一组默认值），城市对应别的商品时重新加载，否则只查库存
	 */
	private void selectCity(ProvinceMode1 province, CityMode1 city, CityMode1 county) {
		// These three setters also feed the next opening of the menu, which preselects these ids.
		product.setProvinceIdMode1(province.getId());
		product.setCityIdMode1(city.getId());
		product.setCountyIdMode1(county.getId());
		SharedPreferences.Editor edit = CommonUtil.getJdSharedPreferences().edit();
		edit.putInt("PROVINCE_ID_MODE_1", province.getId());
		edit.putInt("CITY_ID_MODE_1", city.getId());
		edit.putInt("COUNTY_ID_MODE_1", county.getId());
		// commit writes synchronously, so the next constructor call reads these values even if the
		// page is rebuilt at once.
		edit.commit();
		addressTv.setText(province.getName() + city.getName() + county.getName());

		// A city can map to its own product id. 0 means no mapping, so the current product is
		// kept.
		long productId = city.getProductId();
		// getId returns a boxed Long, hence longValue. Reloading is only needed when the id
		// actually changes; for example, 0 or the current id both fall through to the stock query.
		if (productId != 0 && productId != product.getId().longValue()) {
			product.setId(productId);
			// The stock query is skipped here because the reloaded product will be queried from
			// scratch.
			listener.onFinish(FLAG_RELOAD_PRODUCT, productId);
			return;
		}
		mProductDetailController.queryDirectStock(new ProductDetailController.ProductDetailListener() {
			@Override
			public void onFinish(Product resultProduct, int resultCode, boolean ok) {
				// Only result code 0 refreshes the UI. Any other code leaves the page as it was,
				// with no message.
				if (resultCode == 0) {
					// The controller callback may arrive off the UI thread, so the listener runs
					// through the page's post.
					myActivity.post(new Runnable() {
						@Override
						public void run() {
							listener.onFinish(FLAG_STOCK_UPDATED, product.getId());
						}
					});
				}
			}
		});
	}
}
