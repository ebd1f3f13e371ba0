/*
 * Holds a product, or one row of an order list, read from many server layouts. A type constant
 * chosen by the caller decides which keys update reads, and fields that the chosen mode does not
 * touch keep their values, so one object can be filled in steps. The one-argument update instead
 * finds the product-detail parts from the keys present and applies each matching part in turn.
 * toList constructs one Product per element with the same type and args, and getSimpleClone trims
 * a product for the cart.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 商品信息。同一个类也用作订单列表的一行（订单号、金额、状态和其中的商品）。
 */
public class Product implements Serializable {

	private static final long serialVersionUID = -6093254617309218573L;

	/**
	 * Values for the type argument of the constructor, update and toList; CART is the only mode
	 * that reads args.
	 */
	public static final int PRODUCT_LIST = 1; // 商品列表、浏览历史
	public static final int ORDER_LIST = 6; // 订单列表、订单详情中的商品
	public static final int FAVORITE_LIST = 7; // 关注、待评价商品
	public static final int CART = 9; // 购物车，附加参数为图片域名
	public static final int GIFT = 10; // 赠品
	public static final int MIAOSHA = 17; // 秒杀

	// 商品详情的各部分，由 update 读入
	public static final int DETAIL_INFO = 20; // 基本信息
	/**
	 * The one-argument update tests for these parts in the order listed here and applies each one
	 * it finds.
	 */
	public static final int DETAIL_PROMOTION = 21; // 促销
	public static final int DETAIL_OPTIONS = 22; // 颜色尺码
	public static final int DETAIL_EASY_BUY = 23; // 轻松购
	public static final int DETAIL_PACKS = 24; // 组合购买、套装
	public static final int DETAIL_DELIVER = 25; // 配送提示
	public static final int DETAIL_STOCK = 26; // 库存

	private Long id;
	/**
	 * skuId, stockFunction and checkNext change only through their setters, never through update,
	 * and getSimpleClone copies none of them.
	 */
	private String skuId;
	private String stockFunction;
	private boolean checkNext;
	/**
	 * Set only by setSourceEntity and carried over by getSimpleClone.
	 */
	private SourceEntity sourceEntity;

	private String name;
	private String adWord;
	private String imageUrl;
	private String imageUrl1;
	/**
	 * Set by DETAIL_INFO from the server or by CART from args[0]; a CART read without args reuses
	 * the value already held here.
	 */
	private String imageDomain;
	private String jdPrice;
	private String marketPrice;
	private Boolean showMarketPrice;
	/**
	 * Null until a mode that reads num sets it; getNum reports null as 1.
	 */
	private Integer num;
	private Boolean book;

	// 列表
	private Integer totalCount;
	private Long averageScore;
	private String totalEvaluation;
	private boolean isPromotionJiang;
	private boolean isPromotionZeng;
	private boolean isPromotionFQ;
	private boolean isPromotionFJF;

	// 秒杀
	private String miaoShaPrice;
	private String rate;
	private Long startTime; // 距开始的毫秒数
	private Long endTime; // 距结束的毫秒数

	// 关注
	private String fid;

	// 订单
	private String orderId;
	private String orderPrice;
	private String orderSubtime;
	private String orderStatus;
	private String mPaymentType;
	private Boolean subOrderFlag;
	private String publishUrl;
	/**
	 * Stays -1 unless an ORDER_LIST read finds isPublish.
	 */
	private int publish = -1;
	private String orderMessage;
	private String orderMessageTime;
	/**
	 * The wares of an order, each parsed again in ORDER_LIST mode.
	 */
	private ArrayList<Product> productList;

