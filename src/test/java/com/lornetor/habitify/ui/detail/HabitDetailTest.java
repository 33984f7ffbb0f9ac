/*
 * Tests the habit detail screen and the date helpers behind it. Each test builds a habit, stores
 * completions through the HabitRepository singleton, then open() stores the habit and launches
 * HabitDetailActivity with its id. The tests read back the summary texts, the week bar chart, the
 * month grid, the logging dialog, the menu actions and pledge redemption, and read the database
 * with off() when they need to check what was saved. One test calls HabitDateUtils directly to
 * cover the streak and rate rules for skips and the creation day. Completions are stored before
 * the habit they point to, so these tests depend on that order being accepted.
 */
package com.lornetor.habitify.ui.detail;

import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static com.lornetor.habitify.ui.me.MeTestSupport.app;
import static com.lornetor.habitify.ui.me.MeTestSupport.day;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;
import com.lornetor.habitify.utils.HabitDateUtils;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.*;

/** Issue 7: the habit detail screen on habits and completions made through the repository. */
@RunWith(RobolectricTestRunner.class)
public class HabitDetailTest {
    /**
     * The same database singleton the app uses, read synchronously to confirm what the screen's
     * actions wrote.
     */
    private HabitDatabase db;

    @Before
    public void setUp() {
        db = HabitDatabase.getInstance(app());
    }

    /**
     * The habit is made at hour 0 of the day createdDaysAgo days back, with a fixed colour and
     * "glasses" as its unit.
     */
    private static Habit habit(String name, int goal, int createdDaysAgo) {
        Habit h = new Habit(name, "", "Everyday", "glasses", goal, "good", "*", 0, 0xFF2196F3);
        h.setCreatedDate(day(createdDaysAgo, 0));
        return h;
    }

    /**
     * Each listed day gets one completion at 9:00 holding the given value.
     */
    private static void done(Habit h, double value, int... daysAgo) {
        for (int d : daysAgo) HabitRepository.getInstance(app()).insertCompletion(new CompletionEntry(h.getId(), day(d, 9), value));
    }

    /**
     * The habit row is stored before the activity is built, so the screen loads it by the id
     * passed in the extra.
     */
    private static HabitDetailActivity open(Habit h) {
        HabitRepository.getInstance(app()).insertHabit(h);
        return Robolectric.buildActivity(HabitDetailActivity.class,
                new Intent().putExtra(HabitDetailActivity.EXTRA_HABIT_ID, h.getId())).setup().get();
    }

