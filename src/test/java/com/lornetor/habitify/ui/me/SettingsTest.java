/*
 * Robolectric tests of the settings screens. They cover the notification time and day pickers, the
 * vacation and app-lock switches and how both show on the next main screen, dragging the handles
 * of the time-period pie, and the vacation day count stored in shared preferences. Each test
 * drives the real activities through clicks, dialogs and synthetic touch events, and calls
 * settle() wherever the screen updates after background work.
 */
package com.lornetor.habitify.ui.me;

import static com.lornetor.habitify.ui.me.MeTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.utils.VacationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * One hour in milliseconds, used to place vacation bounds relative to now.
     */
    private static final long HOUR = 3600_000L;

    /**
     * Assumes the view with this id is a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationTimeAndDayPickersChangeTheTexts() {
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        a.findViewById(R.id.tvMorningTime).performClick();
        // The latest dialog is the one the click on the morning time just opened.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set before confirming, because the positive button delivers whatever time
        // the picker holds. The label shows zero-padded hours, as in "06:30".
        time.updateTime(6, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:30", text(a, R.id.tvMorningTime));

        a.findViewById(R.id.tvMorningDays).performClick();
        // Settles before the dialog is read, so anything the click queued runs first.
        settle();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // performItemClick with a null view toggles the item at that position, so each of the two
        // items is toggled exactly once.
        days.getListView().performItemClick(null, 5, 5);
        days.getListView().performItemClick(null, 6, 6);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Weekdays", text(a, R.id.tvMorningDays));
    }

    @Test
    public void vacationAndAppLockShowOnTheNextMainScreen() throws Exception {
        GeneralSettingsActivity g = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        // Each click flips its switch on from the default state.
        g.findViewById(R.id.switchVacationMode).performClick();
        g.findViewById(R.id.switchAppLock).performClick();
        // A fresh VacationManager reads the flag back, so the switch must have stored it rather
        // than only updating the screen.
        assertTrue(new VacationManager(app()).isOnVacation());

        // A new MainActivity is built after the settings change, so it reads them when it starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.flLockScreen).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vacationBanner).getVisibility());

        // A process killed in the background starts not unlocked; the screen it restores stays locked.
        java.lang.reflect.Field unlocked = MainActivity.class.getDeclaredField("sessionUnlocked");
        // The field is static, as set(null, ...) shows, so it outlives the first MainActivity.
        // Clearing it makes the restored screen start as it would in a new process.
        unlocked.setAccessible(true);
        unlocked.set(null, false);
        // setup with a Bundle passes a saved-instance state, taking the activity's restore path.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle()).get();
        assertEquals(View.VISIBLE, restored.findViewById(R.id.flLockScreen).getVisibility());
    }

    /**
     * Maps minutes of the day onto a 24-hour dial: 1440 minutes / 4 = 360 degrees, with 0 at the
     * top and angles running clockwise. Each point is 100 px from the view's centre. For 840
     * minutes the angle is 210 degrees, so x = cx - 50 and y = cy + 86.6. The drag presses at
     * fromMinutes, then moves and lifts at toMinutes.
     */
    private static void drag(TimePeriodPieView pie, int fromMinutes, int toMinutes) {
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, fromMinutes}, {MotionEvent.ACTION_MOVE, toMinutes}, {MotionEvent.ACTION_UP, toMinutes}}) {
            double angle = Math.toRadians(step[1] / 4.0);
            // Event and down times are 0 and the meta state is 0. Only the action and the position
            // matter to the view.
            pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0],
                    (float) (pie.getWidth() / 2f + 100 * Math.sin(angle)), (float) (pie.getHeight() / 2f - 100 * Math.cos(angle)), 0));
        }
    }

    @Test
    public void timePeriodHandlesKeepHalfAnHourApartAndAreSaved() {
        TimePeriodsActivity t = Robolectric.buildActivity(TimePeriodsActivity.class).setup().get();
        // Waits for whatever the screen loads at start before dragging.
        settle();
        // Afternoon (14:00) dragged onto evening (19:00) pushes evening half an hour on.
        drag(t.findViewById(R.id.timePeriodPieView), 840, 1140);
        assertEquals("19:00", text(t, R.id.tvAfternoonStart));
        assertEquals("19:30", text(t, R.id.tvEveningStart));
        assertEquals("19:30 - 23:00", text(t, R.id.tvEveningRange));

        // A freshly built activity still shows 19:30, so the pushed evening start was saved.
        TimePeriodsActivity again = Robolectric.buildActivity(TimePeriodsActivity.class).setup().get();
        assertEquals("19:30", text(again, R.id.tvEveningStart));
        settle();
        // Afternoon moved to 21:00 in one move, far past evening (19:30), still pushes it on.
        drag(again.findViewById(R.id.timePeriodPieView), 1140, 1260);
        // 21:00 plus the half-hour gap gives 21:30.
        assertEquals("21:30", text(again, R.id.tvEveningStart));
    }

    @Test
    public void vacationDaysCountWholeDaysWithAFloorOfOne() {
        VacationManager v = new VacationManager(app());
        // With no vacation stored, the count is 0.
        assertEquals(0, v.getVacationDays());
        long now = System.currentTimeMillis();
        // Writes the manager's preference file directly to set exact bounds; mode 0 is
        // MODE_PRIVATE.
        android.content.SharedPreferences p = app().getSharedPreferences("habitify_vacation", 0);
        p.edit().putLong("vacation_start", now - 50 * HOUR).putLong("vacation_end", now).commit();
        // 50 hours / 24 = 2.08, counted as 2 whole days.
        assertEquals(2, v.getVacationDays());
        // An hour ago lies between start and end; an hour from now lies past the end.
        assertTrue(v.isDateDuringVacation(now - HOUR));
        assertFalse(v.isDateDuringVacation(now + HOUR));
        p.edit().putLong("vacation_start", now - 36 * HOUR).commit();
        // 36 hours is 1.5 days, counted as 1.
        assertEquals(1, v.getVacationDays());
    }
}
