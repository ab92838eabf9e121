/*
 * Shows one month's report as a list row. setData inflates a new month_item view, fills its text
 * fields, connects the row's menu to ReportFragment.showReportSummary and keeps the values in
 * fields. setBG switches the row between its normal and selected backgrounds and records the state
 * that isSelected returns. A list of string arrays can be attached with setChild and read back
 * with getChild.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MonthData extends LinearLayout{
	/**
	 * month stays -1 until setData stores a value.
	 */
	int index=0,month=-1;
	View monthCell;
	Context context;
	String year,placements,lastUpdate,video,hour,minutes,rv,bs;
	Dialog summaryDialog;
	boolean isSelected=false;
	TextView reportNum;
	LayoutInflater inflater;
	/**
	 * setChild replaces this list reference instead of copying the entries.
	 */
	ArrayList<String[]> monthData=new ArrayList<String[]>();
	public MonthData(Context c,int index,int month,String year,String lastUpdate,String placements,String video,String hour,String rv,String bs,String minutes){
		super(c);
		context=c;
		this.index=index;
		setClickable(true);
		inflater=LayoutInflater.from(context);
		setData(index, month, year, lastUpdate, placements, video, hour, rv, bs, minutes);
	}
	@Override
	public boolean isSelected(){
		return isSelected;		
	}
	/**
	 * Passing true gives the normal background and clears the selection; false gives the selected
	 * background and sets it.
	 */
	public void setBG(boolean isNotDel){
		if(isNotDel){
			monthCell.setBackgroundResource(R.drawable.list_item);
			isSelected=false;
		}else{isSelected=true;
			monthCell.setBackgroundResource(R.drawable.list_item_select);
		}
	}
	public void setChild(ArrayList<String[]> monthData){
		this.monthData=monthData;
	}
	public ArrayList<String[]> getChild(){
		return monthData;
	}	
	public void setData(int index,int month,String year,String lastUpdate,String placements,String video,String hour,String rv,String bs,String minutes){
		// The old cell is removed first, so calling setData again swaps the row's content instead
		// of stacking cells.
		this.removeAllViews();
		monthCell=inflater.inflate(R.layout.month_item, this,false);		
		((TextView)monthCell.findViewById(R.id.monthDisplay)).setText(NParser.parseMonth(month));		
		((TextView)monthCell.findViewById(R.id.yearDisplay)).setText(year);		
		((TextView)monthCell.findViewById(R.id.lastUpdateDisplay)).setText(lastUpdate);		
		((TextView)monthCell.findViewById(R.id.placementDisplay)).setText(placements);		
		((TextView)monthCell.findViewById(R.id.videoDisplay)).setText(video);
		((TextView)monthCell.findViewById(R.id.hoursDisplay)).setText(hour);
		((TextView)monthCell.findViewById(R.id.rvDisplay)).setText(rv);
		((TextView)monthCell.findViewById(R.id.bsDisplay)).setText(bs);
		((TextView)monthCell.findViewById(R.id.minutesDisplay)).setText(minutes);
		View menu=monthCell.findViewById(R.id.reportViewMenu);
		menu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ReportFragment.showReportSummary(MonthData.this);			
			}});
		saveVariables(index, month, year, lastUpdate, placements, video,hour,rv,bs,minutes);	 
		this.addView(monthCell);
	}
	/**
	 * Searches the current cell, so it works only after setData has added one that holds
	 * reportNumber.
	 */
	public void setReportNum(int n){
		reportNum=(TextView)findViewById(R.id.reportNumber);
		reportNum.setText(n+"");
	}
	public void saveVariables(int index,int month,String year,String lastUpdate,String placements,String video,String hour,String rv,String bs,String minutes){
		this.index=index;
		this.month=month;
		this.year=year;
		this.placements=placements;
		this.lastUpdate=lastUpdate;
		this.video=video;
		this.hour=hour;
		this.rv=rv;
		this.bs=bs;
		this.minutes=minutes;
	}
}
