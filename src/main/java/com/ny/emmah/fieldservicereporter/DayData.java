/*
 * Displays one logged day as a clickable row. The main constructor inflates day_item, fills its
 * text fields, adds one styled label per study name and keeps the raw values through
 * saveVariables. The second constructor only stores values and builds no views, so dayCell and
 * inflater stay null and setData or setBG on such an instance would throw a NullPointerException.
 * setBG switches the row background together with the selection flag that isSelected() reports.
 */
package com.ny.emmah.fieldservicereporter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DayData extends LinearLayout{

    int index=0;
    String addedOn;
    String[] bs;
    String rv;
    String placements;
    String video;
    String hour;
    String minutes;
    int dayOfWeek;
    Context context;
    LayoutInflater inflater;
    View dayCell;
    /**
     * isSelected() returns this flag instead of the View's built-in selected state, so only setBG
     * changes it.
     */
    boolean isSelected=false;
    public DayData(Context context, int index, String[] bs, String addedOn, String placements, String video, String hour, String rv,int dayOfWeek,String minutes) {
        super(context);
        this.context =context;
        this.index=index;
        setClickable(true);
        inflater = LayoutInflater.from(context);
        setData(index,bs,addedOn,placements,video,hour,rv,dayOfWeek,minutes);
    }

    public DayData(Context context, String[] bs, String addedOn, String placements, String video, String hour, String rv,int dayOfWeek,String minutes) {
        super(context);
        // Stores the field's current index, which is 0 because this constructor takes no index;
        // context and inflater are left unset.
        saveVariables(index,bs,addedOn,placements,video,hour,rv,dayOfWeek,minutes);
    }

    /**
     * true restores line_bg and clears the flag, false applies line_bg_deep and marks the row
     * selected; needs dayCell from setData.
     */
    public void setBG(boolean isNormal){
        if(isNormal) {
            dayCell.setBackgroundResource(R.drawable.line_bg);
            isSelected=false;
        }else {
            dayCell.setBackgroundResource(R.drawable.line_bg_deep);
            isSelected=true;
        }
    }

    @Override
    public boolean isSelected(){
        return isSelected;
    }
    public void setData(int index, String[] bs, String addedOn, String placements, String video, String hour, String rv,int dayOfWeek,String minutes) {
        // Clearing first lets setData be called again to replace the row instead of stacking a
        // second cell.
        removeAllViews();
        dayCell = inflater.inflate(R.layout.day_item, this,false);
        TextView addedOnView = (TextView)dayCell.findViewById(R.id.addedOn);
        TextView placementView = (TextView)dayCell.findViewById(R.id.placementD);
        TextView videoView = (TextView)dayCell.findViewById(R.id.videoD);
        TextView hoursView = (TextView)dayCell.findViewById(R.id.hoursD);
        TextView rvView = (TextView)dayCell.findViewById(R.id.rvD);
        TextView dayView = (TextView)dayCell.findViewById(R.id.dayD);
        TextView minutesView=(TextView)dayCell.findViewById(R.id.minutesD);
        LinearLayout bsList = (LinearLayout)dayCell.findViewById(R.id.bs_list);
        addedOnView.setText(addedOn);
        placementView.setText(placements);
        videoView.setText(video);
        hoursView.setText(hour);
        rvView.setText(rv);
        // The day is kept as a number and only turned into a label for display.
        dayView.setText(NParser.parseDayOfWeek(dayOfWeek));
        minutesView.setText(minutes);
        addBibleStudies(bs,bsList);
        saveVariables(index,bs,addedOn,placements,video,hour,rv,dayOfWeek,minutes);
        addView(dayCell);
    }

    /**
     * Appends one label per entry of bs in array order, without trimming or removing duplicates;
     * an empty array adds nothing.
     */
    public void addBibleStudies(String[]bs,LinearLayout bsList){
        for(int i=0;i<bs.length;i++){
            TextView bsTxt = new TextView(this.getContext());
            bsTxt.setText(bs[i]);
            bsTxt.setTextColor(getResources().getColor(R.color.brown_color));
            // The one-argument setTextSize uses scaled pixels.
            bsTxt.setTextSize(19);
            bsTxt.setPadding(5,0,10,0);
            bsTxt.setBackgroundResource(R.drawable.bs_bg);
            bsList.addView(bsTxt);
        }
    }
    /**
     * Keeps references only; the bs array is stored as passed.
     */
    public void saveVariables( int index, String[] bs, String addedOn, String placements, String video, String hour, String rv,int dayOfWeek,String minutes){
        this.index=index;
        this.bs=bs;
        this.addedOn = addedOn;
        this.placements=placements;
        this.video=video;
        this.hour=hour;
        this.rv=rv;
        this.bs=bs;
        this.dayOfWeek=dayOfWeek;
        this.minutes=minutes;
    }
}
