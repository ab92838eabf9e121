/*
 * Shows one year's field service reports as a list of monthly tiles, and lets the user add today's
 * entry, delete a month, view a month's totals and back up or restore a year. populateMonths reads
 * each report file into rows of nine fields: day of week, year, added-on date, placements, videos,
 * hours, return visits, students and minutes. It sums each file into a MonthData tile and keeps
 * the tiles, in display order, in the static monthArray. The add dialog writes one row through
 * NFile and appends a tile. Backup writes the tiles' rows to a folder on external storage, and
 * restore reads them back and rewrites the app directory through the same writer. onCreateView
 * builds every dialog and view that the other methods use, so it must run first, and onResume
 * reloads the list on each return.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the views, dialogs and scratch state for one report screen. Most fields are assigned in
 * onCreateView or in the setup methods it calls, and stay null until then.
 */
public class ReportFragment extends Fragment{
    LinearLayout reportList;
    String directory, studentDir;
    NFile nFile;
    ImageView delButton;
    TextView monthCountView, selectedYearTitle; 
    Button add;
    boolean isDirectory = false;
    /**
     * Static, so it outlives a single fragment instance. Its order matches the order of
     * reportList's children, and a tile's position here is the index sent to ServiceView.
     */
    static ArrayList<MonthData> monthArray = new ArrayList<>();
    Dialog addDialog, delDialog, about, minutesDialog, stDialog;
    /**
     * Static together with the summary views at the next static field, so that the static
     * showSummary can fill and show it. It only works after setupSummaryDialog has run.
     */
    static Dialog summaryDialog;
    EditText placement, video, hours, rv, minutesView;
    TextView title, bsCount;
    Button bs;
    Spinner yearSpinner;
    Animation showDelAnim, hideDelAnim, loginBoxAnim;
    Animation viewAnim, hideMenuAnim, attemptAnim;
    String selectedYear;
    LinearLayout list;
    TextView rMinutes, rHours, rrMinutes;
    /**
     * Assigned in onCreateView to a folder at the root of external storage. Backup writes there,
     * and restore lists files from there.
     */
    static String backupFolder = "";
    /**
     * The tile marked by a long press, or null when none is marked. The delete button, the delete
     * dialog and deleteLastReport all act on this tile.
     */
    MonthData toDelete;
    static final String preferenceName = "NReportPreference";
    /**
     * Key "year" holds the earliest year the spinner offers. Every other key is a year string
     * whose value is the date of the last backup for that year.
     */
    static SharedPreferences sharedpreferences;
    TextView delBody;
    Button cancel,ok, select, cancelList;
    int monthLength = 0;
    /**
     * Lower bound of the year spinner, read from the "year" preference.
     */
    int installedYear = 0;
    ArrayList<StudentListData> studentArray = new ArrayList<>();
    /**
     * Together with bsCheckList, this is scratch state for getNoOfBs. Both accumulate across
     * calls, so callers clear them before counting a month.
     */
    ArrayList<String> bsCheck = new ArrayList<>();
    Set bsCheckList = new HashSet(0);
    /**
     * Set by a long press and cleared by the click that follows it. MonthLongClickEvent returns
     * false, so Android still delivers the click when the finger lifts, and this flag keeps that
     * click from opening the month.
     */
    boolean longClicked = false;
    Dialog backupDialog, restoreDialog;
    TextView backupBody, restoreBody;
    MenuItem backupMenu;
    
    /**
     * Filled by setupSummaryDialog and written by the static showSummary.
     */
    static TextView monthView, placementView, videoView, hoursView, rvView, bsView, minutesVw;
        
