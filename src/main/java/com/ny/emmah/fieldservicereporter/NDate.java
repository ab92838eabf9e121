package com.ny.emmah.fieldservicereporter;

import java.util.Calendar;

public class NDate {
	/**
	 * Calendar.MONTH is zero-based, so January is 0.
	 */
	static int getMonth(){
		int month=Calendar.getInstance().get(Calendar.MONTH);
		return month;		
	}
	static int getYear(){
		int year=Calendar.getInstance().get(Calendar.YEAR);
		return year;		
	}
	static int getDay(){
		int day=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		return day;		
	}
	static int getDayOfWeek(){
		// Calendar counts Sunday as 1 through Saturday as 7.
		int week=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return week;		
	}
}
