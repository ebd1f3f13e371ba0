/*
 * Holds one pick-up site and converts it between JSON and objects. update reads different keys
 * depending on functionId, toList parses a JSON array into a list, toJsonObjectByList writes a
 * list back under the key PickSites, and findPickSitesInfoByList picks the entry matching an id,
 * falling back to the first. clone gives a shallow field copy.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 自提点信息 : 返回
public class PickSitesInfo implements Serializable,Cloneable {

	public static final int PICK_SITES=10;//业务类型：自提点信息
	
	private static final long serialVersionUID = -7254764728423022500L;
	private String pickSitesName;  							//自提点的名称
	private String address;   									//详细地址
	private Integer pickSitesId;          			//自提点ID
	private String mapURL;  										//地图URL
	private String longitude; 									 //经度
	private String latitude;   									  //纬度
	private String lngx;
	private String laty;

	/**
	 * No-argument constructor leaves every field null.
	 */
	public PickSitesInfo(){
	}
	
	public PickSitesInfo(JSONObjectProxy json,int functionId){
		update(json,functionId);
	}
	
	 /**
	  * Function id 10 fills every field from the full site record; ids 1 and 21 only set the site
	  * id, taken from the IdPickSite key; any other id leaves the object unchanged.
	  */
	 public void update(JSONObjectProxy json,int functionId){
	      switch(functionId){
	      case PICK_SITES:
				setPickSitesId(json.getIntOrNull("Id"));
				setPickSitesName(json.getStringOrNull("Name"));
				setAddress(json.getStringOrNull("Address"));
				setMapURL(json.getStringOrNull("MapUrl"));
				setLatitude(json.getStringOrNull("lat"));
				setLongitude(json.getStringOrNull("lng"));
				setLngx(json.getStringOrNull("lngx"));
				setLaty(json.getStringOrNull("laty"));
				break;
	      case 1:
	      case 21:
			setPickSitesId(json.getIntOrNull("IdPickSite"));
			break;
		}
	}
	
	//解析为列表设置自提点
	public static ArrayList<PickSitesInfo> toList(JSONArrayPoxy array,int functionId){
		ArrayList<PickSitesInfo> list = null;
		try {
			// The list exists before the loop, so an empty array yields an empty list; a
			// JSONException from get ends the loop and the items parsed so far are returned.
			list = new ArrayList<PickSitesInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = (JSONObject) array.get(i);
				PickSitesInfo pickSitesInfo = new PickSitesInfo(new JSONObjectProxy(jsonObject),functionId);
				list.add(pickSitesInfo);
			}
		} catch (JSONException e) {
			
		}
		return list;
	}
	
	/**
	 * Writes the same keys that update reads for function id 10, so each entry can be parsed back
	 * with that id; a null list still yields an object with an empty PickSites array.
	 */
	public static JSONObject toJsonObjectByList(ArrayList<PickSitesInfo> picksSitesInfos){
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject2;
			if (picksSitesInfos != null) {
				for (PickSitesInfo pickSitesInfo : picksSitesInfos) {
					jsonObject2 = new JSONObject();
					jsonObject2.put("Id", pickSitesInfo.getPickSitesId());
					jsonObject2.put("Name", pickSitesInfo.getPickSitesName());
					jsonObject2.put("Address", pickSitesInfo.getAddress());
					jsonObject2.put("lng", pickSitesInfo.getLongitude());
					jsonObject2.put("lat", pickSitesInfo.getLatitude());
					jsonObject2.put("lngx", pickSitesInfo.getLngx());
					jsonObject2.put("laty", pickSitesInfo.getLaty());
					jsonObject2.put("MapUrl", pickSitesInfo.getMapURL());
					jsonArray.put(jsonObject2);
				}
			}
			jsonObject.put("PickSites", jsonArray);
		} catch (JSONException e) {

		}
		return jsonObject;
	}
	
	/**
	 * Returns null only when the list is null. With a non-null curId the first entry whose id
	 * equals it is chosen; when none matches, or curId is null, the first entry is returned
	 * instead. Example: ids [4, 7] with curId 7 gives the second entry, while curId 9 gives the
	 * first.
	 */
	public static PickSitesInfo findPickSitesInfoByList(ArrayList<PickSitesInfo> picksSitesInfos,Integer curId){
		PickSitesInfo p = null;
		if(picksSitesInfos == null)return p;
		if(curId != null){
			for (PickSitesInfo pickSitesInfo : picksSitesInfos) {
				if(pickSitesInfo.getPickSitesId().intValue()==curId.intValue()){
					p = pickSitesInfo;
					break;
				}
			}
			if(p == null){
				p = picksSitesInfos.get(0);
			}
		}else{
			p=picksSitesInfos.get(0);
		}
		return p;
	}
	
	public String getPickSitesName() {
		return pickSitesName;
	}

	public void setPickSitesName(String pickSitesName) {
		this.pickSitesName = pickSitesName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getPickSitesId() {
		return pickSitesId;
	}

	public void setPickSitesId(Integer pickSitesId) {
		this.pickSitesId = pickSitesId;
	}

	public String getMapURL() {
		return mapURL;
	}

	public void setMapURL(String mapURL) {
		this.mapURL = mapURL;
	}
	
	public String getLngx() {
		return lngx;
	}
	public void setLngx(String lngx) {
		this.lngx = lngx;
	}
	public String getLaty() {
		return laty;
	}
	public void setLaty(String laty) {
		this.laty = laty;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "PickSitesInfo [address=" + address + ", mapURL=" + mapURL
				+ ", pickSitesId=" + pickSitesId + ", pickSitesName="
				+ pickSitesName + "]";
	}
	
	/**
	 * super.clone copies fields shallowly, so both copies share the same string values.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		PickSitesInfo sitesInfo = (PickSitesInfo) super.clone();
		return sitesInfo;
	}
	
}
