/*
 * Represents one notification in a message list, parsed from JSON in which each array entry holds
 * a "common" object and an "others" object. The constructor reads the shared fields from "common".
 * If "others" is present, it then calls update with the resolved type to fill only the fields that
 * belong to that notification type. toList builds the list and drops entries without a message id.
 * Content, creation time and pin read as empty strings while the title is null, and isUnread picks
 * its source of read state by type.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.database.table.PushMessageTable;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageListItem extends BaseMessage implements Serializable {

    //收到通知的共同key
    public static final String MESSAG_LIST_ITEM_KEY            = "msgDetail";
    public static final String MESSAGE_LIST_KEY                = "msgList";
    /**
     * The constructor reads these from the common object; CONTENT_KEY also holds the reply text
     * inside others for type 1.
     */
    public static final String CREATED_KEY                     = "created";
    public static final String CONTENT_KEY                     = "content";


    //通知里面common的key

    public static final String PIN_KEY                         = "pin";
    public static final String TITLE_KEY                       = "title";
    public static final String TYPE_KEY                        = "type";

    /**
     * 通知类型
     */
    public static final int UN_KNOW_TYPE                       = -1;
    /**
     * update handles the codes 1, 3, 5 and 6, and isUnread treats 20 specially. Any other value,
     * including 2 and -1, leaves every type-specific field null.
     */
    public static final int USER_LEVEL                         = 2;//用户等级提升
    public static final int ASK_REPLY_NOTIFY                   = 1;//回复提问通知
    public static final int PICK_UP_NOTIFY                     = 3;//配货通知
    public static final int PRODUCT_ARRAVIAL_NOTIFY            = 5;//商品到货通知
    public static final int PRICE_REDUCTION_NOTIFY             = 6;//降价通知


    public static final int BROADCAST_NOTIFY                   = 20;//广播通知

    /**
     * type 为1 回复提问通知的key
     */
    public static final String ASK_REPLY_CONTENT_KEY           = "content";
    public static final String ASK_REPLY_PIN_KEY               = "pin";
    public static final String ASK_REPLY_REPLY_TIME_KEY        = "replyDate";
    public static final String ASK_REPLY_TITLE_KEY             = "title";
    public static final String ASK_REPLY_WARE_ID_KEY           = "wareId";
    public static final String ASK_REPLY_WARE_NAME_KEY         = "wname";

    /**
     * type 为3 配货通知的key
     */
    public static final String ORDER_ID_KEY                    = "orderId";
    public static final String PUBC_NUM_KEY                    = "pubcNum";

    /**
     * 其他共同的key
     */
    public static final String PRODUCT_ID_KEY                  = "wareId";
    public static final String PRODUCT_NAME_KEY                = "wname";
    public static final String PRODUCT_URL_KEY                 = "productURL";
    public static final String PRODUCT_AD_WORAD_KEY            = "adword";
    public static final String PRODUCT_IMAGE_URL_KEY           = "imageurl";
    public static final String NEW_PRICE_KEY                   = "newPrice";
    public static final String OLD_PRICE_KEY                   = "oldPrice";

    public static final String MESSA_OTHER_KEY                 = "others";
    protected String content;
    /**
     * The fields from here through askReplyTime stay null unless update runs with a type that sets
     * them.
     */
    private String productId;    //商品ID
    private String orderId;      //订单ID
    private String pubcNum;      //公众号
    private String productName;  //商品名称
    private String productUrl;   //商品URL
    private String productAdWord;
    private String productImageUrl;
    private String newPrice;//现在商品的价格
    private String oldPrice;//原来商品的价格
    private String askReplyPin;
    private String askReplyTitle;
    private String askReplyContent;
    private String askReplyTime;
    protected String createdTime;
    protected String pin;
    protected Integer type;
    protected String title;
    /**
     * Leaves every field null, so getType reports -1 and the string getters gated on title return
     * empty strings.
     */
    public MessageListItem(){}

    /**
     * jObjOthers is optional; when it is null, only the shared fields from jObj are set.
     */
    public MessageListItem(JSONObjectProxy jObj,JSONObjectProxy jObjOthers) {
        setContent(jObj.getStringOrNull(CONTENT_KEY));
        setCreatedTime(jObj.getStringOrNull(CREATED_KEY));
        setMsgId(jObj.getStringOrNull("msgId"));
        setPin(jObj.getStringOrNull(PIN_KEY));
        setStatus(jObj.getIntOrNull("status"));
        setTitle(jObj.getStringOrNull(TITLE_KEY));
        setType(jObj.getIntOrNull(TYPE_KEY));
        if(jObjOthers != null){
            // The type must already be set here, because getType turns a missing type into -1,
            // which matches no case in update.
            update(jObjOthers, getType());
        }
    }

    /**
     * Only overwrites the fields for the given type, and other fields keep their earlier values.
     * Two calls with types 3 and then 6 leave both the order fields and the price fields set.
     */
    public void update(JSONObjectProxy jObjOther, int type) {
        switch (type) {
            // Reply notices read content, pin and title from others under the same key names as
            // the common object, plus replyDate. They also take the product id, name, ad word and
            // image URL, but not the product URL.
            case ASK_REPLY_NOTIFY: // 回复提问
                setAskReplyContent(jObjOther.getStringOrNull(CONTENT_KEY));
                setAskReplyPin(jObjOther.getStringOrNull(PIN_KEY));
                setAskReplyTitle(jObjOther.getStringOrNull(TITLE_KEY));
                setAskReplyTime(jObjOther.getStringOrNull("replyDate"));

                // 商品信息
                setProductId(jObjOther.getStringOrNull(PRODUCT_ID_KEY));
                setProductAdWard(jObjOther.getStringOrNull(PRODUCT_AD_WORAD_KEY));
                setProductImageUrl(jObjOther.getStringOrNull(PRODUCT_IMAGE_URL_KEY));
                setProductName(jObjOther.getStringOrNull(PRODUCT_NAME_KEY));
                break;
            // Pick-up notices carry only the order id and pubcNum, with no product fields.
            case PICK_UP_NOTIFY://配货通知
                setOrderId(jObjOther.getStringOrNull(ORDER_ID_KEY));
                setPubcNum(jObjOther.getStringOrNull(PUBC_NUM_KEY));
                break;

            case PRODUCT_ARRAVIAL_NOTIFY://商品到货通知
                setProductId(jObjOther.getStringOrNull(PRODUCT_ID_KEY));
                setProductName(jObjOther.getStringOrNull(PRODUCT_NAME_KEY));
                setProductUrl(jObjOther.getStringOrNull(PRODUCT_URL_KEY));
                // 商品信息
                setProductAdWard(jObjOther.getStringOrNull(PRODUCT_AD_WORAD_KEY));
                setProductImageUrl(jObjOther.getStringOrNull(PRODUCT_IMAGE_URL_KEY));
                break;
            // Reads every field the arrival case reads, plus the new and old prices, which are
            // kept as unparsed strings.
            case PRICE_REDUCTION_NOTIFY://降价通知
                setNewPrice(jObjOther.getStringOrNull(NEW_PRICE_KEY));
                setOldPrice(jObjOther.getStringOrNull(OLD_PRICE_KEY));
                setProductId(jObjOther.getStringOrNull(PRODUCT_ID_KEY));
                setProductName(jObjOther.getStringOrNull(PRODUCT_NAME_KEY));
                setProductUrl(jObjOther.getStringOrNull(PRODUCT_URL_KEY));
                // 商品信息
                setProductAdWard(jObjOther.getStringOrNull(PRODUCT_AD_WORAD_KEY));
                setProductImageUrl(jObjOther.getStringOrNull(PRODUCT_IMAGE_URL_KEY));
                break;

        }
    }


    /**
     * Never returns null: a null or empty array yields an empty list. Null entries and entries
     * with no keys are skipped before construction, and isAdd drops built items without a message
     * id. For example, three entries where one is empty and one lacks msgId give a list of one.
     */
    public static ArrayList<MessageListItem> toList(JSONArrayPoxy pArray) {
        ArrayList<MessageListItem> list = new ArrayList<MessageListItem>();
        if (pArray != null && pArray.length() >= 1) {
            for (int i = 0; i < pArray.length(); i++) {
                JSONObjectProxy item = pArray.getJSONObjectOrNull(i);
                if (item != null && item.length() > 0) {
                    MessageListItem msgL = new MessageListItem(
                            item.getJSONObjectOrNull("common"),
                            item.getJSONObjectOrNull(MESSA_OTHER_KEY));
                    if (isAdd(msgL)) {
                        list.add(msgL);
                    }
                }
            }
        }
        return list;
    }

    private static boolean isAdd(MessageListItem item) {
        // TextUtils.isEmpty counts both null and "" as empty.
        return !TextUtils.isEmpty(item.getMsgId());
    }

    public String getContent() {
        // Gated on title, not on content: with a null title this returns "" even when content is
        // set. With a title set, it can still return null.
        return (title == null) ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedTime() {
        return (title == null) ? "" : createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getPin() {
        return (title == null) ? "" : pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Integer getType() {
        // Stores -1 (UN_KNOW_TYPE) in place of a null type, so unboxing the result never meets
        // null and later calls see the stored value.
        if (type == null) {
            type = -1;
        }
        return type;
    }

    public String getTitle() {
        return (title == null) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }
    
    /**
     * 广播通知的已读状态从本地推送消息表中读取，其他通知看status是否为0
     */
    public boolean isUnread(){
    	// Broadcast read state lives in the local table keyed by msgId, so it can change without
    	// this object changing.
    	return getType() == BROADCAST_NOTIFY ? PushMessageTable.isBroadcastMessageUnread(getMsgId()) : getStatus() == 0;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    /**
     * The accessors are spelled AdWard while the field is productAdWord; both hold the value read
     * from the adword key.
     */
    public String getProductAdWard() {
        return this.productAdWord;
    }

    public void setProductAdWard(String adWord) {
        this.productAdWord = adWord;
    }

    public String getProductImageUrl() {
        return this.productImageUrl;
    }

    public void setProductImageUrl(String imageUrl) {
        this.productImageUrl = imageUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPubcNum() {
        return pubcNum;
    }

    public void setPubcNum(String pubcNum) {
        this.pubcNum = pubcNum;
    }

    public String getAskReplyContent() {
        return askReplyContent;
    }

    public void setAskReplyContent(String askReplyContent) {
        this.askReplyContent = askReplyContent;
    }

    public String getAskReplyPin() {
        return askReplyPin;
    }

    public void setAskReplyPin(String askReplyPin) {
        this.askReplyPin = askReplyPin;
    }

    public String getAskReplyTitle() {
        return askReplyTitle;
    }

    public void setAskReplyTitle(String askReplyTitle) {
        this.askReplyTitle = askReplyTitle;
    }

    public String getAskReplyTime() {
        return askReplyTime;
    }

    public void setAskReplyTime(String askReplyTime) {
        this.askReplyTime = askReplyTime;
    }

    @Override
    public String getImageUrl() {
        return productImageUrl;
    }
}
