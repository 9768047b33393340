/*
 * Computes the device's screen diagonal in inches from its display metrics, rounded to one
 * decimal. It also offers a separate one-decimal rounding helper for slider values.
 */
package com.dramevik.lawcase.snapo.utils;

import android.util.DisplayMetrics;

import com.dramevik.lawcase.MainActivity;

public class CommUtil {
	/**
	 * 获取屏幕尺寸
	 * @return
	 */
	public static float getScreenSizeOfDevice() { 
	     DisplayMetrics dm = MainActivity.getEcgContext().getResources().getDisplayMetrics(); 
	     return calculateDiagonalLineInch(dm.widthPixels, dm.heightPixels, dm.xdpi, dm.ydpi);// 屏幕尺寸
	  } 
	
	private static float calculateDiagonalLineInch(float widthPixels,float heightPixels,float xdpi, float ydpi) {
		double linch = 0;
		float widthInch = widthPixels / xdpi;
		float heightInch = heightPixels / ydpi;
		// Pythagoras on the physical width and height: 1080/400 = 2.7 and 1920/400 = 4.8 give
		// √(7.29+23.04) ≈ 5.507, which getDot1 rounds to 5.5.
		linch = Math.sqrt(widthInch * widthInch + heightInch * heightInch);
		return getDot1(linch);
	}
	
	private static float getDot1(double d){
		// Scales by 10, rounds to a whole number and scales back, keeping one decimal.
		d=d*10;
		d=Math.round(d);
		float f=(float) d;
		return f/10;
	}
	
	//保留一位小数且四舍五入
	public static float keepADecimal(float f){
		// Adding 0.5 before the int cast rounds half up for positive input: 8.75 becomes 87.5+0.5
		// = 88, which gives 8.8.
		return ((int)(f*10+0.5))/10f;
	}
}