    public ReportFragment(){
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.field_service, container, false);
                // The current year is selected until the spinner reports a choice, and onResume
                // uses selectedYear to load the list.
                int thisYear = NDate.getYear();
                selectedYear = thisYear+"";
                // Path of the student list file in the app's external files directory, which
                // listStudents reads.
                studentDir = getContext().getExternalFilesDir("").toString()+"/students.std";
        hideDelAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_del_button_anim);
        showDelAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show_del_button_anim);
                attemptAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show_pin_anim);
                hideMenuAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_menu_anim);
                viewAnim = AnimationUtils.loadAnimation(getContext(), R.anim.view_anim);
        loginBoxAnim = AnimationUtils.loadAnimation(getContext(), R.anim.login_box_anim);
                // Each dialog is created and given its layout before its setup method looks up the
                // dialog's child views.
                delDialog = new Dialog(getActivity());
                delDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                delDialog.setContentView(R.layout.confirm_delete_dialog);
                setupDelDialog();
                about = new Dialog(getActivity());
                about.requestWindowFeature(Window.FEATURE_NO_TITLE);
                about.setContentView(R.layout.about_dialog);
                summaryDialog = new Dialog(getActivity());
                summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                summaryDialog.setContentView(R.layout.report_summary);
        setupSummaryDialog();
                minutesDialog = new Dialog(getActivity());
                minutesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                minutesDialog.setContentView(R.layout.minute_dialog);
        setupMinutesDialog();
                // The static list may still hold tiles from an earlier view of this screen, so it
                // is emptied before new tiles are added.
                monthArray.clear();
                sharedpreferences = getActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
				// On first run the default equals the current year, so the key gets stored. The
				// value is rewritten only while it still equals the current year, so an earlier
				// stored year stays as the spinner's lower bound.
				installedYear = sharedpreferences.getInt("year", thisYear);
                if(installedYear == thisYear){
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putInt("year", thisYear);
                    editor.commit();
                }
                reportList = (LinearLayout)rootView.findViewById(R.id.reportList);
                
                nFile = new NFile();
                // The app's external files directory, where report files are listed, read, saved
                // and cleared.
                directory = getContext().getExternalFilesDir("").toString();
                backupFolder = Environment.getExternalStorageDirectory()+"/Field Service Reporter";
        // Creates the report and backup folders through NFile before any listing or saving
        // happens.
        isDirectory = NFile.makeDirectory(getContext(), directory);
        NFile.makeBackupDirectory(getContext(), backupFolder);
                monthCountView = (TextView)rootView.findViewById(R.id.monthCount);
                selectedYearTitle = (TextView)rootView.findViewById(R.id.selectedYearTitle);
                yearSpinner = (Spinner)rootView.findViewById(R.id.yearSpinner);
                // Registered before setYearSpinner so that the selection made there also loads
                // that year's reports. Each later pick reloads the list, the count and the title
                // for the chosen year.
                yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                   @Override
                   public void onItemSelected(AdapterView<?> parent, View view, 
                        int position, long id){
                            selectedYear = parent.getSelectedItem().toString();
                            // File names are expected to look like "year_month_report", because
                            // populateMonths splits them on underscores.
                            String[] files = nFile.listFiles(directory, selectedYear);
                            monthLength = files.length;
                            monthCountView.setText(monthLength+"");
                            populateMonths(files, directory);
                            selectedYearTitle.setText(selectedYear+" Reports");
                   }
                   @Override
                   public void onNothingSelected(AdapterView<?> parent){
                   }
                });
                // Fills the spinner and selects its last entry, the current year.
                setYearSpinner(yearSpinner);
                addDialog = new Dialog(getActivity());
                addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addDialog.setContentView(R.layout.add_report);
				addDialog.setCanceledOnTouchOutside(false);
				setupAddDialog();
				// The student picker's select button writes into the add dialog's bs button and
				// count, so both dialogs are built here before either can be shown.
				stDialog = new Dialog(getActivity());
                stDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                stDialog.setContentView(R.layout.student_dialog);
				stDialog.setCanceledOnTouchOutside(false);
				setupStDialog();
                delButton = (ImageView)rootView.findViewById(R.id.delReport);
                // Names the marked month in the confirmation text. Deletion waits for the dialog's
                // Delete button.
                delButton.setOnClickListener(new View.OnClickListener(){
                   public void onClick(View view){
                    delBody.setText(NParser.parseMonth(toDelete.month)+"'s report will be deleted!");
                    delDialog.show();
                   }
                });
                ImageView addReport = (ImageView)rootView.findViewById(R.id.addReport);
                // A report can only be added for the current month. Example: month 3 with "2020"
                // selected checks directory + "/2020_3_report.rpt". If that file exists, the user
                // is told to open the month instead; otherwise the add dialog opens.
                addReport.setOnClickListener(new View.OnClickListener(){
                   public void onClick(View view){
                    int month = NDate.getMonth();
                    String spinnerYear = yearSpinner.getSelectedItem().toString();
                    String fileName = generateFileName(month, spinnerYear);
                    String currentStorageDir = directory+"/"+fileName+".rpt";
                    File x = new File(currentStorageDir);
                    if(x.exists()){
                        Toast.makeText(getContext(), NParser.parseMonth(month)+"'s report is already created!", Toast.LENGTH_LONG).show();
                        Toast.makeText(getContext(), "Please select \""+NParser.parseMonth(month)+"\" to update report.", Toast.LENGTH_LONG).show();
                    }
                    else{
                        showAddDialog();
                    }
                   }
                });	
        // Confirmation dialog for backup. BackupEvent(true) only dismisses it, and
        // BackupEvent(false) dismisses it and starts the backup.
        backupDialog = new Dialog(getActivity());
        backupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        backupDialog.setContentView(R.layout.confirm_backup_dialog);
        backupBody = (TextView)backupDialog.findViewById(R.id.backupBody);
        Button cancelBackup = (Button)backupDialog.findViewById(R.id.cancel);
        cancelBackup.setOnClickListener(new BackupEvent(true)); 
        Button backup = (Button)backupDialog.findViewById(R.id.backup);
        backup.setOnClickListener(new BackupEvent(false)); 
        
        // Confirmation dialog for restore, wired the same way through RestoreEvent.
        restoreDialog = new Dialog(getActivity());
        restoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        restoreDialog.setContentView(R.layout.confirm_restore_dialog);
        restoreBody = (TextView)restoreDialog.findViewById(R.id.restoreBody);
        Button cancelRestore = (Button)restoreDialog.findViewById(R.id.cancel);
        cancelRestore.setOnClickListener(new RestoreEvent(true)); 
        Button restore = (Button)restoreDialog.findViewById(R.id.restore);
        restore.setOnClickListener(new RestoreEvent(false));                      
                return rootView;
	}
    
    @Override 
    public void onCreate(Bundle savedInstantState){
         super.onCreate(savedInstantState); 
         // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
         // called.
         setHasOptionsMenu(true);    
    } 
    
    @Override 
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){ 
        inflater.inflate(R.menu.field, menu); 
        // Kept so setLastBackup can retitle the item. It is null until the menu is inflated, which
        // is why setLastBackup checks for null.
        backupMenu = menu.findItem(R.id.backup);
    }       
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item){ 
        // Backup and restore only act while MainMenu.loginState is true. Otherwise, and for any
        // other item, the call falls through to the default handling.
        int id = item.getItemId();
           if (id == R.id.backup){ 
            if(MainMenu.loginState){
                backupBody.setText("Do you want to backup "+yearSpinner.getSelectedItem().toString()+" reports?");
                backupDialog.show();
                return true; 
            }
        }
           else if (id == R.id.restore){ 
            if(MainMenu.loginState){
                restoreBody.setText(getStmt());
                restoreDialog.show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item); 
    }
    
    /**
     * True stores today's date as the last backup for the selected year and shows it in the menu
     * title. False only refreshes the title from the stored value.
     */
    public void setLastBackup(boolean isBackup){
        if(isBackup){
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // The stored date is the day, the short month from NParser and the year, kept under
            // the selected year's string as key.
            String last = NDate.getDay()+" "+NParser.parseSMonth(NDate.getMonth())+", "+NDate.getYear();
            editor.putString(yearSpinner.getSelectedItem().toString(), last);
            editor.commit();
            if(backupMenu != null){
                backupMenu.setTitle("Backup | "+getLastBackup());
            }
        }
        else{
            String lb = getLastBackup();
            // With no stored backup the title is just "Backup"; otherwise the date follows a bar.
            String s = lb.trim().equals("")?"Backup":"Backup | "+lb;
            if(backupMenu != null){
                backupMenu.setTitle(s);
            }
        }
    }
    
    /**
     * Reads the last backup date for the year now shown in the spinner, or "" if none was stored.
     */
    public String getLastBackup(){
        return sharedpreferences.getString(yearSpinner.getSelectedItem().toString(), "");
    }
    
    /**
     * Writes every loaded tile's rows to folder/year_month_report through NFile. The year is taken
     * from the spinner when the call is made, but the writing is posted to a Handler, so it runs
     * after the current event finishes on this thread. fromBackup selects the user-facing backup
     * behaviour; restore passes false.
     */
    public void doBackup(String folder, boolean fromBackup){
        String spinnerYear = yearSpinner.getSelectedItem().toString();                
                    // The month count is taken now, and the runnable reads monthArray itself when
                    // it runs.
                    final int len = monthArray.size();
                        if(len > 0){
                            Handler h = new Handler();
                            Runnable r = new Runnable(){
                                public void run(){
                                int dayWeek;
                                String placement, video, hour, rv, minutes, bs, lastUpdate, reportMonth;
                                MonthData monthData;
                                boolean saved = true;
                                for(int i=0; i<len;i++){
                                    // Field values are reset once per month, not once per row. A
                                    // row with fewer than nine fields makes the swallowed
                                    // exception keep the values already read, plus whatever is
                                    // left from the previous row of that month, and the row is
                                    // still written.
                                    dayWeek = 0;
                                    ArrayList<DayData> dataForCurrentMonth = new ArrayList<>();
                                    monthData = monthArray.get(i);
                                    
                                    ArrayList<String[]> allDayData = monthData.getChild();
                                    
                                    lastUpdate="";
                                    placement = "";
                                    video = "";
                                    bs = "";
                                    rv = "";
                                    minutes = "";
                                    hour = "";
                                    reportMonth = monthData.month+"";
                                    for(int k=0; k < allDayData.size(); k++){
                                        try{
                                            String[] dayData = allDayData.get(k);
                                            dayWeek = Integer.parseInt(dayData[0]);
                                            lastUpdate = dayData[2];
                                            placement = dayData[3];
                                            video = dayData[4];
                                            hour = dayData[5];
                                            rv = dayData[6];
                                            bs = dayData[7];
                                            minutes = dayData[8];

    
                                        }catch(Exception e){}
                                        
                                        // Rebuilds each row as a DayData, turning the student
                                        // string back into an array through NParser.
                                        DayData data = new DayData(getContext(), 0, 
                                            NParser.parseStringToArray(bs), lastUpdate, placement, 
                                                        video, hour, rv, dayWeek, minutes);
                                        dataForCurrentMonth.add(data);
                                        
                                    }
                                    // Example: folder F, month "3" and year "2020" give
                                    // "F/2020_3_report".
                                    String fileName = generateBackupFileName(folder, reportMonth, spinnerYear);
                                    // The save call is on the left of && so every month is still
                                    // written after an earlier month fails; saved ends true only
                                    // if all writes succeeded.
                                    saved = nFile.saveBackupReport(getContext(), dataForCurrentMonth, fileName) && saved;

                                }
                                // Shown once, and only when every month was written.
                                if(fromBackup && saved){
                                    Toast.makeText(getContext(), "Backup is successful!", Toast.LENGTH_SHORT).show();
                                }
                                // true stamps today's date as the last backup for the selected
                                // year. false, the restore path or a failed write, only refreshes
                                // the menu title.
                                setLastBackup(fromBackup && saved);
							}
                            };
                            h.post(r);
                        }
                        else{
                            if(fromBackup){
                                Toast.makeText(getContext(), "There are no reports to backup! ", Toast.LENGTH_SHORT).show();
                            }
                        }
        
    }
    
    public void doRestore(){
        // Lists the backup files for the year shown in the spinner.
        String[] files = nFile.listFiles(backupFolder, yearSpinner.getSelectedItem().toString());            
                
                if(files.length > 0){
                    // Loading from backupFolder replaces the tiles, the static list and the shown
                    // count with the backed-up months.
                    populateMonths(files, backupFolder);
                    monthCountView.setText(files.length+"");
                    // Restore reuses the backup writer with the folders swapped. The months just
                    // loaded from backupFolder into monthArray are written into the app directory
                    // under the same names as the current reports. Passing false suppresses the
                    // success toast and only refreshes the menu title.
                    doBackup(directory, false);
                }
                else{
                    Toast.makeText(getContext(), "There are no reports to restore! ", Toast.LENGTH_SHORT).show();
                }
                
    }
    
    /**
     * Looks up the three text views that the minutes conversion dialog fills.
     */
    public void setupMinutesDialog(){
    	rMinutes  = (TextView)minutesDialog.findViewById(R.id.rminutes);
		rHours  = (TextView)minutesDialog.findViewById(R.id.rhours);
		rrMinutes  = (TextView)minutesDialog.findViewById(R.id.rrMinutes);
	}
    
    public void setupSummaryDialog(){
		monthView = (TextView)summaryDialog.findViewById(R.id.monthv);
		placementView = (TextView)summaryDialog.findViewById(R.id.placementv);
		videoView = (TextView)summaryDialog.findViewById(R.id.videov);
		hoursView = (TextView)summaryDialog.findViewById(R.id.hoursv);
		rvView = (TextView)summaryDialog.findViewById(R.id.rvv);
		bsView = (TextView)summaryDialog.findViewById(R.id.bsv);
		minutesVw = (TextView)summaryDialog.findViewById(R.id.minutesv);
    	// Tapping the minutes total shows it as hours and minutes. Example: 135 gives "135 Minutes
    	// =", "2 Hours" and "15 Minutes". Only values above 1 get plural words, so 60 shows "1
    	// Hour" and "0 Minute". Text that is not a number leaves the tap without effect.
    	minutesVw.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			try{
    				int m = Integer.parseInt(minutesVw.getText().toString());
					int hours = m/60;
					int remMinutes = m%60;
					String hrs = hours > 1?hours+" Hours":hours+" Hour";
					String mins = remMinutes > 1?remMinutes+" Minutes":remMinutes+" Minute";
					rMinutes.setText(m+" Minutes =");
					rHours.setText(hrs);
					rrMinutes.setText(mins);
					minutesDialog.show();
				}catch(Exception e){
				}
    		}
    	});
        Button okd = (Button)summaryDialog.findViewById(R.id.ok);
        okd.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
        		summaryDialog.dismiss();
			}
        });
	}
	
	/**
	 * Rebuilds the picker rows from the student file, one row per line using its first two fields,
	 * each with a tap listener. It clears both the layout and studentArray first, so repeated
	 * calls do not duplicate rows.
	 */
	public void listStudents(){
		list.removeAllViews();
		studentArray.clear();
		ArrayList<String[]> slist = nFile.getFileContentList(studentDir);
		for(int x=0; x< slist.size();x++){
			String[] row = slist.get(x);
			StudentListData data = new StudentListData(getContext(), row[0], row[1]);
			studentArray.add(data);
			data.setOnClickListener(new SSelectEvent());
			list.addView(data);
		}
	}
	
		/**
		 * Builds the student picker once and fills it. Cancel keeps the add dialog's earlier
		 * student text unchanged.
		 */
		public void setupStDialog(){
		Button cancelList = (Button)stDialog.findViewById(R.id.cancel);
		Button select = (Button)stDialog.findViewById(R.id.select);
		list = (LinearLayout)stDialog.findViewById(R.id.studentList);
		listStudents();
		cancelList.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
				stDialog.dismiss();
			}
		});
		// Select joins the names of the selected rows through NParser.parseArray, writes them as
		// the bs button's text and shows how many were chosen. saveReportToFile later reads that
		// text.
		select.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
				stDialog.dismiss();
				ArrayList<String> selected = new ArrayList<String>();
				for(int k=0;k < studentArray.size(); k++){
					StudentListData data = studentArray.get(k);
					if(data.isSelected()){
						selected.add(data.name);
					}
				}
				String students = NParser.parseArray(selected.toArray());
				bs.setText(students);
				bsCount.setText(selected.size()+"");
			}
		});
	}
	
	/**
	 * Static entry point that shows a tile's totals in the shared summary dialog, with the month
	 * number turned into its name by NParser.
	 */
	public static void showReportSummary(MonthData data){
		showSummary(NParser.parseMonth(data.month),
			data.placements,
			data.video,
			data.hour,
			data.rv,
			data.bs,
			data.minutes);
	}
    
    /**
     * Writes the given strings into the static summary views and shows the dialog. Needs
     * setupSummaryDialog to have run first.
     */
    public static void showSummary(String month, String placement,
    	String video, String hours, String rv, String bs, String minutes){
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
     * Only for an empty month list: replaces the list's contents with a centred "Please Add
     * Report" message. Any other length leaves the list unchanged.
     */
    public void promptToAdd(int len){
        if(len == 0){
            reportList.removeAllViews();
            TextView tv = new TextView(getContext());
            tv.setTextColor(getResources().getColor(R.color.cyan_color));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 70, 0, 0);
            tv.setText("Please Add Report");
            tv.setTextSize(22);
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            reportList.addView(tv);
        }
    }
    
    /**
     * Cancel restores the marked tile's background and hides the delete button. Delete hides both
     * the dialog and the button, then removes the marked month.
     */
    public void setupDelDialog(){
        delBody = (TextView)delDialog.findViewById(R.id.deleteBody);
        delBody.setText("Report will be deleted!");
        cancel = (Button)delDialog.findViewById(R.id.cancel);
        ok = (Button)delDialog.findViewById(R.id.ok);
        ok.setText("Delete");
        cancel.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    if(toDelete != null){
                        toDelete.setBG(true);
                    }
                    showDel(false);
                    delDialog.dismiss();
                }
        });
        ok.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    delDialog.dismiss();
                    showDel(false);
                    deleteLastReport();
                }
        });
    }
    
    /**
     * Hides the marked tile at once. After 420 ms it removes the tile from monthArray, clears its
     * file through NFile, re-indexes the list, updates the count and shows the empty prompt if no
     * month is left. The toast is shown only when clearing the file succeeded.
     */
    public void deleteLastReport(){
        if(toDelete != null){
			toDelete.startAnimation(hideDelAnim);
            toDelete.setVisibility(View.INVISIBLE);
			final MonthData deleted = toDelete;
			Handler h = new Handler();
			Runnable r = new Runnable(){
				// The tile is kept when posting, so a tile marked during the 420 ms is not the one
				// removed. The delay lets the hide animation play before the tile leaves the list.
				public void run(){
				monthArray.remove(deleted);
                boolean ok = nFile.clearReport(getContext(), directory, generateFileName(deleted.month, deleted.year));
                monthCountView.setText(monthArray.size()+"");
				refreshLayout();
                promptToAdd(monthArray.size());
                if(ok){
                    Toast.makeText(getContext(), NParser.parseMonth(deleted.month)+"'s report is deleted!", Toast.LENGTH_SHORT).show();
                }
			}
			};
			h.postDelayed(r,420);
        }
    }
    
    /**
     * Example: month 3 with year "2020" gives "2020_3_report", and splitting that on "_" in
     * populateMonths gives back month 3 and year "2020".
     */
    public String generateFileName(int month, String year){
        return year+"_"+month+"_report";
    }
    
    /**
     * Same name as generateFileName, with the target folder in front.
     */
    public String generateBackupFileName(String folder, String month, String year){
        return folder+"/"+year+"_"+month+"_report";
    }
    
    /**
     * Re-adds every tile in list order and rewrites each index to its position, so indexes stay
     * 0..n-1 after a removal.
     */
    public void refreshLayout(){
        reportList.removeAllViews();
        for(int r=0;r < monthArray.size();r++){
            monthArray.get(r).index = r;
            reportList.addView(monthArray.get(r));
        }
    }
    
    /**
     * Runs on every return to this screen, so student and report changes made elsewhere show up.
     * It reloads the year held in selectedYear.
     */
    @Override
    public void onResume(){
		listStudents();
        String[] files = nFile.listFiles(directory, selectedYear);
        populateMonths(files, directory);
        monthCountView.setText(files.length+"");     
        selectedYearTitle.setText(selectedYear+" Reports"); 
        super.onResume();
    } 
    
    /**
     * Rebuilds the tiles from the named files in dir. Each file's rows are summed into one
     * MonthData, and the tile's index is its position in the file array. Example: two rows with
     * hours "2" and "3" give a tile with hours "5". The child rows and their count are attached so
     * later views and the backup can use them.
     */
    public void populateMonths(String[] files, String dir){
        int len = files.length;
        reportList.removeAllViews(); 
        monthArray.clear();
        promptToAdd(len);
            for(int i=0; i<len;i++){
                // The duplicate-student scratch lists are cleared per file, so each tile counts
                // only its own month.
                bsCheck.clear();
                bsCheckList.clear();
                String eachMonth = files[i];
                String fileName = dir+"/"+eachMonth;
                ArrayList<String[]> monthData =  nFile.getFileContentList(fileName);
                String lastUpdate = "";
                int placement = 0;
                            int video = 0;
                            int rv = 0;
                            int hour = 0;
                            int minutes = 0;
                            String bs = "";
                for(int k=0; k<monthData.size();k++){
                    // A row that fails to parse keeps the sums added before the failure and is
                    // otherwise skipped. lastUpdate ends as the date of the last row that had one,
                    // and the students of all rows are joined with commas.
                    try{
                        String[] dayData = monthData.get(k);
                        lastUpdate = dayData[2];
                        placement += Integer.parseInt(dayData[3]);
                        video += Integer.parseInt(dayData[4]);
                        hour += Integer.parseInt(dayData[5]);
                        rv += Integer.parseInt(dayData[6]);
                        bs += dayData[7]+",";
						lastUpdate = dayData[2];
						minutes += Integer.parseInt(dayData[8]);
						
                    }catch(Exception e){}
                }
                        int bsNum = getNoOfBs(i,bs);
                        // Month and year come from the file name, not from the rows. Example:
                        // "2020_3_report" gives month 3 and year "2020". A name whose second part
                        // is not a number throws here.
                        String[] monthYear = eachMonth.split("_");
                        int month = Integer.parseInt(monthYear[1]);
                        String year = monthYear[0];
                        MonthData view = new MonthData(getContext(), i, month, year,
                            lastUpdate, placement+"", video+"", 
                            hour+"", rv+"", bsNum+"", minutes+"");
                        reportList.addView(view);
                        view.setChild(monthData);
                        
                        view.setReportNum(monthData.size());
                        
                        view.setOnClickListener(new MonthClickEvent());
                        view.setOnLongClickListener(new MonthLongClickEvent());
                        monthArray.add(view);
            }
            
        
    }
    
    // Counts the students that appear more than once in the month's entries
    public int getNoOfBs(int ind, String bs){
        // Strings of one character or less are not scanned, and the current set size is returned.
        // "***" and blank entries are skipped. A name's first sighting goes to bsCheck and later
        // sightings go to the set. Example: "Ann,Bo,Ann,Ann," gives bsCheck [Ann, Bo] and set
        // {Ann}, so 1.
        if(bs.trim().length() > 1){
        String[] x = bs.split(",");
        for(int c=0;c<x.length;c++){
            if((!x[c].trim().equals("***")) && (!x[c].trim().equals(""))){
                if(!bsCheck.contains(x[c])){
                    bsCheck.add(x[c]);
                }
                else{
                    bsCheckList.add(x[c]);
                }
            }
        }
        }
        return bsCheckList.size();
    }
    
    /**
     * Offers every year from installedYear to the current year and selects the last one. Example:
     * installed 2018 in 2020 gives 2018, 2019 and 2020, with 2020 selected. If installedYear is
     * later than the current year the range is empty, so the current year alone is offered.
     */
    public void setYearSpinner(Spinner spinner){
        ArrayList<Integer> years = new ArrayList<>();
        int thisYear = NDate.getYear();
        for(int i=installedYear; i<=thisYear;i++){
            years.add(i);
        }
        if(years.size() <= 0){
            years.add(thisYear);
        }
                ArrayAdapter spinnerAdapter = new ArrayAdapter(getContext(), 
                        R.layout.spinner_item, years.toArray());
                spinner.setAdapter(spinnerAdapter);
                spinner.setSelection(years.size()-1);
    }
    
    /**
     * True shows the delete button with its show animation; false hides it with the hide
     * animation.
     */
    public void showDel(boolean t){
        if(t){
            delButton.setVisibility(View.VISIBLE);
            delButton.startAnimation(showDelAnim);
        }
        else{
            delButton.setVisibility(View.INVISIBLE);
            delButton.startAnimation(hideDelAnim);
        }
    }
    
    /**
     * Looks up the add dialog's inputs and wires each minus and plus icon to an IncEvent on its
     * field. The student button opens the picker, Cancel only closes, and Add closes the dialog
     * and then saves.
     */
    public void setupAddDialog(){
        title = (TextView)addDialog.findViewById(R.id.title);
		minutesView = (EditText)addDialog.findViewById(R.id.minutes);
        placement = (EditText)addDialog.findViewById(R.id.placement);
        video = (EditText)addDialog.findViewById(R.id.video);
        hours = (EditText)addDialog.findViewById(R.id.hours);
        bs = (Button)addDialog.findViewById(R.id.bs);
        bs.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				stDialog.show();
				// Clears every picker row's selection each time the picker opens, so earlier picks
				// are not carried over.
				deselectStudent();
			}
		});
        bsCount = (TextView)addDialog.findViewById(R.id.bsCount);
        rv = (EditText)addDialog.findViewById(R.id.rv);
        ImageView subPlacement = (ImageView)addDialog.findViewById(R.id.subPlacement);
        ImageView addPlacement = (ImageView)addDialog.findViewById(R.id.addPlacement);
        subPlacement.setOnClickListener(new IncEvent(placement, false));
        addPlacement.setOnClickListener(new IncEvent(placement, true));
        ImageView subVideo = (ImageView)addDialog.findViewById(R.id.subVideo);
        ImageView addVideo = (ImageView)addDialog.findViewById(R.id.addVideo);
        subVideo.setOnClickListener(new IncEvent(video, false));
        addVideo.setOnClickListener(new IncEvent(video, true));
        ImageView subHours = (ImageView)addDialog.findViewById(R.id.subHours);
        ImageView addHours = (ImageView)addDialog.findViewById(R.id.addHours);
        subHours.setOnClickListener(new IncEvent(hours, false));
        addHours.setOnClickListener(new IncEvent(hours, true));
        ImageView subRv = (ImageView)addDialog.findViewById(R.id.subRv);
        ImageView addRv = (ImageView)addDialog.findViewById(R.id.addRv);
        subRv.setOnClickListener(new IncEvent(rv, false));
        addRv.setOnClickListener(new IncEvent(rv, true));
		ImageView subm = (ImageView)addDialog.findViewById(R.id.subMinutes);
        ImageView addm = (ImageView)addDialog.findViewById(R.id.addMinutes);
        subm.setOnClickListener(new IncEvent(minutesView, false));
        addm.setOnClickListener(new IncEvent(minutesView, true));
        Button cancel = (Button)addDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                addDialog.dismiss();
            }
        });
        add = (Button)addDialog.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                addDialog.dismiss();
                saveReportToFile();
            }
        });
    }
	
	/**
	 * Calls deselect on every row held in studentArray.
	 */
	public void deselectStudent(){
		for(int k=0; k < studentArray.size(); k++){
			StudentListData data = studentArray.get(k);
			data.deselect();
		}
	}
    
    /**
     * Saves one row dated today into the current month's file for the year selected in the
     * spinner, then appends a tile for it without reloading the files. Blank counts become "0",
     * and a blank student list becomes "***", which getNoOfBs skips.
     */
    public void saveReportToFile(){
        int month = NDate.getMonth();
        int year = NDate.getYear();
        String spinnerYear = yearSpinner.getSelectedItem().toString();
        int day = NDate.getDay();
        int dayOfWeek = NDate.getDayOfWeek();
        String addedOn = day+" "+NParser.parseSMonth(month)+", "+year;
        String splacement = placement.getText().toString();
        String svideo = video.getText().toString();
        String shours = hours.getText().toString();
        String srv = rv.getText().toString();
        String sbs = bs.getText().toString();
		String sminutes = minutesView.getText().toString();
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
            srv = "0";
        }
        if(sbs.trim().equals("")){
            sbs = "***";
        }
		if(sminutes.trim().equals("")){
            sminutes = "0";
        }
        // An entry whose hours and minutes are both "0" is refused with a toast, and nothing is
        // written.
        if(shours.equals("0") && sminutes.equals("0")){
            Toast.makeText(getContext(), "Please enter your hours or minutes", Toast.LENGTH_SHORT).show();
        }
        else{
            boolean ok = nFile.saveSingleReport(getContext(), dayOfWeek,  
                month, spinnerYear,
                addedOn, splacement, svideo, shours, srv, sbs, sminutes, directory, generateFileName(month, spinnerYear));
            if(ok){
				// With no tiles, the list holds only the "Please Add Report" prompt, which must go
				// before the first tile is added.
				if(monthArray.size() == 0){
					reportList.removeAllViews();
				}
                // Builds the new row in the same nine-field order that populateMonths reads from
                // files.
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
                ArrayList<String[]> monthData = new ArrayList<>();
                monthData.add(childData);
                // The tile shows the count that populateMonths gives, not the names.
                bsCheck.clear();
                bsCheckList.clear();
                // The new tile's index is the list size before it is added, so it matches its
                // position in monthArray.
                MonthData view = new MonthData(getContext(), monthArray.size(), month, spinnerYear, addedOn, splacement, svideo, shours, srv, getNoOfBs(monthArray.size(), sbs)+"", sminutes);
                reportList.addView(view);
                view.setReportNum(monthData.size());
                view.setChild(monthData);
                view.setOnClickListener(new MonthClickEvent());
                view.setOnLongClickListener(new MonthLongClickEvent());
                monthArray.add(view);
                monthCountView.setText(monthArray.size()+"");
                }
        }
    }
    
    /**
     * Same naming as the String-year overload.
     */
    public String generateFileName(int month, int year){
        return year+"_"+month+"_report";
    }
    
    
    /**
     * Clears the fields before showing, so a previous entry never appears.
     */
    public void showAddDialog(){
        clearAddDialog();
        addDialog.show();
    }
    
        public void clearAddDialog(){
        placement.setText("");
        video.setText("");
        hours.setText("");
        rv.setText("");
        bs.setText("");
        bsCount.setText("");
        // The title uses today's month and year, not the year chosen in the spinner.
        title.setText("Add Report - "+NParser.parseMonth(NDate.getMonth())+" "+NDate.getYear());
		minutesView.setText("");
    }
    
    public void about(){
        about.show();
    }
    
    /**
     * Chooses the restore warning by comparing the shown month count with "0" and "1": no warning
     * for 0, singular wording for 1 and plural wording for anything else.
     */
    public String getStmt(){
                                   String str; 
                                   if(monthCountView.getText().equals("0")){
                                       str = "Do you want to restore "+yearSpinner.getSelectedItem().toString()+" reports?";
                                   }
                                   else if(monthCountView.getText().equals("1")){
                                       str = "Do you want to restore "+yearSpinner.getSelectedItem().toString()+
                                               " reports? This will replace the current report.";
                                   }
                                   else{
                                       str = "Do you want to restore "+yearSpinner.getSelectedItem().toString()+
                                               " reports? This will replace the current reports.";
                                   }
        return str;
    }
    
    /**
     * Click handler for a minus or plus icon, bound to one input field. Empty text counts as 0,
     * and text that is not a number leaves the field unchanged because the exception is swallowed.
     */
    class IncEvent implements View.OnClickListener{
        boolean inc = false;
        TextView incView;
        public IncEvent(TextView v, boolean isInc){
            incView = v;
            inc = isInc;
        }

            @Override
            public void onClick(View view){
                if(inc){           
                    doInc();
                }
                else{
                    doDec();
                }
            } 
            
            public void doInc(){
                try{
                    String valueStr = incView.getText().toString();
                    // Example: "" becomes "1", and "4" becomes "5".
                    int value = valueStr.equals("")?0:Integer.parseInt(valueStr);
                    int newValue = value+1; 
                    incView.setText(newValue+"");
                }catch(Exception e){} 
        }
        
        public void doDec(){
            try{
                    String valueStr = incView.getText().toString();
                    int value = valueStr.equals("")?0:Integer.parseInt(valueStr);
                    // Never goes below zero. Example: "0" stays "0", "" becomes "0" and "3"
                    // becomes "2".
                    if(value > 0){
                        value = value-1;
                    }
                       
                    incView.setText(value+"");
                }catch(Exception e){} 
        }
    }
    
    /**
     * Restores the previously marked tile's background, marks the pressed tile and shows the
     * delete button. Only one tile is marked at a time.
     */
    class MonthLongClickEvent implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View view){
            longClicked = true;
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
     * Calls select on the tapped student row. The picker's select button later reads each row's
     * isSelected.
     */
    class SSelectEvent implements View.OnClickListener{
        @Override
        public void onClick(View view){
			StudentListData data = (StudentListData)view;
			data.select();
		}
	}
    
    /**
     * A click right after a long press only resets the flag. Tapping the marked tile unmarks it.
     * Tapping any other tile unmarks the old one and opens ServiceView with the tile's list index,
     * month and year.
     */
    class MonthClickEvent implements View.OnClickListener{
        @Override
            public void onClick(View view){
                if(!longClicked){
                    MonthData data = (MonthData)view;
                    if(toDelete == data){
                        if(toDelete != null){
                            toDelete.setBG(true);
                            toDelete = null; 
                            showDel(false);
                            
                        }
                    }
                    else{
                        if(toDelete != null){
                            toDelete.setBG(true);
                            toDelete = null;
                            showDel(false);
                        }
                        Intent intent = new Intent(getContext(), ServiceView.class);
                        int index = monthArray.indexOf(data);
                        intent.putExtra("index", index);
                        intent.putExtra("month", data.month);
                        intent.putExtra("year", data.year);
                         startActivity(intent);
                    }
                }
                longClicked = false;
            }
    }
    
    /**
     * isCancel picks whether the confirm button only closes the dialog or also backs up the
     * selected year to backupFolder.
     */
    class BackupEvent implements View.OnClickListener{
        boolean isCancel;
        public BackupEvent(boolean isCancel){
                this.isCancel = isCancel;
        }
        
        @Override
        public void onClick(View view){
            if(isCancel){           
                backupDialog.dismiss();
            }else{
                backupDialog.dismiss();
                doBackup(backupFolder, true);
            }
        }
    }
    
    /**
     * isCancel picks whether the confirm button only closes the dialog or also restores the
     * selected year from backupFolder.
     */
    class RestoreEvent implements View.OnClickListener{
        boolean isCancel;
        public RestoreEvent(boolean isCancel){
                this.isCancel = isCancel;
        }
        
        @Override
        public void onClick(View view){
            if(isCancel){           
                restoreDialog.dismiss();
            }
            else{
                restoreDialog.dismiss();
                doRestore();
            }
        }
    } 
}
