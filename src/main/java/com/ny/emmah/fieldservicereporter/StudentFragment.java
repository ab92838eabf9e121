/*
 * Shows a list of bible-student rows, each a StudentData view, loaded through NFile from a file in
 * the app's external files directory. The rows are kept in studentList and studentContainer in the
 * same order. Tapping the add icon or a row opens one shared add/edit dialog, and each add, edit
 * or delete writes the whole list back to that file. A long press marks one row in toDelete and
 * shows the delete icon, which leads to a confirm dialog and a delayed removal. When
 * MainMenu.loginState is true, the options menu copies the list to a fixed file on shared external
 * storage or replaces the list from it, and the date of the last backup is kept in shared
 * preferences.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class StudentFragment extends Fragment {
    ImageView addStud, delButton;
    NFile nFile;
    ArrayList<StudentData> studentList = new ArrayList<StudentData>();
    LinearLayout studentContainer;
    Dialog addDialog, delDialog;
    String studentStorageDir;
    /**
     * Static, and reassigned on each onCreateView.
     */
    static String backupStorageDir = "";
    EditText name, addr, publication, phone;
    Spinner gender;
    TextView date, num, delBody, title;
    /**
     * Row count last shown in num, reset by populateData, addStudent and refreshList.
     */
    int len;
    Button cancelDel, okDel, cancel, add;
    /**
     * Row marked by a long press, which the delete dialog acts on; null when no row is marked.
     */
    StudentData toDelete;
    /**
     * Row last opened in the edit dialog, which editStudent writes into; null after the dialog is
     * opened for a new student.
     */
    StudentData edited;
    Spinner daysSpinner;
    /**
     * Set by a long press so that the click which follows it is ignored once by SClickEvent.
     */
    boolean longClicked = false;
    Animation showDelAnim, hideDelAnim;
    Button selectTimeButton;
    Dialog backupDialog, restoreDialog;
    TextView backupBody, restoreBody;
    MenuItem backupMenu;

    static final String preferenceName = "NReportPreference";
    /**
     * Static and only assigned in onCreateView, so getLastBackup and setLastBackup need
     * onCreateView to have run first.
     */
    static SharedPreferences sharedpreferences;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.students_activity, container, false);
        hideDelAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_del_button_anim);
        showDelAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show_del_button_anim);
        nFile = new NFile();
        // Working copy under the app's own external files directory, read at start and rewritten
        // after each change.
        studentStorageDir = (getContext().getExternalFilesDir("")).toString() + "/students.std";
        // Backup target on shared external storage, used by both the backup and the restore
        // dialog.
        backupStorageDir = Environment.getExternalStorageDirectory() + "/Field Service Reporter/students.std";

        sharedpreferences = getActivity().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        addStud = (ImageView) rootView.findViewById(R.id.addStudent);
        delButton = (ImageView) rootView.findViewById(R.id.delStudent);
        num = (TextView) rootView.findViewById(R.id.num);
        studentContainer = (LinearLayout) rootView.findViewById(R.id.studentList);
        // The studentList field outlives a recreated view, so the old rows are dropped before
        // loading.
        studentContainer.removeAllViews();
        studentList.clear();
        addStud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The new-student branch of showAddDialog leaves the date label alone, so today's
                // date is filled in here, after the dialog is shown.
                showAddDialog(true, null);
                date.setText(NDate.getDay() + " " + NParser.parseSMonth(NDate.getMonth()) + ", " + NDate.getYear());
            }
        });
        delButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delDialog.show();
            }
        });
        addDialog = new Dialog(getActivity());
        addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addDialog.setContentView(R.layout.add_student);
        addDialog.setCanceledOnTouchOutside(false);
        // Must follow setContentView, because setupAddDialog finds its widgets inside the dialog's
        // content.
        setupAddDialog();
        delDialog = new Dialog(getActivity());
        delDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delDialog.setContentView(R.layout.confirm_delete_dialog);
        setupDelDialog();
        // Runs after the dialogs are built, since the row listeners attached here open them.
        populateData(studentStorageDir);
        // backup
        backupDialog = new Dialog(getActivity());
        backupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        backupDialog.setContentView(R.layout.confirm_backup_dialog);
        backupBody = (TextView) backupDialog.findViewById(R.id.backupBody);
        Button cancel = (Button) backupDialog.findViewById(R.id.cancel);
        // The flag selects the dismiss-only behaviour; the listener built with false dismisses and
        // then backs up.
        cancel.setOnClickListener(new BackupEvent(true));
        Button backup = (Button) backupDialog.findViewById(R.id.backup);
        backup.setOnClickListener(new BackupEvent(false));
        // restore
        restoreDialog = new Dialog(getActivity());
        restoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        restoreDialog.setContentView(R.layout.confirm_restore_dialog);
        restoreBody = (TextView) restoreDialog.findViewById(R.id.restoreBody);
        Button cancelRestore = (Button) restoreDialog.findViewById(R.id.cancel);
        cancelRestore.setOnClickListener(new RestoreEvent(true));
        Button restore = (Button) restoreDialog.findViewById(R.id.restore);
        restore.setOnClickListener(new RestoreEvent(false));

        return rootView;
    }

    public void onCreate(Bundle savedInstantState) {
        super.onCreate(savedInstantState);
        // Without this, onCreateOptionsMenu is not called and the backup and restore items never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.students, menu);
        // Kept so setLastBackup can retitle the item; it stays null until the menu has been
        // created, hence the null checks there.
        backupMenu = menu.findItem(R.id.backup);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.backup && MainMenu.loginState) {
            backupBody.setText("Do you want to backup bible student?");
            backupDialog.show();
            return true;
        } else if (id == R.id.restore && MainMenu.loginState) {
            // The prompt text depends on how many rows the restore will replace.
            restoreBody.setText(getStmt());
            restoreDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With true, stores today's date as the last backup and shows it in the menu title. With
     * false, only refreshes the title from the stored date, giving plain "Backup" when none has
     * been stored yet.
     */
    public void setLastBackup(boolean isBackup) {
        if (isBackup) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            String last = NDate.getDay() + " " + NParser.parseSMonth(NDate.getMonth()) + ", " + NDate.getYear();
            editor.putString("lastBackup", last);
            editor.commit();
            if (backupMenu != null) {
                backupMenu.setTitle("Backup | " + getLastBackup());
            }
        } else {
            String lb = getLastBackup();
            // The stored value defaults to "", which is what makes the first run show "Backup"
            // without a date.
            String s = (lb.trim().equals("")) ? "Backup" : "Backup | " + lb;
            if (backupMenu != null) {
                backupMenu.setTitle(s);
            }
        }
    }

    public String getLastBackup() {
        return sharedpreferences.getString("lastBackup", "");
    }

    /**
     * Writes studentList to fileName. Only a confirmed backup that NFile reports as saved updates
     * the stored date. A false flag, as used after a restore, just refreshes the menu title. An
     * empty list writes nothing.
     */
    public void doBackup(String fileName, boolean fromBackup) {
        if (studentList.size() > 0) {
            boolean saved = nFile.saveStudent(getContext(), studentList, fileName);
            setLastBackup(fromBackup && saved);
            if (fromBackup && saved) {
                Toast.makeText(getContext(), "Backup is successful!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), "There are no students to backup!", Toast.LENGTH_SHORT).show();
        }
    }

    public void doRestore() {
        // Reads the backup file into the list, then saves it as the new working copy. An empty
        // backup leaves the current rows untouched.
        ArrayList<String[]> students = nFile.getFileContentList(backupStorageDir);
        if (students.size() > 0) {
            populateBackup(students);
            doBackup(studentStorageDir, false);
        } else {
            Toast.makeText(getContext(), "There are no students to restore!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancel unmarks the row and hides the delete icon. Delete hides them and removes the marked
     * row, choosing the last-row path when the list holds one entry at confirmation time.
     */
    public void setupDelDialog() {
        delBody = (TextView) delDialog.findViewById(R.id.deleteBody);
        delBody.setText("This student will be deleted!");
        cancelDel = (Button) delDialog.findViewById(R.id.cancel);
        okDel = (Button) delDialog.findViewById(R.id.ok);
        okDel.setText("Delete");
        cancelDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (toDelete != null) {
                    toDelete.setBG(true);
                }
                showDel(false);
                delDialog.dismiss();
            }
        });
        okDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delDialog.dismiss();
                showDel(false);
                if (studentList.size() == 1) {
                    deleteLastStudent();
                } else {
                    deleteStudent();
                }

            }
        });
    }

    public void deleteStudent() {
        if (toDelete != null) {
            toDelete.startAnimation(hideDelAnim);
            toDelete.setVisibility(View.INVISIBLE);
            final StudentData deleted = toDelete;
            Handler h = new Handler();
            // The row is kept when posting, so marking another row during the 420 ms does not
            // change which one is removed.
            Runnable r = new Runnable() {
                public void run() {
                    studentList.remove(deleted);
                    nFile.saveStudent(getContext(), studentList, studentStorageDir);
                    refreshList();
                }
            };
            h.postDelayed(r, 420);

        }
    }

    /**
     * Same animation and 420 ms delay as deleteStudent. It empties the file with clearStudent
     * instead of writing the list, and then, with no rows left, promptToAdd shows the placeholder.
     */
    public void deleteLastStudent() {
        if (toDelete != null) {
            toDelete.startAnimation(hideDelAnim);
            toDelete.setVisibility(View.INVISIBLE);
            final StudentData deleted = toDelete;
            Handler h = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    studentList.remove(deleted);
                    nFile.clearStudent(getContext(), studentStorageDir);
                    refreshList();
                    promptToAdd(studentList.size());
                }
            };
            h.postDelayed(r, 420);
        }
    }

    /**
     * The first back press clears a marked row or an edit highlight and hides the delete icon. The
     * activity is finished only when the icon is hidden and no edited row reports itself selected.
     */
    public void onBackPressed() {
        if (!delButton.isShown() && (edited == null || !edited.isSelected())) {
            getActivity().finish();
        } else {
            if (edited != null) {
                edited.setBG(true);
            }
            if (toDelete != null) {
                toDelete.setBG(true);
            }
            showDel(false);
            toDelete = null;
        }
    }

    /**
     * Visibility is set before the animation starts, in both directions.
     */
    public void showDel(boolean t) {
        if (t) {
            delButton.setVisibility(View.VISIBLE);
            delButton.startAnimation(showDelAnim);
        } else {
            delButton.setVisibility(View.INVISIBLE);
            delButton.startAnimation(hideDelAnim);
        }
    }

    /**
     * Adds the "Please Add Students" placeholder only for a count of 0. addStudent removes it
     * again when the first row is added.
     */
    public void promptToAdd(int len) {
        if (len == 0) {

            TextView tv = new TextView(getContext());
            tv.setTextColor(getResources().getColor(R.color.cyan_color));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 70, 0, 0);
            tv.setText("Please Add Students");
            tv.setTextSize(22);
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            studentContainer.addView(tv);
        }
    }

    /**
     * Replaces every row with those read from the backup. A row that throws while being built, for
     * example one with fewer than seven fields, is skipped without a message. num is set to
     * stdLen, the number of rows read.
     */
    public void populateBackup(ArrayList<String[]> students) {
        int stdLen = students.size();
        if (stdLen > 0) {
            studentContainer.removeAllViews();
            studentList.clear();
            for (int i = 0; i < stdLen; i++) {
                String[] studRow = students.get(i);
                try {
                    // Fields by position: 0 name, 1 address, 2 publication, 3 date, 4 phone, 5
                    // meeting day, 6 gender, the same order addStudent passes them in.
                    StudentData data = new StudentData(getContext(), studRow[0], studRow[1], studRow[2], studRow[3], studRow[4], studRow[5], studRow[6]);
                    data.setOnClickListener(new SClickEvent());
                    data.setOnLongClickListener(new SLongClickEvent());
                    studentContainer.addView(data);
                    studentList.add(data);
                } catch (Exception e) {
                }
            }
            num.setText(stdLen + "");
        } else {
            Toast.makeText(getContext(), "No backup to restore from!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the rows from fileName. The placeholder is added before the loop, so it only appears
     * when the file yields no rows. As in populateBackup, rows that throw are skipped.
     */
    public void populateData(String fileName) {
        ArrayList<String[]> students = nFile.getFileContentList(fileName);
        len = students.size();
        studentContainer.removeAllViews();
        studentList.clear();
        num.setText(len + "");
        promptToAdd(len);
        for (int i = 0; i < len; i++) {
            String[] studRow = students.get(i);
            try {
                StudentData data = new StudentData(getContext(), studRow[0], studRow[1], studRow[2], studRow[3], studRow[4], studRow[5], studRow[6]);
                data.setOnClickListener(new SClickEvent());
                data.setOnLongClickListener(new SLongClickEvent());
                studentContainer.addView(data);
                studentList.add(data);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Unmarks any earlier row first, so at most one row is marked. Returning false leaves the long
     * press unconsumed, so a click follows when the finger lifts; longClicked makes SClickEvent
     * ignore that click.
     */
    class SLongClickEvent implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            longClicked = true;
            if (toDelete != null) {
                toDelete.setBG(true);
                toDelete = null;
            }
            StudentData data = (StudentData) view;
            toDelete = data;
            toDelete.setBG(false);
            showDel(true);
            return false;
        }
    }


    /**
     * A tap on the marked row only unmarks it. A tap on any other row unmarks the marked one and
     * opens that row in the edit dialog. The flag is reset on every click, so only the one click
     * after a long press is skipped.
     */
    class SClickEvent implements View.OnClickListener {
        public void onClick(View view) {
            if (!longClicked) {
                StudentData data = (StudentData) view;
                if (toDelete == data) {
                    if (toDelete != null) {
                        toDelete.setBG(true);
                        toDelete = null;
                        showDel(false);
                    }
                } else {
                    if (toDelete != null) {
                        toDelete.setBG(true);
                        toDelete = null;
                        showDel(false);
                    }
                    showAddDialog(false, data);
                }
            }
            longClicked = false;
        }
    }

    /**
     * Add rejects a blank name and keeps the dialog open. Otherwise isNewStd, set by
     * showAddDialog, picks between addStudent and editStudent. Both Add and Cancel restore the
     * edited row's normal background.
     */
    public void setupAddDialog() {
        date = (TextView) addDialog.findViewById(R.id.date);
        title = (TextView) addDialog.findViewById(R.id.title);
        name = (EditText) addDialog.findViewById(R.id.name);
        addr = (EditText) addDialog.findViewById(R.id.addr);
        publication = (EditText) addDialog.findViewById(R.id.publication);
        phone = (EditText) addDialog.findViewById(R.id.phone);
        daysSpinner = (Spinner) addDialog.findViewById(R.id.daysSpinner);
        gender = (Spinner) addDialog.findViewById(R.id.genderSpinner);
        selectTimeButton = (Button) addDialog.findViewById(R.id.selectTime);
        selectTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pickTime(selectTimeButton.getText().toString());
            }
        });
        cancel = (Button) addDialog.findViewById(R.id.cancel);
        add = (Button) addDialog.findViewById(R.id.add);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addDialog.dismiss();
                if(edited!=null){
                    edited.setBG(true);
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String sname = name.getText().toString();
                if (sname.trim().equals("")) {
                    Toast.makeText(getContext(), "Please add student name", Toast.LENGTH_SHORT).show();
                } else {
                   if(edited!=null){
                       edited.setBG(true);
                   }
                    addDialog.dismiss();
                    if (isNewStd) {
                        addStudent();
                    } else {
                        editStudent();
                    }
                }
            }
        });
    }

    /**
     * The picker opens at the current clock time in 12-hour mode, not at initialTime. initialTime
     * is only what Cancel puts back on the button. Clear sets the button to "Time", which is saved
     * as "***".
     */
    public void pickTime(final String initialTime) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        TimePickerDialog tPicker = new TimePickerDialog(getActivity(), pickerListener, hour, minute, false);
        tPicker.setButton(TimePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Handler h = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        selectTimeButton.setText("Time");
                    }
                };
                h.postDelayed(r, 80);
            }
        });

        tPicker.setButton(TimePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Handler h = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        selectTimeButton.setText(initialTime);
                    }
                };
                h.postDelayed(r, 80);
            }
        });
        tPicker.setTitle("Set Meeting Time");

        tPicker.show();
    }

    TimePickerDialog.OnTimeSetListener pickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int sHour, int sMinute) {
            selectTimeButton.setText(getAMPM(sHour, sMinute));
        }
    };

    /**
     * Minutes are not zero-padded, so 13:05 gives "1 : 5 PM" and 0:30 gives "12 : 30 AM".
     */
    public String getAMPM(int hour, int minute) {
        // 12-hour clock: midnight and noon are shown as 12
        int displayHour = (hour % 12 == 0) ? 12 : hour % 12;
        String ampm = displayHour + " : " + minute + " AM";
        if (hour > 11) {
            ampm = displayHour + " : " + minute + " PM";
        }
        return ampm;
    }

    /**
     * An empty list means the container holds only the placeholder, which is removed first. Then a
     * new row is built from the dialog fields, appended, and the whole list is saved.
     */
    public void addStudent() {
        if (studentList.size() == 0) {
            studentContainer.removeAllViews();
        }
        String namev = name.getText().toString();
        String addrv = addr.getText().toString();
        String publicationv = publication.getText().toString();
        String phonev = phone.getText().toString();
        String datev = date.getText().toString();
        String genderv = gender.getSelectedItem().toString();
        String days = daysSpinner.getSelectedItem().toString();
        String time = selectTimeButton.getText().toString();
        // A missing time is stored as "***", so the meeting day reads for example "Mondays, ***"
        // or "Mondays, 3 : 30 PM".
        if (time.trim().equals("Time") || time.trim().equals("")) {
            time = "***";
        }
        String meetingDay = days + ", " + time;
        StudentData data = new StudentData(getContext(), nameVal(namev), addrv, publicationv, datev, phonev, meetingDay, genderv);
        data.setOnClickListener(new SClickEvent());
        data.setOnLongClickListener(new SLongClickEvent());
        studentContainer.addView(data);
        studentList.add(data);
        nFile.saveStudent(getContext(), studentList, studentStorageDir);
        len = studentList.size();
        num.setText(len + "");
    }

    /**
     * Chooses between add and edit when the dialog's Add button is pressed; set by each
     * showAddDialog call.
     */
    boolean isNewStd = true;

    /**
     * For a new student, clears the text fields and resets gender and time, leaving the day
     * spinner and date label as they were. For an edit, fills the fields from the row, turning
     * "***" into empty text, highlights the row and remembers it in edited.
     */
    public void showAddDialog(boolean isNew, StudentData data) {
        if (edited != null) {
            edited.setBG(true);
        }
        isNewStd = isNew;
        if (isNew) {
            name.setText("");
            addr.setText("");
            publication.setText("");
            phone.setText("");
            add.setText("Add");
            title.setText("Add Bible Student");
            selectTimeButton.setText("Time");
            gender.setSelection(0, true);
            edited = null;
        } else {
            name.setText(deVal(data.name));
            addr.setText(deVal(data.addr));
            publication.setText(deVal(data.book));
            phone.setText(deVal(data.phone));
            date.setText(deVal(data.date));
            add.setText("Edit");
            title.setText("Edit Bible Student");
            try {
                // Any gender other than exactly "Male" selects index 1.
                int genderIndex = 1;
                if (data.gender.equals("Male")) {
                    genderIndex = 0;
                }
                gender.setSelection(genderIndex, true);
                // Index 1 is read without the space after the comma, for example "3 : 30 PM". A value
                // without a comma throws here, leaving the time button and day spinner as the last
                // dialog left them.
                String d = data.day.split(",")[1].trim();
                String ndays = data.day.split(",")[0];
                String s = (d.trim().equals("***") || d.trim().equals("")) ? "Time" : d;

                selectTimeButton.setText(s);
                daysSpinner.setSelection(getPos(ndays), true);
            } catch (Exception e) {
            }
            data.setBG(false);
            edited = data;
        }
        addDialog.show();
    }

    /**
     * Replaces each comma with a space, so "Doe, Jane" is saved as "Doe  Jane".
     */
    public String nameVal(String name) {
        return name.replaceAll(",", " ");
    }

    /**
     * Maps the day text to a spinner index: "Mondays" to 1 through "Saturdays" to 6, and any other
     * text to 0.
     */
    public int getPos(String v) {
        int i = 0;
        switch (v) {

            case "Mondays":
                i = 1;
                break;
            case "Tuesdays":
                i = 2;
                break;
            case "Wednesdays":
                i = 3;
                break;
            case "Thursdays":
                i = 4;
                break;
            case "Fridays":
                i = 5;
                break;
            case "Saturdays":
                i = 6;
                break;
        }
        return i;
    }

    /**
     * Turns the "***" placeholder, surrounding spaces allowed, into empty text for the edit
     * fields; other values pass through unchanged.
     */
    public String deVal(String str) {
        return (str.trim().equals("***")) ? "" : str;
    }

    /**
     * Writes the dialog values into the edited row but keeps the row's original date. The list is
     * saved and redrawn even when edited is null.
     */
    public void editStudent() {
        String namev = name.getText().toString();
        String addrv = addr.getText().toString();
        String publicationv = publication.getText().toString();
        String phonev = phone.getText().toString();
        String genderv = gender.getSelectedItem().toString();
        String days = daysSpinner.getSelectedItem().toString();
        String time = selectTimeButton.getText().toString();
        if (time.trim().equals("Time") || time.trim().equals("")) {
            time = "***";
        }
        String meetingDay = days + ", " + time;
        if (edited != null) {
            edited.setData(nameVal(namev), addrv, publicationv, edited.date, phonev, meetingDay, genderv);
        }
        nFile.saveStudent(getContext(), studentList, studentStorageDir);
        refreshList();
    }

    /**
     * Re-adds every row view in list order and updates the count. It does not add the placeholder,
     * which deleteLastStudent adds itself.
     */
    public void refreshList() {
        studentContainer.removeAllViews();
        for (int k = 0; k < studentList.size(); k++) {
            studentContainer.addView(studentList.get(k));
        }
        len = studentList.size();
        num.setText(len + "");
    }

    /**
     * Picks the restore prompt by the current row count: no warning for 0, singular wording for 1,
     * plural otherwise.
     */
    public String getStmt() {
        String str = "";
        int studLen = studentList.size();
        if (studLen == 0) {
            str = "Do you want to restore bible students?";
        } else if (studLen == 1) {
            str = "Do you want to restore bible students? This will replace the current student.";
        } else {
            str = "Do you want to restore bible students? This will replace the current students.";
        }
        return str;
    }

    /**
     * The same class serves both buttons of the restore dialog; the flag chooses between
     * dismissing and dismissing then restoring.
     */
    class RestoreEvent implements View.OnClickListener {
        boolean isCancel = false;

        public RestoreEvent(boolean isCancel) {
            this.isCancel = isCancel;
        }

        public void onClick(View view) {
            if (isCancel) {
                restoreDialog.dismiss();
            } else {
                restoreDialog.dismiss();
                doRestore();
            }
        }
    }

    /**
     * Confirming backs up to backupStorageDir with the flag that records the backup date.
     */
    class BackupEvent implements View.OnClickListener {
        boolean isCancel = false;

        public BackupEvent(boolean isCancel) {
            this.isCancel = isCancel;
        }

        public void onClick(View view) {
            if (isCancel) {
                backupDialog.dismiss();
            } else {
                backupDialog.dismiss();
                doBackup(backupStorageDir, true);
            }
        }
    }

}
