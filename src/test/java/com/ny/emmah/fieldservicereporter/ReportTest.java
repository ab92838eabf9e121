/*
 * Checks the Home totals, the Reports tab and the ServiceView month screen against report files
 * that the tests write or read directly. A report file holds day records split by "@", each with
 * fields split by "&": day of week, year, date, placement, video, hours, return visits, student
 * names joined by commas ("***" for none), and minutes. openMonth captures the intent a tile click
 * starts and builds ServiceView from it by hand, pausing the menu. backToReports destroys that
 * screen and restarts the menu, after which the tiles reflect the changed file. The totals each
 * test expects are traced from its seeded records.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home totals, the Reports tab, a month's day reports, backup and restore. */
public class ReportTest extends AppTest {
    /**
     * Two day records for the current year. The first is a Monday with 2 placements, 1 video, 1
     * hour, 3 return visits, Ann and Bob, and 45 minutes. The second is a Thursday with 3
     * placements, no video or hours, 1 return visit, Ann, and 90 minutes. Together: 5 placements,
     * 1 video, 1 hour and 135 minutes, and 4 return visits. There is no trailing "@", and the app
     * reads it anyway.
     */
    static final String TWO_DAYS = "2&" + YEAR + "&3 Dec, 2026&2&1&1&3&Ann,Bob&45@"
            + "5&" + YEAR + "&10 Dec, 2026&3&0&0&1&Ann&90";
    ActivityController<ServiceView> service;

    File thisMonth() {
        return reportFile(appDir(), YEAR, MONTH);
    }

    void startOnReports() {
        start();
        tab("R E P O R T S");
    }

    ViewGroup list() {
        return (ViewGroup) menu.findViewById(R.id.reportList);
    }

