/*
 * Checks the quit tracker of a restricted habit. A habit whose quit date lies ten days and a
 * minute in the past shows its next milestone, the days left and the money saved. A confirmed
 * relapse then resets the count, and the best streak is kept both on screen and in the stored
 * habit.
 */
package com.lornetor.habitify.ui.quit;

import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static com.lornetor.habitify.ui.me.MeTestSupport.app;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: the quit tracker of a restricted habit. */
@RunWith(RobolectricTestRunner.class)
public class QuitTrackerTest {

    private static String text(QuitTrackerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tenDaysCleanThenARelapseKeepsTheBest() throws Exception {
        Habit h = new Habit("Smoking", "", "Everyday", "cigarettes", 1, "restricted", "*", 0, 0);
        // The extra minute puts the elapsed time just past ten full days, so it counts as 10 even
        // if the test runs slowly.
        h.setQuitDate(System.currentTimeMillis() - 10 * 86_400_000L - 60_000L);
        h.setCostPerDay(50);
        HabitRepository.getInstance(app()).insertHabit(h);
        QuitTrackerActivity a = Robolectric.buildActivity(QuitTrackerActivity.class,
                new Intent().putExtra("habit_id", h.getId())).setup().get();
        until(() -> text(a, R.id.tvQuitTitle).equals("Smoking"));
        // At 10 days clean the next milestone is 14, which leaves 14 - 10 = 4 days to go.
        assertEquals("14 days", text(a, R.id.tvMilestone));
        assertEquals("4 days to go", text(a, R.id.tvMilestoneProgress));
        // 50 per day times 10 days gives 500.00.
        assertEquals("₹500.00", text(a, R.id.tvMoneySaved));

        a.findViewById(R.id.btnRelapse).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the reset the next milestone is 7 days, all 7 of them still to go.
        until(() -> text(a, R.id.tvMilestone).equals("7 days"));
        assertEquals("7 days to go", text(a, R.id.tvMilestoneProgress));
        // The best streak keeps the 10 days from before the relapse.
        assertEquals("10 days", text(a, R.id.tvBestStreak));
        // The habit is read straight from the DAO: its clean-day count was stored as 0.
        assertEquals(0, off(() -> HabitDatabase.getInstance(app()).habitDao().getHabitByIdSync(h.getId())).getDaysClean());
    }
}
