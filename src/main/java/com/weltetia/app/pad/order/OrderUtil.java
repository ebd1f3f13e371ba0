/*
 * Static, stateless helpers for the order screens. They compare two addresses field by field, open
 * the pay-password web page or the account-security screen, set the main window's soft-input mode,
 * and persist a receiver's region ids to shared preferences.
 */
package com.weltetia.app.pad.order;

import android.text.TextUtils;
import android.view.WindowManager;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.personal.AcountSecurity;
import com.weltetia.common.entity.CommAddr;
import com.weltetia.common.entity.SecurityPayBlocksInfo;
import com.weltetia.common.entity.UserInfo;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.URLParamMap;

public class OrderUtil {

	/**
	 * Two nulls are equal, and one null is not. Otherwise it compares name, mobile, the four
	 * region names, where and zip with TextUtils.equals, which treats two nulls as equal, and
	 * stops at the first difference. Region ids and mail are not compared.
	 */
	public static boolean commAddrEqual(CommAddr commAddr, CommAddr commAddr2) {
		boolean is = true;
		if (commAddr == null && commAddr2 == null) {
			return is;
		} else if (commAddr == null || commAddr2 == null) {
			is = false;
			return is;
		}
		if (!TextUtils.equals(commAddr.getUserName(), commAddr2.getUserName())) {
			is = false;
		} else if (!TextUtils.equals(commAddr.getMobile(), commAddr2.getMobile())) {
			is = false;
		} else if (!TextUtils.equals(commAddr.getProvinceName(), commAddr2.getProvinceName())) {
			is = false;
		} else if (!TextUtils.equals(commAddr.getCityName(), commAddr2.getCityName())) {
			is = false;
		} else if (!TextUtils.equals(commAddr.getAreaName(), commAddr2.getAreaName())) {
			is = false;
		} else if (!TextUtils.equals(commAddr.getTownName(), commAddr2.getTownName())) {
			is = false;
		} else if (!TextUtils.equals(commAddr.getWhere(), commAddr2.getWhere())) {
			is = false;
		} else if (!TextUtils.equals(commAddr.getZip(), commAddr2.getZip())) {
			is = false;
		}
		return is;
	}

	/**
	 * The dialog opens at once with an empty URL and a loading indicator.
	 * CommonUtil.queryBrowserUrl then resolves a URL for the action with the block's url under
	 * "to". On completion it is loaded through the main activity's handler, so the dialog is only
	 * changed on that handler's thread.
	 */
	public static void findPayPasswordWeb(SecurityPayBlocksInfo payBlocksInfo) {
		String url = payBlocksInfo.getUrl();
		String action = payBlocksInfo.getAction();
		final WebDialog webDialog = new WebDialog();
		webDialog.setHideBackButton(true);
		webDialog.setShowLoading(true);
		webDialog.showWeb(CommonUtil.getString(R.string.open_or_find_pay_password), "");
		URLParamMap params = new URLParamMap();
		params.put("to", url);
		CommonUtil.queryBrowserUrl(action, params, new CommonUtil.BrowserUrlListener() {

			@Override
			public void onComplete(final String url) {

				MyActivity.getMainActivity().getHandler().post(new Runnable() {

					@Override
					public void run() {
						webDialog.setWeburl(url);
						webDialog.reload();
					}
				});
			}
		}, null);
	}

	public static void openPayPasswordWeb() {
		AcountSecurity acountSecurity = new AcountSecurity();
		acountSecurity.show();
	}

	/**
	 * ADJUST_PAN pans the window to keep the focused field visible instead of resizing it.
	 */
	public static void softInputHideEdit() {
		PadApplication.getInstance_2().getMainActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Writes each of the four region ids as a decimal string, with "0" for a null id. Example:
	 * province 12 and a null city store "12" and "0".
	 */
	public static void saveReceiverAddr(UserInfo userInfo) {
		Integer provinceId = userInfo.getProvinceID();
		Integer cityId = userInfo.getCityID();
		Integer areaId = userInfo.getAreaID();
		Integer townId = userInfo.getTownID();
		if (provinceId != null) {
			CommonUtil.setProvinceIDToSharedPreferences(provinceId + "");
		}else{
			CommonUtil.setProvinceIDToSharedPreferences("0");
		}

		if (cityId != null) {
			CommonUtil.setCityIDToSharedPreferences(cityId + "");
		}else{
			CommonUtil.setCityIDToSharedPreferences("0");
		}

		if (areaId != null) {
			CommonUtil.setDistrictIdToSharedPreferences(areaId + "");
		}else{
			CommonUtil.setDistrictIdToSharedPreferences("0");
		}

		if (townId != null) {
			CommonUtil.setTownIdToSharedPreferences(townId + "");
		}else{
			CommonUtil.setTownIdToSharedPreferences("0");
		}
	}
	
	/**
	 * Same mapping for a CommAddr, used when the receiver screen applies an address. A blank
	 * address from newAddr stores "-1" for each id.
	 */
	public static void saveReceiverAddr(CommAddr addr) {
		Integer provinceId = addr.getProvinceId();
		Integer cityId = addr.getCityId();
		Integer areaId = addr.getAreaId();
		Integer townId = addr.getTownId();
		if (provinceId != null) {
			CommonUtil.setProvinceIDToSharedPreferences(provinceId + "");
		}else{
			CommonUtil.setProvinceIDToSharedPreferences("0");
		}

		if (cityId != null) {
			CommonUtil.setCityIDToSharedPreferences(cityId + "");
		}else{
			CommonUtil.setCityIDToSharedPreferences("0");
		}

		if (areaId != null) {
			CommonUtil.setDistrictIdToSharedPreferences(areaId + "");
		}else{
			CommonUtil.setDistrictIdToSharedPreferences("0");
		}

		if (townId != null) {
			CommonUtil.setTownIdToSharedPreferences(townId + "");
		}else{
			CommonUtil.setTownIdToSharedPreferences("0");
		}
	}
}