    View tile(String month) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View tile = list().getChildAt(i);
            // Month tiles are told apart from other rows, such as the placeholder, by being
            // MonthData and by their month name.
            if (tile instanceof MonthData && text(tile, R.id.monthDisplay).equals(month)) return tile;
        }
        throw new AssertionError("no tile for " + month);
    }

    View openAddDialog() {
        click(menu.findViewById(R.id.addReport));
        return view(dialog());
    }

    ServiceView openMonth(String month) {
        click(tile(month));
        // Robolectric records the started intent instead of launching it, so the test builds
        // ServiceView from it and pauses and stops the menu, as a real switch would.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        controller.pause().stop();
        service = Robolectric.buildActivity(ServiceView.class, intent).setup();
        idle(0);
        return service.get();
    }

    void backToReports() {
        assertTrue(service.get().isFinishing());
        service.pause().stop().destroy();
        // After the month screen finishes, the menu goes through its lifecycle again. The idle
        // lets posted work finish before tiles are read.
        controller.restart().start().resume();
        idle(1000);
    }

    @Test
    public void homeSumsThisMonthsReportsCountsRepeatStudiesAndConvertsMinutes() throws IOException {
        // Replacing Bob with "Bób" checks that non-ASCII names survive reading.
        write(thisMonth(), TWO_DAYS.replace("Bob", "Bób"));
        start();
        assertEquals("5", text(screen(), R.id.current_placement));
        assertEquals("1", text(screen(), R.id.current_video));
        // Hours and minutes are shown unconverted, joined by a dot: 1 hour and 45 + 90 = 135
        // minutes give "1.135".
        assertEquals("1.135", text(screen(), R.id.current_hours));
        assertEquals("4", text(screen(), R.id.current_rv));
        // Ann appears on both days (frequency 2) and Bób on one. The bs value expected here and in
        // the other tests fits a count of names seen on two or more days: April gives 2, while
        // June and a single-day month give 0.
        assertEquals("1", text(screen(), R.id.current_bs));
        ViewGroup studies = (ViewGroup) menu.findViewById(R.id.current_bible_study_list);
        assertEquals(2, studies.getChildCount());
        assertEquals("Ann", text(studies.getChildAt(0), R.id.name));
        assertEquals("2", text(studies.getChildAt(0), R.id.frequency));
        assertEquals("Bób", text(studies.getChildAt(1), R.id.name));
        assertEquals("1", text(studies.getChildAt(1), R.id.frequency));

        click(menu.findViewById(R.id.current_hours));
        View minutes = view(dialog());
        // The minutes dialog converts 135 minutes into 2 hours and 15 minutes.
        assertEquals("135 Minutes =", text(minutes, R.id.rminutes));
        assertEquals("2 Hours", text(minutes, R.id.rhours));
        assertEquals("15 Minutes", text(minutes, R.id.rrMinutes));
    }

    @Test
    public void reportsListTheSelectedYearsMonthsFromTheInstallYearOn() throws IOException {
        // "year" is the first year offered. With it one year back, the spinner lists two years,
        // and the current year is selected with no months.
        prefs().edit().putInt("year", YEAR - 1).commit();
        write(reportFile(appDir(), YEAR - 1, 3), "1&2025&6 Apr, 2025&2&1&2&1&Ann,Bob&30@"
                + "4&2025&9 Apr, 2025&1&0&3&2&Ann,***&15@6&2025&20 Apr, 2025&0&0&1&0&Bob&0");
        write(reportFile(appDir(), YEAR - 1, 5), "3&2025&4 Jun, 2025&0&0&1&0&***&0");
        startOnReports();
        Spinner years = (Spinner) menu.findViewById(R.id.yearSpinner);
        assertEquals(2, years.getCount());
        // YEAR is boxed to an Integer here, so this passes only when the spinner items are
        // Integers.
        assertEquals(YEAR, years.getSelectedItem());
        assertEquals("0", text(screen(), R.id.monthCount));
        find(list(), "Please Add Report");

        years.setSelection(0);
        idle(0);
        assertEquals((YEAR - 1) + " Reports", text(screen(), R.id.selectedYearTitle));
        assertEquals("2", text(screen(), R.id.monthCount));
        assertEquals(2, list().getChildCount());
        // April's file is month 3. Its three records sum to 2+1+0 = 3 placements, 1 video, 2+3+1 =
        // 6 hours, 30+15+0 = 45 minutes and 1+2+0 = 3 return visits. Ann and Bob each appear
        // twice, giving 2. reportNumber counts the records, and lastUpdateDisplay shows the last
        // record's date.
        View april = tile("April");
        assertEquals(String.valueOf(YEAR - 1), text(april, R.id.yearDisplay));
        assertEquals("3", text(april, R.id.placementDisplay));
        assertEquals("1", text(april, R.id.videoDisplay));
        assertEquals("6", text(april, R.id.hoursDisplay));
        assertEquals("45", text(april, R.id.minutesDisplay));
        assertEquals("3", text(april, R.id.rvDisplay));
        assertEquals("2", text(april, R.id.bsDisplay));
        assertEquals("3", text(april, R.id.reportNumber));
        assertEquals("20 Apr, 2025", text(april, R.id.lastUpdateDisplay));
        assertEquals("0", text(tile("June"), R.id.bsDisplay));
    }

    @Test
    public void addThisMonthsReportWithSteppersAndPickedStudents() throws IOException {
        // Two student records split by "@" give the picker two rows. Only each record's first
        // field, the name, is checked later.
        write(new File(appDir(), "students.std"), "Ann Lee&1 Main St&***&1 Dec, 2026&***&Sundays, ***&Female@"
                + "Bob Ray&2 Oak Rd&***&1 Dec, 2026&***&Mondays, ***&Male");
        startOnReports();
        View form = openAddDialog();
        assertEquals("Add Report - " + MONTH_NAME + " " + YEAR, text(form, R.id.title));
        click(form.findViewById(R.id.addPlacement));
        // Subtracting at zero stays at zero: 1, then 0, then 0 again.
        click(form.findViewById(R.id.subPlacement));
        click(form.findViewById(R.id.subPlacement));
        assertEquals("0", text(form, R.id.placement));
        click(form.findViewById(R.id.addPlacement));
        click(form.findViewById(R.id.addHours));
        click(form.findViewById(R.id.addHours));
        click(form.findViewById(R.id.addRv));
        // Net values: placement 1, hours 2 and return visits 1, with minutes back at 0 after an
        // add and a subtract.
        click(form.findViewById(R.id.addMinutes));
        click(form.findViewById(R.id.subMinutes));

        click(form.findViewById(R.id.bs));
        ViewGroup students = view(dialog()).findViewById(R.id.studentList);
        assertEquals(2, students.getChildCount());
        click(students.getChildAt(0));
        click(students.getChildAt(1));
        click(find(view(dialog()), "Select"));
        assertEquals("Ann Lee,Bob Ray", text(form, R.id.bs));
        assertEquals("2", text(form, R.id.bsCount));
        click(form.findViewById(R.id.add));

        // Saved fields follow the same order as TWO_DAYS, with today's day and date, and the
        // written file ends with "@".
        String record = DAY_OF_WEEK + "&" + YEAR + "&" + TODAY + "&1&0&2&1&Ann Lee,Bob Ray&0@";
        assertEquals(record, read(thisMonth()));
        assertEquals("1", text(screen(), R.id.monthCount));
        assertEquals("1", text(tile(MONTH_NAME), R.id.reportNumber));
        assertEquals("2", text(tile(MONTH_NAME), R.id.hoursDisplay));
        // There is only one day, so no name repeats and bs shows 0.
        assertEquals("0", text(tile(MONTH_NAME), R.id.bsDisplay));
    }

    @Test
    public void addRefusesNoTimeThenSavesBlanksAsZeroAndNoStudentsAsStars() throws IOException {
        startOnReports();
        View form = openAddDialog();
        // Hours of 0 with minutes left blank is refused, and no file is made.
        type(form, R.id.hours, "0");
        click(form.findViewById(R.id.add));
        assertEquals("Please enter your hours or minutes", toast());
        assertFalse(thisMonth().exists());
        find(list(), "Please Add Report");

        form = openAddDialog();
        type(form, R.id.minutes, "45");
        click(form.findViewById(R.id.add));
        // Blank counts are written as 0 and an empty student choice as "***". Reopening the record
        // shows "***" as an empty field with a count of 0.
        assertEquals(DAY_OF_WEEK + "&" + YEAR + "&" + TODAY + "&0&0&0&0&***&45@", read(thisMonth()));

        ServiceView days = openMonth(MONTH_NAME);
        click(((ViewGroup) days.findViewById(R.id.reportList)).getChildAt(0));
        View edit = view(dialog());
        assertEquals("Edit", text(edit, R.id.add));
        assertEquals("0", text(edit, R.id.placement));
        assertEquals("45", text(edit, R.id.minutes));
        assertEquals("", text(edit, R.id.bs));
        assertEquals("0", text(edit, R.id.bsCount));
    }

    @Test
    public void addIsRefusedWhenThisMonthsFileExists() throws IOException {
        write(thisMonth(), TWO_DAYS);
        startOnReports();
        click(menu.findViewById(R.id.addReport));
        // showedToast finds the first of two toasts, and toast() reads the later one. No dialog
        // opens, and the file is left as it was.
        assertTrue(ShadowToast.showedToast(MONTH_NAME + "'s report is already created!"));
        assertEquals("Please select \"" + MONTH_NAME + "\" to update report.", toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(TWO_DAYS, read(thisMonth()));
    }

    @Test
    public void longPressMarksAMonthAndConfirmDeletesItsFileAndTile() throws IOException {
        write(reportFile(appDir(), YEAR, 0), TWO_DAYS);
        write(reportFile(appDir(), YEAR, 1), TWO_DAYS);
        startOnReports();
        View del = menu.findViewById(R.id.delReport);
        View january = tile("January");
        longPress(january);
        // A long press selects the tile and shows delReport. A click on a selected tile only
        // clears the selection and starts no activity.
        assertTrue(january.isSelected());
        assertEquals(View.VISIBLE, del.getVisibility());
        click(january);
        assertFalse(january.isSelected());
        assertEquals(View.INVISIBLE, del.getVisibility());
        assertNull(shadowOf(menu).getNextStartedActivity());

        longPress(january);
        click(del);
        assertEquals("January's report will be deleted!", text(view(dialog()), R.id.deleteBody));
        click(find(view(dialog()), "Cancel"));
        assertFalse(january.isSelected());
        assertEquals(View.INVISIBLE, del.getVisibility());

        longPress(january);
        click(del);
        click(find(view(dialog()), "Delete"));
        // The checks wait 420 ms of looper time after Delete, so delayed work due in that span has
        // run.
        idle(420);
        assertFalse(reportFile(appDir(), YEAR, 0).exists());
        assertEquals("January's report is deleted!", toast());
        assertEquals("1", text(screen(), R.id.monthCount));
        assertEquals(1, list().getChildCount());

        longPress(tile("February"));
        click(del);
        click(find(view(dialog()), "Delete"));
        idle(420);
        assertFalse(reportFile(appDir(), YEAR, 1).exists());
        // Deleting the last tile brings back the placeholder.
        find(list(), "Please Add Report");
    }

    @Test
    public void tileMenuOpensTheSummaryAndItsMinutesOpenTheMinutesDialog() throws IOException {
        write(reportFile(appDir(), YEAR, 2), TWO_DAYS);
        startOnReports();
        click(tile("March").findViewById(R.id.reportViewMenu));
        Dialog summary = dialog();
        assertEquals("Month: March", text(view(summary), R.id.monthv));
        assertEquals("5", text(view(summary), R.id.placementv));
        assertEquals("1", text(view(summary), R.id.videov));
        assertEquals("1", text(view(summary), R.id.hoursv));
        assertEquals("4", text(view(summary), R.id.rvv));
        assertEquals("1", text(view(summary), R.id.bsv));
        assertEquals("135", text(view(summary), R.id.minutesv));
        click(summary.findViewById(R.id.minutesv));
        assertEquals("2 Hours", text(view(dialog()), R.id.rhours));
        assertEquals("15 Minutes", text(view(dialog()), R.id.rrMinutes));
    }

    @Test
    public void aMonthsDayReportsAreAddedEditedAndDeleted() throws IOException {
        write(thisMonth(), TWO_DAYS);
        startOnReports();
        ServiceView days = openMonth(MONTH_NAME);
        ViewGroup rows = (ViewGroup) days.findViewById(R.id.reportList);
        assertEquals(MONTH_NAME + "'s Reports", text(days.getWindow().getDecorView(), R.id.title));
        assertEquals(String.valueOf(YEAR), text(days.getWindow().getDecorView(), R.id.year));
        assertEquals("2", text(days.getWindow().getDecorView(), R.id.counter));
        // The first row's day field is 2, which shows as Monday.
        assertEquals("Monday", text(rows.getChildAt(0), R.id.dayD));
        find(rows.getChildAt(0), "Bob");

        click(days.findViewById(R.id.addReport));
        type(view(dialog()), R.id.hours, "3");
        click(view(dialog()).findViewById(R.id.add));
        assertEquals("3", text(days.getWindow().getDecorView(), R.id.counter));
        // This is three day records, because split drops the empty piece after the final "@".
        assertEquals(3, read(thisMonth()).split("@").length);

        click(rows.getChildAt(0));
        View edit = view(dialog());
        assertEquals("Edit", text(edit, R.id.add));
        assertEquals("Edit Report - " + MONTH_NAME + " " + YEAR, text(edit, R.id.title));
        assertEquals("2", text(edit, R.id.placement));
        assertEquals("Ann,Bob", text(edit, R.id.bs));
        type(edit, R.id.placement, "7");
        click(edit.findViewById(R.id.add));
        assertEquals("7", text(rows.getChildAt(0), R.id.placementD));
        // Saving an edit rewrites the record's day and date with today's, and keeps the other
        // fields as edited.
        assertTrue(read(thisMonth()).startsWith(DAY_OF_WEEK + "&" + YEAR + "&" + TODAY + "&7&1&1&3&Ann,Bob&45@"));

        View del = days.findViewById(R.id.delReport);
        longPress(rows.getChildAt(1));
        assertEquals(View.VISIBLE, del.getVisibility());
        // Back with a row selected only clears the selection and keeps the screen open.
        days.onBackPressed();
        assertFalse(days.isFinishing());
        assertEquals(View.INVISIBLE, del.getVisibility());
        longPress(rows.getChildAt(1));
        click(del);
        assertEquals("This report will be deleted!", text(view(dialog()), R.id.deleteBody));
        click(find(view(dialog()), "Delete"));
        idle(420);
        assertEquals("2", text(days.getWindow().getDecorView(), R.id.counter));
        assertEquals(2, rows.getChildCount());
        // Row 1 is the second record, so its date no longer appears in the file.
        assertFalse(read(thisMonth()).contains("10 Dec, 2026"));

        shadowOf(days).clickMenuItem(android.R.id.home);
        backToReports();
        View tile = tile(MONTH_NAME);
        assertEquals("2", text(tile, R.id.reportNumber));
        assertEquals("7", text(tile, R.id.placementDisplay));
        // Totals after the changes: placements 7 from the edited day plus 0 from the added one,
        // and hours 1 + 3.
        assertEquals("4", text(tile, R.id.hoursDisplay));
    }

    @Test
    public void deletingTheLastDayReportDeletesTheMonthsFile() throws IOException {
        write(thisMonth(), "2&" + YEAR + "&3 Dec, 2026&2&1&1&3&Ann&45");
        startOnReports();
        ServiceView days = openMonth(MONTH_NAME);
        ViewGroup rows = (ViewGroup) days.findViewById(R.id.reportList);
        longPress(rows.getChildAt(0));
        click(days.findViewById(R.id.delReport));
        // A file with a single record gets a month-wide warning, and deleting that record removes
        // the file itself.
        assertEquals("This month's report will be deleted!", text(view(dialog()), R.id.deleteBody));
        click(find(view(dialog()), "Delete"));
        idle(420);
        assertFalse(thisMonth().exists());
        assertEquals(MONTH_NAME + "'s report is deleted!", toast());
        // This screen's placeholder reads "Please Add Reports", plural, unlike the one on the
        // Reports tab.
        find(rows, "Please Add Reports");
        assertEquals("0", text(days.getWindow().getDecorView(), R.id.counter));
        // With nothing selected, back finishes the screen, which backToReports requires.
        days.onBackPressed();
        backToReports();
        find(list(), "Please Add Report");
    }

    @Test
    public void backupWritesTheYearsMonthsAndRestoreBringsThemBack() throws IOException {
        write(reportFile(appDir(), YEAR, 0), TWO_DAYS);
        write(reportFile(appDir(), YEAR, 1), "3&" + YEAR + "&4 Feb, 2026&0&0&1&0&***&0");
        startOnReports();
        assertEquals("Backup", menu.reportFragment.backupMenu.getTitle().toString());
        menuItem(R.id.backup);
        assertEquals("Do you want to backup " + YEAR + " reports?", text(view(dialog()), R.id.backupBody));
        // Backup copies the selected year's month files into the shared backup folder. It also
        // stores today's date under the year's key and adds that date to the menu title.
        click(find(view(dialog()), "Backup"));
        assertEquals("Backup is successful!", toast());
        assertEquals(TWO_DAYS, read(reportFile(backupDir(), YEAR, 0)));
        assertEquals(read(reportFile(appDir(), YEAR, 1)), read(reportFile(backupDir(), YEAR, 1)));
        assertEquals("Backup | " + TODAY, menu.reportFragment.backupMenu.getTitle().toString());
        assertEquals(TODAY, prefs().getString(String.valueOf(YEAR), ""));

        // January is removed from the app folder, so restore has to bring it back from the backup.
        assertTrue(reportFile(appDir(), YEAR, 0).delete());
        menuItem(R.id.restore);
        // With a backup present the prompt warns that current reports will be replaced. With none,
        // as in the next test, that sentence is left out.
        assertEquals("Do you want to restore " + YEAR + " reports? This will replace the current reports.",
                text(view(dialog()), R.id.restoreBody));
        click(find(view(dialog()), "Restore"));
        assertEquals(TWO_DAYS, read(reportFile(appDir(), YEAR, 0)));
        assertEquals("2", text(screen(), R.id.monthCount));
        assertEquals("5", text(tile("January"), R.id.placementDisplay));
    }

    @Test
    public void backupAndRestoreWithNothingToCopySaySo() {
        startOnReports();
        menuItem(R.id.backup);
        click(find(view(dialog()), "Backup"));
        assertEquals("There are no reports to backup! ", toast());
        menuItem(R.id.restore);
        assertEquals("Do you want to restore " + YEAR + " reports?", text(view(dialog()), R.id.restoreBody));
        click(find(view(dialog()), "Restore"));
        assertEquals("There are no reports to restore! ", toast());
        // Both toasts end in a space. After both refusals, the backup folder made at start is
        // still empty.
        assertEquals(0, backupDir().list().length);
    }
}
