/*
 * Holds one delivery option and the buyer's choices for it, filled from JSON proxy objects whose
 * shape depends on a numeric function id passed to update. Ids 1 and 21 read the current
 * selection, 11 reads the option's name, flags and lists of sub-options, and 18 reads payee
 * details; any other id changes nothing. The selected cash-on-delivery time id, selected payment
 * way id, inform flag and its yes/no label, big-appliance entry and promise object are static, so
 * every instance shares them and the last write wins. Case 11 matches those shared selections
 * against the lists it has just parsed, so parsing a case 1 or 21 response first lets an earlier
 * choice survive when it is still offered.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.R;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

public class ShipmentInfo implements Serializable {

    private static final long serialVersionUID = -1888806101780544577L;
    /**
     * Shared by all instances; it is replaced only through setPromise and read through the static
     * getPromise.
     */
    private static Promise promise = new Promise() ;
    private Integer ShipTime;
    private String businessId;
    private Boolean canInform;
    private Boolean canPayway;
    private Boolean canShipTime;
    private String codDate;
    private String days;
    private String description;
    /**
     * Static, so setting it on any instance changes it for all; setIsCodInform keeps this flag and
     * isCodInformName in step.
     */
    private static Boolean isCodInform;

    private static String isCodInformName;
    private Boolean isJdShip;
    private String payName;
    private String payee;

    /**
     * Static and shared across instances; case 1 writes it and case 11 reads it back to pick the
     * matching entry from supCodTimeList.
     */
    private static Integer selectedCodTimeId;

    /**
     * Instance field, unlike the id above; updateSelectedCodTimeIdById treats an empty value here
     * as "no match found".
     */
    private String selectedCodTimeName;
    /**
     * Static and shared; case 1 writes it and case 11 reads it back to pick the matching entry
     * from subPaymentWayList.
     */
    private static Integer selectedPaymentWayID;
    private String selectedPaymentWayName;

    private Integer shipmentId;
    private String shipmentName;
    private ArrayList<SupModel> supCodTimeList;
    private ArrayList<SupModel> supInformsList;
    private ArrayList<SupModel> supPaymentWayList;
    private Boolean canNightShip;
    private ArrayList<SupModel> subPaymentWayList; // 二级支付方式列表
    public final static int CODE_TIME_311 = 4;
    public final static int CODE_TIME_411 = 5;

    // 大家电上门时间专用实体
    private static BigHouseholdappliancesInfo bigHouseholdInfo;
    /**
     * Filled only by case 11 when bigItemCodDate is present, then searched to replace the shared
     * big-appliance entry.
     */
    private ArrayList<BigHouseholdappliancesInfo> bigHouseholdInfoList;
    /**
     * Created on the first case 11 response carrying Promise311 and updated in place on later
     * ones, so callers already holding it see the new data.
     */
    private Promise311 promise311;
    private Promise411 promise411;

    public ShipmentInfo() {
    }

    /**
     * Runs update once; a functionId other than 1, 11, 18 or 21 leaves every instance field null.
     */
    public ShipmentInfo(JSONObjectProxy jsonObject, int functionId) {
        update(jsonObject, functionId);
    }

    public void update(JSONObjectProxy jsonObject, int functionId) {
        // Each case reads only its own keys; fields not named in the chosen case keep their
        // previous values, so one instance can absorb several responses in turn.
        switch (functionId) {
            // Reads two extra keys and then falls through to case 1. CodDate is read again there
            // from the same object, so it ends with the same value.
            case 21:
                setIsJdShip(jsonObject.getBooleanOrNull("IsJdShip"));
                setCodDate(jsonObject.getStringOrNull("CodDate"));
                // falls through to also read the selected shipment fields
            case 1:
                // Several of these setters write static selection fields, so this step moves the
                // choice for every instance, not just this one.
                setShipmentId(jsonObject.getIntOrNull("IdShipmentType"));
                setIsCodInform(jsonObject.getBooleanOrNull("IsCodInform"));
                setSelectedCodTimeId(jsonObject.getIntOrNull("CODTime"));
                setSelectedPaymentWayID(jsonObject.getIntOrNull("PaymentWay"));
                setShipTime(jsonObject.getIntOrNull("ShipTime"));
                setCodDate(jsonObject.getStringOrNull("CodDate"));
                // A new shared entry is created each time, holding only the raw BigItemCodDate
                // string; case 11 later uses that string to look up the full entry.
                bigHouseholdInfo = new BigHouseholdappliancesInfo();// 大家电时间
                bigHouseholdInfo.setValue(jsonObject.getStringOrNull("BigItemCodDate"));
                break;
            case 11:
				setCanInform(jsonObject.getBooleanOrNull("CanInform"));
                setDescription(jsonObject.getStringOrNull("Description"));
                setShipmentName(jsonObject.getStringOrNull("Name"));
                setDays(jsonObject.getStringOrNull("Days"));
                setShipmentId(jsonObject.getIntOrNull("Id"));
                setCanShipTime(jsonObject.getBooleanOrNull("CanShipTime"));
                setCanPayway(jsonObject.getBooleanOrNull("CanPayWay"));
                setCanNightShip(jsonObject.getBooleanOrNull("CanNightShip"));

                supCodTimeList = getSupModelList(jsonObject.getJSONArrayOrNull("SupCodTime"));
                // Must run after supCodTimeList is parsed: it matches the shared id from case 1
                // against the new list and falls back to the first entry.
                updateSelectedCodTimeIdById(getSelectedCodTimeId());
                supInformsList = getSupModelList(jsonObject.getJSONArrayOrNull("SupInforms"));
                // The SupPaymentWay array goes into subPaymentWayList, which is the list the call
                // below searches; supPaymentWayList is not touched here.
                setSubPaymentWayList(getSupModelList(jsonObject.getJSONArrayOrNull("SupPaymentWay")));

                updateSelectedPaymentWayIdById(getSelectedPaymentWayID());

                final JSONArrayPoxy jsonBig = jsonObject.getJSONArrayOrNull("bigItemCodDate");
                if (jsonBig != null) {
                    setBigHouseholdInfoList(BigHouseholdappliancesInfo.toList(jsonBig));
                    // Reads the value stored by case 1 or 21, so the shared entry must already
                    // exist; the entry found then replaces it for all instances.
                    setBigHouseholdInfo(BigHouseholdappliancesInfo.findBigHousehold(bigHouseholdInfoList,
                            bigHouseholdInfo.getValue()));
                }

                JSONObjectProxy json311 = jsonObject.getJSONObjectOrNull("Promise311");
                if (json311 != null) {
                    if (promise311 == null) {
                        promise311 = new Promise311(json311, functionId);
                    } else {
                        promise311.update(json311, functionId);
                    }
                }

                JSONObjectProxy json = jsonObject.getJSONObjectOrNull("Promise411");
                if (json != null) {
                    if (promise411 == null) {
                        promise411 = new Promise411(json, functionId);
                    } else {
                        promise411.update(json, functionId);
                    }
                }
                break;
            case 18:
                // getJSONArray and getString are the throwing variants; a missing key or malformed
                // entry ends the loop, keeping whatever fields were already set.
                try {
                    JSONArrayPoxy jap = jsonObject.getJSONArray("postInfo");
                    for (int i = 0; i < jap.length(); i++) {
                        JSONObjectProxy object = jap.getJSONObject(i);
                        // Labels are matched by substring in array order, so a later matching
                        // entry overwrites an earlier one; a label containing both phrases counts
                        // only for the first.
                        if( object.getString("label").contains("商户客户号")){
                            setBusinessId( object.getString("value"));
                        }else if(object.getString("label").contains("收款人")){
                            setPayee(object.getString("value"));
                        }
                    }
                } catch (JSONException e) {
                }

                break;
        }
    }

    /**
     * Picks the payment way from subPaymentWayList and stores its id and name. With a null or
     * empty list nothing changes and null is returned; a null or negative id selects and returns
     * the first entry. Example with ids [2, 5]: id 5 selects 5 and returns null; id 7 selects and
     * returns the entry for 2; id 0 is also searched, since the check here is >= 0.
     */
    public SupModel updateSelectedPaymentWayIdById(Integer id) {
        SupModel res = null;

        if (subPaymentWayList != null && subPaymentWayList.size() >= 1) {
        	if (id != null && id >= 0) {
                // There is no break, so if several entries share the id, the last one's name is
                // kept. A match still returns null. An id with no match selects and returns the
                // first entry.
                boolean matched = false;
                for (SupModel sm : subPaymentWayList) {
                    if (id.equals(sm.getId())) {
                        setSelectedPaymentWayID(id);
                        setSelectedPaymentWayName(sm.getName());
                        matched = true;
                    }
                }
                if (!matched) {
                    res = subPaymentWayList.get(0);
                    setSelectedPaymentWayID(res.getId());
                    setSelectedPaymentWayName(res.getName());
                }
            } else {
                 res = subPaymentWayList.get(0);
                 setSelectedPaymentWayID(res.getId());
                 setSelectedPaymentWayName(res.getName());
            }
        }

        return res;
    }

    /**
     * Builds one ShipmentInfo per array element with the same functionId. A JSONException stops
     * the loop and the list built so far is returned, so the result may be shorter than the array.
     * For ids 1 and 21 every element writes the same static selection fields, leaving the last
     * element's values in them.
     */
    public static ArrayList<ShipmentInfo> toList(JSONArrayPoxy jsonArray, int functionId) {
        ArrayList<ShipmentInfo> shipmentInfoList = null;
        try {
            shipmentInfoList = new ArrayList<ShipmentInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ShipmentInfo shipmentInfo = new ShipmentInfo(jsonArray.getJSONObject(i), functionId);
                shipmentInfoList.add(shipmentInfo);
            }
        } catch (JSONException e) {
        }
        return shipmentInfoList;
    }

    /**
     * Returns the entry whose shipmentId equals the given id, comparing int values, so every entry
     * checked needs a non-null shipmentId. With no match or a null id the first entry is returned,
     * which needs a non-empty list; a null list returns null. Example with ids [3, 7]: id 7 gives
     * the second entry, id 9 the first.
     */
    public static ShipmentInfo findShipmentInfoByList(ArrayList<ShipmentInfo> list, Integer shippmentId) {
        if (list == null) {
            return null;
        }

        ShipmentInfo res = null;
        if (shippmentId != null) {
            for (ShipmentInfo pi : list) {
                if (pi.getShipmentId().intValue() == shippmentId.intValue()) {
                    res = pi;
                    break;
                }
            }
            if (res == null) { // 未找到对应的配送方式，则默认为第一个
                res = list.get(0);
            }
        } else {
            res = list.get(0);
        }
        return res;
    }

    /**
     * Wraps each element in a SupModel tied to this instance. Null input returns null; a
     * JSONException ends the loop and returns the entries parsed so far.
     */
    public ArrayList<SupModel> getSupModelList(JSONArrayPoxy jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        ArrayList<SupModel> supModelList = null;
        try {
            supModelList = new ArrayList<SupModel>();
            for (int i = 0; i < jsonArray.length(); i++) {
                SupModel supModel = new SupModel(jsonArray.getJSONObject(i));
                supModelList.add(supModel);
            }
        } catch (JSONException e) {
        }
        return supModelList;
    }

    /**
     * 制定一个上门付款时的codTime
     */
    public SupModel updateSelectedCodTimeIdById(Integer id) {
        SupModel res = null;
        // With no list to choose from, the current selection is left as is and null is returned.
        if (supCodTimeList == null || supCodTimeList.size() == 0) {
            return res;
        }
        // Only ids above zero are searched; zero or null goes straight to the first entry. On a
        // match the loop stops at the first equal id.
        if (id != null && id > 0) {
            for (SupModel sm : supCodTimeList) {
                if (id.equals(sm.getId())) {
                    setSelectedCodTimeId(sm.getId());
                    setSelectedCodTimeName(sm.getName());
                    res = sm;
                    break;
                }
            }
            // A match is detected through the name, which is an instance field. On a fresh
            // instance an unmatched id leaves it null, so the first entry is picked. A name left
            // from an earlier call hides the miss, keeping the shared id and returning null. A
            // matched entry with an empty name also falls back. Example with ids [1, 3] on a fresh
            // instance: id 3 selects 3, id 9 selects 1.
            if (TextUtils.isEmpty(selectedCodTimeName)) {
                res = supCodTimeList.get(0);
                setSelectedCodTimeId(res.getId());
                setSelectedCodTimeName(res.getName());
            }
        } else {
            res = supCodTimeList.get(0);
            setSelectedCodTimeId(res.getId());
            setSelectedCodTimeName(res.getName());
        }
        return res;
    }

    /**
     * @return the isCodInform
     */
    public Boolean getIsCodInform() {
        return isCodInform;
    }

    /**
     * @param isCodInform
     *            the isCodInform to set
     */
    public void setIsCodInform(Boolean isCodInform) {
        // A null flag counts as false, so the label becomes the localized "no" string while the
        // stored flag itself stays null.
        if (isCodInform != null && isCodInform) {
            ShipmentInfo.isCodInformName = CommonUtil.getString(R.string.yes);
        } else {
            ShipmentInfo.isCodInformName = CommonUtil.getString(R.string.no);
        }
        ShipmentInfo.isCodInform = isCodInform;
    }

    /**
     * @return the canInform
     */

    public Boolean getCanInform() {
        return canInform;
    }

    /**
     * @param canInform
     *            the canInform to set
     */
    public void setCanInform(Boolean canInform) {
        this.canInform = canInform;
    }

    /**
     * Returns the shared label last written by setIsCodInform or setIsCodInformName, whichever
     * instance made the call.
     */
    public String getIsCodInformName() {
        return isCodInformName;
    }

    public void setIsCodInformName(String isCodInformName) {
        ShipmentInfo.isCodInformName = isCodInformName;
    }

    /**
     * @return the selectedCodTimeName
     */
    public String getSelectedCodTimeName() {
        return selectedCodTimeName;
    }

    /**
     * @param selectedCodTimeName
     *            the selectedCodTimeName to set
     */
    public void setSelectedCodTimeName(String selectedCodTimeName) {
        this.selectedCodTimeName = selectedCodTimeName;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the shipmentName
     */
    public String getShipmentName() {
        return shipmentName;
    }

    /**
     * @param shipmentName
     *            the shipmentName to set
     */
    public void setShipmentName(String shipmentName) {
        this.shipmentName = shipmentName;
    }

    /**
     * @return the days
     */
    public String getDays() {
        return days;
    }

    /**
     * @param days
     *            the days to set
     */
    public void setDays(String days) {
        this.days = days;
    }

    /**
     * 大家电上门时间具体实体
     */
    public BigHouseholdappliancesInfo getBigHouseholdInfo() {
        return bigHouseholdInfo;
    }

    /**
     * Writes the static entry, replacing it for every instance.
     */
    public void setBigHouseholdInfo(BigHouseholdappliancesInfo bigHouseholdInfo) {
        ShipmentInfo.bigHouseholdInfo = bigHouseholdInfo;
    }


    /**
     * @return the shipmentId
     */
    public Integer getShipmentId() {
        return shipmentId;
    }

    /**
     * @param shipmentId
     *            the shipmentId to set
     */
    public void setShipmentId(Integer shipmentId) {
        this.shipmentId = shipmentId;
    }

    /**
     * @return the canShipTime
     */
    public Boolean getCanShipTime() {
        return canShipTime;
    }

    /**
     * @param canShipTime
     *            the canShipTime to set
     */
    public void setCanShipTime(Boolean canShipTime) {
        this.canShipTime = canShipTime;
    }

    /**
     * @return the canPayway
     */
    public Boolean getCanPayway() {
        return canPayway;
    }

    /**
     * @param canPayway
     *            the canPayway to set
     */
    public void setCanPayway(Boolean canPayway) {
        this.canPayway = canPayway;
    }

    public Boolean getIsJdShip() {
        return isJdShip;
    }

    public void setIsJdShip(Boolean isJdShip) {
        this.isJdShip = isJdShip;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public Integer getSelectedCodTimeId() {
        return selectedCodTimeId;
    }

    /**
     * Writes the static id; case 1 and updateSelectedCodTimeIdById both set it through here.
     */
    public void setSelectedCodTimeId(Integer selectedCodTimeId) {
        ShipmentInfo.selectedCodTimeId = selectedCodTimeId;
    }

    public ArrayList<SupModel> getSupPaymentWayList() {
        return supPaymentWayList;
    }

    public void setSupPaymentWayList(ArrayList<SupModel> supPaymentWayList) {
        this.supPaymentWayList = supPaymentWayList;
    }

    public ArrayList<SupModel> getSupInformsList() {
        return supInformsList;
    }

    public void setSupInformsList(ArrayList<SupModel> supInformsList) {
        this.supInformsList = supInformsList;
    }

    public ArrayList<SupModel> getSupCodTimeList() {
        return supCodTimeList;
    }

    public void setSupCodTimeList(ArrayList<SupModel> supCodTimeList) {
        this.supCodTimeList = supCodTimeList;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public Integer getShipTime() {
        return ShipTime;
    }

    public void setShipTime(Integer shipTime) {
        ShipTime = shipTime;
    }

    public String getCodDate() {
        return codDate;
    }

    public void setCodDate(String codDate) {
        this.codDate = codDate;
    }

    @Override
    public String toString() {
        // Static fields are printed too, so their values reflect whichever instance last wrote
        // them, not necessarily this one.
        return "ShipmentInfo [ShipTime=" + ShipTime + ", businessId=" + businessId + ", canInform=" + canInform
                + ", canPayway=" + canPayway + ", canShipTime=" + canShipTime + ", codDate=" + codDate + ", days="
                + days + ", description=" + description + ", isCodInform=" + isCodInform + ", isCodInformName="
                + isCodInformName + ", isJdShip=" + isJdShip + ", payName=" + payName + ", payee=" + payee
                + ", selectedCodTimeId=" + selectedCodTimeId + ", selectedCodTimeName=" + selectedCodTimeName
                + ", selectedPaymentWayId=" + selectedPaymentWayID + ", shipmentId=" + shipmentId + ", shipmentName=" + shipmentName
                + ", supCodTimeList=" + supCodTimeList + ", supInformsList=" + supInformsList + ", supPaymentWayList="
                + supPaymentWayList + "]";
    }

    public Boolean getCanNightShip() {
        return canNightShip;
    }

    public void setCanNightShip(Boolean canNightShip) {
        this.canNightShip = canNightShip;
    }

    public ArrayList<SupModel> getSubPaymentWayList() {
        return subPaymentWayList;
    }

    public void setSubPaymentWayList(ArrayList<SupModel> subPaymentWayList) {
        this.subPaymentWayList = subPaymentWayList;
    }

    public Integer getSelectedPaymentWayID() {
        return selectedPaymentWayID;
    }

    /**
     * Writes the static id; case 1 and updateSelectedPaymentWayIdById both set it through here.
     */
    public void setSelectedPaymentWayID(Integer selectedPaymentWayID) {
        ShipmentInfo.selectedPaymentWayID = selectedPaymentWayID;
    }

    public String getSelectedPaymentWayName() {
        return selectedPaymentWayName;
    }

    public void setSelectedPaymentWayName(String selectedPaymentWayName) {
        this.selectedPaymentWayName = selectedPaymentWayName;
    }

    public ArrayList<BigHouseholdappliancesInfo> getBigHouseholdInfoList() {
        return bigHouseholdInfoList;
    }

    public void setBigHouseholdInfoList(ArrayList<BigHouseholdappliancesInfo> bigHouseholdInfoList) {
        this.bigHouseholdInfoList = bigHouseholdInfoList;
    }

    public Promise311 getPromise311() {
        return promise311;
    }

    public void setPromise311(Promise311 promise311) {
        this.promise311 = promise311;
    }

    public Promise411 getPromise411() {
        return promise411;
    }

    public void setPromise411(Promise411 promise411) {
        this.promise411 = promise411;
    }

    public static Promise getPromise() {
        return promise;
    }

    public static void setPromise(Promise promise) {
        ShipmentInfo.promise = promise;
    }

    /**
     * An inner, non-static class, so each SupModel holds a reference to the ShipmentInfo that
     * created it and must be built through an instance, as getSupModelList does; serializing one
     * also serializes that enclosing object.
     */
    public class SupModel implements Serializable {

        private static final long serialVersionUID = -9159142282377437215L;

        public static final int SUP_PAYMENT_WAY = 0;
        public static final int SUP_CODT_IME = 1;
        public static final int SUP_INFORMS = 2;

        private Integer Id;
        private String Name;
        private Boolean canSelected;
        private String description;
        private Integer parentId;
        private String type;

        /**
         * Copies six keys with the null-returning getters, so missing keys leave fields null
         * instead of throwing.
         */
        public SupModel(JSONObjectProxy jsonObject) {
            setId(jsonObject.getIntOrNull("Id"));
            setName(jsonObject.getStringOrNull("Name"));
            setCanSelected(jsonObject.getBooleanOrNull("CanSelected"));
            setParentId(jsonObject.getIntOrNull("IdParent"));
            setType(jsonObject.getStringOrNull("Type"));
            setDescription(jsonObject.getStringOrNull("Description"));
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        /**
         * May be null when the key was missing; the id searches call equals on the caller's id, so
         * a null here never matches.
         */
        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            Id = id;
        }

        public Integer getParentId() {
            return parentId;
        }

        public void setParentId(Integer parentId) {
            this.parentId = parentId;
        }

        public Boolean getCanSelected() {
            return canSelected;
        }

        public void setCanSelected(Boolean canSelected) {
            this.canSelected = canSelected;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "SupModel [Id=" + Id + ", Name=" + Name + ", canSelected=" + canSelected + ", description="
                    + description + ", parentId=" + parentId + ", type=" + type + "]";
        }

    }
}
