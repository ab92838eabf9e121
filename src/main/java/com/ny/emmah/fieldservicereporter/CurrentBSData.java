/*
 * Shows one study row: the constructor inflates the current_study_item layout, caches its three
 * text views and fills them via setData, which can be called again later to reuse the row.
 */
package com.ny.emmah.fieldservicereporter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CurrentBSData extends LinearLayout {
    String name;
    int index;
    int occur;
    Context context;
    LayoutInflater inflater;
    View cell;
    TextView nameView,indexView,freqView;
    public CurrentBSData(Context context, String name,int index,int occur) {
        super(context);
        this.context =context;
        inflater = LayoutInflater.from(context);
        // Inflated without attaching, so the addView call below adds it exactly once.
        cell = inflater.inflate(R.layout.current_study_item, this,false);
        nameView = (TextView)cell.findViewById(R.id.name);
        indexView = (TextView)cell.findViewById(R.id.index);
        freqView = (TextView)cell.findViewById(R.id.frequency);
        addView(cell);
        setData(name,index,occur);
    }

    public void setData(String name,int index,int occur){
        this.name=name;
        this.index=index;
        this.occur=occur;
        nameView.setText(name);
        // Concatenating with an empty string turns the ints into text, because setText with a bare
        // int would be read as a resource id.
        indexView.setText(""+index);
        freqView.setText(""+occur);
    }
}