	// 详情
	private String deliver;
	private String promotionInfo;
	private boolean canConsultFlag;
	private boolean canEasyBuy;
	/**
	 * favorited and addFavoriteMsg change only through their setters.
	 */
	private boolean favorited;
	private String addFavoriteMsg;
	private boolean hasPacks;
	/**
	 * Never null: it starts empty, and DETAIL_INFO replaces a null parse result with an empty
	 * list.
	 */
	private List<Image> imageList = new ArrayList<Image>();
	private ArrayList<SkuColor> skuColorList;
	private ArrayList<SkuSize> skuSizeList;
	private List<Pack> packArray;
	private List<Product> assembleArray;
	private ArrayList<Product> giftList;
	private ArrayList<CommentCount> commentCountList;

	// 地区和库存
	private Integer provinceID;
	/**
	 * The Mode1 ids change only through their setters; no parsing mode reads them.
	 */
	private int provinceIdMode1;
	private int cityIdMode1;
	private int countyIdMode1;
	/**
	 * Starts empty, and DETAIL_INFO replaces it with whatever ProvinceMode1.toList returns, so the
	 * index lookup also allows for null here.
	 */
	private ArrayList<ProvinceMode1> provinceMode1List = new ArrayList<ProvinceMode1>();
	private Boolean provinceStockFlag;
	private String provinceStockContent;
	private String provinceName;
	private String cityName;
	private String countyName;
	private String townName;

	public Product() {
	}

	public Product(JSONObjectProxy jsonObject, int type, Object... args) {
		// All parsing goes through update, so a newly constructed product and one updated later
		// read keys the same way.
		update(jsonObject, type, args);
	}

	/**
	 * 商品详情（或其中一部分，如库存）：只读对象中带有的部分，其余字段保持不变。
	 * 各部分以其键识别: wareId 基本信息, promotionInfo 促销, colors/sizes 颜色尺码, canEasyBuy 轻松购,
	 * assembles/packs 组合购买和套装, deliver 配送提示, stockFlag 库存。
	 */
	public void update(JSONObjectProxy jsonObject) {
		// The checks do not depend on each other, so one object that holds both wareId and
		// stockFlag updates the basic info and the stock together. Parts whose keys are absent
		// leave their fields as they were.
		if (jsonObject.has("wareId")) {
			// Calls the varargs update with no args; no detail mode reads args.
			update(jsonObject, DETAIL_INFO);
		}
		if (jsonObject.has("promotionInfo")) {
			update(jsonObject, DETAIL_PROMOTION);
		}
		if (jsonObject.has("colors") || jsonObject.has("sizes")) {
			update(jsonObject, DETAIL_OPTIONS);
		}
		if (jsonObject.has("canEasyBuy")) {
			update(jsonObject, DETAIL_EASY_BUY);
		}
		if (jsonObject.has("assembles") || jsonObject.has("packs")) {
			update(jsonObject, DETAIL_PACKS);
		}
		if (jsonObject.has("deliver")) {
			update(jsonObject, DETAIL_DELIVER);
		}
		if (jsonObject.has("stockFlag")) {
			update(jsonObject, DETAIL_STOCK);
		}
	}

