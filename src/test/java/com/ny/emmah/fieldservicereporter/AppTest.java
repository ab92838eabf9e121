/*
 * Base for Robolectric tests that run the real MainMenu activity and drive it through its views on
 * a paused main looper. start() builds the activity and fills controller and menu, which screen,
 * tab and menuItem then use, so each test must call start first. Static helpers name the report
 * files, backup folder and preferences the app reads. Others seed and read files, advance the
 * looper clock, send clicks and touches, find views by their shown text, and fetch the latest
 * dialog and toast. The date constants are read once when the class loads, so tests can compare
 * the app's output with the current month and day.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app and drives it through its real views, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Zero-based like Calendar, so it matches the month number in report file names: December
     * gives 11.
     */
    static final int MONTH = Calendar.getInstance().get(Calendar.MONTH);
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar numbering, Sunday 1 through Saturday 7, the value a saved record carries as its
     * first field.
     */
    static final int DAY_OF_WEEK = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    /**
     * Locale.US keeps month names in English whatever the host locale. The pattern gives a day
     * without a leading zero, a three-letter month, a comma and a four-digit year, the form the
     * records store.
     */
    static final String TODAY = new SimpleDateFormat("d MMM, yyyy", Locale.US).format(new Date());
    static final String MONTH_NAME = new SimpleDateFormat("MMMM", Locale.US).format(new Date());
    /**
     * Kept so subclasses can pause, restart or recreate the activity after start.
     */
    ActivityController<MainMenu> controller;
    MainMenu menu;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static File appDir() {
        // An empty type gives the app's own external files folder, where the report files are
        // kept.
        return app().getExternalFilesDir("");
    }

    static File backupDir() {
        return new File(Environment.getExternalStorageDirectory(), "Field Service Reporter");
    }

    /**
     * Month is zero-based, so reportFile(dir, 2025, 3) names 2025_3_report.rpt, which the Reports
     * tab shows as April.
     */
    static File reportFile(File dir, int year, int month) {
        return new File(dir, year + "_" + month + "_report.rpt");
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("NReportPreference", Context.MODE_PRIVATE);
    }

    /**
     * mkdirs lets a test seed files before the app has made its folder, and UTF-8 carries names
     * such as "Bób" unchanged.
     */
    static void write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    MainMenu start() {
        // setup() runs create, start and resume and makes the window visible. The idle then runs
        // tasks posted for the first second, so views are filled before the test reads them.
        controller = Robolectric.buildActivity(MainMenu.class).setup();
        menu = controller.get();
        idle(1000);
        return menu;
    }

    View screen() {
        return menu.getWindow().getDecorView();
    }

    static View view(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Taps a tab of the strip by its title. */
    void tab(String title) {
        // The title must match the tab text exactly, including the spaced letters.
        click(find(menu.findViewById(R.id.main_pager_tabs), title));
        idle(1000);
    }

    void menuItem(int id) {
        shadowOf(menu).clickMenuItem(id);
        idle(0);
    }

    /**
     * The main looper is paused in these tests: idleFor moves its clock forward and runs every
     * task due in that span, which is how tests wait out timers.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // here instead of passing silently.
        assertTrue("not clickable: " + view, view.performClick());
        idle(0);
    }

    /** Presses the view for the long-press time and lifts, through real touch events. */
    static void longPress(View view) {
        // Both events share one down time and touch at (2, 2) inside the view. Waiting the
        // long-press timeout plus 200 ms lets the long click fire before the lift.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 2, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
        idle(0);
    }

    /** The shown view whose text is exactly the given one. */
    static TextView find(View root, String text) {
        TextView found = findOrNull(root, text);
        assertNotNull("no view shows \"" + text + "\"", found);
        return found;
    }

    static TextView findOrNull(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree. The search is depth first, and the
        // first match in child order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findOrNull(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly on the field, with no focus or key events.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static Dialog dialog() {
        // Fails when the latest dialog has been dismissed, not only when none was opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shows", dialog != null && dialog.isShowing());
        return dialog;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
