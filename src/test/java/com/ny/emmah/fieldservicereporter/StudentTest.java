/*
 * Drives the bible-student screen through Robolectric and checks both what it shows and what it
 * writes to the students file. Each record is seven fields joined by "&": name, address,
 * publication, date, phone, days-and-time and gender, with "***" for a blank field. Records are
 * joined by "@". Tests seed the file with write before startOnStudents opens the page, then read
 * it back after each action. The helpers reach the add/edit form and the time picker through
 * whichever dialog is currently showing.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bible students, and their backup and restore. */
public class StudentTest extends AppTest {
    /**
     * Ann has a blank publication and phone but a full day and time; Bob has a blank address and a
     * day with no time, so both parse paths are covered.
     */
    static final String ANN = "Ann Lee&1 Main St&***&1 Nov, 2026&***&Wednesdays, 6 : 15 PM&Female";
    static final String BOB = "Bob Ray&***&Bible Teach&2 Nov, 2026&555 0101&Sundays, ***&Male";

    /**
     * The file sits in appDir, and backups use the same name under backupDir.
     */
    File students() {
        return new File(appDir(), "students.std");
    }

    /**
     * The students page is reached by opening the reports tab and then the students tab; the tests
     * assume this order.
     */
    void startOnStudents() {
        start();
        tab("R E P O R T S");
        tab("BIBLE STUDENTS");
    }

    ViewGroup list() {
        return (ViewGroup) menu.findViewById(R.id.studentList);
    }

    String count() {
        return text(screen(), R.id.num);
    }