	/**
	 * 按类型读取服务器字段。商品的通用字段: wareId, wname, jdPrice, imageurl, imageurl1, adword。
	 */
	public void update(JSONObjectProxy jsonObject, int type, Object... args) {
		// Each case sets only the fields it names, so values left by an earlier read in another
		// mode survive a later read.
		switch (type) {
		case PRODUCT_LIST:
			// keys chosen here: totalCount, averageScore, totalEvaluation, isPromotionJiang,
			// isPromotionZeng, isPromotionFQ, isPromotionFJF, marketPrice
			setId(jsonObject.getLongOrNull("wareId"));
			setName(jsonObject.getStringOrNull("wname"));
			setJdPrice(jsonObject.getStringOrNull("jdPrice"));
			setMarketPrice(jsonObject.getStringOrNull("marketPrice"));
			// Only this mode and DETAIL_INFO set imageUrl1; ORDER_LIST, FAVORITE_LIST, CART and
			// MIAOSHA pass null and so clear it.
			setImage(jsonObject.getStringOrNull("imageurl"), jsonObject.getStringOrNull("imageurl1"));
			setAdWord(jsonObject.getStringOrNull("adword"));
			totalCount = jsonObject.getIntOrNull("totalCount");
			averageScore = jsonObject.getLongOrNull("averageScore");
			totalEvaluation = jsonObject.getStringOrNull("totalEvaluation");
			// Each promotion flag is true only for an explicit true; a missing key gives false.
			isPromotionJiang = Boolean.TRUE.equals(jsonObject.getBooleanOrNull("isPromotionJiang"));
			isPromotionZeng = Boolean.TRUE.equals(jsonObject.getBooleanOrNull("isPromotionZeng"));
			isPromotionFQ = Boolean.TRUE.equals(jsonObject.getBooleanOrNull("isPromotionFQ"));
			isPromotionFJF = Boolean.TRUE.equals(jsonObject.getBooleanOrNull("isPromotionFJF"));
			break;
		case ORDER_LIST:
			// keys chosen here: orderId, orderPrice, orderSubtime, orderStatus, paymentType,
			// subOrderFlag, publishUrl, isPublish (-1/0/1), orderMessage, orderMessageTime,
			// wareInfoList (the order's wares, same keys); a ware: wareId, wname, num, imageurl
			setOrderId(jsonObject.getStringOrNull("orderId"));
			orderPrice = jsonObject.getStringOrNull("orderPrice");
			orderSubtime = jsonObject.getStringOrNull("orderSubtime");
			orderStatus = jsonObject.getStringOrNull("orderStatus");
			mPaymentType = jsonObject.getStringOrNull("paymentType");
			subOrderFlag = jsonObject.getBooleanOrNull("subOrderFlag");
			publishUrl = jsonObject.getStringOrNull("publishUrl");
			Integer isPublish = jsonObject.getIntOrNull("isPublish");
			// Without isPublish the earlier publish value stays, which is -1 on a new object.
			if (isPublish != null) {
				publish = isPublish;
			}
			orderMessage = jsonObject.getStringOrNull("orderMessage");
			orderMessageTime = jsonObject.getStringOrNull("orderMessageTime");
			// Besides the order fields, this mode also reads one ware's id, name, num, image and
			// price from the order object itself.
			setId(jsonObject.getLongOrNull("wareId"));
			setName(jsonObject.getStringOrNull("wname"));
			setNum(jsonObject.getIntOrNull("num"));
			setImage(jsonObject.getStringOrNull("imageurl"), null);
			setJdPrice(jsonObject.getStringOrNull("jdPrice"));
			// Nested wares are read in the same ORDER_LIST mode, and a null array leaves
			// productList null.
			productList = toList(jsonObject.getJSONArrayOrNull("wareInfoList"), ORDER_LIST);
			break;
		case FAVORITE_LIST:
			// keys chosen here: fid, totalEvaluation, orderId, isBook
			setId(jsonObject.getLongOrNull("wareId"));
			fid = jsonObject.getStringOrNull("fid");
			setName(jsonObject.getStringOrNull("wname"));
			setAdWord(jsonObject.getStringOrNull("adword"));
			setImage(jsonObject.getStringOrNull("imageurl"), null);
			setJdPrice(jsonObject.getStringOrNull("jdPrice"));
			totalEvaluation = jsonObject.getStringOrNull("totalEvaluation");
			// FAVORITE_LIST also fills orderId, the same field that order rows use.
			setOrderId(jsonObject.getStringOrNull("orderId"));
			book = jsonObject.getBooleanOrNull("isBook");
			break;
		case CART:
			// cart keys chosen here: Id, Name, Num, Price, ImgUrl (joined to the image domain)
			if (args != null && args.length > 0) {
				imageDomain = (String) args[0];
			}
			setId(jsonObject.getLongOrNull("Id"));
			setName(jsonObject.getStringOrNull("Name"));
			setNum(jsonObject.getIntOrNull("Num"));
			setJdPrice(jsonObject.getStringOrNull("Price"));
			String img = jsonObject.getStringOrNull("ImgUrl");
			// With domain "D" and ImgUrl "a.jpg" the image becomes "Da.jpg"; without a domain the
			// raw path is kept.
			if (img != null && imageDomain != null) {
				img = imageDomain + img;
			}
			setImage(img, null);
			break;
		case GIFT:
			// keys: wareId, name, num
			setId(jsonObject.getLongOrNull("wareId"));
			setName(jsonObject.getStringOrNull("name"));
			setNum(jsonObject.getIntOrNull("num"));
			break;
		case MIAOSHA:
			// keys chosen here: miaoShaPrice, rate, startTime and endTime (ms remaining)
			setId(jsonObject.getLongOrNull("wareId"));
			setName(jsonObject.getStringOrNull("wname"));
			setImage(jsonObject.getStringOrNull("imageurl"), null);
			setJdPrice(jsonObject.getStringOrNull("jdPrice"));
			miaoShaPrice = jsonObject.getStringOrNull("miaoShaPrice");
			rate = jsonObject.getStringOrNull("rate");
			startTime = jsonObject.getLongOrNull("startTime");
			endTime = jsonObject.getLongOrNull("endTime");
			break;
		case DETAIL_INFO:
			// keys chosen here: wareId, wname, adword, jdPrice, marketPrice, showMarketPrice,
			// imageurl, imageurl1, imageDomain, isBook, canConsult, images [{newpath,bigpath}],
			// provinces [{id,name,cities:[{id,name,wareId}]}]
			setId(jsonObject.getLongOrNull("wareId"));
			setName(jsonObject.getStringOrNull("wname"));
			setAdWord(jsonObject.getStringOrNull("adword"));
			setJdPrice(jsonObject.getStringOrNull("jdPrice"));
			setMarketPrice(jsonObject.getStringOrNull("marketPrice"));
			showMarketPrice = jsonObject.getBooleanOrNull("showMarketPrice");
			setImage(jsonObject.getStringOrNull("imageurl"), jsonObject.getStringOrNull("imageurl1"));
			// This read overwrites imageDomain whatever getStringOrNull gives, which replaces any
			// domain that a CART read stored.
			imageDomain = jsonObject.getStringOrNull("imageDomain");
			book = jsonObject.getBooleanOrNull("isBook");
			canConsultFlag = Boolean.TRUE.equals(jsonObject.getBooleanOrNull("canConsult"));
			List<Image> images = Image.toList(jsonObject.getJSONArrayOrNull("images"), Image.PRODUCTDETAIL);
			imageList = images == null ? new ArrayList<Image>() : images;
			provinceMode1List = ProvinceMode1.toList(jsonObject.getJSONArrayOrNull("provinces"));
			break;
		case DETAIL_PROMOTION:
			// key chosen here: promotionInfo
			promotionInfo = jsonObject.getStringOrNull("promotionInfo");
			break;
		case DETAIL_OPTIONS:
			// keys chosen here: colors [{color,wareId}], sizes [{size,wareId}]
			skuColorList = SkuColor.toList(jsonObject.getJSONArrayOrNull("colors"), SkuColor.CONSTRUCTOR);
			skuSizeList = SkuSize.toList(jsonObject.getJSONArrayOrNull("sizes"), SkuSize.CONSTRUCTOR);
			break;
		case DETAIL_EASY_BUY:
			// key chosen here: canEasyBuy
			canEasyBuy = Boolean.TRUE.equals(jsonObject.getBooleanOrNull("canEasyBuy"));
			break;
		case DETAIL_PACKS:
			// keys chosen here: assembles (products as in lists), packs (as Pack reads them)
			assembleArray = toList(jsonObject.getJSONArrayOrNull("assembles"), PRODUCT_LIST);
			packArray = Pack.toList(jsonObject.getJSONArrayOrNull("packs"), Pack.PRODUCT_DETAIL);
			// true when either list has an entry: no assembles and 2 packs give true, while null
			// or empty lists on both sides give false.
			hasPacks = (assembleArray != null && assembleArray.size() > 0)
					|| (packArray != null && packArray.size() > 0);
			break;
		case DETAIL_DELIVER:
			// key chosen here: deliver
			deliver = jsonObject.getStringOrNull("deliver");
			break;
		case DETAIL_STOCK:
			// keys chosen here: provinceId, stockFlag, stockContent, provinceName, cityName,
			// countyName, townName
			provinceID = jsonObject.getIntOrNull("provinceId");
			provinceStockFlag = jsonObject.getBooleanOrNull("stockFlag");
			provinceStockContent = jsonObject.getStringOrNull("stockContent");
			provinceName = jsonObject.getStringOrNull("provinceName");
			cityName = jsonObject.getStringOrNull("cityName");
			countyName = jsonObject.getStringOrNull("countyName");
			townName = jsonObject.getStringOrNull("townName");
			break;
		// An unknown type changes nothing.
		default:
			break;
		}
	}

