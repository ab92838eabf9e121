/*
 * Checks MainMenu's start screen, PIN lock, forgotten-PIN question, security settings dialog and
 * About menu. Tests that need the lock write the security preferences before start, so the PIN
 * panel shows at launch. keys, pin and attempts then press keypad buttons by their digit and read
 * the panel's entry and attempt texts. touch sends raw events at a view's place on screen, so a
 * test can see whether the panel blocks what lies beneath it.
 */
package com.ny.emmah.fieldservicereporter;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, the PIN lock, the security setup and About. */
public class MainMenuTest extends AppTest {

    void lockWith(String pin) {
        // commit() writes synchronously, so the keys are in place before start reads them. The
        // question is stored without a question mark, and the forgot dialog adds one.
        prefs().edit().putBoolean("isSecurity", true).putString("pin", pin)
                .putString("question", "Favourite colour").putString("answer", "blue").commit();
    }

    void keys(String digits) {
        // Keypad buttons are looked up by their digit text inside loginBox only, so digits shown
        // elsewhere on the screen are not pressed.
        for (char digit : digits.toCharArray()) click(find(menu.findViewById(R.id.loginBox), "" + digit));
    }

    String pin() {
        return text(screen(), R.id.pinText);
    }

    String attempts() {
        return text(screen(), R.id.loginAttempt);
    }

    /** A finger on the screen where the view shows, whatever lies over it. */
    void touch(View target) {
        // The events go to the decor view at the target's window position, 5 px inward, so
        // whatever view lies on top there receives them. performClick on the tab would reach it
        // even behind the panel.
        int[] at = new int[2];
        target.getLocationInWindow(at);
                long down = SystemClock.uptimeMillis();
        screen().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        screen().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        idle(1000);
    }

