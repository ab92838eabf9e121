/*
 * Activity that keeps a per-year set of monthly field service reports, one file per month in the
 * app's external files directory. The year spinner or onResume lists that year's files, and
 * populateMonths sums each file's day rows into MonthData views held in the static monthArray. The
 * add dialog appends one day row to the current month's file. Long-press plus the delete button
 * removes a month's file. Backup copies monthArray into a shared folder, and restore reads the
 * backup folder and writes it back. Menu actions run only once loginState is true, which the
 * optional PIN panel sets after a correct PIN.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FieldService extends ActionBarActivity {
    /**
     * Loaded MonthData views in list order; it is static so the static summary methods and other
     * classes can reach it without an activity reference, and populateMonths clears it before each
     * reload.
     */
    static ArrayList<MonthData> monthArray = new ArrayList<MonthData>();
    /**
     * Static so showSummary, which is static, can show it; it is created and wired in onCreate
     * before any summary can be requested.
     */
    static Dialog summaryDialog;
    static SharedPreferences sharedpreferences;
    /**
     * Set in onCreate to a folder on shared external storage; doBackup writes there when called
     * from the backup dialog and doRestore reads from it.
     */
    static String backupFolder = "";
    static final String preferenceName = "NReportPreference";
	/**
	 * App-private external files directory; month files are named year_month_report inside it.
	 */
	String directory;
	boolean isDirectory = false;
	LinearLayout reportList;
	NFile nFile;
	Dialog delDialog,about,minutesDialog,backupDialog,restoreDialog;
	Dialog addDialog,stDialog;
	TextView delBody;
	Button cancel,ok;
	LayoutInflater inflater;
	String selectedYear;
	ImageView delButton;
	Animation viewAnim,loginBoxAnim;
	Animation hideMenuAnim;
	Animation hideDelAnim,showDelAnim,attemptAnim;
	LinearLayout loginPanel;
	TextView monthCountView,backupBody,restoreBody,selectedYearTitle,rHours,rMinutes,rrMinutes;
	Spinner yearSpinner;
	/**
	 * Count of month files found for the selected year by the last spinner selection.
	 */
	int monthLength = 0; 
	/**
	 * Month view currently selected by long-press; the delete button acts on it, and null means
	 * nothing is selected.
	 */
	MonthData toDelete;
	View loginBox;
	LinearLayout list;
	EditText hours;
    EditText video;
    EditText rv;
    EditText placement;
    EditText minutesView;
    Button add;
    Button bs;
    CheckBox enablePin;
    TextView bsCount,title,loginAttempt;
    TextView pin,pinText,confirmPin,question,answer;
    TextView num;
    Button cancelList,select;
    ArrayList<StudentListData> studentArray = new ArrayList<StudentListData>();
    String userPin;
    /**
     * True once the PIN is accepted or when security is off; every menu action checks it before
     * doing anything.
     */
    boolean loginState = false;
    boolean errorSound = false;
    boolean isSecurity = false;
    MenuItem securityMenu,backupMenu;
    Dialog questionDialog;
    String studentDir;
    /**
     * Names of the students already seen in the month being counted by getNoOfBs; callers clear it
     * before each month.
     */
    ArrayList<String> bsCheck = new ArrayList<String>();
    /**
     * Names seen more than once in the current month; its size is the count getNoOfBs returns.
     */
    Set bsCheckList = new HashSet(0);
    /**
     * Set by a long-press so the click that Android also delivers afterwards (onLongClick returns
     * false) is ignored once by MonthClickEvent.
     */
    boolean longClicked = false;
    /**
     * Remaining PIN tries; at 0 the keypad, delete, cancel and recovery handlers do nothing until
     * the 30 second countdown resets it to 3.
     */
    int attempt = 3;
    TextView qpin,qquestion,qans;
    CountDownTimer timer;
    boolean isCounting = false;
    Dialog securityDialog;
    
	/**
	 * Builds every dialog before the year spinner is filled, because setting the spinner's adapter
	 * and selection fires its listener, which fills reportList from files. The menu items are only
	 * available later, so their titles are set in a delayed runnable.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.field_service);
		// The current year is the default selection until the spinner listener replaces it with
		// the chosen item.
		int thisYear = NDate.getYear();
		selectedYear = thisYear+"";
		loginPanel = (LinearLayout) findViewById(R.id.login_panel);
		loginBox = findViewById(R.id.loginBox);
		 View delKey = findViewById(R.id.del);
		 // Long-pressing the PIN delete key clears the whole entry instead of one digit.
		 delKey.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				delLongClick();
				return false;
			}
		});
		 ActionBar actionBar = getSupportActionBar();
		 actionBar.setDisplayUseLogoEnabled(true);
		 actionBar.setIcon(R.drawable.app_icon_display);
		 actionBar.setDisplayShowHomeEnabled(true);
		pinText = (TextView) findViewById(R.id.pinText);
		loginAttempt = (TextView) findViewById(R.id.loginAttempt);
		 inflater = LayoutInflater.from(getApplicationContext());
		 // File holding the student rows that listStudents reads for the study selection dialog.
		 studentDir = getApplicationContext().getExternalFilesDir("").toString()+"/students.std";
		hideDelAnim = AnimationUtils.loadAnimation(this, R.anim.hide_del_button_anim);
		showDelAnim = AnimationUtils.loadAnimation(this, R.anim.show_del_button_anim);
	    attemptAnim = AnimationUtils.loadAnimation(this, R.anim.show_pin_anim);
		hideMenuAnim = AnimationUtils.loadAnimation(this, R.anim.hide_menu_anim);
		viewAnim = AnimationUtils.loadAnimation(this, R.anim.view_anim);
		loginBoxAnim = AnimationUtils.loadAnimation(this, R.anim.login_box_anim);
		delDialog = new Dialog(this);
		delDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		delDialog.setContentView(R.layout.confirm_delete_dialog);
		
		setupDelDialog();
		about = new Dialog(this);
		about.requestWindowFeature(Window.FEATURE_NO_TITLE);
		about.setContentView(R.layout.about_dialog);
		summaryDialog = new Dialog(this);
		summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		summaryDialog.setContentView(R.layout.report_summary);
		setupSummaryDialog();
		minutesDialog = new Dialog(this);
		minutesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		minutesDialog.setContentView(R.layout.minute_dialog);
		setupMinutesDialog();
	    questionDialog = new Dialog(this);
	    questionDialog.setContentView(R.layout.security_question_dialog);
	    questionDialog.getWindow().setTitleColor(getResources().getColor(R.color.rcolor));
		setupQuestionDialog();
		securityDialog = new Dialog(this);
		securityDialog.setContentView(R.layout.security_dialog);
		securityDialog.setCanceledOnTouchOutside(false);
		securityDialog.getWindow().setTitleColor(getResources().getColor(R.color.headerColor));
		setupSecurityDialog();
		// monthArray is static and outlives this activity instance, so it is emptied before the
		// new instance loads anything.
		monthArray.clear();
	    sharedpreferences = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	    // The stored year defaults to the current year, so the first launch writes the current
	    // year. Later launches find an earlier stored value, leave it as it is, and the spinner
	    // then lists every year from it up to now.
	    installedYear = sharedpreferences.getInt("year", thisYear);
	    if(installedYear == thisYear){
		    SharedPreferences.Editor editor = sharedpreferences.edit();
		    editor.putInt("year", thisYear);
		    editor.commit();
	    }
	    // Whether a PIN is required; setSecurityPane uses it later to show or hide the login
	    // panel.
	    isSecurity = sharedpreferences.getBoolean("isSecurity", false);
	     reportList = (LinearLayout) findViewById(R.id.reportList);
	     nFile = new NFile();
	     directory = getApplicationContext().getExternalFilesDir("").toString();
	     backupFolder = Environment.getExternalStorageDirectory()+"/Field Service Reporter";
	     // Creates the working directory. The backup folder is prepared the same way but its
	     // result is not kept.
	     isDirectory = NFile.makeDirectory(getApplicationContext(), directory);
	     NFile.makeBackupDirectory(getApplicationContext(), backupFolder);
	     monthCountView = (TextView) findViewById(R.id.monthCount);
	     selectedYearTitle = (TextView) findViewById(R.id.selectedYearTitle);
	     yearSpinner = (Spinner) findViewById(R.id.yearSpinner);
	     // Each selection reloads that year's month files from the working directory, updates the
	     // count, and rebuilds the list and title.
	     yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedYear = parent.getSelectedItem().toString();
					String[] files =	nFile.listFiles(directory, selectedYear);
					monthLength = files.length;
					monthCountView.setText(monthLength+"");
				     populateMonths(files, directory);
				     selectedYearTitle.setText(selectedYear+" Reports");
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		}); 
	     // Called after the listener is attached so that the initial selection of the latest year
	     // loads its reports.
	     setYearSpinner(yearSpinner);
	     addDialog = new Dialog(this);
		addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addDialog.setContentView(R.layout.add_report);
		addDialog.setCanceledOnTouchOutside(false);
		setupAddDialog();
		stDialog = new Dialog(this);
		stDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		stDialog.setContentView(R.layout.student_dialog);
		stDialog.setCanceledOnTouchOutside(false);
		setupStDialog();
		 delButton = (ImageView) findViewById(R.id.delReport);
		 // The confirmation text uses the long-pressed month; this button is only shown after
		 // MonthLongClickEvent has set toDelete.
		 delButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				delBody.setText(NParser.parseMonth(toDelete.month)+"'s report will be deleted!");
				delDialog.show();
			}
		});
		ImageView addReport = (ImageView) findViewById(R.id.addReport);
		addReport.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			showAddDialog();
		}
	}); 
	// Shows the login panel when a PIN is set; otherwise loginState becomes true at once.
	setSecurityPane(isSecurity);
	Handler h = new Handler();
	// Deferred by 420 ms because securityMenu and backupMenu are only assigned in
	// onCreateOptionsMenu. setSecurityStatus checks for null; the backup title line does not.
	Runnable r  = new Runnable() {
		
		@Override
		public void run() {
			setSecurityStatus(isSecurity);
			
			// An empty string means no backup has been recorded for the selected year, so the menu
			// title stays as it is.
			if(!getLastBackup().equals("")){
				backupMenu.setTitle("Backup | "+getLastBackup());
			}
		}
	};
	h.postDelayed(r, 420);
	
	backupDialog = new Dialog(this);
	backupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	backupDialog.setContentView(R.layout.confirm_backup_dialog);
	backupBody = (TextView) backupDialog.findViewById(R.id.backupBody);
	Button cancelBackup = (Button) backupDialog.findViewById(R.id.cancel);
	// The true flag makes a BackupEvent act as the cancel button; false runs the backup into the
	// shared folder.
	cancelBackup.setOnClickListener(new BackupEvent(true));
	Button backup = (Button) backupDialog.findViewById(R.id.backup);
	backup.setOnClickListener(new BackupEvent(false));
	
	
	restoreDialog = new Dialog(this);
	restoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	restoreDialog.setContentView(R.layout.confirm_restore_dialog);
	restoreBody = (TextView) restoreDialog.findViewById(R.id.restoreBody);
	Button cancelRestore = (Button) restoreDialog.findViewById(R.id.cancel);
	// RestoreEvent uses the same flag pattern: true only dismisses, false dismisses and restores.
	cancelRestore.setOnClickListener(new RestoreEvent(true));
	Button restore = (Button) restoreDialog.findViewById(R.id.restore);
	restore.setOnClickListener(new RestoreEvent(false));
	}
	public void setupMinutesDialog(){
		rMinutes = (TextView) minutesDialog.findViewById(R.id.rminutes);
		rHours = (TextView) minutesDialog.findViewById(R.id.rhours);
		rrMinutes = (TextView) minutesDialog.findViewById(R.id.rrMinutes);
	}
	/**
	 * Records today's date, formatted as day, short month name and year, under a key equal to the
	 * selected year string. Each year therefore keeps its own last-backup label. It does nothing
	 * when isBackup is false, as when a restore rewrites files.
	 */
	public void setLastBackup(boolean isBackup){
		if(isBackup){
			SharedPreferences.Editor editor = sharedpreferences.edit();
			String last = NDate.getDay()+" "+NParser.parseSMonth(NDate.getMonth())+", "+NDate.getYear();
			editor.putString(yearSpinner.getSelectedItem().toString(), last);
			editor.commit();
			backupMenu.setTitle("Backup | "+getLastBackup());
		}
	}
	/**
	 * Returns "" when the selected year has never been backed up.
	 */
	public String getLastBackup(){
		return sharedpreferences.getString(yearSpinner.getSelectedItem().toString(), "");
	}
	
	/**
	 * Rewrites every loaded month as a file named year_month_report under folder. The year comes
	 * from the spinner and the month from each MonthData. fromBackup is true only for a user
	 * backup: it enables the toasts and the last-backup stamp. doRestore calls it with false to
	 * copy restored data into the working directory.
	 */
	public void doBackup(final String folder,final boolean fromBackup){
		final String spinnerYear = yearSpinner.getSelectedItem().toString();
		final int len = monthArray.size();
		// With nothing loaded no file is written; only a user backup reports this.
		if(len <= 0){
			if(fromBackup){
				Toast.makeText(getApplicationContext(),"There are no reports to backup! ", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// The work is posted to a Handler created on the UI thread, so it runs there after the
		// current event finishes.
		Handler h =  new Handler();
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				boolean saved = true;
				for (int i = 0; i < len; i++) {
					ArrayList<DayData> dataForCurrentMonth = new ArrayList<DayData>();
				MonthData monthData = monthArray.get(i);
				ArrayList<String[]>allDayData = monthData.getChild();
				// These values are declared per month but outside the day loop. If a row is short
				// or bad, parsing stops at that field, and the row keeps the values left from the
				// previous row.
				String lastUpdate = "";
				String placement = "";
				String video ="";
				String bs ="";
				String rv = "";
				String minutes ="";
				String hour = "";
				int dayWeek = 0;
				String reportMonth = monthData.month+"";
				for (int k = 0; k < allDayData.size(); k++) {
					try{
					String[]dayData = allDayData.get(k);
					dayWeek = Integer.parseInt(dayData[0]);
					lastUpdate = dayData[2];
					placement = dayData[3];
					video = dayData[4];
					hour = dayData[5];
					rv = dayData[6];
					bs =dayData[7];
					minutes =dayData[8];
					}catch(Exception ex){
						
					}
					// The first argument is 0 and the study names go back to an array. Each
					// DayData is one row of the month file.
					DayData data = new DayData(getApplicationContext(), 0, NParser.parseStringToArray(bs), lastUpdate, placement, video, hour, rv, dayWeek, minutes);
					dataForCurrentMonth.add(data);
				}
				String fileName = generateBackupFileName(folder, reportMonth, spinnerYear);
				// The save call comes before && saved, so every month is still written after a
				// failure, while one failure still turns saved false.
				saved = nFile.saveBackupReport(getApplicationContext(),dataForCurrentMonth, fileName) && saved;
				}
				if(fromBackup && saved){
					Toast.makeText(getApplicationContext(),"Backup is successful!", Toast.LENGTH_SHORT).show();
				}
				setLastBackup(fromBackup && saved);
			}
		};
		h.post(r);
	}
	/**
	 * Reads the backup folder's files for the selected year into monthArray and the list. doBackup
	 * with fromBackup false then writes those months into the working directory.
	 */
	public void doRestore(){
		String[] files =	nFile.listFiles(backupFolder, yearSpinner.getSelectedItem().toString());
		if(files.length > 0){
			populateMonths(files, backupFolder);
			monthCountView.setText(files.length+"");
			doBackup(directory,false);
		}else{
			Toast.makeText(getApplicationContext(),"There are no reports to restore! ", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Binds the static summary views used by showSummary. The minutes value opens a breakdown
	 * dialog when tapped.
	 */
	public void setupSummaryDialog(){
		 monthView = (TextView) summaryDialog.findViewById(R.id.monthv);
	     placementView = (TextView) summaryDialog.findViewById(R.id.placementv);
	     videoView = (TextView) summaryDialog.findViewById(R.id.videov);
	    hoursView = (TextView) summaryDialog.findViewById(R.id.hoursv);
	     rvView = (TextView) summaryDialog.findViewById(R.id.rvv);
	     bsView = (TextView) summaryDialog.findViewById(R.id.bsv);
	     minutesVw = (TextView) summaryDialog.findViewById(R.id.minutesv);
	     minutesVw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				// Splits a minute total into hours and minutes. For 135 this gives 2 and 15 ("2
				// Hours", "15 Minutes"); for 61 it gives "1 Hour", "1 Minute". If the text is not
				// a number, the exception is swallowed and no dialog appears.
				int m = Integer.parseInt(minutesVw.getText().toString());
				int hours = m / 60;
				int minutes = m % 60;
				String hrs = "",mins = "";
				if(hours > 1){
					hrs = hours+" Hours";
				}
				else{
					hrs = hours+" Hour";
				}
				if(minutes > 1){
					mins = minutes+" Minutes";
				}
				else{
					mins = minutes+" Minute";
				}
				rMinutes.setText(m+" Minutes =");
				rHours.setText(hrs);
				rrMinutes.setText(mins);
				minutesDialog.show();
				}catch(Exception ex){
					
				}
			}
		});
	     Button okd = (Button) summaryDialog.findViewById(R.id.ok);
	     okd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				summaryDialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Rebuilds the student dialog from the student file. Each row gives the two values
	 * StudentListData is built from, and a tap toggles selection through SSelectEvent.
	 */
	public void listStudents(){
		list.removeAllViews();
		studentArray.clear();
		ArrayList<String[]> slist = nFile.getFileContentList(studentDir);
		for (int x = 0; x < slist.size(); x++) {
			String[] row = slist.get(x);
			StudentListData data = new StudentListData(getApplicationContext(), row[0],row[1]);
			studentArray.add(data);
			data.setOnClickListener(new SSelectEvent());
			list.addView(data);
		}
	}
	/**
	 * Must run after stDialog's content view is set, since it looks up the list inside that dialog
	 * and fills it at once.
	 */
	public void setupStDialog(){
		Button cancelList = (Button) stDialog.findViewById(R.id.cancel);
		Button select = (Button) stDialog.findViewById(R.id.select);
		list = (LinearLayout) stDialog.findViewById(R.id.studentList);
		listStudents();
		cancelList.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							stDialog.dismiss();
						}
					});
		// Gathers the names of the selected students, joins them with NParser.parseArray into the
		// text of the add dialog's study button, and shows how many were picked.
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				stDialog.dismiss();
				ArrayList<String> selected = new ArrayList<String>();
				for (int k = 0; k < studentArray.size(); k++) {
					StudentListData data = studentArray.get(k);
					if(data.isSelected()){
						selected.add(data.name);
					}
				}
				String students = NParser.parseArray(selected.toArray());
				bs.setText(students);
				bsCount.setText(""+selected.size());
			}
		});
	}
	
	/**
	 * Static so a month view can show its own totals; the month number is turned into its name
	 * before display.
	 */
	public static void showReportSummary(MonthData data){
		showSummary(NParser.parseMonth(data.month), data.placements, data.video, data.hour, data.rv, data.bs,data.minutes);
		}
	
	static TextView monthView,placementView,videoView,hoursView,rvView,bsView,minutesVw;
	public static void showSummary(String month,String placement,String video,String hours,String rv,String bs,String minutes){
		monthView.setText("Month: "+month);
		placementView.setText(placement);
		videoView.setText(video);
		hoursView.setText(hours);
		rvView.setText(rv);
		bsView.setText(bs);
		minutesVw.setText(minutes);
		summaryDialog.show();
	}
	
	/**
	 * Clears the list when there are no months; any other length leaves it unchanged.
	 */
	public void promptToAdd(int len){
		if (len == 0){
			reportList.removeAllViews();
	}
	}
	
	
	/**
	 * The delete confirmation dialog. Cancel restores the selected month's background and hides
	 * the delete button; Delete hides it and removes the month.
	 */
	public void setupDelDialog(){
		delBody= (TextView) delDialog.findViewById(R.id.deleteBody);
		delBody.setText("Report will be deleted!");
		 cancel = (Button) delDialog.findViewById(R.id.cancel);
		 ok = (Button) delDialog.findViewById(R.id.ok);
		ok.setText("Delete");
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(toDelete != null){
					toDelete.setBG(true);
				}
				showDel(false);
				delDialog.dismiss();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				delDialog.dismiss();
				showDel(false);
				deleteLastReport();
			}
		});
	
	}
	
	/**
	 * Starts the hide animation and hides the view, then after 420 ms removes the month from
	 * monthArray and clears its file. It also renumbers the rest and updates the count. The month
	 * is kept in a final local so the runnable deletes the right one even if toDelete changes
	 * meanwhile.
	 */
	public void deleteLastReport(){
		if(toDelete != null){
			toDelete.startAnimation(hideDelAnim);
			toDelete.setVisibility(View.INVISIBLE);
			final MonthData deleted = toDelete;
			Handler h = new Handler();
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					monthArray.remove(deleted);
					boolean ok = nFile.clearReport(getApplicationContext(), directory, generateFileName(deleted.month, deleted.year));
					monthCountView.setText(monthArray.size()+"");
					refreshLayout();
					promptToAdd(monthArray.size());
					if(ok){
						Toast.makeText(getApplicationContext(), NParser.parseMonth(deleted.month)+"'s report is deleted!", Toast.LENGTH_SHORT).show();
						}
				}
			};
		h.postDelayed(r, 420);
		}
	}
	
	/**
	 * Month file name used with a string year. For month 3 it is the year, then "_3_report", which
	 * populateMonths later splits on "_" into year and month.
	 */
	public String  generateFileName(int month,String year) {	
		return year+"_"+month+"_report";
		}
	/**
	 * Same name as generateFileName but with the folder in front, so doBackup can write to either
	 * directory.
	 */
	public String  generateBackupFileName(String folder,String month,String year) {	
		return folder+"/"+year+"_"+month+"_report";
		}
	
	/**
	 * Re-adds every view in monthArray order and resets each index to its position, so indexes
	 * stay in a row after a removal.
	 */
	public void refreshLayout(){
		reportList.removeAllViews();
		for (int r = 0; r < monthArray.size(); r++) {
		MonthData data =	monthArray.get(r);
		data.index = r;
		reportList.addView(data);
		}
	}
	
	/**
	 * Runs after onCreate and on each return to the foreground. It reloads the student list and
	 * the selected year's month files from disk, so the list matches what is on disk.
	 */
	@Override
	public void onResume() {
		 listStudents();
		String[] files =	nFile.listFiles(directory, selectedYear);
		populateMonths(files, directory);
		monthCountView.setText(files.length+"");
		selectedYearTitle.setText(selectedYear+" Reports");
		super.onResume();
	}
	
	/**
	 * For each file named year_month_report in dir, reads its day rows and sums placements,
	 * videos, hours, return visits and minutes. It concatenates the study names and builds one
	 * MonthData view holding the raw rows. A row that fails to parse stops adding at that field
	 * and is otherwise skipped; the sums already made stay.
	 */
	public void populateMonths(String[] files,String dir){
		int len = files.length;
		reportList.removeAllViews();
		monthArray.clear();
		promptToAdd(len);
		for (int i = 0; i < len; i++) {
			// The study counters are per month, so they are emptied before each file.
			bsCheck.clear();
			bsCheckList.clear();
			String eachMonth = files[i];
			String fileName = dir+"/"+eachMonth;
		ArrayList<String[]> monthData =	nFile.getFileContentList(fileName);
		String lastUpdate = "";
		int placement = 0;
		int video = 0;
		int rv = 0;
		int hour = 0;
		int minutes = 0;
		String bs ="";
		for (int k = 0; k < monthData.size(); k++) {
			try{
			String[]dayData = monthData.get(k);
			 // Row fields: 0 day of week, 1 year, 2 date added, 3 placements, 4 videos, 5 hours, 6
			 // return visits, 7 study names, 8 minutes. lastUpdate ends as the last row's date.
			 lastUpdate = dayData[2];
			 placement+= Integer.parseInt(dayData[3]) ;
			 video+= Integer.parseInt(dayData[4]) ;
			 hour+= Integer.parseInt(dayData[5]) ;
			 rv+= Integer.parseInt(dayData[6]) ;
			 bs+= dayData[7] +",";
			 lastUpdate = dayData[2];
			 minutes+= Integer.parseInt(dayData[8]) ;
			}catch(Exception ex){
				
			}
		 }
	// The comma-joined names of all days, for example "A,B,***,A," from three rows, give a count
	// of 1, since only A appears more than once.
	int bsNum = getNoOfBs(i, bs);
	// The month comes from the second "_"-separated part of the file name and the year from the
	// first. A name without that shape throws here.
	String[] monthYear = eachMonth.split("_");
	int month = Integer.parseInt(monthYear[1]);
	String year =  monthYear[0];
	MonthData view = new MonthData(getApplicationContext(), i, month, year, lastUpdate, placement+"", video+"", hour+"", rv+"",bsNum+"",minutes+"");
		reportList.addView(view);
		// The raw rows are kept on the view so doBackup can rewrite them and the day count can be
		// shown.
		view.setChild(monthData);
		view.setReportNum(monthData.size());
		view.setOnClickListener(new MonthClickEvent());
		view.setOnLongClickListener(new MonthLongClickEvent());
		monthArray.add(view);
		} 
	}
	
	/**
	 * Splits the comma-joined names and skips blanks and the "***" no-study marker. It records
	 * first sightings in bsCheck and repeats in the set bsCheckList. The result is the number of
	 * distinct names seen more than once since the last clear, not a total of names.
	 */
	public int getNoOfBs(int ind,String bs){
		// Strings of one character or less after trimming are not split, and the count stays at
		// its current size.
		if(bs.trim().length() > 1){
		String[] x = bs.split(",");
			for (int c = 0; c < x.length; c++) {
				if(!x[c].trim().equals("***") && !x[c].trim().equals("")){
				if(!bsCheck.contains(x[c])){
				bsCheck.add(x[c]);
				}else{
				bsCheckList.add(x[c]);
				}
			}
			}
		}
		return bsCheckList.size();
		}
	
	int installedYear = 0;
	/**
	 * Lists every year from installedYear to the current year and selects the last one, the
	 * current year. If installedYear is later than the current year the loop adds nothing, so the
	 * current year is added alone.
	 */
	public void setYearSpinner(Spinner spinner){
		ArrayList<Integer> years = new ArrayList<Integer>();
		int thisYear = NDate.getYear();
		for (int i = installedYear ; i <= thisYear ; i++) {
			years.add(i);
		}
		if(years.size() <= 0){
			years.add(thisYear);
		}
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getApplicationContext(), R.layout.spinner_item, years.toArray());
		spinner.setAdapter(adapter);
		spinner.setSelection(years.size() - 1);
	}
	/**
	 * While a month is selected for deletion, Back only cancels that selection; otherwise the
	 * activity closes.
	 */
	@Override
	public void onBackPressed() {
		if(delButton.isShown()){
			if(toDelete != null){
				toDelete.setBG(true);
			}
			showDel(false);
			toDelete = null;
		}else{
			 super.onBackPressed();
			 this.finish();
		}
	}
	/**
	 * Shows or hides the delete button with its matching animation.
	 */
	public void showDel(boolean t){
		if(t){
			delButton.setVisibility(View.VISIBLE);
			delButton.startAnimation(showDelAnim);
		}else{
			delButton.setVisibility(View.INVISIBLE);
			delButton.startAnimation(hideDelAnim);
		}
	}
	
	/**
	 * Binds the add report fields. Each count field gets a plus and a minus button through
	 * IncEvent, the study button opens the student picker, and Add closes the dialog and saves.
	 */
	public void setupAddDialog(){ 
		title=  (TextView) addDialog.findViewById(R.id.title);
		minutesView = (EditText) addDialog.findViewById(R.id.minutes); 
		placement = (EditText) addDialog.findViewById(R.id.placement); 
		video = (EditText)      addDialog.findViewById(R.id.video);  
	    hours = (EditText)      addDialog.findViewById(R.id.hours); 
	     bs = (Button)      addDialog.findViewById(R.id.bs); 
	     // Shows the picker and clears earlier selections, so each opening starts with no student
	     // chosen.
	     bs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stDialog.show();
				deselectStudent();
			}
		});
	     bsCount = (TextView)      addDialog.findViewById(R.id.bsCount); 
	     rv = (EditText)      addDialog.findViewById(R.id.rv); 
	     ImageView subPlacement = (ImageView) addDialog.findViewById(R.id.subPlacement);
	     ImageView addPlacement = (ImageView) addDialog.findViewById(R.id.addPlacement);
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
	     ImageView subm = (ImageView) addDialog.findViewById(R.id.subMinutes);
	     ImageView addm = (ImageView) addDialog.findViewById(R.id.addMinutes);
	     subm.setOnClickListener(new IncEvent(minutesView, false));
	     addm.setOnClickListener(new IncEvent(minutesView, true));
	     Button cancel = (Button)      addDialog.findViewById(R.id.cancel); 
		     cancel.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View view) {
						addDialog.dismiss();
					}
				});
		     add = (Button)      addDialog.findViewById(R.id.add);
		     add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				addDialog.dismiss();
				saveReportToFile();
			}
		});
	}
	/**
	 * Clears the selection on every student entry.
	 */
	public void deselectStudent(){
		for (int k = 0; k < studentArray.size(); k++) {
			  StudentListData data = studentArray.get(k);
			  data.deselect();
		  }
	}
	/**
	 * Saves one day's entry into the file for today's month under the year picked in the spinner,
	 * so a past year can receive current-month data. Blank counts become "0" and blank studies
	 * become the "***" marker. If the file write succeeds, a MonthData view is built from this
	 * single row and appended to the list and monthArray.
	 */
	public void saveReportToFile(){
		int month = NDate.getMonth();
		int year = NDate.getYear();
		String spinnerYear = yearSpinner.getSelectedItem().toString();
		int day = NDate.getDay();
		int dayOfWeek = NDate.getDayOfWeek();
		String addedOn = day+" "+NParser.parseSMonth(month)+", "+year;
		String splacement= placement.getText().toString();
		String svideo= video.getText().toString();
		 String shours= hours.getText().toString();
		String srv= rv.getText().toString();
		String sbs= bs.getText().toString();
		String sminutes= minutesView.getText().toString();
		if(splacement.trim().equals("")){
			splacement = "0";
		}
		if(svideo.trim().equals("")){
			svideo = "0";
		}
		if(shours.trim().equals("")){
			shours = "0";
		}
		if(srv.trim().equals("")){
			srv= "0";
		}
		
		if(sbs.trim().equals("")){
			sbs= "***";
		}
		if(sminutes.trim().equals("")){
			sminutes= "0";
		}
		// Compares the exact strings, so an entry with both hours and minutes left blank or set to
		// "0" is refused with a toast and nothing is written.
		if(shours.equals("0") && sminutes.equals("0")){
			Toast.makeText(getApplicationContext(), "Please enter your hours or minutes", Toast.LENGTH_SHORT).show();
			return;
		}
		boolean ok = nFile.saveSingleReport(getApplicationContext(),dayOfWeek, month, spinnerYear,addedOn, splacement, svideo, shours, srv, sbs,sminutes, directory, generateFileName(month,spinnerYear));
		if(ok){
			if(monthArray.size() == 0){
				reportList.removeAllViews();
			}
			// Mirrors the row layout that populateMonths reads, so the new view's raw rows match
			// what is on disk.
			String[] childData = new String[9];
			childData[0] = dayOfWeek+"";
			childData[1] = spinnerYear;
			childData[2] = addedOn;
			childData[3] = splacement;
			childData[4] = svideo;
			childData[5] = shours;
			childData[6] = srv;
			childData[7] = sbs;
			childData[8] = sminutes;
			ArrayList<String[]> monthData = new  ArrayList<String[]>();
			monthData.add(childData);
			// Cleared so the study count covers this entry only.
			bsCheck.clear();
			bsCheckList.clear();
		MonthData view = new MonthData(getApplicationContext(),monthArray.size(), month, spinnerYear,addedOn, splacement, svideo, shours, srv,getNoOfBs(monthArray.size(), sbs)+"",sminutes);
			reportList.addView(view);
	     view.setReportNum(monthData.size());
		view.setChild(monthData);
		view.setOnClickListener(new MonthClickEvent());
		view.setOnLongClickListener(new MonthLongClickEvent());
			monthArray.add(view);
			monthCountView.setText(monthArray.size()+"");
		}
	}
	/**
	 * Resets the add dialog and titles it with the current month name and year.
	 */
	public void clearAddDialog(){
		 placement.setText("");
		 video.setText("");
		 hours.setText("");
		 rv.setText("");
		 bs.setText("");
		 bsCount.setText("");
		 title.setText("Add Report - "+NParser.parseMonth(NDate.getMonth())+" "+NDate.getYear());
		 minutesView.setText("");
	}
	/**
	 * Overload for an int year; it produces the same year_month_report name.
	 */
	public String  generateFileName(int month,int year) {
		return year+"_"+month+"_report";
		}
	public void showAddDialog(){
		clearAddDialog();
		addDialog.show();
	}
	
	public void about(){
		about.show();
	}
	
	/**
	 * Keeps the backup and security items so their titles can change later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.field, menu);
		securityMenu = menu.findItem(R.id.security);
		backupMenu = menu.findItem(R.id.backup);
		return true;
	}
	
	
	/**
	 * Backup, restore, security and about only act when loginState is true; otherwise the tap is
	 * ignored.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.backup) {
			if(loginState){
				backupBody.setText("Do you want to backup "+yearSpinner.getSelectedItem().toString()+" reports?");
				backupDialog.show();
			}
		}else if(id == R.id.restore){
			if(loginState){
				restoreBody.setText(getStmt());
				restoreDialog.show();
			}
		}
		else if (id == R.id.security) {
			if(loginState){
			setSecurityAction();
			}
		}
		else if (id == R.id.about) {
			if(loginState){
			about();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Picks the restore prompt from the shown month count: "0" gives no replacement warning, "1"
	 * warns about one report, any other value warns about several.
	 */
	public String getStmt(){
		String str= "";
		 if(monthCountView.getText().equals("0")){
			 str = "Do you want to restore "+yearSpinner.getSelectedItem().toString()+" reports?";
		 }else if(monthCountView.getText().equals("1")){
			 str = "Do you want to restore "+yearSpinner.getSelectedItem().toString()+" reports? This will replace the current report.";
		 }else{
			 str = "Do you want to restore "+yearSpinner.getSelectedItem().toString()+" reports? This will replace the current reports.";
		 }
		 return str;
	}
	 /**
	  * Compares the typed PIN with the stored one. A match hides the panel and sets loginState. A
	  * miss uses up one attempt and clears the entry; at 0, setAttempt starts the lockout
	  * countdown.
	  */
	 public void login(View view){
		 if(attempt >0){
			 String pText = pinText.getText().toString();
			 userPin = sharedpreferences.getString("pin", "");
			 if(pText.equals(userPin)){
				 showLoginPanel(false);
				 loginState = true;
			 }else{
				 attempt--;
				 setAttempt(attempt);
				 loginState = false;
			 }
		 }
		 }
	 /**
	  * Removes the last typed digit; does nothing during lockout or when empty.
	  */
	 public void delKey(View view){
		 if(attempt >0){
		 String pText = pinText.getText().toString();
		 if (pText.length() > 0) {
			 pinText.setText(pText.subSequence(0, pText.length() -1));
		}
		 }
	 }
	 public void delLongClick(){
		 if(attempt >0){
		 pinText.setText("");
		 }
	 }
	 /**
	  * Closes the activity from the login panel unless locked out.
	  */
	 public void cancelLogin(View view){
		 if(attempt >0){
		 this.finish();
		 }
	 }
	 
	 public void showLoginPanel(Boolean vis){
		 if(vis){
			 loginPanel.setVisibility(View.VISIBLE);
		 }else{
			 loginPanel.startAnimation(hideMenuAnim);
			 loginPanel.setVisibility(View.INVISIBLE);
		 }
	 }
	 /**
	  * Clears the entry and shows the remaining attempts. At 1 it uses the singular wording. At 0
	  * it starts a 30 second countdown ticking each second, whose text then replaces the attempts
	  * message.
	  */
	 public void setAttempt(int n){
		 pinText.setText("");
		 if(n >= 0){
			
		 loginAttempt.startAnimation(attemptAnim);
		 loginAttempt.setText("Remaining Attempts: "+n);
		 
		 if(n == 1){
			 loginAttempt.startAnimation(attemptAnim);
			 loginAttempt.setText("Remaining Attempt: "+n); 
		 }
		 if(n == 0){
			 loginAttempt.startAnimation(attemptAnim);
			 loginAttempt.setText("Remaining Attempt: "+n); 
			 showCountDown(true, loginAttempt, 1000*30, 1000);
		 }
		 }
	 }
	 /**
	  * Counts down from future ms in interval steps, showing whole seconds left. onFinish restores
	  * 3 attempts, so the lock lifts by itself.
	  */
	 public void showCountDown(boolean show,final TextView view,long future,long interval){
		 timer = new CountDownTimer(future, interval) {
		     public void onTick(long millisUntilFinished) {
		        isCounting = true;
		         view.setText("Try again in "+ millisUntilFinished / 1000+" "+"seconds");
		     }

		     public void onFinish() {
		    	 attempt = 3;
		    	 isCounting = false;
		    	 setAttempt(attempt); 
		     }
		  }.start();
	 }
	 /**
	  * Appends the pressed button's label to the PIN entry and animates the button.
	  */
	 public void keyPad(View view){
		 if(attempt >0){
		 Button keyButton = (Button)view;
		 String key = keyButton.getText().toString();
		 String pText = pinText.getText().toString();
		 pinText.setText(pText.concat(key));
		 keyButton.startAnimation(viewAnim);
		 }
	 }
	 public void animateLoginBox(View view){
		 View scroll = view.findViewById(R.id.loginScroll);
		 scroll.startAnimation(loginBoxAnim);
	 }
	 /**
	  * Opens the recovery dialog with the stored question and clears the earlier result and
	  * answer.
	  */
	 public void showRetreivePassword(View v){
		 if(attempt >0){
		 questionDialog.show();
		 String squestn = sharedpreferences.getString("question", "");
		 qquestion.setText(squestn+"?");
				qpin.setText("");
					qans.setText("");
		 }
	 }
	 
	 public void setupQuestionDialog(){
		 qpin = (TextView) questionDialog.findViewById(R.id.pin);
		 Button close = (Button) questionDialog.findViewById(R.id.close); 
		 qquestion = (TextView) questionDialog.findViewById(R.id.question);
		 qans = (EditText) questionDialog.findViewById(R.id.security_answer);
		 Button ok = (Button) questionDialog.findViewById(R.id.ok);
		 questionDialog.setTitle("Password Recovery");
		 ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				retreivePassword();
			}
		});
		  
		 close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				questionDialog.dismiss();
			}
		});
	 }
	 
	 /**
	  * A case-insensitive match with the stored answer shows the stored PIN; any other answer
	  * shows "Incorrect answer".
	  */
	 public void retreivePassword(){
		 String spin = sharedpreferences.getString("pin", "");
		 String answer = sharedpreferences.getString("answer", "");
		 if(answer.equalsIgnoreCase(qans.getText().toString())){
			 qpin.setText("Your PIN : "+spin);
		 }else{
			 qpin.setText("Incorrect answer");
		 }
	 }
	 
	 //for security 
	 public void setSecurityAction(){ 
		 // Clearing after showing leaves the dialog open with the checkbox unticked and all four
		 // fields empty.
		 securityDialog.show();
		 setClearSecurityFields(enablePin, pin,confirmPin,question,answer);
	 }
	 /**
	  * The four text fields start disabled and only enable when the checkbox is ticked. Saving
	  * with the box ticked needs authenticate to pass before anything is stored.
	  */
	 public void setupSecurityDialog(){
		 Button cancel= (Button) securityDialog.findViewById(R.id.cancel);
		 Button save= (Button) securityDialog.findViewById(R.id.save);
		 enablePin = (CheckBox) securityDialog.findViewById(R.id.isSecurity);
		 pin = (TextView) securityDialog.findViewById(R.id.pin);
		 confirmPin = (TextView) securityDialog.findViewById(R.id.confirm_pin);
		 question = (TextView) securityDialog.findViewById(R.id.security_question);
		 answer = (TextView) securityDialog.findViewById(R.id.security_answer);
		 securityDialog.setTitle("Security");
		 enablePin.setChecked(false);
		 setEnableSecurityField(false, pin, confirmPin, question, answer);
		 setClearSecurityFields(enablePin, pin, confirmPin, question, answer);
		 cancel.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View arg0) {
				 securityDialog.dismiss();
			 }
		 });
		 save.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 
				 String tpin = pin.getText().toString().trim();
				 String tconfirmPin = confirmPin.getText().toString().trim();
				 String tquestion = question.getText().toString().trim();
				 String tanswer = answer.getText().toString().trim();
				// When enabling, the flag, PIN, question and answer are written together. On a
				// failed check only a toast appears and the dialog stays open.
				if(enablePin.isChecked()){
			  if(authenticate(tpin, tconfirmPin, tquestion, tanswer)){
					 SharedPreferences.Editor editor = sharedpreferences.edit();
					 editor.putBoolean("isSecurity", enablePin.isChecked());
					 editor.putString("pin", tpin);
					 editor.putString("question", tquestion);
					 editor.putString("answer", tanswer);
					 editor.commit();
					Toast.makeText(getApplicationContext(),"Security enabled", Toast.LENGTH_SHORT).show();
				 setSecurityStatus(	enablePin.isChecked());
					 securityDialog.dismiss();
				 }
				 }else{
					 // Turning security off only stores the flag; the old PIN, question and answer
					 // stay in preferences.
					 SharedPreferences.Editor editor = sharedpreferences.edit();
					 editor.putBoolean("isSecurity", enablePin.isChecked());
					 editor.commit();
					 Toast.makeText(getApplicationContext(),"Security disabled", Toast.LENGTH_SHORT).show();
					 setSecurityStatus(	enablePin.isChecked());
					 securityDialog.dismiss();
				 }
					 }
		 });
		 // Enables or disables the four fields to follow the checkbox.
		 enablePin.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 setEnableSecurityField(enablePin.isChecked(), pin, confirmPin, question, answer);
			 }
		 });
		 
	 }
	 /**
	  * Unticks the checkbox and empties each given field.
	  */
	 public void setClearSecurityFields(CheckBox pinCheck,TextView...t){
		 pinCheck.setChecked(false);
		 for(TextView view : t){
			 view.setText("");
		 }
	 }
	 public void setEnableSecurityField(boolean isSecurity,TextView...t){
		 for(TextView v : t){
			 v.setEnabled(isSecurity);
		 }
	 }
	 
	 /**
	  * All four values must be non-empty, the PIN at least 4 characters and equal to the
	  * confirmation ignoring case. For example "12" fails with "pin is too short". Each failure
	  * shows its own toast and returns false.
	  */
	 public boolean authenticate(String pin,String confirmPin,String question,String answer){
		 boolean valid = false;
		 if(pin.equals("") || confirmPin.equals("") || question.equals("") || answer.equals("")){
			 Toast.makeText(getApplicationContext(),"empty field(s) not allowed", Toast.LENGTH_SHORT).show();	
		 }else{
			 if(pin.length() >= 4){
				 if(pin.equalsIgnoreCase(confirmPin)){
					 valid = true;
				 }else{
					 Toast.makeText(getApplicationContext(),"pin mismatch", Toast.LENGTH_SHORT).show();	 
				 }
			 }else{
				 Toast.makeText(getApplicationContext(),"pin is too short", Toast.LENGTH_SHORT).show(); 
			 }
		 }
		 return valid;
	 }
	 /**
	  * Titles the security item "Update Security" when a PIN is on, or "Set Security" otherwise.
	  * It is skipped if the menu has not been created yet.
	  */
	 public void setSecurityStatus(boolean s){
		if(securityMenu != null){
			if(s){
				 securityMenu.setTitle("Update Security");
			 }else{
				 securityMenu.setTitle("Set Security");
			 }
		}
	 } 
	 
	 /**
	  * With security on the panel covers the screen and loginState stays false until login
	  * succeeds; with it off, actions are allowed at once.
	  */
	 public void setSecurityPane(boolean isSecurity){
		 if(isSecurity){
			 loginPanel.setVisibility(View.VISIBLE);
			 loginState = false;
		 }else{
			 loginPanel.setVisibility(View.INVISIBLE);
			 loginState = true;
		 }
	 }
	
	
	/**
	 * Plus or minus button bound to one text field; inc picks the direction.
	 */
	class IncEvent implements View.OnClickListener{
		TextView incView;
		boolean inc = false;
		public IncEvent(TextView v,boolean isInc){
		incView = v;
		inc = isInc;
		}
		@Override
		public void onClick(View view) {
			if(inc){
				doInc();
			}else{
				doDec();
		}
		}
		
		/**
		 * Treats empty text as 0 and adds 1. Text that is not a number throws inside the try and
		 * the field is left unchanged.
		 */
		public void doInc(){
			try{
			String valueStr = incView.getText().toString();
			int value = valueStr.equals("") ? 0: Integer.parseInt(valueStr);
			value+=1;
			incView.setText(value+"");
			}catch(Exception ex){
				
			}
		}
		public void doDec(){
			try{
			String valueStr = incView.getText().toString();
			 int value = valueStr.equals("") ? 0: Integer.parseInt(valueStr);
			// Never goes below 0: a value of 0 stays 0.
			value = value > 0 ? value -1: value;
			incView.setText(value+"");
			}catch(Exception ex){
			
			}
		}
	}
	
	/**
	 * Selects the pressed month for deletion, restoring the previous selection's background first,
	 * and shows the delete button. It returns false, so the click event also follows; longClicked
	 * tells MonthClickEvent to ignore it.
	 */
	class MonthLongClickEvent implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View view) {
			longClicked= true;
			if(toDelete != null){
				toDelete.setBG(true);
				toDelete = null;
			}
			MonthData data = (MonthData)view;
			toDelete = data;
			toDelete.setBG(false);
			showDel(true);
			return false;
		}
	}
	
	/**
	 * Tapping the selected month cancels the selection. Tapping any other month clears the
	 * selection and opens ServiceView with the month's position in monthArray, its month and its
	 * year.
	 */
	class MonthClickEvent implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			
			if(!longClicked){
					MonthData data = (MonthData)view;
					if(toDelete == data){
							if(toDelete != null){
								toDelete.setBG(true);
								toDelete = null;
							showDel(false);
							}
						}else{
						if(toDelete != null){
						toDelete.setBG(true);
						toDelete = null;
						showDel(false);
					}
						Intent intent = new Intent(getApplicationContext(),ServiceView.class);
						int index = monthArray.indexOf(data);
						intent.putExtra("index", index);
						intent.putExtra("month", data.month);
						intent.putExtra("year", data.year);
						startActivity(intent);
					}
				}
			
			// Reset on every click, so only the one click right after a long-press is skipped.
			longClicked = false;
		}
	}
	
	/**
	 * Each tap on a student entry calls its select method.
	 */
	class SSelectEvent implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			StudentListData data = (StudentListData)view;
			data.select();
		}
	}
	
	/**
	 * Button handler for the restore dialog; isCancel picks between dismissing and restoring.
	 */
	class RestoreEvent implements View.OnClickListener{
		boolean isCancel = false;
		public RestoreEvent(boolean isCancel){
			this.isCancel = isCancel;
		}
		@Override
		public void onClick(View view) {
			if(isCancel){
				restoreDialog.dismiss();
			}else{
				restoreDialog.dismiss();
				doRestore();
			}
		}
	}
	
	/**
	 * Button handler for the backup dialog; the backup path always targets the shared backup
	 * folder with the user-facing flag set.
	 */
	class BackupEvent implements View.OnClickListener{
		boolean isCancel = false;
		public BackupEvent(boolean isCancel){
			this.isCancel = isCancel;
		}
		@Override
		public void onClick(View view) {
			if(isCancel){
				backupDialog.dismiss();
			}else{
				backupDialog.dismiss();
				doBackup(backupFolder,true);
			}
		}
	}
}
