package com.ny.emmah.fieldservicereporter;

/**
 * Turns Calendar numbers into names, and name lists into the comma-joined text the files keep.
 */
public class NParser {
	static final String[] months={"January","February","March","April","May","June","July",
			"August","September","October","November","December"};
	static final String[] days={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	/**
	 * month is Calendar's zero-based month, so 11 gives "December".
	 */
	static String parseMonth(int month){
		return months[month];
	}
	static String parseSMonth(int month){
		return months[month].substring(0,3);
	}
	/**
	 * day is Calendar's day of week, Sunday 1 through Saturday 7.
	 */
	static String parseDayOfWeek(int day){
		return days[day-1];
	}
	static String parseArray(Object[] items){
		String joined="";
		for(int i=0;i<items.length;i++){
			joined+=(i==0?"":",")+items[i];
		}
		return joined;
	}
	static String[] parseStringToArray(String text){
		return text.split(",");
	}
}
