/*
 * Turns address and checkout-settings records from JSON into mutable beans with boxed fields,
 * where null means the value was never filled in. The constructor picks one of two key mappings by
 * the functionid passed in. The static toList walks a JSON array, builds one bean per element with
 * that same functionid, and keeps only beans whose province id is non-null and not negative. Beans
 * are plain holders: every field can also be set later through its setter, and nothing here checks
 * or links values across fields.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 收货地址
 */
public class OrderAddress {


    /**
     * 订单地址
     */
    public static final int ORDER_ADDRESS = 0;

    /**
     * 简易地址
     */
    public static final int EASY_ORDER_ADDRESS = 1;
    /**
     * None of these fields has a default, so each stays null until the constructor's chosen branch
     * or a setter fills it.
     */
    private String where;
    private String name;
    private String phone;
    private Integer isCodInform;
    /**
     * Filled from the IdCity key in both constructor modes.
     */
    private Integer

            idCity;

    private String email;
    /**
     * typeId is never read by either constructor branch, and neither are messageStr, pin, mPin,
     * fax, city, county, companyName and province, so these are only ever set through their
     * setters.
     */
    private String typeId;
    private Integer idArea;
    private String mobile;
    private String messageStr;
    private Integer idProvince;
    private String label;
    /**
     * Boxed, so it holds null unless the EASY_ORDER_ADDRESS branch or setUseBalance assigns it.
     */
    private Boolean isUseBalance;
    /**
     * 优惠
     */
    private Integer promotionPrice;
    /**
     * 发票类型
     */
    private Integer idInvoiceType;
    /**
     * 用户级别
     */
    private Integer userLevel;
    /**
     * 发票类型名字
     */
    private String idInvoiceTypeName;
    private String invoiceTitle;
    private Integer idCompanyBranch;
    private Integer codTime;
    private Integer idPaymentType;
    private String idPaymentTypeName;
    private Integer isDefault;
    private Integer idShipmentType;
    private Integer idInvoiceContentsType;
    private Integer idInvoiceContentTypeBook;
    private Integer idInvoicePutType;
    private Integer idTown;
    /**
     * price and promotionPrice are kept as the Integer values read; no unit conversion happens
     * here.
     */
    private Integer price;
    private Integer paymentWay;
    private String codDate;
    private Integer idInvoiceHeaderType;
    private String pin;
    private String mPin;

    private String fax;
    private String city;
    private Integer county;
    private String companyName;
    /**
     * Filled only in EASY_ORDER_ADDRESS mode from the Id key, so beans built with ORDER_ADDRESS
     * have a null id.
     */
    private String id;
    private String zip;


    public String getmPin() {
        return mPin;
    }

