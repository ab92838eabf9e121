/*
 * Shows the current month's totals on the home screen and manages an optional PIN lock.
 * onCreateView binds the views, builds the minutes, about and security dialogs, resolves the app's
 * external files directory and calls populateMonths. populateMonths reads the month's .rpt file
 * through NFile, sums placements, videos, hours, return visits and minutes, and lists each
 * distinct study name with how many entries mention it. The security dialog writes to private
 * shared preferences, and the menu opens it or the about dialog only while MainMenu.loginState is
 * true.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HomeFragment extends Fragment {
    String directory;
    TextView monthView,placementView,videoView,hoursView,rvView,bsView,rMinutes,rHours,rrMinutes;
    NFile nFile=null;
    int placement=0;
    int video=0;
    int rv=0;
    int hour=0;
    int minutes=0;
    /**
     * Distinct study names in first-seen order, filled by getNoOfBs; this order gives the row
     * numbers in the list.
     */
    ArrayList<String>bsCheck=new ArrayList<>();
    /**
     * Names seen more than once, deduplicated by the set; its size is the study count getNoOfBs
     * returns.
     */
    Set bsCheckList=new HashSet(0);
    LinearLayout bsContainer;
    static final String preferenceName ="NReportPreference";
    /**
     * Static, so all instances share the preferences object assigned last in onCreateView.
     */
    static SharedPreferences sharedpreferences;
    Dialog securityDialog;
    Dialog minutesDialog,about;
    TextView pin,confirmPin,question, answer;
    CheckBox enablePin;
    MenuItem securityMenu,backupMenu;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
            bsContainer = (LinearLayout)rootView.findViewById(R.id.current_bible_study_list);
                bsContainer.removeAllViews();
        sharedpreferences= getActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        placementView = (TextView) rootView.findViewById(R.id.current_placement);
        videoView = (TextView) rootView.findViewById(R.id.current_video);
        hoursView = (TextView) rootView.findViewById(R.id.current_hours);
        rvView = (TextView) rootView.findViewById(R.id.current_rv);
        bsView = (TextView) rootView.findViewById(R.id.current_bs);
        monthView = (TextView)rootView.findViewById(R.id.current_month);
        minutesDialog = new Dialog(getActivity());
        // requestWindowFeature has to come before setContentView, or Android throws.
        minutesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        minutesDialog.setContentView(R.layout.minute_dialog);
        setupMinutesDialog();
        about = new Dialog(getActivity());
        about.requestWindowFeature(Window.FEATURE_NO_TITLE);
        about.setContentView(R.layout.about_dialog);

        securityDialog = new Dialog(getActivity());
        securityDialog.setContentView(R.layout.security_dialog);
        securityDialog.setCanceledOnTouchOutside(false);
        securityDialog.getWindow().setTitleColor(getResources().getColor(R.color.headerColor));
        setupSecurityDialog();

        // nFile must exist before populateMonths runs below.
        nFile=new NFile();
        String currentFile = generateFileName(NDate.getMonth(),NDate.getYear()+"");
        // Kept in a field because refresh reuses it.
        directory = getContext().getExternalFilesDir("").toString();
        monthView.setText(NParser.parseMonth(NDate.getMonth())+" "+NDate.getYear());
        populateMonths(currentFile,directory);
        return rootView;
    }
    public void setupSecurityDialog(){
        Button cancel = (Button)securityDialog.findViewById(R.id.cancel);
        Button save = (Button)securityDialog.findViewById(R.id.save);
        enablePin = (CheckBox)securityDialog.findViewById(R.id.isSecurity);
        pin = (TextView)securityDialog.findViewById(R.id.pin);
        confirmPin = (TextView)securityDialog.findViewById(R.id.confirm_pin);
        question = (TextView)securityDialog.findViewById(R.id.security_question);
        answer= (TextView)securityDialog.findViewById(R.id.security_answer);
        securityDialog.setTitle("Security");
        enablePin.setChecked(false);
        setEnableSecurityField(false,pin,confirmPin,question,answer);
        setClearSecurityFields(enablePin,pin,confirmPin,question,answer);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                securityDialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tpin = pin.getText().toString().trim();
                String tconfirmPin=confirmPin.getText().toString().trim();
                String tquestion =question.getText().toString().trim();
                String tanswer=answer.getText().toString().trim();
                // With the box ticked nothing is saved or dismissed unless authenticate passes;
                // its toasts give the reason and the dialog stays open.
                if(enablePin.isChecked()) {
                    boolean isAuthenticated=authenticate(tpin, tconfirmPin, tquestion, tanswer);
                    if ( isAuthenticated) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean("isSecurity", enablePin.isChecked());
                        editor.putString("pin", tpin);
                        editor.putString("question", tquestion);
                        editor.putString("answer", tanswer);
                        editor.commit();
                        Toast.makeText(getContext(), "Security enabled", Toast.LENGTH_SHORT).show();
                        setSecurityStatus(enablePin.isChecked());
                        securityDialog.dismiss();
                    }
                }
                else{
                    SharedPreferences.Editor editor=sharedpreferences.edit();
                    editor.putBoolean("isSecurity",enablePin.isChecked());
                    editor.commit();
                    Toast.makeText(getContext(),"Security disabled",Toast.LENGTH_SHORT).show();
                    setSecurityStatus(enablePin.isChecked());
                    securityDialog.dismiss();
                }
            }
        });
        // Enables or disables the four text fields to match the box.
        enablePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEnableSecurityField(enablePin.isChecked(),pin,confirmPin,question,answer);
            }
        });

    }
    public void setEnableSecurityField(boolean isSecurity, TextView ...views){
        for(TextView v : views){
            v.setEnabled(isSecurity);
        }
    }
    /**
     * Checks in order and stops at the first failure: any empty field, a pin shorter than 4
     * characters, then a pin differing from confirmPin. Example: 123 and 123 fail on length, while
     * 1234 and 1243 fail on mismatch.
     */
    public boolean authenticate(String pin,String confirmPin,String question,String answer){
        boolean valid=false;
        if(pin.equals("") || confirmPin.equals("")||question.equals("")||answer.equals("")){
            Toast.makeText(getContext(),"empty field(s) not allowed",Toast.LENGTH_SHORT).show();
        }
        else if(pin.length()<4){
            Toast.makeText(getContext(),"pin is too short",Toast.LENGTH_SHORT).show();
        }else if(!pin.equalsIgnoreCase(confirmPin)){
            Toast.makeText(getContext(),"pin mismatch",Toast.LENGTH_SHORT).show();
        }else{
            valid=true;
        }
        return valid;
    }
    public void setSecurityStatus(boolean enabled){
        // securityMenu is null until onCreateOptionsMenu has run; then the title is left as it is.
        if(securityMenu!=null){
            if(enabled){
                securityMenu.setTitle("Update Security");
            }
            else{
                securityMenu.setTitle("Set Security");
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstantState){
        super.onCreate(savedInstantState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home,menu);
        securityMenu=menu.findItem(R.id.security);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both items act only while MainMenu.loginState is true; otherwise the call falls through
        // to the superclass.
        if(id == R.id.security){
            if(MainMenu.loginState) {
                setSecurityAction();
                return true;
            }
        }else if(id==R.id.about){
            if(MainMenu.loginState) {
                about.show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setSecurityAction(){
        securityDialog.show();
        setClearSecurityFields(enablePin,pin,confirmPin,question,answer);
    }

    /**
     * Calling setChecked does not fire the box's click listener, so which fields are enabled stays
     * as it was.
     */
    public void setClearSecurityFields(CheckBox pinCheck,TextView ...t){
        pinCheck.setChecked(false);
        for(TextView t1: t){
            t1.setText("");
        }
    }
    /**
     * Month 3 gives a name ending in _3_report, with no zero padding; populateMonths adds the .rpt
     * extension.
     */
    public String generateFileName(int month,String year){
        return year+"_"+month+"_report";
    }
    public void setupMinutesDialog(){
        rMinutes = (TextView)minutesDialog.findViewById(R.id.rminutes);
        rHours = (TextView)minutesDialog.findViewById(R.id.rhours);
        rrMinutes=(TextView)minutesDialog.findViewById(R.id.rrMinutes);
    }
    /**
     * Totals and both study lists are reset first, so repeated calls from refresh do not add to
     * earlier results.
     */
    public void populateMonths(String currentFile,String dir){
        bsContainer.removeAllViews();
        bsCheck.clear();
        bsCheckList.clear();
        String fileName = dir+"/"+currentFile+".rpt";
        ArrayList<String[]> monthData=nFile.getFileContentList(fileName);
        placement=0;
        video=0;
        rv=0;
        hour=0;
        minutes=0;
        String bs="";
        // Columns 3 to 8 of each row are read as placements, videos, hours, return visits, study
        // names and minutes.
        for(int k=0;k<monthData.size();k++){

            // A short or non-numeric row throws and the rest of it is skipped, but any sums
            // already added from that row remain.
            try {
                String[] dayData = monthData.get(k);
                placement+=Integer.parseInt(dayData[3]);
                video+=Integer.parseInt(dayData[4]);
                hour+=Integer.parseInt(dayData[5]);
                rv+=Integer.parseInt(dayData[6]);
                // Study names from all days are joined into one comma-separated string for
                // getNoOfBs and getOccurrence.
                bs+=dayData[7]+",";
                minutes+=Integer.parseInt(dayData[8]);
            }catch (Exception e){};
        }
        placementView.setText(placement+"");
        videoView.setText(video+"");

        // Shows hours, a dot, then total minutes without carrying: 5 hours and 90 minutes display
        // as 5.90.
        hoursView.setText(hour+"."+minutes);
        // Replaced on each call; it reads the minutes field when clicked, so it reflects the
        // latest load.
        hoursView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Example: 135 minutes gives 2 Hours and 15 Minutes; values of 0 or 1 take the
                    // singular word.
                    int hours = minutes / 60;
                    int remMinutes = minutes % 60;
                    String hrs,s;
                    if(hours>1){
                        hrs=hours+" Hours";
                    }
                    else{
                        hrs=hours+" Hour";
                    }
                    if(remMinutes>1){
                        s=remMinutes+" Minutes";
                    }else{
                        s=remMinutes+" Minute";
                    }
                    rMinutes.setText(minutes+" Minutes =");
                    rHours.setText(hrs);
                    rrMinutes.setText(s);
                    minutesDialog.show();
                }catch(Exception e){}
            }
        });
        rvView.setText(rv+"");
        // getNoOfBs also fills bsCheck, so it must run before the loop below that builds one row
        // per distinct name.
        int bsNum=getNoOfBs(bs);
        // The shown count is the number of names that appear more than once, not the number of
        // distinct names.
        bsView.setText(bsNum+"");
        for(int x=0;x<bsCheck.size();x++){
            String name = bsCheck.get(x);
            int occur=getOccurrence(name,bs.split(","));
            // Rows are numbered from 1 in first-seen order.
            bsContainer.addView(new CurrentBSData(getContext(),name,x+1,occur));
        }
    }
    /**
     * Splits on commas, skips blank and *** entries, records each new name in bsCheck and each
     * repeat in the set. Example: a,b,a,c,a puts a, b and c in bsCheck and only a in the set,
     * returning 1; input of one character or less after trimming is skipped.
     */
    public int getNoOfBs(String bs){
        if(bs.trim().length()>1){
            String[] x = bs.split(",");
            for(int c=0;c<x.length;c++){
                if(x[c].trim().equals("***")||x[c].trim().equals(""))continue;
                // Names are stored and compared untrimmed here, so a and " a" count as different
                // names.
                if(!bsCheck.contains(x[c])){
                    bsCheck.add(x[c]);
                }else{
                    bsCheckList.add(x[c]);
                }
            }
        }
        return bsCheckList.size();
    }
    /**
     * Counts entries equal to name once both are trimmed, ignoring blank and *** entries; name b
     * in [b, a, " b", ***] gives 2.
     */
    public int getOccurrence(String name,String[] allBS){
        int n=0;
        for(int i=0;i<allBS.length;i++){
            if(allBS[i].trim().equals("***")||allBS[i].trim().equals(""))continue;
            if(name.trim().equals(allBS[i].trim()))n+=1;
        }
        return n;
    }
    /**
     * Reloads whatever month NDate reports now; directory must already be set by onCreateView.
     */
    public void refresh(){
        String currentFile = generateFileName(NDate.getMonth(),NDate.getYear()+"");
        monthView.setText(NParser.parseMonth(NDate.getMonth())+" "+NDate.getYear());
        populateMonths(currentFile,directory);
    }
}
