/*
 * Keeps two JSON-array lists and a first-run flag in one private SharedPreferences file: mall
 * items identified by an "id" string, and WAP home-page columns identified by their title. Every
 * method reads the whole stored string, parses it, builds a new array and writes the whole array
 * back in one commit. The add-item path checks for duplicates and the size cap, puts the new item
 * first, and notifies registered listeners only after the commit succeeds. The other write methods
 * change storage without notifying anyone.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltetia.app.pad.mall.bean.MallItemInfo;
import com.weltetia.common.entity.HomeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallDataManager {
	private static String TAG = "MallDataManager";
	/**
	 * Result codes of addMallItem; ADD_FAIL_ERROR covers both an exception while reading or
	 * writing and a commit that returns false.
	 */
	public static int ADD_SUCCESS = 1;
	public static int ADD_FAIL_ERROR = 2;
	public static int ADD_FAIL_EXCEED_MAX_LENGTH = 3;
	public static int ADD_FAIL_SAME = 4;

	/**
	 * Name of the preference file; DATA_NAME, WAP_NAME and IS_RUN are keys inside this one file.
	 */
	private static String MALL_NAME = "malldata";
	private static String DATA_NAME = "MallItem";
	private static String WAP_NAME = "MallItem_wap";
	private static String IS_RUN = "Is_Run";
	/**
	 * The cap is tested before inserting, so a list already holding 20 items rejects the 21st.
	 */
	public static int MAX_ITEM = 20;

	/**
	 * Static and shared by every caller, so a listener stays registered until
	 * removeDataChangeLitener is called with the same instance.
	 */
	public static ArrayList<DataChangeLitener> arrayListener = new ArrayList<DataChangeLitener>();

	public static void addDataChangeLitener(DataChangeLitener dataChangeLitener) {
		arrayListener.add(dataChangeLitener);
	}

	public static void removeDataChangeLitener(
			DataChangeLitener dataChangeLitener) {
		arrayListener.remove(dataChangeLitener);
	}

	/**
	 * Listeners are called in registration order; addMallItem calls this only after its commit has
	 * succeeded.
	 */
	private static void executeUpdateUI(MallItemInfo mallitem) {
		for (int i = 0; i < arrayListener.size(); i++) {
			arrayListener.get(i).upDateUI(mallitem);
		}
	}

	/**
	 * Ids and categories are stored as decimal text, so an int id of 7 matches a String id of "7"
	 * in the other methods.
	 */
	public static int addMallItem(Context context, int Id,
			int category_level1, int category_level2, String name) {
		return addMallItem(context, String.valueOf(Id),
				String.valueOf(category_level1),
				String.valueOf(category_level2), name);
	}

	public static int addMallItem(Context context, String Id,
			String category_level1, String category_level2, String name) {

		try {
			SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			// A missing key yields the empty default, which is treated as an empty list instead of
			// being parsed.
			String mallItem = sp.getString(DATA_NAME, "");
			JSONArray mallData;
			if (TextUtils.isEmpty(mallItem)) {
				mallData = new JSONArray();
			} else {
				mallData = new JSONArray(mallItem);
			}
			JSONObject object = new JSONObject();
			object.put("id", Id);
			object.put("name", name);
			object.put("category_level1", category_level1);
			object.put("category_level2", category_level2);
			// The duplicate check runs before the cap check, so a repeated id reports
			// ADD_FAIL_SAME even when the list is already full.
			for (int i = 0; i < mallData.length(); i++) {
				if (mallData.getJSONObject(i).getString("id").equals(Id)) {
					return ADD_FAIL_SAME;
				}
			}
			if (mallData.length() >= MAX_ITEM) {
				return ADD_FAIL_EXCEED_MAX_LENGTH;
			}
			// The new object goes first and the old entries follow in their stored order; stored
			// [A,B] plus C gives [C,A,B].
			JSONArray newMallData = new JSONArray();
			newMallData.put(object);
			for (int i = 0; i < mallData.length(); i++) {
				JSONObject oldObj = mallData.getJSONObject(i);
				newMallData.put(oldObj);
			}
			et.putString(DATA_NAME, newMallData.toString());
			// commit() writes synchronously and returns whether it succeeded, so listeners never
			// hear of an item that was not stored.
			if (et.commit()) {
				MallItemInfo mallInfo = new MallItemInfo();
				mallInfo.setId(Id);
				mallInfo.setName(name);
				mallInfo.setCategory_level_1(category_level1);
				mallInfo.setCategory_level_2(category_level2);
				executeUpdateUI(mallInfo);
				return ADD_SUCCESS;
			} else {

				return ADD_FAIL_ERROR;
			}
		} catch (Exception e) {
			// Malformed stored JSON or an entry without "id" lands here and returns ADD_FAIL_ERROR
			// with storage left unchanged.
			e.printStackTrace();
			return ADD_FAIL_ERROR;
		}
	}

	/**
	 * Returns items in their stored order: newest first after addMallItem, or the order last given
	 * to sequenceMallItem.
	 */
	public static ArrayList<MallItemInfo> getMallItemInfo(Context context) {

		ArrayList<MallItemInfo> infos = new ArrayList<MallItemInfo>();
		SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
				Context.MODE_PRIVATE);
		JSONArray mallData = null;
		try {
			String itemdata = sp.getString(DATA_NAME, "");
			if (TextUtils.isEmpty(itemdata)) {
				mallData = new JSONArray();
			} else {
				mallData = new JSONArray(itemdata);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		/**
		 * json数组存储，保存四个值：id、name、category1、category2
		 */
		for (int i = 0; i < mallData.length(); i++) {
			MallItemInfo info = new MallItemInfo();
			// An entry that lacks any of the four keys is skipped, and the remaining entries are
			// still returned.
			try {
				JSONObject object = mallData.getJSONObject(i);
				if (!TextUtils.isEmpty(object.toString())) {
					info.setId(object.getString("id"));
					info.setName(object.getString("name"));
					info.setCategory_level_1(object.getString("category_level1"));
					info.setCategory_level_2(object.getString("category_level2"));
					infos.add(info);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
		return infos;
	}

	/**
	 * 设置WAP类首页栏目集合，栏目 为动态
	 * 
	 * @param context
	 * @param newHomes
	 *            首页栏目集合
	 */
	public static void setMallWapItem(Context context, List<HomeLayout> newHomes) {

		// Merges newHomes into the stored columns by title: a title already stored keeps its
		// position and gets the new data, and stored titles absent from newHomes stay.
		SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
				Context.MODE_PRIVATE);

		String mallItem = sp.getString(WAP_NAME, "");
		
		//记录栏目持有顺序
		Stack<String> stack = new Stack<String>();
		
		// Worked example: stored [A,B] with new [B,C,D] keeps A and B in place, updates B, then
		// inserts C and D at index 0 in turn, giving [D,C,A,B].
		try {
			JSONArray oldmallData;
			if (TextUtils.isEmpty(mallItem)) {
				oldmallData = new JSONArray();
			} else {
				oldmallData = new JSONArray(mallItem);
			}
			HashMap<String, HomeLayout> oldHomesMap = new HashMap<String, HomeLayout>();
			HashMap<String, HomeLayout> newHomesMap = new HashMap<String, HomeLayout>();
			HomeLayout home;
			for (int i = 0; i < oldmallData.length(); i++) {
				JSONObject oldObject = oldmallData.getJSONObject(i);
				home = new HomeLayout();
				home.setTitle(oldObject.getString("title"));
				home.setUrl(oldObject.getString("url"));
				home.setIcon(oldObject.getString("icon"));
				home.setFunctionId(oldObject.getString("functionId"));
				oldHomesMap.put(home.getTitle(), home);
				stack.add(home.getTitle());
			}
			
			for (int i = 0; i < newHomes.size(); i++) {
				home = newHomes.get(i);
				newHomesMap.put(home.getTitle(), home);
			}

			HomeLayout newHome;
			HomeLayout oldHome;
			for (int i = 0; i < newHomes.size(); i++) {
				newHome = newHomes.get(i);
				oldHome = oldHomesMap.get(newHome.getTitle());
				// 若新栏目在老栏目中存在，则更新栏目信息
				if (oldHome != null) {
					// The title is the matching key, so only icon, url and functionId are copied
					// over.
					oldHome.setIcon(newHome.getIcon());
					oldHome.setUrl(newHome.getUrl());
					oldHome.setFunctionId(newHome.getFunctionId());
				} else {
					// 往老栏目中添加新栏目，添加到oldHomesMap和stack的顶部
					stack.add(0, newHome.getTitle());
					oldHomesMap.put(newHome.getTitle(), newHome);
				}

			}
			/**
			 * 以老栏目为准，依照顺序 向空的JSON数组中添加栏目。
			 */
			JSONArray newMallItem = new JSONArray();
			JSONObject object;
			HomeLayout homeLayout;
			// Walks the stack from index 0 upward, so the saved array follows the order built
			// above, not map order.
			for (int i = 0; i < stack.size(); i++) {
				homeLayout = oldHomesMap.get(stack.get(i));
				object = new JSONObject();
				object.put("title", homeLayout.getTitle());
				object.put("url", homeLayout.getUrl());
				object.put("icon", homeLayout.getIcon());
				object.put("functionId", homeLayout.getFunctionId());
				newMallItem.put(object);
			}
			SharedPreferences.Editor e = sp.edit();
			e.putString(WAP_NAME, newMallItem.toString());
			// The commit result is ignored; if a JSONException occurred earlier, nothing is
			// written.
			e.commit();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 获取WAP类首页栏目集合
	 * @param context
	 * @return
	 */
	public static ArrayList<HomeLayout> getMallWapItem(Context context) {
		// Returns null when nothing is stored or parsing fails, but an empty list when the stored
		// value is an empty array, so callers must check for null.
		SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
				Context.MODE_PRIVATE);
		String mallItem = sp.getString(WAP_NAME, "");
		ArrayList<HomeLayout> list = null;
		try {
			if (!TextUtils.isEmpty(mallItem)) {
				JSONArray jsonArray = new JSONArray(mallItem);
				list = new ArrayList<HomeLayout>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					HomeLayout home = new HomeLayout();
					home.setTitle(object.getString("title"));
					home.setUrl(object.getString("url"));
					home.setIcon(object.getString("icon"));
					home.setFunctionId(object.getString("functionId"));
					list.add(home);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Replaces the stored WAP list with exactly the given items in the given order, with no
	 * merging; an item that fails to serialize is dropped and the others are still saved.
	 */
	protected static void sequenceMallWapItem(Context context,
			List<HomeLayout> mallwapItems) {
		SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		JSONArray newWapData = new JSONArray();

		for (HomeLayout home : mallwapItems) {
			JSONObject object;
			try {
				object = new JSONObject();
				object.put("title", home.getTitle());
				object.put("url", home.getUrl());
				object.put("icon", home.getIcon());
				object.put("functionId", home.getFunctionId());
				newWapData.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		et.putString(WAP_NAME, newWapData.toString());
		et.commit();
	}

	/**
	 * Overwrites the mall list in the given order without checking MAX_ITEM or duplicate ids and
	 * without notifying listeners.
	 */
	protected static void sequenceMallItem(Context context,
			List<MallItemInfo> mallitem) {
		SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();

		JSONArray mallData = new JSONArray();
		for (int i = 0; i < mallitem.size(); i++) {
			MallItemInfo info = mallitem.get(i);
			JSONObject object = new JSONObject();
			try {
				object.put("id", info.getId());
				object.put("name", info.getName());
				object.put("category_level1", info.getCategory_level_1());
				object.put("category_level2", info.getCategory_level_2());
				mallData.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		et.putString(DATA_NAME, mallData.toString());
		et.commit();

	}

	/**
	 * Removes every entry whose id matches and keeps the rest in their order; listeners are not
	 * notified.
	 */
	public static void deleteMallItem(Context context, String Id) {
		SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		String mallItem = sp.getString(DATA_NAME, "");
		try {
			// Unlike the other readers, there is no empty check here; when nothing is stored,
			// parsing the empty string throws, the catch runs and nothing is written.
			JSONArray mallData = new JSONArray(mallItem);
			JSONArray newMallData = new JSONArray();
			for (int i = 0; i < mallData.length(); i++) {
				JSONObject object = mallData.getJSONObject(i);
				if (!object.getString("id").equals(Id)) {
					newMallData.put(object);
				}
			}
			et.putString(DATA_NAME, newMallData.toString());
			et.commit();
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns true as soon as a stored entry has this id; a parse failure also returns true, so
	 * the id is then treated as present.
	 */
	public static boolean isExistMallItem(Context context, String Id) {
		SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
				Context.MODE_PRIVATE);
		String mallItem = sp.getString(DATA_NAME, "");
		try {
			JSONArray mallData;
			if (TextUtils.isEmpty(mallItem)) {
				mallData = new JSONArray();
			} else {
				mallData = new JSONArray(mallItem);
			}
			for (int i = 0; i < mallData.length(); i++) {
				if (mallData.getJSONObject(i).getString("id").equals(Id)) {
					return true;
				}
			}
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return true;
		}

	}

	public static void  changeFirstRunState(Context context){
		SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// After this writes false, isFirstRun returns false.
		editor.putBoolean(IS_RUN, false);
		editor.commit();
	}
	
	public static boolean isFirstRun(Context context) {
		boolean isRun = false;
		try {
			SharedPreferences sp = context.getSharedPreferences(MALL_NAME,
					Context.MODE_PRIVATE);
			// Defaults to true while the key has never been written; if an exception is thrown,
			// isRun keeps its initial false.
			isRun = sp.getBoolean(IS_RUN,true);
		} 
		catch (Exception e) {
		}
		return isRun;
	}
}
