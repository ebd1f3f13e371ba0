/*
 * Parses the 311 delivery option for function id 11, including a nested list of days, each holding
 * time-slot hours. Day.toDaysList keeps only days whose selectable hour ranges pass
 * CommonUtil.isValid, while Hour.toHoursList keeps every hour. toDayStrs, toDayStrsNoWeek and
 * toHourStrs then turn the days into labels and per-day hour arrays for display, applying the same
 * per-day filter so their indexes line up.
 */
package com.weltetia.common.entity;

import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Promise311 {
	
	private Integer promiseType; //配送标识
	private Boolean selected; // 当前配送是否选中
	private Boolean support; // 当前配送是否支持
	private String promise311Tip;
	private String show311Text;
	private String promiseDate;
	private String promiseTimeRange;
	private JSONObject promiseSendPay;
	private ArrayList<Day> days;
	
	public Promise311(JSONObjectProxy json, int functionId) {
		update(json, functionId);
	}

	/**
	 * Only function id 11 is handled; any other id leaves every field unchanged. When the days
	 * array is null, toDaysList returns null and days becomes null.
	 */
	public void update(JSONObjectProxy json,int functionId){
		switch(functionId){
		case 11:
			setPromiseType(json.getIntOrNull("promiseType"));
			setSelected(json.getBooleanOrNull("selected"));
			setPromise311Tip(json.getStringOrNull("promise311Tip"));
			setSupport(json.getBooleanOrNull("support"));
			setShow311Text(json.getStringOrNull("show311Text"));
			setPromiseDate(json.getStringOrNull("promiseDate"));
			setPromiseSendPay(json.getJSONObjectOrNull("promiseSendPay"));
			setPromiseTimeRange(json.getStringOrNull("promiseTimeRange"));
			days=Day.toDaysList(json.getJSONArrayOrNull("days"));
			break;
		}
	}
	
	/**
	 * Builds labels in the form date(week), so date D and week W give "D(W)", then keeps only the
	 * days whose toHourStrs result passes CommonUtil.isValid. Returns null when days is null or
	 * empty.
	 */
	public String[] toDayStrs(){
		String[] notEmptyStrs=null;
		if(days!=null){
			int num=days.size();
			if(num>=1){
				String[] strs = new String[num];
				for(int i=0;i<num;i++){
					StringBuilder date=new StringBuilder(days.get(i).getDate());
					date.append("(");
					date.append(days.get(i).getWeek());
					date.append(")");
					strs[i]=date.toString();
				}
				// Filtering is done by index against days, so label i stays matched with row i of
				// the toHourStrs result, which applies the same test.
				ArrayList<String> tmpList = new ArrayList<String>();
				for(int i=0;i<num;i++){
					boolean isValid=CommonUtil.isValid(days.get(i).toHourStrs());
					if(isValid){
						tmpList.add(strs[i]);
					}
				}
				notEmptyStrs=null;
				notEmptyStrs=tmpList.toArray(new String[tmpList.size()]);
			}
		}
		return notEmptyStrs;
	}
	
	/**
	 * Uses the same filtering as toDayStrs, but each label is just the date, for example "D".
	 */
	public String[] toDayStrsNoWeek(){
		String[] notEmptyStrs=null;
		if(days!=null){
			int num=days.size();
			if(num>=1){
				String[] strs = new String[num];
				for(int i=0;i<num;i++){
					StringBuilder date=new StringBuilder(days.get(i).getDate());
					strs[i]=date.toString();
				}
				ArrayList<String> tmpList = new ArrayList<String>();
				for(int i=0;i<num;i++){
					boolean isValid=CommonUtil.isValid(days.get(i).toHourStrs());
					if(isValid){
						tmpList.add(strs[i]);
					}
				}
				notEmptyStrs=null;
				notEmptyStrs=tmpList.toArray(new String[tmpList.size()]);
			}
		}
		return notEmptyStrs;
	}
	
	/**
	 * Collects each day's selectable time ranges, drops rows that fail CommonUtil.isValid and
	 * converts the remaining rows with CommonUtil.toTwoArray; returns null when days is null or
	 * empty.
	 */
	public String[][] toHourStrs(){
		String[][] notEmpty=null;
		if(days!=null && days.size()>=1){
			int num=days.size();
			String[][] strs = new String[num][];
			for(int i=0;i<num;i++){
				strs[i]=days.get(i).toHourStrs();
			}
			ArrayList<String[]> tmpList = new ArrayList<String[]>();
			for(int i=0,n=strs.length;i<n;i++){
				boolean isValid=CommonUtil.isValid(strs[i]);
				if(isValid){
					tmpList.add(strs[i]);
				}
			}
			notEmpty=null;
			notEmpty=CommonUtil.toTwoArray(tmpList);
		}
		return notEmpty;
	}

	public Integer getPromiseType() {
		return promiseType;
	}
	public void setPromiseType(Integer promiseType) {
		this.promiseType = promiseType;
	}
	public Boolean getSelected() {
		return selected;
	}
	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
	public Boolean getSupport() {
		return support;
	}
	public void setSupport(Boolean support) {
		this.support = support;
	}

	public ArrayList<Day> getDaysList() {
		return days;
	}

	public String getPromise311Tip() {
		return promise311Tip;
	}
	public void setPromise311Tip(String promise311Tip) {
		this.promise311Tip = promise311Tip;
	}
	public String getShow311Text() {
		return show311Text;
	}
	public void setShow311Text(String show311Text) {
		this.show311Text = show311Text;
	}
	public String getPromiseDate() {
		return promiseDate;
	}
	public void setPromiseDate(String promiseDate) {
		this.promiseDate = promiseDate;
	}
	public String getPromiseTimeRange() {
		return promiseTimeRange;
	}
	public void setPromiseTimeRange(String promiseTimeRange) {
		this.promiseTimeRange = promiseTimeRange;
	}
	public JSONObject getPromiseSendPay() {
		return promiseSendPay;
	}
	public void setPromiseSendPay(JSONObject promiseSendPay) {
		this.promiseSendPay = promiseSendPay;
	}

	/**
	 * One delivery day; its hours come from the hours array and are null when that array is null.
	 */
	public static class Day {
		private String date;
		private String week;
		private ArrayList<Hour> hours;
		
		public Day(JSONObjectProxy json){
			setDate(json.getStringOrNull("date"));
			setWeek(json.getStringOrNull("week"));
			setHours(Hour.toHoursList(json.getJSONArrayOrNull("hours")));
		}
		
		/**
		 * Array slots stay null for hours whose isCanSelected is false or null, so only selectable
		 * ranges are set before the array goes to CommonUtil.toNotEmptyStrings; null is returned
		 * when hours is null or empty.
		 */
		public String[] toHourStrs(){
			String[] notEmpty = null;
			if(hours!=null && hours.size()>=1){
				int num=hours.size();
				if(num>=1){
					String[] strs=new String[num];
					for(int i=0;i<num;i++){
						Hour hour=hours.get(i);
						Boolean canSelected=hour.getIsCanSelected();
						if(canSelected!=null && canSelected){
							strs[i]=hours.get(i).getPromiseTimeRange();
						}
					}
					notEmpty=CommonUtil.toNotEmptyStrings(strs);
				}
			}
			return notEmpty;
		}
		
		/**
		 * Returns null for a null array, otherwise a list that may be empty. Each element is
		 * parsed in its own try, so a JSONException skips only that element; days that fail
		 * isValid are dropped.
		 */
		public static ArrayList<Day> toDaysList(JSONArrayPoxy ja){
			if(ja!=null){
				ArrayList<Day> tmpList = new ArrayList<Day>();
				int num=ja.length();
				for(int i=0;i<num;i++){
					try {
						JSONObject jo = (JSONObject) ja.get(i);
						Day day = new Day(new JSONObjectProxy(jo));
						if(isValid(day)){
							tmpList.add(day);
						}
					} catch (JSONException e) {
					}
				}
			return tmpList;
			}
			return null;
		}
		
		/**
		 * A day counts as valid when its selectable hour ranges pass CommonUtil.isValid, the same
		 * test that toDayStrs and toHourStrs apply.
		 */
		private static boolean isValid(Day day){
			return CommonUtil.isValid(day.toHourStrs());
		}
		
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getWeek() {
			return week;
		}
		public void setWeek(String week) {
			this.week = week;
		}
		public ArrayList<Hour> getHours() {
			return hours;
		}
		public void setHours(ArrayList<Hour> hours) {
			this.hours = hours;
		}
	}
	
	/**
	 * One time slot on a day; isCanSelected decides whether Day.toHourStrs includes its range.
	 */
	public static class Hour{
		private String promiseTimeRange;
		private Boolean isCanSelected;	//[false-不能被选择 true-能被选择]
		private JSONObject promiseSendPay;
		
		public Hour(JSONObjectProxy json){
			setPromiseTimeRange(json.getStringOrNull("promiseTimeRange"));
			setIsCanSelected(json.getBooleanOrNull("isCanSelected"));
			setPromiseSendPay(json.getJSONObjectOrNull("promiseSendPay"));
		}
		
		/**
		 * Unlike Day.toDaysList, this keeps every parsed hour without filtering; a JSONException
		 * skips just that element, and a null array gives null.
		 */
		public static ArrayList<Hour> toHoursList(JSONArrayPoxy ja){
			if(ja!=null){
				ArrayList<Hour> tmpList = new ArrayList<Hour>();
				for(int i=0,n=ja.length();i<n;i++){
					try {
						JSONObjectProxy jo = ja.getJSONObject(i);
						Hour hour = new Hour(jo);
						tmpList.add(hour);
					} catch (JSONException e) {
					}
				}
				
				return tmpList;
			}
			return null;
		}
		
		public String getPromiseTimeRange() {
			return promiseTimeRange;
		}
		public void setPromiseTimeRange(String promiseTimeRange) {
			this.promiseTimeRange = promiseTimeRange;
		}
		public Boolean getIsCanSelected() {
			return isCanSelected;
		}
		public void setIsCanSelected(Boolean isCanSelected) {
			this.isCanSelected = isCanSelected;
		}
		public JSONObject getPromiseSendPay() {
			return promiseSendPay;
		}
		public void setPromiseSendPay(JSONObject promiseSendPay) {
			this.promiseSendPay = promiseSendPay;
		}
	}		
}