	/**
	 * 空数组返回空列表，null 返回 null。解析出错时返回已读到的部分。
	 */
	public static ArrayList<Product> toList(JSONArrayPoxy jsonArray, int type, Object... args) {
		if (jsonArray == null) {
			return null;
		}
		ArrayList<Product> list = new ArrayList<Product>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws JSONException on a non-object element, and that exception
				// ends the loop; args go unchanged to every product.
				list.add(new Product(jsonArray.getJSONObject(i), type, args));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 加入购物车用的副本，只带购物车需要的字段。
	 */
	public Product getSimpleClone() {
		// The copy keeps only id, name, price, image, count, the province stock state and the
		// source. imageUrl1, imageDomain, the order fields and the detail fields stay at their
		// defaults. imageList and provinceMode1List get new empty lists from their initializers.
		Product product = new Product();
		product.id = id;
		product.name = name;
		product.jdPrice = jdPrice;
		product.imageUrl = imageUrl;
		product.num = num;
		product.provinceID = provinceID;
		product.provinceStockFlag = provinceStockFlag;
		product.sourceEntity = sourceEntity;
		return product;
	}

	public void addNum(int count) {
		// getNum turns a null count into 1 first, so addNum(2) on an unset product stores 3 and
		// cutNum(1) stores 0.
		setNum(getNum() + count);
	}

	public void cutNum(int count) {
		setNum(getNum() - count);
	}

	public Integer getProvinceMode1IndexById(int id) {
		// Returns the position of the first province whose id matches, or null when none matches
		// or the list is null: for ids 1, 5, 9 and id 5 the result is 1.
		for (int i = 0; provinceMode1List != null && i < provinceMode1List.size(); i++) {
			if (provinceMode1List.get(i).getId() == id) {
				return i;
			}
		}
		return null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getStockFunction() {
		return stockFunction;
	}

	public void setStockFunction(String stockFunction) {
		this.stockFunction = stockFunction;
	}

	public boolean isCheckNext() {
		return checkNext;
	}

	public void setCheckNext(boolean checkNext) {
		this.checkNext = checkNext;
	}

	public SourceEntity getSourceEntity() {
		return sourceEntity;
	}

	public void setSourceEntity(SourceEntity sourceEntity) {
		this.sourceEntity = sourceEntity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdWord() {
		return adWord;
	}

	public void setAdWord(String adWord) {
		this.adWord = adWord;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	/**
	 * imageUrl 为普通图，imageUrl1 为小图。
	 */
	public void setImage(String imageUrl, String imageUrl1) {
		this.imageUrl = imageUrl;
		this.imageUrl1 = imageUrl1;
	}

	public String getImageDomain() {
		return imageDomain;
	}

	public String getJdPrice() {
		return jdPrice;
	}

	public void setJdPrice(String jdPrice) {
		this.jdPrice = jdPrice;
	}

	public String getMarketPriceValues() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public Boolean getShowMarketPrice() {
		return showMarketPrice;
	}

	public Integer getNum() {
		// A count that was never set reads as 1.
		return num == null ? 1 : num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public Boolean isBook() {
		// A missing book flag reads as false.
		return book == null ? false : book;
	}

	public Object getTotalCount() {
		return totalCount;
	}

	public Long getAverageScore() {
		return averageScore;
	}

	public String getTotalEvaluation() {
		return totalEvaluation;
	}

	public boolean getIsPromotionJiang() {
		return isPromotionJiang;
	}

	public boolean getIsPromotionZeng() {
		return isPromotionZeng;
	}

	public boolean getIsPromotionFQ() {
		return isPromotionFQ;
	}

	public boolean getIsPromotionFJF() {
		return isPromotionFJF;
	}

	public String getMiaoShaPrice() {
		return miaoShaPrice;
	}

	public String getRate() {
		return rate;
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public String getFid() {
		return fid;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getOrderSubtime() {
		return orderSubtime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getmPaymentType() {
		return mPaymentType;
	}

	public Boolean getSubOrderFlag() {
		return subOrderFlag;
	}

	public String getPublishUrl() {
		return publishUrl;
	}

	public int isPublish() {
		// Returns the stored int, which is -1 when no isPublish was read.
		return publish;
	}

	public String getOrderMessage() {
		return orderMessage;
	}

	public String getOrderMessageTime() {
		return orderMessageTime;
	}

	public ArrayList<Product> getProductList() {
		return productList;
	}

	public String getDeliver() {
		return deliver;
	}

	public String getPromotionInfo() {
		return promotionInfo;
	}

	public boolean isCanConsultFlag() {
		return canConsultFlag;
	}

	public boolean isCanEasyBuy() {
		return canEasyBuy;
	}

	public void setCanEasyBuy(boolean canEasyBuy) {
		this.canEasyBuy = canEasyBuy;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public String getAddFavoriteMsg() {
		return addFavoriteMsg;
	}

	public void setAddFavoriteMsg(String addFavoriteMsg) {
		this.addFavoriteMsg = addFavoriteMsg;
	}

	public boolean isHasPacks() {
		// Set only by a DETAIL_PACKS read; false until then.
		return hasPacks;
	}

	public List<Image> getImageList() {
		return imageList;
	}

	public ArrayList<SkuColor> getSkuColorList() {
		return skuColorList;
	}

	public ArrayList<SkuSize> getSkuSizeList() {
		return skuSizeList;
	}

	public List<Pack> getPackArray() {
		return packArray;
	}

	public List<Product> getAssembleArray() {
		return assembleArray;
	}

	public ArrayList<Product> getGiftList() {
		// Filled only through setGiftList; no parsing mode sets it.
		return giftList;
	}

	public void setGiftList(ArrayList<Product> giftList) {
		this.giftList = giftList;
	}

	public ArrayList<CommentCount> getCommentCountList() {
		return commentCountList;
	}

	public void setCommentCountList(ArrayList<CommentCount> commentCountList) {
		this.commentCountList = commentCountList;
	}

	public Integer getProvinceID() {
		return provinceID;
	}

	public void setProvinceID(Integer provinceID) {
		this.provinceID = provinceID;
	}

	public int getProvinceIdMode1() {
		return provinceIdMode1;
	}

	public void setProvinceIdMode1(int provinceIdMode1) {
		this.provinceIdMode1 = provinceIdMode1;
	}

	public int getCityIdMode1() {
		return cityIdMode1;
	}

	public void setCityIdMode1(int cityIdMode1) {
		this.cityIdMode1 = cityIdMode1;
	}

	public int getCountyIdMode1() {
		return countyIdMode1;
	}

	public void setCountyIdMode1(int countyIdMode1) {
		this.countyIdMode1 = countyIdMode1;
	}

	public ArrayList<ProvinceMode1> getProvinceMode1List() {
		return provinceMode1List;
	}

	public Boolean getProvinceStockFlag() {
		return provinceStockFlag;
	}

	public String getProvinceStockContent() {
		return provinceStockContent;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public String getTownName() {
		return townName;
	}
}
