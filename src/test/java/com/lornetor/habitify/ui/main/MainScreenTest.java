/*
 * Starts MainActivity the way the app does and drives Home, the first ViewPager2 page, and the
 * bottom navigation. Habits and completions are made through the activity's HabitViewModel.
 * Helpers bind rows straight through each adapter into reused holders, so rows() reads the list as
 * it is displayed. View-model writes and LiveData updates arrive asynchronously, so checks poll
 * with until. start() sets activity, vm and the Home fragment, so it must run before any helper
 * that reads them. The field created orders the creation dates of habits made through habit().
 */
package com.lornetor.habitify.ui.main;

import static org.junit.Assert.*;
import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.WorkManager;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.badges.BadgesTabFragment;
import com.lornetor.habitify.ui.shop.SkipCreditPurchaseBottomSheet;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 5: the main screen and Home, started as the app starts MainActivity, on data made through its view model. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HabitViewModel vm;
    /**
     * Counts the habits made by habit(), so each gets a creation date one minute earlier than the
     * one before.
     */
    private int created;
    /**
     * Keyed by list id times 10 plus view type, for example id 7 and type 1 give 71. Each list and
     * row type therefore reuses one holder, as recycling would, which the swipe test depends on
     * when a holder is rebound to another habit.
     */
    private final Map<Integer, RecyclerView.ViewHolder> holders = new HashMap<>();

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        vm = new ViewModelProvider(activity).get(HabitViewModel.class);
        // ViewPager2 creates the Home page fragment and its view after setup returns, so start()
        // waits for both.
        until(() -> home() != null && home().getView() != null);
    }

    private Fragment home() {
        // FragmentStateAdapter tags each page fragment "f" plus its item id, so "f0" is the first
        // page.
        return activity.getSupportFragmentManager().findFragmentByTag("f0");
    }

    private View homeView(int id) {
        return home().getView().findViewById(id);
    }

    /** Binds a row as the list would, one reused holder per list and row type. */
    private RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = holders.computeIfAbsent(rv.getId() * 10 + a.getItemViewType(position),
                k -> a.createViewHolder(rv, a.getItemViewType(position)));
        a.bindViewHolder(h, position);
        return h;
    }

    /** Home's list as shown: section titles and habit names. */
    private List<String> rows() {
        RecyclerView rv = (RecyclerView) homeView(R.id.recyclerViewHabits);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = holder(rv, i).itemView;
            TextView t = v.findViewById(R.id.tvName);
            // Section headers are bare TextViews with no tvName child, so the row view itself is
            // read as the title.
            out.add(t != null ? t.getText().toString() : ((TextView) v).getText().toString());
        }
        return out;
    }

    private View row(String name, int id) {
        RecyclerView rv = (RecyclerView) homeView(R.id.recyclerViewHabits);
        // The result is -1 when the name is missing, so callers first wait for the name to appear.
        int i = rows().indexOf(name);
        return holder(rv, i).itemView.findViewById(id);
    }

    private Habit habit(String name, String type, String timeOfDay) {
        // A one-time habit carries today's date in its days text, so it belongs to today on Home.
        String days = type.equals("onetime") ? "One-time: " + new SimpleDateFormat("MMM dd, yyyy").format(new Date()) : "Everyday";
        Habit h = new Habit(name, "", days, "times", 1, type, "*", 0, 0xFF2196F3);
        h.setTimeOfDay(timeOfDay);
        // The habit starts five days back, so it exists on the strip days the tests pick. For
        // example, Read gets five days ago and Walk one minute earlier, and the expected Home
        // order puts Read before Walk.
        h.setCreatedDate(new Date(daysAgo(5).getTime() - 60000L * created++)); // listed in insertion order
        vm.insert(h);
        return h;
    }

    private static Date daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -n);
        return c.getTime();
    }

    private int dayProgress(int daysAgo) {
        RecyclerView rv = (RecyclerView) homeView(R.id.rvCalendar);
        // Strip cells are days in order, so the cell n places before today's position is n days
        // ago.
        int pos = ((CalendarAdapter) rv.getAdapter()).getTodayPosition() - daysAgo;
        return ((ProgressBar) holder(rv, pos).itemView.findViewById(R.id.progressBar)).getProgress();
    }

    @Test
    public void navButtonsSwitchPagesAndIndicatorAndTheWorkersAreScheduled() throws Exception {
        start();
        // Each of the three unique work names must have exactly one entry after startup.
        for (String work : new String[]{"HabitReminder", "SkipCreditExpiry", "DailyPledgeCheck"}) {
            assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork(work).get().size());
        }
        activity.findViewById(R.id.nav_badges).performClick();
        // The badges page is the second pager fragment, "f1". It shows BadgesTabFragment in
        // flBadgeContainer through its own child fragment manager.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("f1") != null && activity.getSupportFragmentManager()
                .findFragmentByTag("f1").getChildFragmentManager().findFragmentById(R.id.flBadgeContainer) instanceof BadgesTabFragment);
        View calendar = activity.findViewById(R.id.nav_calendar);
        calendar.performClick();
        // The indicator should settle 4dp right of the tapped button. At density 2 that is 8px,
        // checked within half a pixel once any movement has finished.
        float inset = 4 * activity.getResources().getDisplayMetrics().density;
        until(() -> Math.abs(activity.findViewById(R.id.nav_indicator).getX() - calendar.getX() - inset) < 0.5f);
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_calendar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_badges).getVisibility());
    }

    @Test
    public void longPressOnMeSeedsTwoSampleHabits() throws Exception {
        start();
        // A long press on Me seeds two samples. After the Morning chip, only Meditation remains,
        // listed under COMPLETED.
        activity.findViewById(R.id.nav_me).performLongClick();
        until(() -> rows().containsAll(Arrays.asList("Meditation", "Drink Water")));
        assertEquals("💧", ((TextView) row("Drink Water", R.id.tvIcon)).getText().toString());
        homeView(R.id.chipMorning).performClick();
        assertEquals(Arrays.asList("COMPLETED", "Meditation"), rows());
        assertEquals("🧘", ((TextView) row("Meditation", R.id.tvIcon)).getText().toString());
    }

    @Test
    public void homeSectionsChipsAndDayPicking() throws Exception {
        start();
        habit("Read", "good", "Morning");
        habit("Walk", "good", "Evening");
        habit("Call mum", "onetime", "Anytime");
        habit("Sugar", "restricted", "Anytime");
        // The challenge flag is set after the insert and saved through update, so Plank moves from
        // REGULAR to CHALLENGES.
        Habit challenge = habit("Plank", "good", "Anytime");
        challenge.setChallenge(true);
        vm.update(challenge);
        Habit done = habit("Floss", "good", "Morning");
        // Floss is done today, so it is listed under COMPLETED and not under REGULAR, although it
        // is a Morning habit.
        vm.insertCompletion(new CompletionEntry(done.getId(), new Date(), 1.0));
        List<String> all = Arrays.asList("REGULAR", "Read", "Walk", "CHALLENGES", "Plank", "ONE-TIME", "Call mum",
                "RESTRICTED", "Sugar", "COMPLETED", "Floss");
        until(() -> rows().equals(all));

        // Morning keeps Read and Floss. Headers of sections left empty, such as CHALLENGES,
        // disappear.
        homeView(R.id.chipMorning).performClick();
        assertEquals(Arrays.asList("REGULAR", "Read", "COMPLETED", "Floss"), rows());
        homeView(R.id.chipAll).performClick();

        // Built directly and not through habit(), Fresh is not backdated, so it is hidden once
        // yesterday is selected.
        Habit fresh = new Habit("Fresh", "", "Everyday", "times", 1, "good", "*", 0, 0);
        vm.insert(fresh);
        until(() -> rows().contains("Fresh"));
        RecyclerView strip = (RecyclerView) homeView(R.id.rvCalendar);
        CalendarAdapter days = (CalendarAdapter) strip.getAdapter();
        // Yesterday also hides COMPLETED, since Floss's only completion is dated today.
        days.setSelectedPosition(days.getTodayPosition() - 1);
        assertFalse(rows().contains("Fresh"));
        assertFalse(rows().contains("COMPLETED"));
        homeView(R.id.btnToday).performClick();
        assertTrue(rows().containsAll(Arrays.asList("Fresh", "COMPLETED", "Floss")));
    }

    @Test
    public void stripKeepsWholeWeeksAndATapWithoutAPositionChangesNothing() throws Exception {
        // The range starts at 23:00 and ends twenty days later at 00:00, 19 days and one hour
        // apart. A plain division by whole days would give 19, yet the adapter must still fill
        // whole weeks.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 23);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_YEAR, 20);
        to.set(Calendar.HOUR_OF_DAY, 0); // earlier in its day than the start
        CalendarAdapter weeks = new CalendarAdapter();
        weeks.updateDateRange(from.getTime(), to.getTime());
        assertEquals(0, weeks.getItemCount() % 7);

        start();
        RecyclerView strip = (RecyclerView) homeView(R.id.rvCalendar);
        CalendarAdapter days = (CalendarAdapter) strip.getAdapter();
        int today = days.getTodayPosition();
        // The holder cached by holder() is not attached to the strip, so the click has no adapter
        // position. The selection must stay on today.
        holder(strip, today - 1).itemView.performClick(); // a cell the list does not hold has no position
        assertEquals(today, days.getSelectedPosition());
    }

    @Test
    public void aSwipedOpenCardIsShutWhenItsHolderShowsAnotherHabit() throws Exception {
        start();
        habit("Run", "good", "Anytime");
        habit("Swim", "good", "Anytime");
        until(() -> rows().contains("Swim"));
        RecyclerView rv = (RecyclerView) homeView(R.id.recyclerViewHabits);
        int run = rows().indexOf("Run"), swim = rows().indexOf("Swim");
        View card = holder(rv, run).itemView;
        // A 300px width is measured and laid out so the HorizontalScrollView has room to scroll.
        // Without layout, scrollTo would stay at 0 and the check above the rebind would fail.
        card.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        card.layout(0, 0, 300, card.getMeasuredHeight());
        HorizontalScrollView swipe = card.findViewById(R.id.hsvSwipe);
        swipe.scrollTo(200, 0);
        assertTrue(swipe.getScrollX() > 0);
        // Rebinding the one cached holder to another habit must reset the swipe to 0.
        holder(rv, swim); // the same holder now shows Swim
        assertEquals(0, swipe.getScrollX());
    }

    @Test
    public void stripShowsEachDaysProgressLeavingVacationDaysOut() throws Exception {
        // The vacation runs from two days ago to one day ago and is saved before start(), so the
        // first progress pass already sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("habitify_vacation", 0).edit()
                .putLong("vacation_start", daysAgo(2).getTime()).putLong("vacation_end", daysAgo(1).getTime()).apply();
        start();
        Habit a = habit("A", "good", "Anytime");
        Habit b = habit("B", "good", "Anytime");
        vm.insertCompletion(new CompletionEntry(a.getId(), new Date(), 1.0));
        vm.insertCompletion(new CompletionEntry(a.getId(), daysAgo(1), 1.0));
        vm.insertCompletion(new CompletionEntry(a.getId(), daysAgo(3), 1.0));
        vm.insertCompletion(new CompletionEntry(b.getId(), daysAgo(3), 1.0));
        // Three days ago both habits were done: 2 of 2 gives 100. Today only A of the two was
        // done, which gives 50. One day ago is a vacation day and shows 0.
        until(() -> dayProgress(3) == 100);
        assertEquals(50, dayProgress(0));
        assertEquals(0, dayProgress(1)); // a vacation day: left out, though A was done
    }

    @Test
    public void tickingASimpleHabitCompletesItCelebratesAndPopsTheAchievement() throws Exception {
        start();
        habit("Stretch", "good", "Anytime");
        // The strip moves to the habit's first week once a progress pass over the loaded data has run.
        until(() -> rows().contains("Stretch") && ((CalendarAdapter) ((RecyclerView) homeView(R.id.rvCalendar)).getAdapter()).getTodayPosition() < 14);
        row("Stretch", R.id.cbComplete).performClick();
        until(() -> ((KonfettiView) homeView(R.id.konfettiView)).getActiveSystems().size() == 2); // the celebration's two bursts
        assertEquals(Arrays.asList("COMPLETED", "Stretch"), rows());
        // One tick stores exactly one completion row.
        assertEquals(1, off(() -> HabitDatabase.getInstance(activity).completionDao().getAllCompletionsSync()).size());
        // The achievement popup appears after the tick, so the test waits until the latest dialog
        // holds tvAchievedDate.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvAchievedDate) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Finish Habit for The First Time",
                ((TextView) popup.findViewById(R.id.tvDialogTitle)).getText().toString());
    }

    @Test
    public void amountDialogRefusesZeroConvertsMinutesAndClears() throws Exception {
        start();
        // A habit with an "hours" target of 2 opens QuantityInputDialog on a tap instead of
        // completing at once. idle() runs the pending show transaction so the dialog can be found
        // by its tag.
        Habit h = new Habit("Study", "", "Everyday", "hours", 2, "good", "*", 0, 0);
        vm.insert(h);
        until(() -> rows().contains("Study"));
        row("Study", R.id.cbComplete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QuantityInputDialog dialog = (QuantityInputDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("quantity_input_" + h.getId());
        View v = dialog.requireView();
        ((EditText) v.findViewById(R.id.etQuantityValue)).setText("0");
        v.findViewById(R.id.btnSaveDlg).performClick();
        assertEquals("Please enter a value greater than 0", ShadowToast.getTextOfLatestToast());
        ((MaterialButtonToggleGroup) v.findViewById(R.id.toggleTimeGroupDlg)).check(R.id.btnMinutesDlg);
        ((EditText) v.findViewById(R.id.etQuantityValue)).setText("30");
        v.findViewById(R.id.btnSaveDlg).performClick();
        until(() -> rows().contains("Study") && ((TextView) row("Study", R.id.tvProgress)).getText().toString().startsWith("0.5 /"));
        List<CompletionEntry> saved = off(() -> HabitDatabase.getInstance(activity).completionDao().getAllCompletionsSync());
        assertEquals(0.5, saved.get(0).getValue(), 0.0);

        row("Study", R.id.cbComplete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (QuantityInputDialog) activity.getSupportFragmentManager().findFragmentByTag("quantity_input_" + h.getId());
        // Clear deletes the stored completion, and progress returns to "0 /".
        dialog.requireView().findViewById(R.id.btnClearDlg).performClick();
        until(() -> ((TextView) row("Study", R.id.tvProgress)).getText().toString().startsWith("0 /"));
        assertTrue(off(() -> HabitDatabase.getInstance(activity).completionDao().getAllCompletionsSync()).isEmpty());

        row("Study", R.id.cbComplete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the fragment manager brings the dialog back under the same tag. Saving
        // from it must still write the completion for this habit.
        activity = controller.recreate().get(); // the screen turns with the dialog open
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (QuantityInputDialog) activity.getSupportFragmentManager().findFragmentByTag("quantity_input_" + h.getId());
        ((EditText) dialog.requireView().findViewById(R.id.etQuantityValue)).setText("1");
        dialog.requireView().findViewById(R.id.btnSaveDlg).performClick();
        until(() -> off(() -> HabitDatabase.getInstance(activity).completionDao().getAllCompletionsSync()).size() == 1);
    }

    @Test
    public void skipSpendsCreditsThenTheShopSellsMore() throws Exception {
        start();
        TextView credits = (TextView) homeView(R.id.tvSkipCredits);
        // A fresh account starts with 2 skip credits.
        until(() -> "2".equals(credits.getText().toString())); // the monthly allowance
        habit("Run", "good", "Anytime");
        habit("Swim", "good", "Anytime");
        habit("Bike", "good", "Anytime");
        until(() -> rows().contains("Bike"));
        // Each confirmed skip spends one credit, renames the row to "name (SKIPPED)" and lists it
        // under a SKIPPED header.
        for (String name : new String[]{"Run", "Swim"}) {
            row(name, R.id.btnActionSkip).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) ask.findViewById(R.id.tvDialogTitle)).getText().toString().startsWith("Skip Habit?"));
            ask.findViewById(R.id.btnConfirm).performClick();
            until(() -> rows().contains(name + " (SKIPPED)"));
        }
        assertEquals("SKIPPED", rows().get(rows().indexOf("Run (SKIPPED)") - 1));
        until(() -> "0".equals(credits.getText().toString()));

        // With 0 credits, Skip opens the purchase sheet instead of the confirmation. Buying option
        // 1 brings the count shown to 5.
        row("Bike", R.id.btnActionSkip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SkipCreditPurchaseBottomSheet shop = (SkipCreditPurchaseBottomSheet) activity.getSupportFragmentManager()
                .findFragmentByTag("purchase_credits");
        shop.requireView().findViewById(R.id.cardOption1).performClick();
        until(() -> "5".equals(credits.getText().toString()));
        homeView(R.id.chipMorning).performClick(); // only skipped habits are left to show
        assertEquals(View.VISIBLE, homeView(R.id.recyclerViewHabits).getVisibility());
    }
}
