/*
 * Runs the app's main screen: a three-page tab pager for home, reports and Bible students, covered
 * by a PIN login panel when the stored "isSecurity" flag is on. onCreate loads the animations, the
 * recovery dialog and the settings, then shows or hides the panel and links the pager to a tab
 * strip. The PIN keys, delete, login and recovery answer all share one attempt counter, which is
 * written to the settings on every change. At zero these handlers stop responding, and a 30 second
 * countdown sets the counter back to three. After each pager update, the page in view is refreshed
 * one second later.
 */
package com.ny.emmah.fieldservicereporter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

@SuppressLint("ValidFragment")
public class MainMenu extends ActionBarActivity {
	ViewPager pager=null;
    Context context=null;
    LayoutInflater inflater;
	/**
	 * Static, so the settings opened in onCreate are also read by the delayed page refreshes and
	 * by every login handler.
	 */
	static SharedPreferences sharedpreferences;
	Dialog questionDialog;
	LinearLayout reportList;
	String selectedYear;
	String directory;
	boolean isDirectory=false;
	int installedYear=0;
	String userPin;
	boolean errorSound=false;
	boolean isSecurity=false;
	/**
	 * Login tries left, from 3 down to 0; the key, delete, login and recovery handlers act only
	 * while it is above zero.
	 */
	int attempt=3;
	String studentDir;
	Animation hideDelAnim;
	Animation showDelAnim;
	Animation viewAnim;
	Animation attemptAnim;
	Animation hideMenuAnim;
	Animation loginBoxAnim;
	/**
	 * Set by showCountDown and kept so onDestroy can cancel the running countdown.
	 */
	CountDownTimer timer;
	boolean isCounting=false;
	ReportFragment reportFragment;
	LinearLayout loginPanel;
	View loginBox;
	TextView pinText,loginAttempt,qpin,qquestion,qans,num;
	NFile nFile;
	static String backupFolder="";
	HomeFragment homeFragment;
	StudentFragment studentFragment;
	TextView selectedYearTitle,monthCountView;
	static final String preferenceName="NReportPreference";
	/**
	 * True once the right PIN is entered or when security is off; set by login and
	 * setSecurityPane.
	 */
	static boolean loginState=false;
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main_tabs);
			context=this;

			int thisYear=NDate.getYear();
			selectedYear=thisYear+"";
			loginPanel=(LinearLayout)findViewById(R.id.login_panel);
			loginBox=findViewById(R.id.loginBox);
			View delKey=findViewById(R.id.del);
			// A long press on the delete key clears the whole typed PIN through delLongClick.
			delKey.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View arg0) {
					delLongClick();
					return false;
				}});
			pinText=(TextView)findViewById(R.id.pinText);
			loginAttempt=(TextView)findViewById(R.id.loginAttempt);
	        inflater=LayoutInflater.from(getApplicationContext());
	        studentDir=getApplicationContext().getExternalFilesDir("").toString()+"/students.std";
	        hideDelAnim=AnimationUtils.loadAnimation(this, R.anim.hide_del_button_anim);
	        showDelAnim=AnimationUtils.loadAnimation(this, R.anim.show_del_button_anim);
	        attemptAnim=AnimationUtils.loadAnimation(this, R.anim.show_pin_anim);
	        hideMenuAnim=AnimationUtils.loadAnimation(this, R.anim.hide_menu_anim);
	        viewAnim=AnimationUtils.loadAnimation(this, R.anim.view_anim);
	        loginBoxAnim=AnimationUtils.loadAnimation(this, R.anim.login_box_anim);
	        // The recovery dialog is built once here and reused each time showRetreivePassword
	        // opens it; setupQuestionDialog must come after setContentView because it looks up
	        // views inside that layout.
	        questionDialog=new Dialog(this);
			questionDialog.setContentView(R.layout.security_question_dialog);
			questionDialog.getWindow().setTitleColor(getResources().getColor(R.color.rcolor));
			setupQuestionDialog();

			sharedpreferences=getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
			// "year" is read with the current year as default, so on first run, or when the stored
			// year matches, the current year is written back; a different stored year is left as
			// it is.
			installedYear=sharedpreferences.getInt("year",thisYear);
			if(installedYear==thisYear){
				SharedPreferences.Editor editor=sharedpreferences.edit();
				editor.putInt("year", thisYear);
				editor.commit();
			}
			isSecurity=sharedpreferences.getBoolean("isSecurity", false);		
			// The attempts left are kept in the settings, so a new screen does not give them back.
			attempt=sharedpreferences.getInt("attempt",3);
			// Only a reduced count is pushed to the screen, and a stored 0 restarts the 30 second
			// lockout through setAttempt; this needs pinText, loginAttempt and the settings, which
			// are all set above.
			if(attempt<3)setAttempt(attempt);
			nFile=new NFile();
	        directory=getApplicationContext().getExternalFilesDir("").toString();
	        backupFolder=Environment.getExternalStorageDirectory()+"/Field Service Reporter";
			// isDirectory keeps whether NFile reported making the app folder; the backup folder
			// call's result is not kept.
			isDirectory=nFile.makeDirectory(getApplicationContext(),directory);
			nFile.makeBackupDirectory(getApplicationContext(),backupFolder);
			// The panel's visibility is set only after loginPanel has been looked up above.
			setSecurityPane(isSecurity);
			pager=(ViewPager)findViewById(R.id.main_pager);
	        // The adapter must be set before setViewPager, because the strip builds its tabs from
	        // the adapter's titles and count.
	        pager.setAdapter(new NPagerAdapter(getSupportFragmentManager()));
	        PagerSlidingTabStrip tabStrip=(PagerSlidingTabStrip)findViewById(R.id.main_pager_tabs);
	        tabStrip.setShouldExpand(true);
	        tabStrip.setViewPager(pager);
	        tabStrip.setBackgroundResource(R.color.colorPrimary);
	        tabStrip.setTextColorResource(R.color.white);
	        tabStrip.setIndicatorColorResource(R.color.orange);
	        tabStrip.setIndicatorHeight(4);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {		
			default:return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Supplies the three tab pages and keeps the latest instance of each in the activity fields,
	 * so the delayed refreshes can reach them.
	 */
	private class NPagerAdapter extends FragmentStatePagerAdapter{
		/**
		 * The array length sets the page count, and each index matches a position in getItem.
		 */
		String[]titles={"H O M E","R E P O R T S","BIBLE STUDENTS"};
		public NPagerAdapter(FragmentManager fm){
			super(fm);	
		}
		@Override
		public void finishUpdate(ViewGroup container){
			super.finishUpdate(container);
			if(pager!=null){
				int currentIndex=pager.getCurrentItem();
				if(currentIndex==0){
					if(homeFragment!=null){
						homeFragment.refresh();							
						// The Handler is made on the main thread here, so the delayed runnable
						// also runs on it and may touch the views.
						Handler h=new Handler();
						Runnable r=new Runnable() {					     
						     public void run() {
									isSecurity=sharedpreferences.getBoolean("isSecurity", false);
									homeFragment.setSecurityStatus(isSecurity);
									
			}};h.postDelayed(r, 1000);		
			    }
				}else if(currentIndex==1){
					if(reportFragment!=null){						
						Handler h=new Handler();
						Runnable r=new Runnable() {								     
							public void run() {
								reportFragment.setLastBackup(false);		
								
							}};h.postDelayed(r, 1000);
						}
				}else if(currentIndex==2){
					if(studentFragment!=null){						
						Handler h=new Handler();
						Runnable r=new Runnable() {								     
							public void run() {
								studentFragment.setLastBackup(false);		
								
							}};h.postDelayed(r, 1000);
						}
				}
			}
		}
		@Override
		public Fragment getItem(int position) {
			switch(position){
			// Each call builds a new page and replaces the stored field, so the field always
			// points to the page made last, even when the adapter asks for a page again after
			// dropping it.
			case 0:homeFragment=new HomeFragment();	return homeFragment;
				
			case 1:reportFragment=new ReportFragment();
				return reportFragment;
				
			case 2:studentFragment=new StudentFragment();
				return studentFragment;
			// With getCount at 3, only positions 0 to 2 are requested; any other position falls
			// back to a new home page.
			default:homeFragment=new HomeFragment();
				return homeFragment;
				
			}	
		}

		@Override
		public int getCount() {
			return titles.length;
		}
		/**
		 * A position outside 0 to 2 would throw an ArrayIndexOutOfBoundsException.
		 */
		public CharSequence getPageTitle(int position){
			return titles[position];
		}
		
	}


	@SuppressLint("NewApi")
	public void setActionBarYearVisible(Boolean b){
	}	
	public void forget(View v){		
	
			
	}
	public void cancel(View v){
		finish();
	}
	@Override
	public void onBackPressed(){
		// The students page unmarks a marked row first and leaves only when none is marked.
		if(pager.getCurrentItem()==2&&studentFragment!=null)studentFragment.onBackPressed();
		else super.onBackPressed();
	}
	
	@SuppressLint("NewApi")
	public Point getScreenPoint(){
		// getSize fills the point with the display width in x and height in y, in pixels.
		Display display=getWindowManager().getDefaultDisplay();
		Point point=new Point();
		display.getSize(point);
		return point;
	}
	/**
	 * Compares the typed PIN with the stored "pin". A match hides the panel, sets loginState and
	 * puts the count back to 3; a miss takes one attempt, so three misses in a row reach 0 and
	 * start the lockout. Both paths clear the typed PIN through setAttempt, and nothing happens
	 * while the count is 0.
	 */
	public void login(View view) {
		if(attempt>0){
			String pText=pinText.getText().toString();
			userPin=sharedpreferences.getString("pin","");
			if(pText.equals(userPin)){
				showLoginPanel(false);
				loginState=true;
				attempt=3;
				setAttempt(attempt);
			}else{
				attempt--;
				setAttempt(attempt);
				loginState=false;
			}
		}
	}
	/**
	 * Removes the last typed digit, e.g. "123" becomes "12"; an empty PIN stays empty, and nothing
	 * changes during the lockout.
	 */
	public void delKey(View view) {
		if(attempt>0){
			String pText=pinText.getText().toString();
			if(pText.length()>0)
				pinText.setText(pText.subSequence(0, pText.length()-1));
		}
	}
	public void delLongClick() {
		if(attempt>0)pinText.setText("");		
	}
	/**
	 * During the lockout, when the count is 0, this button does nothing.
	 */
	public void cancelLogin(View view) {
		if(attempt>0){
			finish();
		}
	}
	/**
	 * Hiding plays hideMenuAnim and then makes the panel invisible, while showing it has no
	 * animation.
	 */
	public void showLoginPanel(Boolean vis){
		if(vis){			
			loginPanel.setVisibility(LinearLayout.VISIBLE);
		}else{
			loginPanel.startAnimation(hideMenuAnim);
			loginPanel.setVisibility(LinearLayout.INVISIBLE);		
		}
	}
	/**
	 * Clears the typed PIN and stores n at once with commit, so a restarted screen reads the same
	 * count. For example, 2 shows "Remaining Attempts: 2" and 1 shows the singular "Remaining
	 * Attempt: 1". At 0 it shows the singular text and then starts a 30 second countdown, ticking
	 * each second, whose text replaces it. Negative values are stored but not shown.
	 */
	public void setAttempt(int n){
		pinText.setText("");
		sharedpreferences.edit().putInt("attempt",n).commit();
		if(n>=0){		
			loginAttempt.startAnimation(attemptAnim);
			loginAttempt.setText("Remaining Attempts: "+n);
			if(n==1){
				loginAttempt.startAnimation(attemptAnim);
				loginAttempt.setText("Remaining Attempt: "+n);
			}
			if(n==0){
				loginAttempt.startAnimation(attemptAnim);
				loginAttempt.setText("Remaining Attempt: "+n);
				showCountDown(true,loginAttempt,(30*1000),(1*1000));
			}
		}
	}	
	@Override
	protected void onDestroy(){
		// A new screen starts its own countdown from the stored attempts.
		if(timer!=null)timer.cancel();
		super.onDestroy();
	}
	/**
	 * Each tick shows the whole seconds left by integer division, so 29500 ms shows 29. When it
	 * finishes, the count goes back to 3 and setAttempt saves and shows it. Each new timer
	 * replaces the field, so only the last one started is cancelled in onDestroy.
	 */
	public void showCountDown(boolean show,final TextView view,long future,long interval){
		timer=new CountDownTimer(future,interval){
		@Override
		public void onTick(long millisUntilFinished){
			isCounting=true;
			view.setText("Try again in "+(millisUntilFinished/1000)+" seconds");
			}
		@Override
		public void onFinish() {
			attempt=3;
			isCounting=false;
			setAttempt(attempt);
			}}.start();		
	}
	
	/**
	 * Appends the pressed button's own label to the PIN, so each digit button must carry its digit
	 * as text; e.g. "12" plus "3" gives "123".
	 */
	public void keyPad(View view) {
		if(attempt>0){
			Button keyButton=(Button)view;
			String key=keyButton.getText().toString();
			String pText=pinText.getText().toString();
			pinText.setText(pText.concat(key));
			keyButton.startAnimation(viewAnim);
		}
	}
	/**
	 * Looks up loginScroll inside the passed view rather than the activity, so the view must
	 * contain it.
	 */
	public void animateLoginBox(View view){
		View scroll=view.findViewById(R.id.loginScroll);
		scroll.startAnimation(loginBoxAnim);
	}
	/**
	 * Opens the dialog with the stored question plus a "?" and clears the earlier result and
	 * answer; it does nothing during the lockout.
	 */
	public void showRetreivePassword(View v) {
		if(attempt>0){
			questionDialog.show();
			String squestn=sharedpreferences.getString("question", "");
			qquestion.setText(squestn+"?");
			qpin.setText("");
			qans.setText("");
		}
	}	
	/**
	 * Looks up the dialog's views once and wires them: OK runs retreivePassword and Close
	 * dismisses the dialog.
	 */
	public void setupQuestionDialog(){
		qpin=(TextView)questionDialog.findViewById(R.id.pin);
		Button close=(Button)questionDialog.findViewById(R.id.close);
		qquestion=(TextView)questionDialog.findViewById(R.id.question);
		qans=(EditText)questionDialog.findViewById(R.id.security_answer);
		Button ok=(Button)questionDialog.findViewById(R.id.ok);
		questionDialog.setTitle("Password Recovery");	
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				retreivePassword();					
			}});
		close.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {
				questionDialog.dismiss();					
			}});
	}
	/**
	 * The answer is compared ignoring case. A match shows the stored PIN in the dialog, and a miss
	 * uses up an attempt from the same counter as the PIN pad, so wrong answers also lead to the
	 * lockout.
	 */
	public void retreivePassword(){
		if(attempt<=0)return;
		String spin="";
		String  answer;
		spin=sharedpreferences.getString("pin", "");
		answer=sharedpreferences.getString("answer","");
		if(answer.equalsIgnoreCase((qans.getText().toString())))
			qpin.setText("Your PIN : "+spin);
		else{
			qpin.setText("Incorrect answer");
			attempt--;
			setAttempt(attempt);
		}
	}	
	/**
	 * With security on, the panel is shown and the user is marked logged out; with it off, the
	 * panel is hidden and the user is marked logged in.
	 */
	public void setSecurityPane(boolean isSecurity){
		if(isSecurity){
			loginPanel.setVisibility(LinearLayout.VISIBLE);
			loginState=false;
		}else{
			loginPanel.setVisibility(LinearLayout.INVISIBLE);	
			loginState=true;
		}
	}
	/**
	 * Builds the same tab layout inside a fragment, using this fragment's manager for the adapter,
	 * and overwrites the activity's pager field, which onBackPressed and finishUpdate read.
	 */
	@SuppressLint("ValidFragment")
	class PagerFragment extends Fragment{
		@SuppressLint("ValidFragment")
		public PagerFragment(){
			
		}
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    		Bundle savedInstanceState) {
			View rootView=inflater.inflate(R.layout.main_tabs,container,false);
			pager=(ViewPager)rootView.findViewById(R.id.main_pager);
	        pager.setAdapter(new NPagerAdapter(getFragmentManager()));
	        PagerSlidingTabStrip tabStrip=(PagerSlidingTabStrip)rootView.findViewById(R.id.main_pager_tabs);
	        tabStrip.setShouldExpand(true);
	        tabStrip.setViewPager(pager);
	        tabStrip.setBackgroundResource(R.color.colorPrimary);
	        tabStrip.setTextColorResource(R.color.white);
	        tabStrip.setIndicatorColorResource(R.color.orange);
	        tabStrip.setIndicatorHeight(4);
			return rootView;
		}
	}
}
