/*
 * Holds a shopping cart's price summary read from a JSON response, together with an in-memory set
 * of products and packs. Products live in productList and productMap, and packs in packList and
 * packMap. The add, delete and count-change methods keep each list, its id-keyed map and the two
 * counters in step, and they are synchronized on the cart. Lookups by id go through the maps,
 * while the JSON export methods walk the lists in order. Price values stay as strings and are
 * parsed only when a display value is built.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCart implements Serializable {

    private static final long serialVersionUID = 3430467660681819655L;

    @SuppressWarnings("unused")
    private static final String TAG = "ShoppingCart";

    private Integer num;
    /**
     * Discount, price and rePrice are kept as raw text and parsed to float only inside
     * getOriginalPrice, getTotalCost and getRePrice.
     */
    private String Discount;
    private Boolean IsEmpty;
    private String price;
    private String PriceShow;
    private String freightMessage;
    private String rePrice;

    /** 总商品种数 */
    private int typeCount;
    /** 总商品数 */
    private int productCount;
    /** 购物车中的pack商品 */
    private List<Pack> packList = new ArrayList<Pack>();
    /** 购物车中的非整套商品 */
    private List<Product> productList = new ArrayList<Product>();
    /** <pid,product> */
    private Map<Long, Product> productMap = new HashMap<Long, Product>();
    /** <packid,pack> */
    private Map<Long, Pack> packMap = new HashMap<Long, Pack>();

    public ShoppingCart() {

    }

    /**
     * Reads only the six summary keys, so the lists, maps, counters and freight message start out
     * empty or unset.
     */
    public ShoppingCart(JSONObjectProxy jsonObject) {
        this.setNum(jsonObject.getIntOrNull("Num"));
        this.setDiscount(jsonObject.getStringOrNull("Discount"));
        this.setPrice(jsonObject.getStringOrNull("Price"));
        this.setIsEmpty(jsonObject.getBooleanOrNull("IsEmpty"));
        this.setPriceShow(jsonObject.getStringOrNull("PriceShow"));
        this.setRePrice(jsonObject.getStringOrNull("RePrice"));
    }

    /**
     * 往内存中添加非整套商品
     */
    public synchronized void addProductType2Memory(Product p) {
        // Adds the product to both the list and the map, so that id lookups and the JSON export
        // see the same product.
        productList.add(p);
        productMap.put(p.getId(), p);
        // typeCount counts entries, one per product or pack, while productCount sums quantities;
        // adding a product with quantity 3 raises them by 1 and by 3.
        typeCount++;
        productCount += p.getNum();
    }

    /**
     * 将内存中的非整套商品列表设置为指定的列表
     */
    public synchronized void setProductTypes2Memory(List<Product> list) {
        // Only the list is replaced; the map and both counters keep their current values.
        productList = list;
    }

    /**
     * 从内存中删除非整套商品
     */
    public synchronized void delProductType2Memory(Product p) {
        // The stored instance is looked up by id, so the argument may be another object with the
        // same id. The product must already be in the cart, because the looked-up reference is
        // dereferenced, and the stored quantity is what gets subtracted.
        Product ref = this.getProductReference(p);
        productList.remove(ref);
        productMap.remove(ref.getId());
        typeCount--;
        productCount -= ref.getNum();
    }

    /**
     * 从内存中删除pack
     */
    public synchronized void delPackType2Memory(Pack pack) {
        Pack packRef = this.getPackReference(pack);
        packList.remove(packRef);
        packMap.remove(packRef.getId());
        typeCount--;
        // A pack's share of productCount is its quantity times its product count, the same amount
        // the pack add methods added; 2 packs of 3 products remove 6.
        productCount -= packRef.getNum() * packRef.getProductCount();
    }

    /**
     * 给内存中的指定商品增加一件数量
     */
    public synchronized void addOneProductNum2Memory(Product p) {
        // Changes the quantity on the stored instance found by id, so the product must be in the
        // map; productCount moves by one alongside it.
        this.productMap.get(p.getId()).addNum(1);
        productCount++;
    }

    /**
     * 给内存中的指定商品减少一件数量
     */
    public synchronized void cutOneProductNum2Memory(Product p) {
        this.productMap.get(p.getId()).cutNum(1);
        productCount--;
    }

    /**
     * 往内存中添加pack
     */
    public synchronized void addPackType2Memory(Pack p) {
        packList.add(p);
        packMap.put(p.getId(), p);
        typeCount++;
        // Example: a pack with quantity 2 and 3 products raises typeCount by 1 and productCount by
        // 6.
        productCount += p.getNum() * p.getProductCount();
    }

    /**
     * 将内存中的Pack列表设置为指定的列表
     */
    public synchronized void setPackTypes2Memory(List<Pack> list) {
        packList = list;
    }

    /**
     * 仅往内存中增加pack数量
     */
    public synchronized void addPackNum2Memory(Pack p) {
        // The argument carries the increment: its quantity is added to the stored pack with the
        // same id, and productCount grows by that quantity times the argument's product count, so
        // adding 1 of a 4-product pack adds 4.
        this.packMap.get(p.getId()).addNum(p.getNum());
        productCount += p.getNum() * p.getProductCount();
    }

    public boolean hasProductOrPackId(Long productOrPackId) {
        // One call checks both maps, so the result does not tell whether a product or a pack
        // matched.
        return (productMap.containsKey(productOrPackId) || packMap.containsKey(productOrPackId));
    }

    public int getTypeCount() {
        return typeCount;
    }

    public synchronized void setTypeCount(int typeCount) {
        this.typeCount = typeCount;
    }

    public int getProductCount() {
        return productCount;
    }

    public synchronized void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    /**
     * Returns null when no pack with that id is in the cart.
     */
    public Pack getPackReference(Pack p) {
        return packMap.get(p.getId());
    }

    public Product getProductReference(Product p) {
        return productMap.get(p.getId());
    }

    /**
     * Builds one object per product, with the id and quantity both written as strings and in list
     * order; a JSONException on one entry skips only that entry.
     */
    public JSONArray getProductJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            JSONObject o = new JSONObject();
            try {
                o.put("Id", product.getId() + "");
                o.put("num", product.getNum() + "");
                jsonArray.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * For each product, source_type falls back to "unknown" and source_value to empty text when
     * the source entity or either of its fields is null.
     */
    public JSONArray getProductStatisticsJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            JSONObject o = new JSONObject();
            try {
                o.put("Id", product.getId() + "");

                SourceEntity sourceEntity = product.getSourceEntity();
                String sourceType = "unknown";
                String sourceValue = "";
                if (sourceEntity != null) {
                    if (sourceEntity.getSourceType() != null) {
                        sourceType = sourceEntity.getSourceType();
                    } else {
                        sourceType = "unknown";
                    }
                    if (sourceEntity.getSourceValue() != null) {
                        sourceValue = sourceEntity.getSourceValue();
                    } else {
                        sourceValue = "";
                    }
                }
                o.put("source_type", sourceType);
                o.put("source_value", sourceValue);
                jsonArray.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public List<Product> getProductList() {
        return productList;
    }

    /**
     * Same shape as the product array, built from packList.
     */
    public JSONArray getPackJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < packList.size(); i++) {
            Pack pack = packList.get(i);
            JSONObject o = new JSONObject();
            try {
                o.put("Id", pack.getId() + "");
                o.put("num", pack.getNum() + "");
                jsonArray.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Applies the same defaults as getProductStatisticsJsonArray to each pack's source entity.
     */
    public JSONArray getPackStatisticsJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < packList.size(); i++) {
            Pack pack = packList.get(i);
            JSONObject o = new JSONObject();
            try {
                o.put("Id", pack.getId() + "");

                SourceEntity sourceEntity = pack.getSourceEntity();
                String sourceType = "unknown";
                String sourceValue = "";
                if (sourceEntity != null) {
                    if (sourceEntity.getSourceType() != null) {
                        sourceType = sourceEntity.getSourceType();
                    } else {
                        sourceType = "unknown";
                    }
                    if (sourceEntity.getSourceValue() != null) {
                        sourceValue = sourceEntity.getSourceValue();
                    } else {
                        sourceValue = "";
                    }
                }
                o.put("source_type", sourceType);
                o.put("source_value", sourceValue);
                jsonArray.put(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public List<Pack> getPackList() {
        return packList;
    }

    /**
     * Empties all four collections and resets both counters together, and leaves the price fields
     * as they are.
     */
    public void initShoppingCart() {
        productList.clear();
        packList.clear();
        productMap.clear();
        packMap.clear();
        productCount = 0;
        typeCount = 0;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        // Both values parse in one try block. If price fails, neither is read and both stay 0; if
        // only Discount fails, price is kept and the discount counts as 0. Example: "100" and "20"
        // give "¥80.00", and a result of 0 or less returns the placeholder text.
        float jdp = 0f;
        float jddis = 0f;

        try {
            jdp = Float.valueOf(price);
            jddis = Float.valueOf(Discount);
        } catch (Exception e) {
        }

        float f = jdp - jddis;
        if (f <= 0) {
            return "暂无报价";
        }

        return "\u00a5" + new DecimalFormat("0.00").format(f);
    }

    /**
     * 订单金额 - 优惠 - rePrice
     */
    public String getTotalCost() {
        // Each value parses on its own, and a missing or unparsable one counts as 0. For example,
        // 100, 20 and 10 give "¥70.00". A total of 0 or less shows the placeholder instead.
        float jdp = 0f;
        float jddis = 0f;
        float jdrep = 0f;

        try {
            jdp = Float.valueOf(price);
        } catch (Exception e) {
        }
        try {
            jddis = Float.valueOf(Discount);
        } catch (Exception e) {
        }
        try {
            jdrep = Float.valueOf(rePrice);
        } catch (Exception e) {
        }

        float f = jdp - jddis - jdrep;
        if (f <= 0) {
            return "暂无报价";
        }

        return "\u00a5" + new DecimalFormat("0.00").format(f);
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getDiscount() {
        return Discount;
    }

    public void setDiscount(String discount) {
        Discount = discount;
    }

    public Boolean getIsEmpty() {
        return IsEmpty;
    }

    public void setIsEmpty(Boolean isEmpty) {
        IsEmpty = isEmpty;
    }

    public String getPriceShow() {
        return PriceShow;
    }

    public void setPriceShow(String priceShow) {
        PriceShow = priceShow;
    }

    /**
     * 运费信息
     */
    public void setFreightMessage(String freightMessage) {
        this.freightMessage = freightMessage;
    }

    public String getFreightMessage() {
        return freightMessage;
    }

    public void setRePrice(String rePrice) {
        this.rePrice = rePrice;
    }

    /**
     * getTotalCost reads the raw field, but this returns the amount formatted with "¥". A null or
     * unparsable value shows as "¥0.00", and "5" shows as "¥5.00".
     */
    public String getRePrice() {
        Float f = 0f;
        try {
            if (rePrice != null) {
                f = Float.valueOf(rePrice);
            }
        } catch (NumberFormatException e) {
        }

        return "\u00a5" + new DecimalFormat("0.00").format(f);

    }
}