    /**
     * Robolectric's drawable shadow gives back the resource id the drawable was inflated from, so
     * the gender icon can be compared with R.drawable constants.
     */
    int genderIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.genderImg)).getDrawable()).getCreatedFromResId();
    }

    View form() {
        return view(dialog());
    }

    /**
     * The cast holds only while the picker is the newest dialog on top of the form.
     */
    TimePickerDialog openTimePicker(View form) {
        click(form.findViewById(R.id.selectTime));
        return (TimePickerDialog) dialog();
    }

    /**
     * The 100 ms idle lets the button's handler update the form before the caller reads
     * selectTime.
     */
    void pickerButton(TimePickerDialog picker, int which) {
        click(picker.getButton(which));
        idle(100);
    }

    @Test
    public void theListShowsTheStudentsFileWithItsCount() throws IOException {
        write(students(), ANN + "@" + BOB);
        startOnStudents();
        assertEquals("2", count());
        // Rows follow file order, so child 1 is Bob, the second record.
        View bob = list().getChildAt(1);
        assertEquals("Bob Ray", text(bob, R.id.name));
        // A "***" address is shown as stored, not blanked.
        assertEquals("***", text(bob, R.id.addr));
        assertEquals("Bible Teach", text(bob, R.id.book));
        assertEquals("555 0101", text(bob, R.id.phone));
        assertEquals("Sundays, ***", text(bob, R.id.days));
        assertEquals("2 Nov, 2026", text(bob, R.id.date));
        assertEquals(R.drawable.male, genderIcon(bob));
        assertEquals(R.drawable.female, genderIcon(list().getChildAt(0)));
    }

    @Test
    public void addRefusesABlankNameThenSavesTheStudentWithDayTimeAndGender() throws IOException {
        startOnStudents();
        assertEquals("0", count());
        find(list(), "Please Add Students");
        click(menu.findViewById(R.id.addStudent));
        View form = form();
        assertEquals(TODAY, text(form, R.id.date));
        // A name of only spaces counts as blank: the save is refused with a toast and the form
        // stays open.
        type(form, R.id.name, "  ");
        click(form.findViewById(R.id.add));
        assertEquals("Please add student name", toast());
        assertTrue(dialog().isShowing());

        // The comma in the name and the "&" in the address are expected to become single spaces
        // when saved, as the file assertion below checks.
        type(form, R.id.name, "Doe, Ann");
        type(form, R.id.addr, "3 Elm St & 4th Ave");
        type(form, R.id.publication, "Bible Teach");
        ((Spinner) form.findViewById(R.id.daysSpinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.genderSpinner)).setSelection(1);
        TimePickerDialog picker = openTimePicker(form);
        // 15:30 shows as "3 : 30 PM"; the form writes it after the chosen day, giving "Tuesdays, 3
        // : 30 PM".
        picker.updateTime(15, 30);
        pickerButton(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("3 : 30 PM", text(form, R.id.selectTime));
        click(form.findViewById(R.id.add));

        // The blank phone is stored as "***", and the date is the form's default of today.
        assertEquals("Doe  Ann&3 Elm St   4th Ave&Bible Teach&" + TODAY + "&***&Tuesdays, 3 : 30 PM&Female", read(students()));
        assertEquals("1", count());
        assertEquals(1, list().getChildCount());
        View row = list().getChildAt(0);
        assertEquals("Doe  Ann", text(row, R.id.name));
        assertEquals("***", text(row, R.id.phone));
        assertEquals("Tuesdays, 3 : 30 PM", text(row, R.id.days));
        assertEquals(R.drawable.female, genderIcon(row));
    }

    @Test
    public void timePickerClearPutsBackTimeAndCancelTheTextBefore() {
        startOnStudents();
        click(menu.findViewById(R.id.addStudent));
        View form = form();
        assertEquals("Time", text(form, R.id.selectTime));
        TimePickerDialog picker = openTimePicker(form);
        // Midnight plus five minutes shows as "12 : 5 AM": hour 0 maps to 12 and minutes are not
        // zero-padded.
        picker.updateTime(0, 5);
        pickerButton(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("12 : 5 AM", text(form, R.id.selectTime));
        // Cancel leaves the earlier text as it was, while the neutral button resets the field to
        // its "Time" placeholder.
        pickerButton(openTimePicker(form), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("12 : 5 AM", text(form, R.id.selectTime));
        pickerButton(openTimePicker(form), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Time", text(form, R.id.selectTime));
    }

    @Test
    public void editReadsBackDayAndTimeAndKeepsTheOriginalDate() throws IOException {
        write(students(), ANN + "@" + BOB);
        startOnStudents();
        click(list().getChildAt(0));
        View form = form();
        assertEquals("Edit", text(form, R.id.add));
        assertEquals("Ann Lee", text(form, R.id.name));
        // A stored "***" publication loads into the form as empty text.
        assertEquals("", text(form, R.id.publication));
        assertEquals("1 Nov, 2026", text(form, R.id.date));
        assertEquals("Wednesdays", ((Spinner) form.findViewById(R.id.daysSpinner)).getSelectedItem());
        assertEquals("Female", ((Spinner) form.findViewById(R.id.genderSpinner)).getSelectedItem());
        // The time is split back out of the days field "Wednesdays, 6 : 15 PM".
        assertEquals("6 : 15 PM", text(form, R.id.selectTime));
        type(form, R.id.addr, "9 New Rd");
        click(form.findViewById(R.id.add));
        // Opening and saving again without changes must give back the same days-and-time text, so
        // parsing and rebuilding it round-trips.
        click(list().getChildAt(0));
        click(form().findViewById(R.id.add));

        assertEquals("9 New Rd", text(list().getChildAt(0), R.id.addr));
        assertEquals("Wednesdays, 6 : 15 PM", text(list().getChildAt(0), R.id.days));
        // Only the address changed: the date, the publication's "***" and Bob's record stay as
        // they were.
        assertEquals(ANN.replace("1 Main St", "9 New Rd") + "@" + BOB, read(students()));
        assertEquals("2", count());

        click(list().getChildAt(1));
        assertEquals("Sundays", ((Spinner) form().findViewById(R.id.daysSpinner)).getSelectedItem());
        // Bob's "***" time loads as the "Time" placeholder, not as a picked time.
        assertEquals("Time", text(form(), R.id.selectTime));
        assertEquals("Male", ((Spinner) form().findViewById(R.id.genderSpinner)).getSelectedItem());
    }

    @Test
    public void longPressAndConfirmDeleteStudentsUntilTheFileGoes() throws IOException {
        write(students(), ANN + "@" + BOB);
        startOnStudents();
        View del = menu.findViewById(R.id.delStudent);
        View ann = list().getChildAt(0);
        // A long press marks the row and shows the delete button; cancelling the confirm dialog
        // undoes both.
        longPress(ann);
        assertTrue(ann.isSelected());
        assertEquals(View.VISIBLE, del.getVisibility());
        click(del);
        click(find(form(), "Cancel"));
        assertFalse(ann.isSelected());
        assertEquals(View.INVISIBLE, del.getVisibility());

        longPress(ann);
        click(del);
        assertEquals("This student will be deleted!", text(form(), R.id.deleteBody));
        click(find(form(), "Delete"));
        // The 420 ms idle gives the delete time to finish before the file and count are checked.
        idle(420);
        assertEquals(BOB, read(students()));
        assertEquals("1", count());

        longPress(list().getChildAt(0));
        click(del);
        click(find(form(), "Delete"));
        idle(420);
        // Deleting the last student removes the file outright instead of leaving it empty, and the
        // empty-list prompt comes back.
        assertFalse(students().exists());
        find(list(), "Please Add Students");
    }

    @Test
    public void backOnTheStudentsPageUnmarksFirstThenLeaves() throws IOException {
        write(students(), ANN);
        startOnStudents();
        View ann = list().getChildAt(0);
        longPress(ann);
        // The first back press only clears the marked row; only the second one finishes the
        // activity.
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        assertFalse(ann.isSelected());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.delStudent).getVisibility());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backupWritesTheListAndRestoreReplacesListAndFile() throws IOException {
        write(students(), ANN + "@" + BOB);
        startOnStudents();
        // Before any backup the menu title is plain "Backup"; a successful backup adds " | " and
        // today's date.
        assertEquals("Backup", menu.studentFragment.backupMenu.getTitle().toString());
        menuItem(R.id.backup);
        assertEquals("Do you want to backup bible student?", text(form(), R.id.backupBody));
        click(find(form(), "Backup"));
        assertEquals("Backup is successful!", toast());
        assertEquals(ANN + "@" + BOB, read(new File(backupDir(), "students.std")));
        assertEquals("Backup | " + TODAY, menu.studentFragment.backupMenu.getTitle().toString());

        // The live file and the backup are made to differ, so the restore is proven to replace the
        // data, not merge it.
        write(students(), BOB);
        write(new File(backupDir(), "students.std"), ANN);
        menuItem(R.id.restore);
        // The restore prompt adds a replacement warning here, where students exist, and leaves it
        // out when the list is empty.
        assertEquals("Do you want to restore bible students? This will replace the current students.",
                text(form(), R.id.restoreBody));
        click(find(form(), "Restore"));
        assertEquals(ANN, read(students()));
        assertEquals("1", count());
        assertEquals("Ann Lee", text(list().getChildAt(0), R.id.name));
    }

    @Test
    public void backupAndRestoreWithNoStudentsSaySo() {
        startOnStudents();
        menuItem(R.id.backup);
        click(find(form(), "Backup"));
        assertEquals("There are no students to backup!", toast());
        menuItem(R.id.restore);
        assertEquals("Do you want to restore bible students?", text(form(), R.id.restoreBody));
        click(find(form(), "Restore"));
        assertEquals("There are no students to restore!", toast());
        // With no students, a backup is refused with a toast and no backup file is created.
        assertFalse(new File(backupDir(), "students.std").exists());
    }
}
