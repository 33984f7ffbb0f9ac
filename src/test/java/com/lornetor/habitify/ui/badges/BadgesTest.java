/*
 * Robolectric tests of the Badges tab and the achievement rules. Habits and completions go in
 * through the view model, the repository or straight to AchievementManager. Results are read from
 * the tab's text, the "habitify_achievements" shared preferences, or UserStatsManager, with
 * background work awaited through until. UI checks reach the badge tab as the child fragment in
 * flBadgeContainer of the page tagged "f1". The rules test calls checkAndUnlockAchievements
 * repeatedly on one app context, so each call's result depends on what the earlier calls recorded.
 */
package com.lornetor.habitify.ui.badges;

import static com.lornetor.habitify.Waits.until;
import static com.lornetor.habitify.ui.me.MeTestSupport.app;
import static com.lornetor.habitify.ui.me.MeTestSupport.day;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Achievement;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.*;

/** Issue 8: the Badges tab and the achievement rules. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    /**
     * The creation date is set to day(2, 0), so it is no later than the first completion these
     * tests add.
     */
    private static Habit habit(String name, String type, int goal) {
        Habit h = new Habit(name, "", "Everyday", "times", goal, type, "*", 0, 0);
        h.setCreatedDate(day(2, 0));
        return h;
    }

    /** Whether the Badges page's tab is up and that view of it shows the text. */
    private static boolean shows(MainActivity main, int id, String text) {
        // The page fragment is null until the Badges page has been created, so this returns false
        // instead of throwing while until keeps checking.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("f1");
        Fragment tab = page == null ? null : page.getChildFragmentManager().findFragmentById(R.id.flBadgeContainer);
        return tab != null && tab.getView() != null && ((TextView) tab.getView().findViewById(id)).getText().toString().equals(text);
    }

    @Test
    public void threeDaysInARowUnlockTheStreakBadgeWithTheDayItWasReached() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HabitViewModel vm = new ViewModelProvider(main).get(HabitViewModel.class);
        Habit h = habit("Run", "good", 1);
        vm.insert(h);
        // One completion on each of days 2, 1 and 0 gives three days in a row.
        for (int d = 2; d >= 0; d--) vm.insertCompletion(new CompletionEntry(h.getId(), day(d, 9), 1.0));
        SharedPreferences unlocks = app().getSharedPreferences("habitify_achievements", 0);
        // The achievement check runs in the background, so this waits for its unlock flag to be
        // stored under that key.
        until(() -> unlocks.getBoolean("unlocked_BEST_STREAK_3", false));
        // Reached yesterday: the unlock was recorded a day earlier than this visit.
        Date reached = day(1, 21);
        // Overwrites the stored unlock time with a known value, so the dialog's date can be
        // compared against it.
        unlocks.edit().putLong("unlocked_BEST_STREAK_3_date", reached.getTime()).commit();

        main.findViewById(R.id.nav_badges).performClick();
        // One of the six streak tiers is unlocked.
        until(() -> shows(main, R.id.tvBestStreakCount, "1/6 Achieved"));
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("f1").getChildFragmentManager().findFragmentById(R.id.flBadgeContainer);
        RecyclerView streaks = tab.getView().findViewById(R.id.rvBestStreak);
        // Creates and binds the first streak item by hand rather than through layout, then clicks
        // it to open the detail dialog.
        RecyclerView.ViewHolder three = streaks.getAdapter().createViewHolder(streaks, 0);
        streaks.getAdapter().bindViewHolder(three, 0);
        three.itemView.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("3 Days Streak", ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        // The dialog shows the stored unlock time in "MMM d, yyyy" form.
        assertEquals("Achieved at " + new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(reached),
                ((TextView) dialog.findViewById(R.id.tvAchievedDate)).getText().toString());
        dialog.findViewById(R.id.btnShareDialog).performClick();
        // The share is started from the application context, with the text intent wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals("I unlocked the \"3 Days Streak\" achievement", // no ": " before an empty description
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Runs one achievement check and keeps only the titles of the achievements it returns as newly
     * unlocked.
     */
    private static List<String> unlocked(List<Habit> habits, List<CompletionEntry> completions) {
        List<String> titles = new ArrayList<>();
        for (Achievement a : AchievementManager.checkAndUnlockAchievements(app(), habits, completions)) titles.add(a.getTitle());
        return titles;
    }

    @Test
    public void tiersFollowFinishedHabitsPerfectDaysAndStreaks() {
        // Read needs 1 a day and Water needs 2. Sugar is restricted with a limit of 2, so having
        // no entries counts as met.
        Habit read = habit("Read", "good", 1), water = habit("Water", "good", 2), sugar = habit("Sugar", "restricted", 2);
        List<Habit> habits = Arrays.asList(read, water, sugar);
        List<CompletionEntry> done = new ArrayList<>();
        assertEquals(Collections.emptyList(), unlocked(habits, done)); // the first check only records
        for (int d = 2; d >= 0; d--) done.add(new CompletionEntry(read.getId(), day(d, 9), 1.0));
        done.add(new CompletionEntry(water.getId(), day(1, 9), 1.0));
        // Water reaches its goal of 2 only on day 1, from two entries of 1.0. On day 0 it gets
        // just 1.
        done.add(new CompletionEntry(water.getId(), day(1, 19), 1.0)); // a day's values add up
        done.add(new CompletionEntry(water.getId(), day(0, 9), 1.0));

        assertEquals(Arrays.asList("Finish Habit for The First Time", "3 Days Streak"), unlocked(habits, done));
        UserStatsManager stats = new UserStatsManager(app());
        // Four habit-days met their goal: Read on days 2, 1 and 0, plus Water on day 1.
        assertEquals(4, stats.getTotalHabitsFinished());
        assertEquals(1, stats.getTotalPerfectDays()); // only yesterday had every habit met
        // Read's three consecutive days.
        assertEquals(3, stats.getOverallBestStreak());
        assertEquals(Collections.emptyList(), unlocked(habits, done)); // each tier once

        done.add(new CompletionEntry(sugar.getId(), day(1, 9), 3.0)); // over the restricted limit
        unlocked(habits, done);
        // An entry of 3.0 against Sugar's limit of 2 makes day 1 no longer perfect, and the count
        // drops from 1 to 0. The figure follows the current completions rather than only growing.
        assertEquals(0, stats.getTotalPerfectDays());
    }

    @Test
    public void aDaysPartialEntriesAddUpOnTheTab() throws Exception {
        Habit h = habit("Water", "good", 2);
        HabitRepository repo = HabitRepository.getInstance(app());
        repo.insertHabit(h);
        repo.insertCompletion(new CompletionEntry(h.getId(), day(0, 9), 1.0));
        // Each entry is 1.0, so the goal of 2 is reached only when both entries of the day are
        // summed.
        CompletionEntry later = new CompletionEntry(h.getId(), day(0, 15), 1.0);
        later.setId("synced"); // a second entry of the day, as one pulled from the cloud can be
        repo.insertCompletion(later);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_badges).performClick();
        // The tab counts one finished habit only if the two same-day entries are added together.
        until(() -> shows(main, R.id.tvHabitsFinishedCount, "1/6 Achieved"));
    }
}