    private static String text(HabitDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Entries are in chart order; the first test shows index 6 is today and index 0 is six days
     * back.
     */
    private static float[] bars(HabitDetailActivity a) {
        BarDataSet set = ((BarChart) a.findViewById(R.id.barChart)).getData().getDataSetByIndex(0);
        float[] ys = new float[set.getEntryCount()];
        for (int i = 0; i < ys.length; i++) ys[i] = set.getEntryForIndex(i).getY();
        return ys;
    }

    @Test
    public void showsDoneDaysStreaksRateAndChartAndLogsToday() throws Exception {
        // With a goal of 8 and a value of 8 on each of the three days before today, every one of
        // those days meets its goal.
        Habit h = habit("Water", 8, 4);
        done(h, 8, 3, 2, 1);
        HabitDetailActivity a = open(h);
        until(() -> text(a, R.id.tvTotalFinished).equals("3"));
        assertEquals("3", text(a, R.id.tvCurrentStreak)); // today is still open
        assertEquals("Best Streak: 3", text(a, R.id.tvBestStreak));
        assertEquals("60%", text(a, R.id.tvCompletionRate)); // 3 of the 5 days since creation
        // Completions 3, 2 and 1 days back land at indexes 3, 4 and 5; today, at index 6, is still
        // empty.
        assertArrayEquals(new float[]{0, 0, 0, 8, 8, 8, 0}, bars(a), 0f);

        // The month grid is taken as the third child of the calendar container, so these reads
        // depend on that layout order.
        GridLayout grid = (GridLayout) ((ViewGroup) a.findViewById(R.id.calendarViewDetail)).getChildAt(2);
        // A cell counts as green when its text colour is 0xFF4CAF50.
        Set<String> green = new HashSet<>(), expected = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            if (cell.getCurrentTextColor() == 0xFF4CAF50) green.add(cell.getText().toString());
        }
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM", Locale.US), dayOf = new SimpleDateFormat("d", Locale.US);
        // Only the done days that fall in the current month can appear in the grid; if today is
        // the 2nd, just "1" is expected, because two and three days back fall in the previous
        // month.
        for (int d = 1; d <= 3; d++) {
            if (month.format(day(d, 9)).equals(month.format(new Date()))) expected.add(dayOf.format(day(d, 9)));
        }
        assertEquals(expected, green);

        a.findViewById(R.id.cardLogProgress).performClick();
        // The dialog fragment is added asynchronously, so the test waits for its tag before using
        // its views.
        until(() -> a.getSupportFragmentManager().findFragmentByTag("quantity_input_detail") != null);
        DialogFragment log = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("quantity_input_detail");
        ((EditText) log.requireView().findViewById(R.id.etQuantityValue)).setText("8");
        log.requireView().findViewById(R.id.btnSaveDlg).performClick();
        // Logging the full goal of 8 today adds today to the streak, raising it from 3 to 4.
        until(() -> text(a, R.id.tvTarget).endsWith("\n8 today") && text(a, R.id.tvCurrentStreak).equals("4"));
        assertEquals(8f, bars(a)[6], 0f);
    }

    @Test
    public void menuSharesResetsPausesSkipsAndDeletes() throws Exception {
        Habit h = habit("Walk", 1, 2);
        done(h, 1, 1);
        HabitDetailActivity a = open(h);
        until(() -> text(a, R.id.tvTotalFinished).equals("1"));
        ShadowActivity menu = shadowOf(a);

        // The share action starts a chooser, and the shared text sits in the Intent it wraps under
        // EXTRA_INTENT.
        menu.clickMenuItem(R.id.action_share);
        Intent chooser = menu.getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out my progress on Walk"));

        menu.clickMenuItem(R.id.action_reset);
        until(() -> text(a, R.id.tvTotalFinished).equals("0"));
        // The check covers the whole completions table, not only this habit's rows.
        assertTrue(off(() -> db.completionDao().getAllCompletionsSync()).isEmpty());

        // The same menu item toggles between pause and resume; each toast is checked right away,
        // and the stored flag is waited for.
        menu.clickMenuItem(R.id.action_pause);
        assertEquals("Habit paused", ShadowToast.getTextOfLatestToast());
        until(() -> off(() -> db.habitDao().getHabitByIdSync(h.getId())).isPaused());
        menu.clickMenuItem(R.id.action_pause);
        assertEquals("Habit resumed", ShadowToast.getTextOfLatestToast());
        until(() -> !off(() -> db.habitDao().getHabitByIdSync(h.getId())).isPaused());

        HabitViewModel vm = new ViewModelProvider(a).get(HabitViewModel.class);
        // The test waits for the view model to report two credits before opening the skip dialog.
        until(() -> vm.getAvailableCreditsCountSync() == 2); // the monthly allowance
        menu.clickMenuItem(R.id.action_skip);
        // The skip dialog uses its own confirm button, not an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        until(() -> off(() -> db.habitSkipDao().getSkipsForHabitSync(h.getId())).size() == 1);

        menu.clickMenuItem(R.id.action_delete);
        // The activity finishes right after the click, while the row is removed later, so only the
        // database check is waited for.
        assertTrue(a.isFinishing());
        until(() -> off(() -> db.habitDao().getHabitByIdSync(h.getId())) == null);
    }

