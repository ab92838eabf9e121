/*
 * Shows one month's daily service reports as a list of DayData rows and lets the user add, edit
 * and delete them. The onCreate method reads the month, year and list index from the intent,
 * builds the add, student-picker and delete dialogs, and fills the list from
 * ReportFragment.monthArray. The static dataList holds the rows in screen order. Every save or
 * delete rewrites the month's file from that list. Tapping a row opens it in the add dialog and
 * tracks it in selectedData. A long press marks a row in toDelete and shows the delete button.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ServiceView extends ActionBarActivity {
	ArrayList<DayData> dailyReports = new ArrayList<DayData>();
	LinearLayout reportList;
	int selectedIndex = 0;
	int selectedMonth = -1;
	String selectedYear = "";
	TextView title;
	TextView counter;
	NFile nFile;
	LayoutInflater inflater;
	LinearLayout list;
	EditText placement;
	EditText video;
	EditText hours;
	Button bs;
	TextView bsCount;
	EditText rv;
	EditText minutes;
	int index = 0;
	Dialog addDialog;
	Button add;
	Button cancel;
	/**
	 * Static, so it outlives this activity instance. onCreate clears it before the rows are
	 * loaded, and saves and deletes write exactly its contents.
	 */
	static ArrayList<DayData> dataList = new ArrayList<DayData>();
	/**
	 * The row open in the add dialog. When it is null, the dialog's add button creates a new row
	 * instead of overwriting one.
	 */
	DayData selectedData = null;
	Dialog stDialog;
	Button cancelList;
	Button select;
	String studentDir;
	String directory;
	TextView delBody;
	Dialog delDialog;
	Button ok;
	ArrayList<StudentListData> studentArray = new ArrayList<StudentListData>();
	/**
	 * Set by a long press so that the click Android still delivers after a long press, because the
	 * long-click listener returns false, does not also open the editor.
	 */
	boolean longClicked = false;
	ImageView delButton;
	/**
	 * The row marked by a long press. The delete dialog acts on it, and it is reset to the normal
	 * background when the mark is cancelled.
	 */
	DayData toDelete;
	Animation hideDelAnim;
	Animation showDelAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_view);
		inflater = LayoutInflater.from(getApplicationContext());
		// Rows left by an earlier instance would otherwise be listed and saved a second time.
		dataList.clear();
		
		nFile = new NFile();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		directory = getApplicationContext().getExternalFilesDir("").toString();
		studentDir = getApplicationContext().getExternalFilesDir("").toString()+"/students.std";
		
		hideDelAnim = AnimationUtils.loadAnimation(this, R.anim.hide_del_button_anim);
		showDelAnim = AnimationUtils.loadAnimation(this, R.anim.show_del_button_anim);
		
		
		Intent lIntent = getIntent();
		// With no extras the month defaults to 0 and the year is null, which then appears in the
		// file name as "null".
		selectedMonth = lIntent.getIntExtra("month", 0);
		selectedYear = lIntent.getStringExtra("year");
		index = lIntent.getIntExtra("index", 0);
		
		// Any failure while building the month title leaves both headers unset, and the screen
		// still opens.
		try {
			TextView monthTitle = (TextView) findViewById(R.id.title);
			monthTitle.setText(NParser.parseMonth(selectedMonth) +"'s Reports");
			
			TextView year = (TextView) findViewById(R.id.year);
			year.setText(selectedYear);
		} catch(Exception ex){}
		
		addDialog = new Dialog(this);
		addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addDialog.setContentView(R.layout.add_report);
		addDialog.setCanceledOnTouchOutside(false);
		setupAddDialog();
		
		
		// The student picker reads studentDir when it is set up, so it must be built after that
		// path is assigned.
		stDialog = new Dialog(this);
		stDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		stDialog.setContentView(R.layout.student_dialog);
		stDialog.setCanceledOnTouchOutside(false);
		setupStDialog();
		
		delDialog = new Dialog(this);
		delDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		delDialog.setContentView(R.layout.confirm_delete_dialog);
		setupDelDialog();
		
		//setup
		reportList = (LinearLayout) findViewById(R.id.reportList);
		counter = (TextView) findViewById(R.id.counter);
		
		// This needs reportList and counter, so it must run after they are looked up.
		addAllReports(index);
		
		delButton = (ImageView) findViewById(R.id.delReport);
		delButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View all) {
				// With one row left the delete removes the month's file rather than rewriting it,
				// so the warning text says so.
				if(dataList.size() == 1) {
					delBody.setText("This month's report will be deleted!");
					delDialog.show();
				} else {
					delBody.setText("This report will be deleted!");
					delDialog.show();
				}
				
			}});
		
		ImageView addReport = (ImageView) findViewById(R.id.addReport);
		addReport.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View none) {
				showAddDialog(null);
				}});
	}
	
	/**
	 * Each child row is read as day at position 0, then date, placements, video, hours, return
	 * visits, student names and minutes at positions 2 to 8. Position 1 is never read.
	 */
	public void addAllReports(int index){
		MonthData mData = ReportFragment.monthArray.get(index); 
		ArrayList<String[]> alldata = mData.getChild();
		
		String date = "";
		String placements ="";
		String bs = "";
		String video = "";
		String rv =""; 
		String hour = "";
		String minutes = "";
		int day = 0;
		// The counter shows the number of stored rows, set before the loop builds them.
		counter.setText(""+alldata.size()); 
		for( int i = 0; i<alldata.size(); i++){
			try {
				String[] data = alldata.get(i);
				day = Integer.parseInt(data[0]);
				date = data[2];
				placements = data[3];
				video = data[4];
				hour = data[5];
				rv = data[6];
				bs = data[7];
				minutes = data[8];
			} catch(Exception ex){}
			// Student names are stored as one string and split by NParser.parseStringToArray.
			DayData newreport = new DayData(getApplicationContext(), 0, NParser.parseStringToArray(bs), 
					date, placements, video,hour, rv, day, minutes);
			
			reportList.addView(newreport);
			newreport.setOnClickListener(new DayClickEvent());
			newreport.setOnLongClickListener(new DayLongClickEvent());
			dataList.add(newreport);
		}
	}
	
	/**
	 * Visibility is set before the animation, so the button is already hidden or shown whatever
	 * the animation does.
	 */
	public void showDel(boolean bool){
		if(bool) {
			delButton.setVisibility(View.VISIBLE);
			delButton.startAnimation(showDelAnim);
		} else {
			delButton.setVisibility(View.INVISIBLE);
			delButton.startAnimation(hideDelAnim);
		}
	}
	
	public void setupStDialog(){
		Button cancelList = (Button) stDialog.findViewById(R.id.cancel);
		Button select = (Button) stDialog.findViewById(R.id.select);
		list = (LinearLayout) stDialog.findViewById(R.id.studentList);
		
		listStudents();
		
		cancelList.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				stDialog.dismiss();
			}});

		select.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Builds the joined names of every ticked student into the bs button's text and
				// their count into bsCount. Picking none gives a count of 0.
				stDialog.dismiss();
				ArrayList<String> selectedNames = new ArrayList<String>();
				for(int i=0; i<studentArray.size(); i++){
					StudentListData temp = studentArray.get(i);
					if(temp.isSelected()) {
						selectedNames.add(temp.name);
					}
				}
				String names = NParser.parseArray(selectedNames.toArray());
				bs.setText(names);
				bsCount.setText(""+selectedNames.size());
			}});
	}
	
	/**
	 * Called each time the picker opens, so the ticks from a previous report do not carry over.
	 */
	public void deselectStudent(){
		for(int a =0; a<studentArray.size(); a++){
			StudentListData temp = studentArray.get(a);
			temp.deselect();
		}
	}
	
	/**
	 * Rebuilds the picker from the students file. Both the views and studentArray are cleared
	 * first, so a repeated call does not duplicate entries. Each row needs at least two columns,
	 * the first and second being passed to StudentListData.
	 */
	public void listStudents(){
		list.removeAllViews();
		studentArray.clear();
		ArrayList<String[]> slist = nFile.getFileContentList(studentDir);
		for(int x=0; x<slist.size(); x++){
			String[] row = slist.get(x);
			StudentListData sData = new StudentListData(getApplicationContext(), row[0], row[1]);
			sData.setOnClickListener(new SSelectEvent());
			list.addView(sData);
			studentArray.add(sData);
		}
	}
	
	public void setupAddDialog(){
		title = (TextView) addDialog.findViewById(R.id.title);
		minutes= (EditText) addDialog.findViewById(R.id.minutes);
		placement = (EditText) addDialog.findViewById(R.id.placement);
		video = (EditText) addDialog.findViewById(R.id.video);
		hours = (EditText) addDialog.findViewById(R.id.hours);
		bs = (Button) addDialog.findViewById(R.id.bs);
		bs.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				stDialog.show();
				deselectStudent();
			}});
		bsCount = (TextView) addDialog.findViewById(R.id.bsCount);
		rv = (EditText) addDialog.findViewById(R.id.rv);
		
		ImageView subPlacement = (ImageView) addDialog.findViewById(R.id.subPlacement);
		ImageView addPlacement = (ImageView) addDialog.findViewById(R.id.addPlacement);
		// Each field gets a minus and a plus button that change its whole-number text by one.
		subPlacement.setOnClickListener(new IncEvent(placement, false));
		addPlacement.setOnClickListener(new IncEvent(placement, true));
		
		ImageView subVideo = (ImageView) addDialog.findViewById(R.id.subVideo);
		ImageView addVideo = (ImageView) addDialog.findViewById(R.id.addVideo);
		subVideo.setOnClickListener(new IncEvent(video, false));
		addVideo.setOnClickListener(new IncEvent(video, true));
		
		ImageView subHours = (ImageView) addDialog.findViewById(R.id.subHours);
		ImageView addHours = (ImageView) addDialog.findViewById(R.id.addHours);
		subHours.setOnClickListener(new IncEvent(hours, false));
		addHours.setOnClickListener(new IncEvent(hours, true));
		
		ImageView subRv = (ImageView) addDialog.findViewById(R.id.subRv);
		ImageView addRv = (ImageView) addDialog.findViewById(R.id.addRv);
		subRv.setOnClickListener(new IncEvent(rv, false));
		addRv.setOnClickListener(new IncEvent(rv, true));
		
		
		ImageView subm= (ImageView) addDialog.findViewById(R.id.subMinutes);
		ImageView addm = (ImageView) addDialog.findViewById(R.id.addMinutes);
		subm.setOnClickListener(new IncEvent(minutes, false));
		addm.setOnClickListener(new IncEvent(minutes, true));
		
		Button cancel = (Button) addDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
				// Gives the row that was being edited its normal background again.
				if(selectedData != null) selectedData.setBG(true);
			}});
		
		add = (Button) addDialog.findViewById(R.id.add);
		add.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog closes before validation, so a report rejected for having no time is
				// dropped and must be entered again.
				addDialog.dismiss();
				saveAllReportToFile( selectedMonth , selectedYear, selectedData);
			}});
	}
	
	public void setupDelDialog(){
		delBody = (TextView) delDialog.findViewById(R.id.deleteBody);
		delBody.setText("Report will be deleted!");
		cancel = (Button) delDialog.findViewById(R.id.cancel);
		ok = (Button) delDialog.findViewById(R.id.ok);
		ok.setText("Delete");
		
		cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View none) {
				if(toDelete != null) toDelete.setBG(true);
				
				showDel(false);
				delDialog.dismiss();
			}});
		
		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View none) {
				delDialog.dismiss();
				showDel(false);
				// With a single row left, the file is cleared instead of being rewritten from an
				// empty list.
				if(dataList.size() == 1){
					deleteLastReport();
				} else {
					deleteReport();
				}
				
			}});
	}
	
	/**
	 * The hide animation starts first. The 420 ms delay lets it finish before the row leaves the
	 * list and the layout is rebuilt. The row to remove is kept when the runnable is posted.
	 */
	public void deleteReport(){
		if(toDelete != null) {
			toDelete.startAnimation(hideDelAnim);
			toDelete.setVisibility(View.INVISIBLE);
			
			
			// Copied into a final local because the anonymous runnable can only capture final
			// variables.
			final DayData deleted = toDelete;
			Handler h = new Handler();
			Runnable r = new Runnable(){
				@Override
				public void run() {
					dataList.remove(deleted);
					
					// Rewrites the whole month file from the rows that remain.
					nFile.saveReport(getApplicationContext(), dataList, directory, generateFileName(selectedMonth, selectedYear));
					counter.setText(""+dataList.size());
					refreshLayout();
				}};
			h.postDelayed(r, 420);
		}
	}
	
	public void promptToAdd(int size){
		// Only an empty list is replaced by the prompt. The first new report removes this prompt
		// again in saveAllReportToFile.
		if(size == 0){
			reportList.removeAllViews();
			TextView info = new TextView(getApplicationContext());
			info.setTextColor(getResources().getColor(R.color.cyan_color));
			info.setGravity(Gravity.CENTER);
			info.setPadding(0, 70, 0, 0);
			info.setText("Please Add Reports");
			info.setTextSize(22);
			info.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			reportList.addView(info);
		}
	}
	
	public void deleteLastReport(){
		if(toDelete != null) {
			toDelete.startAnimation(hideDelAnim);
			toDelete.setVisibility(View.INVISIBLE);
			
			final DayData deleted = toDelete;
			Handler h = new Handler();
			Runnable r = new Runnable(){
				@Override
				public void run() {
					dataList.remove(deleted);
					// The toast appears only when clearReport reports success. The list and
					// counter update either way.
					boolean ok = nFile.clearReport(getApplicationContext(), directory, generateFileName(selectedMonth, selectedYear));
					counter.setText(""+dataList.size());
					refreshLayout();
					promptToAdd(dataList.size());
					if(ok) { 
						Toast.makeText(getApplicationContext(), NParser.parseMonth(selectedMonth) + "'s report is deleted!", Toast.LENGTH_SHORT).show();
					}
				}};
			h.postDelayed(r, 420);
		}
	}
	
	public void refreshLayout(){
		reportList.removeAllViews();
		for(int r=0; r<dataList.size(); r++){
			reportList.addView(dataList.get(r));
		}
	}
	
	public void saveAllReportToFile(int month, String year, DayData data){
		int rmonth = NDate.getMonth();
		int ryear = NDate.getYear();
		int day = NDate.getDay();
		int dayOfWeek = NDate.getDayOfWeek();
		// Each save stamps the row with today's date as day, short month name and year. Editing a
		// row replaces its earlier stamp.
		String addedOn = day+" "+ NParser.parseSMonth(rmonth) +", "+ryear ;
		
		String splacement = placement.getText()+"";
		String svideo = video.getText()+"";
		String shours = hours.getText()+"";
		String srv = rv.getText()+"";
		String sbs = bs.getText()+"";
		String sminutes = minutes.getText()+"";
		// Blank counts become "0". Blank students become "***", which clearAddDialog reads back as
		// no students.
		if(splacement.trim().equals("") ) splacement = "0";
		if(svideo.trim().equals("")) svideo = "0";
		if(shours.trim().equals("")) shours = "0";
		if(srv.trim().equals("")) srv = "0";
		if(sbs.trim().equals("")) sbs = "***";
		if(sminutes.trim().equals("")) sminutes ="0";
		// Compares the text, not the value. Hours "" and minutes "" both become "0", so the save
		// is refused, but minutes "00" is accepted.
		if(shours.equals("0") && sminutes.equals("0")) {
			Toast.makeText(getApplicationContext(), "Please enter your hours or minutes", Toast.LENGTH_SHORT).show();
		} else {
			if(data == null){
				// The list may hold only the "Please Add Reports" prompt, which must go before the
				// first real row is added.
				if(dataList.size() == 0) {
					reportList.removeAllViews();
				}
				DayData newdata = new DayData(getApplicationContext(), 0, NParser.parseStringToArray(sbs), 
						addedOn, splacement, svideo, shours, srv, dayOfWeek, sminutes);
				reportList.addView(newdata);
				newdata.setOnClickListener(new DayClickEvent());
				newdata.setOnLongClickListener(new DayLongClickEvent());
				dataList.add(newdata);
				nFile.saveReport(getApplicationContext(), dataList, directory, generateFileName(selectedMonth, selectedYear));
				
				counter.setText(""+dataList.size());	
			} else {
				
				// The existing row is updated in place. Because it is already in dataList, saving
				// the list writes the change.
				data.setData(0, NParser.parseStringToArray(sbs), addedOn, 
						splacement, svideo, shours, srv, dayOfWeek, sminutes);
				nFile.saveReport(getApplicationContext(), dataList, directory, generateFileName(selectedMonth, selectedYear));
				counter.setText(""+dataList.size());
				
			}
		}
	}
	

	@Override
	public void onBackPressed() {
		// The first back press only clears an edit highlight or delete mark and hides the delete
		// button. The activity closes only when nothing is marked.
		if(delButton.isShown() || (selectedData != null && selectedData.isSelected() )){
			if(selectedData != null) selectedData.setBG(true);
			if(toDelete != null) toDelete.setBG(true);			
			showDel(false);
			toDelete= null;
		} else { 
			finish();
		}
	}
	
	public String generateFileName(int month, String year){
		// The month is not zero-padded. For example, month 11 and year text Y give "Y_11_report".
		return year+"_"+month+"_report";
	}
	
	public void showAddDialog(DayData data){
		// Unhighlights any previously edited row before choosing a new one.
		if(selectedData != null) selectedData.setBG(true);
		if(data != null){
			data.setBG(false);
			clearAddDialog(data, false);
			addDialog.show();
			// selectedData decides whether the add button edits this row or, when it is null,
			// creates a new one.
			selectedData = data;
		} else {
			clearAddDialog(data, true);
			addDialog.show();
			selectedData = null;
		}
	}
	
	public void clearAddDialog(DayData data, boolean isNew){
		if(isNew){
			placement.setText("");
			video.setText("");
			hours.setText("");
			rv.setText("");
			bs.setText("");
			bsCount.setText("");
			
			title.setText("Update Report - "+ NParser.parseMonth(selectedMonth)+" "+selectedYear);
			minutes.setText("");
			add.setText("Add");
		} else {
			placement.setText(data.placements);
			video.setText(data.video);
			hours.setText(data.hour);
			rv.setText(data.rv);
			bs.setText(NParser.parseArray(data.bs));
			bsCount.setText(""+data.bs.length);
			
			title.setText("Edit Report - " + NParser.parseMonth(selectedMonth)+" "+selectedYear);
			minutes.setText(data.minutes);
			add.setText("Edit");
			// "***" marks a report with no students, so the dialog shows an empty list and a count
			// of 0 instead of the marker.
			if(NParser.parseArray(data.bs).equals("***")) {
				bsCount.setText("0"); 
				bs.setText("");
			}
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, including ones not handled here.
		return true;
	}
	/**
	 * Steps the whole number in a text field up or down by one for the dialog's plus and minus
	 * buttons.
	 */
	class IncEvent implements OnClickListener{
		TextView incView;
		boolean inc = false;
		
		public IncEvent( TextView v, boolean isInc){
			incView = v;
			inc = isInc;
		}
		@Override
		public void onClick(View v) {
			if(inc){
				doInc();
			} else {
				doDec();
			}
		}
		
		public void doInc(){
			try {
				String valueStr = incView.getText().toString();
				// Empty text counts as 0. Text that is not a whole number throws and is ignored,
				// leaving the field unchanged.
				int value = valueStr.equals("") ? 0 : Integer.parseInt(valueStr);
				value += 1;
				incView.setText(""+value);
			} catch(Exception ex){}
		}
		
		public void doDec(){
			try {
				String valueStr = incView.getText().toString();
				int value = valueStr.equals("") ? 0 : Integer.parseInt(valueStr);
				// Never goes below zero, so "0" stays "0".
				if(value > 0) value-=1;
				incView.setText((value)+"");
			} catch(Exception ex){}
		}
	}
	
	class SSelectEvent implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Attached only to StudentListData rows in listStudents, so the cast holds.
			StudentListData data = (StudentListData) v;
			data.select();
		}}
	
	class DayLongClickEvent implements OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			longClicked = true;
			// Only one row can be marked. The previous one gets its normal background back first.
			if(toDelete  != null) {
				toDelete.setBG(true);
				toDelete = null;
			}
			DayData data = (DayData) view;
			toDelete = data;
			toDelete.setBG(false);
			showDel(true);
			// Returning false lets the click listener run afterwards, and that is why longClicked
			// exists.
			return false;
		}}
	
	class DayClickEvent implements OnClickListener{
		@Override
		public void onClick(View view) {
			if(!longClicked ){
				DayData data = (DayData) view;
				// Tapping the marked row only unmarks it. Tapping any other row unmarks the marked
				// one and opens the tapped row for editing.
				if(toDelete == data){
					if(toDelete != null) {
						toDelete.setBG(true);
						toDelete= null;
						showDel(false);
					}
				} else {
					if(toDelete != null) {
						toDelete.setBG(true);
						toDelete= null;
						showDel(false);
					}
					showAddDialog(data);
				}
				
			}
			// Reset on every click, so only the click straight after a long press is skipped.
			longClicked = false;
		}}
}
