/*
 * Shows a clickable row with a name, an address and a checkbox inflated from a layout. The
 * checkbox state drives both the selection result and the row background.
 */
package com.ny.emmah.fieldservicereporter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StudentListData extends LinearLayout {
    TextView nameView, addrView;
    CheckBox check;
    String name, addr;
    Context context;
    LayoutInflater inflater;
    View cell;

    public StudentListData(Context mContext, String sstudentName, String saddress) {
        super(mContext);
        context = mContext;
        this.setClickable(true);
        inflater = LayoutInflater.from(context);
        // Inflated without attaching, then added as this layout's only child at the end of the
        // constructor.
        cell = inflater.inflate(R.layout.student_list_item, this, false);
        nameView = (TextView) cell.findViewById(R.id.name);
        addrView = (TextView) cell.findViewById(R.id.addr);
        check = (CheckBox) cell.findViewById(R.id.checkBox);
        name = sstudentName;
        addr = saddress;
        nameView.setText(sstudentName);
        addrView.setText(saddress);
        addView(cell);
    }

    /**
     * Toggles the check, using the deeper background while checked and the plain one otherwise.
     */
    public void select() {
        if (check.isChecked()) {
            check.setChecked(false);
            cell.setBackgroundResource(R.drawable.line_bg);
        } else {
            check.setChecked(true);
            cell.setBackgroundResource(R.drawable.line_bg_deep);
        }
    }

    /**
     * Unlike select, only ever unchecks, and does nothing on a row that is already unchecked.
     */
    public void deselect() {
        if (check.isChecked()) {
            check.setChecked(false);
            cell.setBackgroundResource(R.drawable.line_bg);
        }
    }

    /**
     * Reports the checkbox state instead of the view's own selected state.
     */
    public boolean isSelected() {
        return check.isChecked();
    }

}
