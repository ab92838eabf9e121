/*
 * Static helpers that each read one field of today's date from a new Calendar; getMonth counts
 * from 0 for January.
 */
package com.ny.emmah.fieldservicereporter;

import java.util.Calendar;

public class NDate {
	static int getMonth(){
		return Calendar.getInstance().get(Calendar.MONTH);
	}
	static int getYear(){
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	static int getDay(){
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * Calendar numbers the days from 1 for Sunday to 7 for Saturday.
	 */
	static int getDayOfWeek(){
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}
}
