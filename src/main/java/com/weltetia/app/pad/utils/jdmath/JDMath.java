/*
 * Computes one indicator bar's width as its share of the total width minus a gap, capped at a
 * maximum.
 */
package com.weltetia.app.pad.utils.jdmath;

public class JDMath {
	public static int getCursorWidth(int count,int dpi,int maxCursorWidth,int splitWidth){
		int width=(dpi/count)-splitWidth;
		return maxCursorWidth>width?width:maxCursorWidth;
	}
}
