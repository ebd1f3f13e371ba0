/*
 * Groups a JSON array of product records into beans of six slots each, and reads each slot back as
 * a map for display. toList walks the array in blocks of six. For each element it copies the name,
 * price, both image URLs and the id into the matching slot through the setters. Each getDataN call
 * then builds a map from its slot, passing the raw price string through handlerPrice. That gives
 * either a two-decimal number or the fixed fallback text. The beans hold no shared state.
 */
package com.weltetia.app.pad.stroll;

import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StrollBean {
	/**
	 * Six parallel slots of five strings each. Slot k of a bean is filled from element k-1 of its
	 * block of six. The price is kept as the raw input text and is only formatted when read
	 * through getDataN.
	 */
	private String name_1;
	private String price_1;
	private String imageUrl_1;
	private String imageUrlSmall_1;
	private String id_1;
	private String name_2;
	private String price_2;
	private String imageUrl_2;
	private String imageUrlSmall_2;
	private String id_2;
	private String name_3;
	private String price_3;
	private String imageUrl_3;
	private String imageUrlSmall_3;
	private String id_3;
	private String name_4;
	private String price_4;
	private String imageUrl_4;
	private String imageUrlSmall_4;
	private String id_4;
	private String name_5;
	private String price_5;
	private String imageUrl_5;
	private String imageUrlSmall_5;
	private String id_5;
	private String name_6;
	private String price_6;
	private String imageUrl_6;
	private String imageUrlSmall_6;
	private String id_6;
	/**
	 * Builds a new map on every call, so callers may change it without touching the bean. The keys
	 * are lowercase and differ from the JSON keys toList reads ("imageurl1" becomes
	 * "imageurlsmall", "wname" becomes "name"). Only the price is transformed. An unset field goes
	 * in as a null value, which HashMap accepts.
	 */
	public Map<String,String> getData1(){
		Map<String,String> data= new HashMap<String,String>();
		data.put("name",name_1);
		data.put("price",handlerPrice(price_1));
		data.put("imageurl",imageUrl_1);
		data.put("imageurlsmall",imageUrlSmall_1);
		data.put("id",id_1);
		return data;
	}
	public Map<String,String> getData2(){
		Map<String,String> data= new HashMap<String,String>();
		data.put("name",name_2);
		data.put("price",handlerPrice(price_2));
		data.put("imageurl",imageUrl_2);
		data.put("imageurlsmall",imageUrlSmall_2);
		data.put("id",id_2);
		return data;
	}
	public Map<String,String> getData3(){
		Map<String,String> data= new HashMap<String,String>();
		data.put("name",name_3);
		data.put("price",handlerPrice(price_3));
		data.put("imageurl",imageUrl_3);
		data.put("imageurlsmall",imageUrlSmall_3);
		data.put("id",id_3);
		return data;
	}
	public Map<String,String> getData4(){
		Map<String,String> data= new HashMap<String,String>();
		data.put("name",name_4);
		data.put("price",handlerPrice(price_4));
		data.put("imageurl",imageUrl_4);
		data.put("imageurlsmall",imageUrlSmall_4);
		data.put("id",id_4);
		return data;
	}
	public Map<String,String> getData5(){
		Map<String,String> data= new HashMap<String,String>();
		data.put("name",name_5);
		data.put("price",handlerPrice(price_5));
		data.put("imageurl",imageUrl_5);
		data.put("imageurlsmall",imageUrlSmall_5);
		data.put("id",id_5);
		return data;
	}
	/**
	 * Same key layout as getData1 through getData5. A key renamed in one of these six methods has
	 * to be renamed in all of them, or the slots will disagree.
	 */
	public Map<String,String> getData6(){
		Map<String,String> data= new HashMap<String,String>();
		data.put("name",name_6);
		data.put("price",handlerPrice(price_6));
		data.put("imageurl",imageUrl_6);
		data.put("imageurlsmall",imageUrlSmall_6);
		data.put("id",id_6);
		return data;
	}
	/**
	 * Plain accessors. toList fills slots only through the setters, while getDataN reads the
	 * fields directly.
	 */
	public String getImageUrlSmall_1() {
		return imageUrlSmall_1;
	}
	public void setImageUrlSmall_1(String imageUrlSmall_1) {
		this.imageUrlSmall_1 = imageUrlSmall_1;
	}
	public String getImageUrlSmall_2() {
		return imageUrlSmall_2;
	}
	public void setImageUrlSmall_2(String imageUrlSmall_2) {
		this.imageUrlSmall_2 = imageUrlSmall_2;
	}
	public String getImageUrlSmall_3() {
		return imageUrlSmall_3;
	}
	public void setImageUrlSmall_3(String imageUrlSmall_3) {
		this.imageUrlSmall_3 = imageUrlSmall_3;
	}
	public String getImageUrlSmall_4() {
		return imageUrlSmall_4;
	}
	public void setImageUrlSmall_4(String imageUrlSmall_4) {
		this.imageUrlSmall_4 = imageUrlSmall_4;
	}
	public String getImageUrlSmall_5() {
		return imageUrlSmall_5;
	}
	public void setImageUrlSmall_5(String imageUrlSmall_5) {
		this.imageUrlSmall_5 = imageUrlSmall_5;
	}
	public String getImageUrlSmall_6() {
		return imageUrlSmall_6;
	}
	public void setImageUrlSmall_6(String imageUrlSmall_6) {
		this.imageUrlSmall_6 = imageUrlSmall_6;
	}
	public String getId_1() {
		return id_1;
	}
	public void setId_1(String id_1) {
		this.id_1 = id_1;
	}
	public String getId_2() {
		return id_2;
	}
	public void setId_2(String id_2) {
		this.id_2 = id_2;
	}
	public String getId_3() {
		return id_3;
	}
	public void setId_3(String id_3) {
		this.id_3 = id_3;
	}
	public String getId_4() {
		return id_4;
	}
	public void setId_4(String id_4) {
		this.id_4 = id_4;
	}
	public String getId_5() {
		return id_5;
	}
	public void setId_5(String id_5) {
		this.id_5 = id_5;
	}
	public String getId_6() {
		return id_6;
	}
	public void setId_6(String id_6) {
		this.id_6 = id_6;
	}
	
	public String getName_1() {
		return name_1;
	}
	public void setName_1(String name_1) {
		this.name_1 = name_1;
	}
	public String getPrice_1() {
		return price_1;
	}
	public void setPrice_1(String price_1) {
		this.price_1 = price_1;
	}
	public String getImageUrl_1() {
		return imageUrl_1;
	}
	public void setImageUrl_1(String imageUrl_1) {
		this.imageUrl_1 = imageUrl_1;
	}
	public String getName_2() {
		return name_2;
	}
	public void setName_2(String name_2) {
		this.name_2 = name_2;
	}
	public String getPrice_2() {
		return price_2;
	}
	public void setPrice_2(String price_2) {
		this.price_2 = price_2;
	}
	public String getImageUrl_2() {
		return imageUrl_2;
	}
	public void setImageUrl_2(String imageUrl_2) {
		this.imageUrl_2 = imageUrl_2;
	}
	public String getName_3() {
		return name_3;
	}
	public void setName_3(String name_3) {
		this.name_3 = name_3;
	}
	public String getPrice_3() {
		return price_3;
	}
	public void setPrice_3(String price_3) {
		this.price_3 = price_3;
	}
	public String getImageUrl_3() {
		return imageUrl_3;
	}
	public void setImageUrl_3(String imageUrl_3) {
		this.imageUrl_3 = imageUrl_3;
	}
	public String getName_4() {
		return name_4;
	}
	public void setName_4(String name_4) {
		this.name_4 = name_4;
	}
	public String getPrice_4() {
		return price_4;
	}
	public void setPrice_4(String price_4) {
		this.price_4 = price_4;
	}
	public String getImageUrl_4() {
		return imageUrl_4;
	}
	public void setImageUrl_4(String imageUrl_4) {
		this.imageUrl_4 = imageUrl_4;
	}
	public String getName_5() {
		return name_5;
	}
	public void setName_5(String name_5) {
		this.name_5 = name_5;
	}
	public String getPrice_5() {
		return price_5;
	}
	public void setPrice_5(String price_5) {
		this.price_5 = price_5;
	}
	public String getImageUrl_5() {
		return imageUrl_5;
	}
	public void setImageUrl_5(String imageUrl_5) {
		this.imageUrl_5 = imageUrl_5;
	}
	public String getName_6() {
		return name_6;
	}
	public void setName_6(String name_6) {
		this.name_6 = name_6;
	}
	public String getPrice_6() {
		return price_6;
	}
	public void setPrice_6(String price_6) {
		this.price_6 = price_6;
	}
	public String getImageUrl_6() {
		return imageUrl_6;
	}
	public void setImageUrl_6(String imageUrl_6) {
		this.imageUrl_6 = imageUrl_6;
	}
	/*
	集合赋值：每6个商品组成一个StrollBean，不足6个的余数被忽略
	 */
	public static  ArrayList<StrollBean> toList(JSONArrayPoxy array){
		ArrayList<StrollBean> sbs=new ArrayList<StrollBean>();
		
		// The integer division sets the number of whole blocks. For a length of 14, the loop runs
		// twice and reads elements 0 to 11. For any length under 6, the result is an empty list.
		for( int i=0;i<array.length()/6;i++){
			
			// A new bean per block, so no slot values carry over from the previous block.
			StrollBean sb=new StrollBean();
			// The index i*6+k picks element k of block i. For i = 1 this reads elements 6 to 11,
			// in slot order 1 to 6.
			JSONObjectProxy object1=array.getJSONObjectOrNull(i*6+0);
			sb.setName_1(object1.getStringOrNull("wname"));
			sb.setPrice_1(object1.getStringOrNull("jdPrice"));
			sb.setImageUrl_1(object1.getStringOrNull("imageurl"));
			sb.setImageUrlSmall_1(object1.getStringOrNull("imageurl1"));
			// The id is stored as the decimal text of the numeric "wareId" value, not as a string
			// read from the JSON. As a result, getData1 later returns it as text.
			sb.setId_1( String.valueOf(object1.getLongOrNull("wareId")));
			
			JSONObjectProxy object2=array.getJSONObjectOrNull(i*6+1);
			sb.setName_2(object2.getStringOrNull("wname"));
			sb.setPrice_2(object2.getStringOrNull("jdPrice"));
			sb.setImageUrl_2(object2.getStringOrNull("imageurl"));
			sb.setImageUrlSmall_2(object2.getStringOrNull("imageurl1"));
			sb.setId_2( String.valueOf(object2.getLongOrNull("wareId")));
			
			JSONObjectProxy object3=array.getJSONObjectOrNull(i*6+2);
			sb.setName_3(object3.getStringOrNull("wname"));
			sb.setPrice_3(object3.getStringOrNull("jdPrice"));
			sb.setImageUrl_3(object3.getStringOrNull("imageurl"));
			sb.setImageUrlSmall_3(object3.getStringOrNull("imageurl1"));
			sb.setId_3( String.valueOf(object3.getLongOrNull("wareId")));
			
			JSONObjectProxy object4=array.getJSONObjectOrNull(i*6+3);
			sb.setName_4(object4.getStringOrNull("wname"));
			sb.setPrice_4(object4.getStringOrNull("jdPrice"));
			sb.setImageUrl_4(object4.getStringOrNull("imageurl"));
			sb.setImageUrlSmall_4(object4.getStringOrNull("imageurl1"));
			sb.setId_4( String.valueOf(object4.getLongOrNull("wareId")));
			
			JSONObjectProxy object5=array.getJSONObjectOrNull(i*6+4);
			sb.setName_5(object5.getStringOrNull("wname"));
			sb.setPrice_5(object5.getStringOrNull("jdPrice"));
			sb.setImageUrl_5(object5.getStringOrNull("imageurl"));
			sb.setImageUrlSmall_5(object5.getStringOrNull("imageurl1"));
			sb.setId_5( String.valueOf(object5.getLongOrNull("wareId")));
			
			JSONObjectProxy object6=array.getJSONObjectOrNull(i*6+5);
			sb.setName_6(object6.getStringOrNull("wname"));
			sb.setPrice_6(object6.getStringOrNull("jdPrice"));
			sb.setImageUrl_6(object6.getStringOrNull("imageurl"));
			sb.setImageUrlSmall_6(object6.getStringOrNull("imageurl1"));
			sb.setId_6( String.valueOf(object6.getLongOrNull("wareId")));
			
			// Beans are appended in block order, so list position i holds array elements 6i to
			// 6i+5.
			sbs.add(sb);
		}
		return sbs;
	}
	//处理价格：若price为空、无法解析或小于等于0则为暂无报价，否则格式化输出
	private String handlerPrice(String price){
		// This fallback text is returned unless every check below passes: a missing, unparsable,
		// zero or negative price all end here.
		String retsult="暂无报价";
		try{
			if(price!=null) {
				// Float.valueOf throws NumberFormatException for text such as "abc". The empty
				// catch below swallows it, so the result stays the fallback. Parsing to float
				// rather than double limits precision to roughly seven significant digits before
				// formatting.
				Float f=Float.valueOf(price);
				// Zero and negative values keep the fallback. For example, "0" and "-3" both
				// return the fallback text, while "12.5" continues on to be formatted.
				if(f!=null&&!(f<=0)) {
					// The pattern "0.00" forces at least one integer digit and exactly two
					// decimals, with no grouping separators. For example, 0.5 gives "0.50" and
					// 1234 gives "1234.00". The decimal separator follows the default locale's
					// symbols.
					DecimalFormat df=new DecimalFormat("0.00");
					retsult=df.format(f);
				}
			}
		}catch(Exception e){}
		// The method never throws and never returns null, so getDataN always places a non-null
		// price in its map.
		return retsult;
	}
}
