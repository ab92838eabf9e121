/*
 * A clickable row that shows one student's name, address, book, date, phone, days and a gender
 * icon from the student_item layout. setData stores the values and shows them, and setBG switches
 * between a normal and a deep background while tracking a selected flag.
 */
package com.ny.emmah.fieldservicereporter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StudentData extends LinearLayout {
	Context context;
	LayoutInflater inflater;
	View cell;
	TextView nameView;
	TextView addrView;
	TextView bookView;
	TextView dateView;
	TextView phoneView;
	TextView dayView;
	ImageView genderImg;
	String name;
	String addr;
	String book;
	String date;
	String day;
	String gender;
	String phone;
	boolean isSelected = false;
	
	/**
	 * Gender must not be null, since equals is called on it here and again in setData.
	 */
	public StudentData( Context c, String name, String addr, String book, String date, String phone, String day, String gender){
		super( c);
		
		context = c;
		setClickable(true);
		inflater = LayoutInflater.from(context);
		// Inflated without attaching, and then added explicitly with addView.
		cell = inflater.inflate(R.layout.student_item, this,false);
		
		nameView = (TextView) cell.findViewById(R.id.name);
		addrView = (TextView) cell.findViewById(R.id.addr);
		bookView = (TextView) cell.findViewById(R.id.book);
		dateView = (TextView) cell.findViewById(R.id.date);
		phoneView = (TextView) cell.findViewById(R.id.phone);
		dayView = (TextView) cell.findViewById(R.id.days);
		genderImg = (ImageView) cell.findViewById(R.id.genderImg);
		
		if(gender.equals("Male") ) genderImg.setImageResource(R.drawable.male);
		else genderImg.setImageResource(R.drawable.female);
		
		addView(cell);
		setData(name, addr, book, date,  phone,  day, gender);
	}
	
	/**
	 * Overrides View.isSelected with the flag that setBG keeps, so the view's own selected state
	 * is not consulted.
	 */
	@Override
	public boolean isSelected(){
		return isSelected;
	}
	
	/**
	 * true restores the normal background and clears the flag. false sets the deep background and
	 * marks the row selected.
	 */
	public void setBG(boolean isNotDel){
		if(isNotDel){
			cell.setBackgroundResource(R.drawable.line_bg);
			isSelected = false;
		} else {
			cell.setBackgroundResource(R.drawable.line_bg_deep);
			isSelected = true;
		}
	}
	
	public void setData(String name, String addr, String book, String date, String phone, String day, String gender){
		this.name = name;
		this.addr = addr;
		this.book = book;
		this.date = date;
		this.phone = phone;
		this.day = day;
		this.gender = gender;
		
		nameView.setText(name);
		addrView.setText(valid(addr));
		bookView.setText(valid(book));
		dateView.setText(date);
		phoneView.setText(valid(phone));
		dayView.setText(day);
		// Any gender other than exactly "Male" shows the female icon.
		if(gender.equals("Male") ) genderImg.setImageResource(R.drawable.male);
		else genderImg.setImageResource(R.drawable.female);
	}
	
	public String valid(String val){
		// Blank or whitespace-only text is shown as "***". The value must not be null.
		return val.trim().equals("") ? "***" : val;
	}
}