    @Test
    public void startShowsTheTabsAndThisMonthAndMakesTheFolders() {
        start();
        View strip = menu.findViewById(R.id.main_pager_tabs);
        find(strip, "H O M E");
        find(strip, "BIBLE STUDENTS");
        assertEquals(MONTH_NAME + " " + YEAR, text(screen(), R.id.current_month));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.login_panel).getVisibility());
        assertTrue(appDir().isDirectory());
        assertTrue(backupDir().isDirectory());

        tab("R E P O R T S");
        // "R E P O R T S" is the pager's second page, index 1.
        assertEquals(1, menu.pager.getCurrentItem());
        assertEquals(YEAR + " Reports", text(screen(), R.id.selectedYearTitle));
    }

    @Test
    public void pinPanelCoversTheTabsAndMenusUntilTheRightPin() {
        lockWith("1234");
        start();
        View reportsTab = find(menu.findViewById(R.id.main_pager_tabs), "R E P O R T S");
        // With the panel up the tab must not react, so the pager stays on page 0 and About stays
        // closed.
        touch(reportsTab);
        assertEquals(0, menu.pager.getCurrentItem());
        menuItem(R.id.about);
        assertFalse(menu.homeFragment.about.isShowing());

        keys("1235");
        assertEquals("1235", pin());
        click(menu.findViewById(R.id.del));
        assertEquals("123", pin());
        // A click on del removes one digit, and a long press clears the whole entry.
        longPress(menu.findViewById(R.id.del));
        assertEquals("", pin());
        keys("1234");
        click(find(screen(), "OK"));

        assertEquals(View.INVISIBLE, menu.findViewById(R.id.login_panel).getVisibility());
        menuItem(R.id.about);
        assertTrue(menu.homeFragment.about.isShowing());
        menu.homeFragment.about.dismiss();
        touch(reportsTab);
        assertEquals(1, menu.pager.getCurrentItem());
    }

    @Test
    public void wrongPinsCostAttemptsThenLockTheKeysFor30Seconds() {
        lockWith("1234");
        start();
        // Three tries in all. Each OK with a wrong or empty PIN costs one try and clears the
        // entry, and the text turns singular at 1. The third miss starts a countdown, read as 29
        // or 30 depending on whether a second has ticked.
        keys("9");
        click(find(screen(), "OK"));
        assertEquals("Remaining Attempts: 2", attempts());
        assertEquals("", pin());
        click(find(screen(), "OK"));
        assertEquals("Remaining Attempt: 1", attempts());
        click(find(screen(), "OK"));
        assertTrue(attempts(), attempts().matches("Try again in (29|30) seconds"));

        // While locked, digits are not taken and Cancel does not close the app.
        keys("1");
        assertEquals("", pin());
        click(find(screen(), "Cancel"));
        assertFalse(menu.isFinishing());
        idle(10_000);
        assertTrue(attempts(), attempts().matches("Try again in (19|20) seconds"));
        // The lock outlasts recreation: keys are still ignored. Once 31 more seconds pass, the
        // count returns to three and the right PIN opens the app.
        controller.recreate();
        menu = controller.get();
        keys("1234");
        assertEquals("", pin());
        idle(31_000);
        assertEquals("Remaining Attempts: 3", attempts());
        keys("1234");
        click(find(screen(), "OK"));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.login_panel).getVisibility());
    }

    @Test
    public void forgotPinShowsThePinForTheRightAnswerInAnyCase() {
        lockWith("4321");
        start();
        click(find(screen(), "Forgot PIN?"));
        Dialog question = dialog();
        assertEquals("Favourite colour?", text(view(question), R.id.question));

        type(view(question), R.id.security_answer, "red");
        click(question.findViewById(R.id.ok));
        assertEquals("Incorrect answer", text(view(question), R.id.pin));
        assertEquals("Remaining Attempts: 2", attempts());

        // The answer check ignores case, so "BLUE" matches the stored "blue". The wrong answer
        // above used up one of the same attempts as the keypad.
        type(view(question), R.id.security_answer, "BLUE");
        click(question.findViewById(R.id.ok));
        assertEquals("Your PIN : 4321", text(view(question), R.id.pin));
        click(question.findViewById(R.id.close));
        assertFalse(question.isShowing());
    }

    @Test
    public void cancelOnThePinPanelClosesTheApp() {
        lockWith("1234");
        start();
        // With no lockout running, Cancel finishes the activity.
        click(find(screen(), "Cancel"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void setSecurityStoresThePinAndTheMenuSaysUpdate() {
        start();
        // The menu title follows isSecurity: "Set Security" while it is off, and "Update Security"
        // once it is on.
        assertEquals("Set Security", menu.homeFragment.securityMenu.getTitle().toString());
        menuItem(R.id.security);
        Dialog security = dialog();
        View form = view(security);
        // The PIN field stays disabled until the isSecurity box is ticked.
        assertFalse(form.findViewById(R.id.pin).isEnabled());
        click(form.findViewById(R.id.isSecurity));
        assertTrue(form.findViewById(R.id.pin).isEnabled());
        type(form, R.id.pin, "2468");
        type(form, R.id.confirm_pin, "2468");
        type(form, R.id.security_question, "First school");
        type(form, R.id.security_answer, "Hilltop");
        click(form.findViewById(R.id.save));

        assertEquals("Security enabled", toast());
        assertFalse(security.isShowing());
        assertTrue(prefs().getBoolean("isSecurity", false));
        assertEquals("2468", prefs().getString("pin", ""));
        assertEquals("First school", prefs().getString("question", ""));
        assertEquals("Hilltop", prefs().getString("answer", ""));
        assertEquals("Update Security", menu.homeFragment.securityMenu.getTitle().toString());
    }

    @Test
    public void securityDialogRefusesEmptyShortAndMismatchedPinsAndUntickedSaveTurnsItOff() {
        lockWith("1234");
        start();
        keys("1234");
        click(find(screen(), "OK"));
        menuItem(R.id.security);
        View form = view(dialog());
        click(form.findViewById(R.id.isSecurity));
        // Checks run in this order: an empty field first, since only the PIN is filled; then the
        // two-digit PIN's length; then the mismatch. Each refusal leaves the dialog open and the
        // stored PIN unchanged.
        type(form, R.id.pin, "99");
        click(form.findViewById(R.id.save));
        assertEquals("empty field(s) not allowed", toast());
        type(form, R.id.confirm_pin, "99");
        type(form, R.id.security_question, "Q");
        type(form, R.id.security_answer, "A");
        click(form.findViewById(R.id.save));
        assertEquals("pin is too short", toast());
        type(form, R.id.pin, "9999");
        type(form, R.id.confirm_pin, "9998");
        click(form.findViewById(R.id.save));
        assertEquals("pin mismatch", toast());
        assertTrue(dialog().isShowing());
        assertEquals("1234", prefs().getString("pin", ""));

        // Unticking and saving turns security off even with the fields filled, and the menu title
        // reverts.
        click(form.findViewById(R.id.isSecurity));
        click(form.findViewById(R.id.save));
        assertEquals("Security disabled", toast());
        assertFalse(prefs().getBoolean("isSecurity", true));
        assertEquals("Set Security", menu.homeFragment.securityMenu.getTitle().toString());
    }

    @Test
    public void aboutOpensTheAboutDialog() {
        start();
        menuItem(R.id.about);
        find(view(dialog()), "Field Service Reporter");
    }
}