    @Test
    public void anEndedPledgeIsRedeemed() throws Exception {
        // A pledge of 300 INR ending yesterday, on a habit created three days back and done two
        // and three days back, leaves only yesterday missed.
        Habit h = habit("Save", 1, 3);
        h.setPledgeAmount(300);
        h.setPledgeCurrency("INR");
        h.setEndDateType("DATE");
        h.setEndDate(day(1, 0).getTime());
        done(h, 1, 3, 2);
        HabitDetailActivity a = open(h);
        // The redeem button is waited for because its visibility is set only after the habit and
        // completions have loaded.
        until(() -> a.findViewById(R.id.btnRedeemPledge).getVisibility() == android.view.View.VISIBLE);
        // The expected strings are built with the default locale's currency format set to INR, so
        // they match whatever symbol and grouping that locale uses.
        java.text.NumberFormat inr = java.text.NumberFormat.getCurrencyInstance();
        inr.setCurrency(Currency.getInstance("INR"));
        assertEquals(inr.format(100), text(a, R.id.tvPledgeLost)); // 3 days of 100, the one after the end not counted
        assertEquals(inr.format(0), text(a, R.id.tvPledgeBalance));
        a.findViewById(R.id.btnRedeemPledge).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label change on screen is waited for first, then the stored flag is checked.
        until(() -> text(a, R.id.btnRedeemPledge).equals("Amount Redeemed"));
        assertTrue(off(() -> db.habitDao().getHabitByIdSync(h.getId())).isPledgeRedeemed());
    }

    @Test
    public void streaksAndRateFollowTheScheduleSkipsAndTheCreationDay() {
        Habit h = habit("Rule", 1, 5);
        // The creation time of 20:00 still makes day 5 the first counted day.
        h.setCreatedDate(day(5, 20)); // made in the evening: that day still counts
        SimpleDateFormat key = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<Date> done = new ArrayList<>();
        // Done on days 5, 4, 2 and 1, with day 3 missed and today open.
        for (int d : new int[]{5, 4, 2, 1}) done.add(day(d, 0));
        assertEquals(2, HabitDateUtils.calculateCurrentStreak(h, done)); // day 3 missed
        // Both runs, 5-4 and 2-1, are two days long.
        assertEquals(2, HabitDateUtils.calculateBestStreak(h, done));
        // Days 5 through 0 make 6 days; 4 of 6 is 66.67, reported as 66.
        assertEquals(66, HabitDateUtils.calculateCompletionRate(h, done)); // 4 of 6 days
        // A skip is keyed by the habit id, an underscore and the date as yyyy-MM-dd.
        Set<String> skipped = Collections.singleton(h.getId() + "_" + key.format(day(3, 0)));
        // Skipping day 3 joins the two runs into 4 done days, and the rate becomes 4 of the 5
        // unskipped days, which is 80.
        assertEquals(4, HabitDateUtils.calculateCurrentStreak(h, done, skipped));
        assertEquals(4, HabitDateUtils.calculateBestStreak(h, done, skipped));
        assertEquals(80, HabitDateUtils.calculateCompletionRate(h, done, skipped));
        // The list is ordered 5, 4, 2, 1, so removing index 3 and then index 2 drops days 1 and 2
        // and leaves 5 and 4.
        done.remove(3);
        done.remove(2);
        assertEquals(0, HabitDateUtils.calculateCurrentStreak(h, done, skipped)); // yesterday missed
    }

    @Test
    public void theOldestMonthOfTheChartCountsFromItsFirstDay() throws Exception {
        Habit h = habit("Swim", 1, 200);
        // With a monthly frequency the chart buckets by month.
        h.setFrequency("3 days per month");
        // The 1st of the month five months back, at 9:00, so the habit, created 200 days back,
        // already exists on that date.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -5);
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 9);
        HabitRepository.getInstance(app()).insertCompletion(new CompletionEntry(h.getId(), first.getTime(), 1));
        HabitDetailActivity a = open(h);
        until(() -> text(a, R.id.tvTotalFinished).equals("1"));
        // The first bar is the oldest month, and a completion on its 1st is counted in it.
        assertEquals(1f, bars(a)[0], 0f);
    }
}
