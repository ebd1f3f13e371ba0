/*
 * Reads an array element and falls back to a default on bad input.
 */
package com.weltetia.app.pad.utils;

public class ArrayUtil {

	/**
	 * 得到某数组指定索引的值（带数组越界，数组异常保护）
	 */
	public static Object getValueOfArray(Object[] array,int index,Object defaultValue){
		Object result = defaultValue;
		
		// Null, empty or out-of-range index returns defaultValue without indexing.
		if(array == null || array.length < 1 || index <0 || index > (array.length-1)){			
			return result;
		}
		
		try{
			result = array[index];
		}catch(Exception e){
		}		
				
		return result;
	}
	
	
}
