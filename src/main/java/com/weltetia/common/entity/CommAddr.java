/*
 * Holds one address record with region ids, contact fields and a checked flag. update fills it
 * from a JSON object, and toJsonObjectForAdd writes it back out as a JSONObject. toList walks a
 * JSON array and builds one CommAddr per element through the constructor, which only calls update
 * with the same function id. Only function id 12 copies any values; any other id leaves every
 * field at its default. Most String getters pass the stored value through toNotNullString, so
 * callers see an empty string instead of null for those fields.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommAddr {
    private Integer typeId;
    /**
     * Starts as false rather than null, so getIsChecked returns false on a fresh object until
     * setIsChecked is called.
     */
    private Boolean isChecked = false;
    private Integer provinceId; // 省ID
    private String provinceName; // 省名字
    private Integer cityId; // 城市ID
    private String cityName; // 城市名字
    private Integer townId; // 村镇ID
    private String townName; // 村镇名字
    private Integer areaId; // 区域ID
    private String areaName; // 区域名字
    private String mobile; // 手机号
    private String pin; // Pin号
    private String userName; // 用户名
    private String mail;
    private String zip;
    private String where;
    private String comUsedAddr; // 常用地址
    private Long addrId;

    /**
     * Returned by toNotNullString in place of null or empty text.
     */
    private static final String EMPTY_STR = "";

    /**
     * Table and column names; the where field maps to the column named swhere, not where.
     */
    public static final String COMMON_ADDR_TABLE_NAME = "comm_addr";
    public static final String TB_COLUMN_MAIL = "mail";
    public static final String TB_COLUMN_MOBILE = "mobile";
    public static final String TB_COLUMN_PROVINCE = "province";
    public static final String TB_COLUMN_CITY = "city";
    public static final String TB_COLUMN_AREA = "area";
    public static final String TB_COLUMN_USER_NAME = "user_name";
    public static final String TB_COLUMN_ZIP = "zip";
    public static final String TB_COLUMN_WHERE = "swhere";
    public static final String TB_COLUMN_PROVINCE_CODE = "provincecode";
    public static final String TB_COLUMN_CITY_CODE = "citycode";
    public static final String TB_COLUMN_AREA_CODE = "areacode";


    public CommAddr() {

    }

    public CommAddr(JSONObjectProxy jsonObject, int functionId) {
        update(jsonObject, functionId);
    }

    /**
     * Only function id 12 copies values, from the keys named below. provinceName, cityName,
     * areaName, townName and comUsedAddr are never read here and keep whatever a setter stored
     * before.
     */
    public void update(JSONObjectProxy jsonObject, int functionId) {
        switch (functionId) {
            case 12:
                setPin(jsonObject.getStringOrNull("Pin"));
                setZip(jsonObject.getStringOrNull("Zip"));
                setProvinceId(jsonObject.getIntOrNull("IdProvince"));
                // The city id is read from key City here, while toJsonObjectForAdd writes it under
                // IdCity, so the two methods do not use the same key for it.
                setCityId(jsonObject.getIntOrNull("City"));
                setUserName(jsonObject.getStringOrNull("Name"));
                setWhere(jsonObject.getStringOrNull("Where"));
                setMail(jsonObject.getStringOrNull("Email"));
                setAreaId(jsonObject.getIntOrNull("IdArea"));
                setMobile(jsonObject.getStringOrNull("Mobile"));
                setAddrId(jsonObject.getLongOrNull("Id"));
                setTownId(jsonObject.getIntOrNull("IdTown"));
                setTypeId(jsonObject.getIntOrNull("TypeId"));
                break;
            default:
                break;
        }
    }

    /**
     * 构造新增地址的参数
     */
    public JSONObject toJsonObjectForAdd() {
        // String fields go through their getters, so null or empty text is sent as an empty
        // string. Pin is sent as stored. For the Integer and Long ids, org.json's put with a null
        // value removes the key, so an address with no town id has no IdTown entry at all.
        JSONObject jsonObject = new JSONObject();
        // A JSONException is swallowed, so the caller still gets whatever keys were put before the
        // failure.
        try {
            jsonObject.put("Where", getWhere());
            jsonObject.put("Name", getUserName());
            jsonObject.put("Email", getMail());
            jsonObject.put("IdCity", getCityId());
            // The key is lowercase pin here, unlike the Pin key read in update.
            jsonObject.put("pin", getPin());
            jsonObject.put("Mobile", getMobile());
            jsonObject.put("IdArea", getAreaId());
            jsonObject.put("IdProvince", getProvinceId());
            jsonObject.put("IdTown", getTownId());// 村镇id
            jsonObject.put("Zip", getZip());
            jsonObject.put("Id", getAddrId()); // 地址id
            jsonObject.put("TypeId", getTypeId());
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * 将JSONArray类型的返回结果转为CommAddr列表
     *
     * @param jsonObject
     * @param functionId
     * @return list
     */
    public static ArrayList<CommAddr> toList(JSONArrayPoxy jsonObject,
                                             int functionId) {

        ArrayList<CommAddr> list = null;
        // The list is created before any element is parsed, so the method never returns null. An
        // empty array gives an empty list. If element index 1 of three throws, the list holds only
        // the item from index 0.
        try {
            list = new ArrayList<CommAddr>();

            for (int i = 0; i < jsonObject.length(); i++) {
                // Each element goes through update with the caller's function id, so with any id
                // other than 12 every item comes back with default fields.
                CommAddr item = new CommAddr(jsonObject.getJSONObject(i),
                        functionId);
                list.add(item);
            }

        } catch (JSONException e) {
        }

        return list;
    }

    public String getUserName() {

        return toNotNullString(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return toNotNullString(mobile);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvinceName() {
        return toNotNullString(provinceName);
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return toNotNullString(cityName);
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return toNotNullString(areaName);
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getWhere() {
        return toNotNullString(where);
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getZip() {
        return toNotNullString(zip);
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getMail() {
        return toNotNullString(mail);
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public String getComUsedAddr() {
        return toNotNullString(comUsedAddr);
    }

    public void setComUsedAddr(String comUsedAddr) {
        this.comUsedAddr = comUsedAddr;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Unlike most String getters, pin is returned as stored and may be null.
     */
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Override
    public String toString() {
        // Lists the name and contact fields but leaves out townId, townName, addrId and typeId.
        // Null fields print as the text null.
        return "CommAddr [areaId=" + areaId + ", areaName=" + areaName
                + ", cityId=" + cityId + ", cityName=" + cityName
                + ", comUsedAddr=" + comUsedAddr + ", isChecked=" + isChecked
                + ", mail=" + mail + ", mobile=" + mobile + ", pin=" + pin
                + ", provinceId=" + provinceId + ", provinceName="
                + provinceName + ", userName=" + userName + ", where=" + where
                + ", zip=" + zip + "]";
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so both become EMPTY_STR. Any other
     * text, including whitespace, is returned unchanged.
     */
    private String toNotNullString(String str) {
        return TextUtils.isEmpty(str) ? EMPTY_STR : str;
    }

    /**
     * Returns townName as stored, without the empty-string conversion.
     */
    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public Integer getTownId() {
        return townId;
    }

    public void setTownId(Integer townId) {
        this.townId = townId;
    }

    public Long getAddrId() {
        return addrId;
    }

    public void setAddrId(Long addrId) {
        this.addrId = addrId;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }
}