    public void setmPin(String mPin) {
        this.mPin = mPin;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Declared among the accessors rather than with the other fields; like city, it is never
     * filled from JSON by the constructor.
     */
    private String province;


    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Integer getIdProvince() {
        return idProvince;
    }

    public void setIdProvince(Integer idProvince) {
        this.idProvince = idProvince;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getIdCity() {
        return idCity;
    }

    public void setIdCity(Integer idCity) {
        this.idCity = idCity;
    }

    public Integer getIdArea() {
        return idArea;
    }

    public void setIdArea(Integer idArea) {
        this.idArea = idArea;
    }

    public Integer getIdTown() {
        return idTown;
    }

    public void setIdTown(Integer idTown) {
        this.idTown = idTown;
    }

    public Integer getCounty() {
        return county;
    }

    public void setCounty(Integer county) {
        this.county = county;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getMessageStr() {
        return messageStr;
    }

    public void setMessageStr(String messageStr) {
        this.messageStr = messageStr;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getIsCodInform() {
        return isCodInform;
    }

    public void setIsCodInform(Integer isCodInform) {
        this.isCodInform = isCodInform;
    }

    public Integer getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(Integer userLevel) {
        this.userLevel = userLevel;
    }

    public String getIdInvoiceTypeName() {
        return idInvoiceTypeName;
    }

    public void setIdInvoiceTypeName(String idInvoiceTypeName) {
        this.idInvoiceTypeName = idInvoiceTypeName;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public Integer getIdCompanyBranch() {
        return idCompanyBranch;
    }

    public void setIdCompanyBranch(Integer idCompanyBranch) {
        this.idCompanyBranch = idCompanyBranch;
    }

    public Integer getCodTime() {
        return codTime;
    }

    public void setCodTime(Integer codTime) {
        this.codTime = codTime;
    }

    public Integer getIdPaymentType() {
        return idPaymentType;
    }

    public void setIdPaymentType(Integer idPaymentType) {
        this.idPaymentType = idPaymentType;
    }

    public String getIdPaymentTypeName() {
        return idPaymentTypeName;
    }

    public void setIdPaymentTypeName(String idPaymentTypeName) {
        this.idPaymentTypeName = idPaymentTypeName;
    }

    public Integer getIdShipmentType() {
        return idShipmentType;
    }

    public void setIdShipmentType(Integer idShipmentType) {
        this.idShipmentType = idShipmentType;
    }

    /**
     * Returns the boxed field directly, so the result is null for beans built with ORDER_ADDRESS
     * unless setUseBalance was called; unboxing it into a boolean in that case throws
     * NullPointerException.
     */
    public Boolean isUseBalance() {
        return isUseBalance;
    }

    public void setUseBalance(Boolean useBalance) {
        isUseBalance = useBalance;
    }

    public Integer getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(Integer promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public Integer getIdInvoiceContentsType() {
        return idInvoiceContentsType;
    }

    public void setIdInvoiceContentsType(Integer idInvoiceContentsType) {
        this.idInvoiceContentsType = idInvoiceContentsType;
    }

    public Integer getIdInvoiceContentTypeBook() {
        return idInvoiceContentTypeBook;
    }

    public void setIdInvoiceContentTypeBook(Integer idInvoiceContentTypeBook) {
        this.idInvoiceContentTypeBook = idInvoiceContentTypeBook;
    }

    public Integer getIdInvoicePutType() {
        return idInvoicePutType;
    }

    public void setIdInvoicePutType(Integer idInvoicePutType) {
        this.idInvoicePutType = idInvoicePutType;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getPaymentWay() {
        return paymentWay;
    }

    public void setPaymentWay(Integer paymentWay) {
        this.paymentWay = paymentWay;
    }

    public String getCodDate() {
        return codDate;
    }

    public void setCodDate(String codDate) {
        this.codDate = codDate;
    }

    public Integer getIdInvoiceHeaderType() {
        return idInvoiceHeaderType;
    }

    public void setIdInvoiceHeaderType(Integer idInvoiceHeaderType) {
        this.idInvoiceHeaderType = idInvoiceHeaderType;
    }

    public Integer getIdInvoiceType() {
        return idInvoiceType;
    }

    public void setIdInvoiceType(Integer idInvoiceType) {
        this.idInvoiceType = idInvoiceType;
    }

    /**
     * Each branch copies values key by key through the proxy's OrNull getters into the setters. A
     * functionid other than the two constants matches no case and leaves every field null, and
     * toList then drops that bean because idProvince is null.
     */
    public OrderAddress(JSONObjectProxy jsonObject , int functionid) {
        switch (functionid) {
            case ORDER_ADDRESS:
                setWhere(jsonObject.getStringOrNull("Where"));
                setName(jsonObject.getStringOrNull("Name"));
                setPhone(jsonObject.getStringOrNull("Phone"));
                // Keys are matched by exact string, so the spelling and casing used here must
                // match the payload.
                setIdCity(jsonObject.getIntOrNull("IdCity"));

                setEmail(jsonObject.getStringOrNull("Email"));
                setIdArea(jsonObject.getIntOrNull("IdArea"));
                setMobile(jsonObject.getStringOrNull("Mobile"));

                setIdProvince(jsonObject.getIntOrNull("IdProvince"));
                setLabel(jsonObject.getStringOrNull("Label"));


                setZip(jsonObject.getStringOrNull("Zip"));
                break;
            case EASY_ORDER_ADDRESS:
                setIsCodInform(jsonObject.getIntOrNull("IsCodInform"));
                setPhone(jsonObject.getStringOrNull("Phone"));
                setUserLevel(jsonObject.getIntOrNull("UserLevel"));
                setIdInvoiceTypeName(jsonObject.getStringOrNull("IdInvoiceTypeName"));
                setInvoiceTitle(jsonObject.getStringOrNull("InvoiceTitle"));
                setIdCompanyBranch(jsonObject.getIntOrNull("IdCompanyBranch"));
                // The key read is "CODTime", unlike the camel case of the neighbouring keys;
                // renaming either side breaks the mapping.
                setCodTime(jsonObject.getIntOrNull("CODTime"));
                setIdPaymentType(jsonObject.getIntOrNull("IdPaymentType"));


                setWhere(jsonObject.getStringOrNull("Where"));
                // Read with a lower-case leading i ("isDefault"), unlike the capitalised keys
                // around it.
                setIsDefault(jsonObject.getIntOrNull("isDefault"));
                setMobile(jsonObject.getStringOrNull("Mobile"));

                setIdProvince(jsonObject.getIntOrNull("IdProvince"));
                setIdPaymentTypeName(jsonObject.getStringOrNull("IdPaymentTypeName"));
                setIdCity(jsonObject.getIntOrNull("IdCity"));
                setIdShipmentType(jsonObject.getIntOrNull("IdShipmentType"));
                // Stored through setUseBalance, the only setter here whose name drops the "is"
                // prefix of its field.
                setUseBalance(jsonObject.getBooleanOrNull("IsUseBalance"));
                setPromotionPrice(jsonObject.getIntOrNull("PromotionPrice"));
                setName(jsonObject.getStringOrNull("Name"));
                setIdInvoiceContentsType(jsonObject.getIntOrNull("IdInvoiceContentsType"));
                setIdInvoiceContentTypeBook(jsonObject.getIntOrNull("IdInvoiceContentTypeBook"));
                setEmail(jsonObject.getStringOrNull("Email"));
                setIdInvoicePutType(jsonObject.getIntOrNull("IdInvoicePutType"));
                setPrice(jsonObject.getIntOrNull("Price"));
                setIdArea(jsonObject.getIntOrNull("IdArea"));
                setIdInvoiceType(jsonObject.getIntOrNull("IdInvoiceType"));
                setLabel(jsonObject.getStringOrNull("Label"));
                setId(jsonObject.getStringOrNull("Id"));
                setPaymentWay(jsonObject.getIntOrNull("PaymentWay"));
                setCodDate(jsonObject.getStringOrNull("CodDate"));
                setIdInvoiceHeaderType(jsonObject.getIntOrNull("IdInvoiceHeaderType"));


                break;
        }
    }


    /**
     * Returns null when the array is null, but an empty list for an empty array, so callers must
     * tell these two apart. Example: elements whose idProvince ends up as 5, null and -1 give a
     * list holding only the first bean.
     */
    public static ArrayList<OrderAddress> toList(JSONArrayPoxy jsonArrayPoxy, int functionid) {
        ArrayList<OrderAddress> list = null;
        if (jsonArrayPoxy != null) {
            try {
                // The list is created before the loop, so a JSONException partway through still
                // returns the beans added up to that point instead of null.
                list = new ArrayList<>();
                for (int i = 0; i < jsonArrayPoxy.length(); i++) {

                    // Every element gets the same functionid, so one call never mixes the two
                    // mappings.
                    OrderAddress orderAddress = new OrderAddress(jsonArrayPoxy.getJSONObject(i), functionid);
                    if (isAdd(orderAddress)) {
                        list.add(orderAddress);
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed; the loop stops at the failing element, and later
                // elements are never read.
                e.printStackTrace();

            }
        }
        return list;
    }

    /**
     * Filter applied by toList. It looks only at idProvince, so a bean whose other fields are all
     * null still passes.
     */
    private static boolean isAdd(OrderAddress orderAddress) {
        // The null test runs first so the >= comparison never unboxes a null Integer; 0 passes and
        // -1 fails.
        if (orderAddress.getIdProvince() != null && orderAddress.getIdProvince() >= 0) {
            return true;
        }
        return false;
    }

}
