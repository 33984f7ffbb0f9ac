/*
 * Starts the main activity under Robolectric, adds two everyday habits and three completions for
 * one of them through the shared HabitViewModel, then opens the calendar tab. It waits for the
 * page fragment tagged "f2" to show all three completions before reading anything else. After that
 * it checks the summary numbers, binds month-grid cells to read their progress rings, moves
 * between months, and reads the line and bar charts as the time-range spinner changes. The page
 * field is set inside that first wait and is read by every helper, so the helpers only work after
 * the wait has succeeded.
 */
package com.lornetor.habitify.ui.calendar;

import static com.lornetor.habitify.Waits.until;
import static com.lornetor.habitify.ui.me.MeTestSupport.day;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Issue 8: the Calendar page of the main screen on habits and completions made through the view model. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Stays null until the calendar fragment has a view; each helper reads views from it.
     */
    private View page;

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Binds a new view holder for the position instead of finding an on-screen child, so any cell
     * can be read, and the ring reflects the adapter's state at the moment of the call, including
     * which day is selected.
     */
    private ProgressBar ring(RecyclerView grid, int position) {
        RecyclerView.ViewHolder h = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(h, position);
        return h.itemView.findViewById(R.id.progressBar);
    }

    /**
     * Adds the Y values of the bar chart's first data set, which gives the number of completions
     * inside the chart's current range.
     */
    private float barTotal() {
        BarDataSet set = ((BarChart) page.findViewById(R.id.barChart)).getData().getDataSetByIndex(0);
        float sum = 0;
        for (int i = 0; i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        return sum;
    }

    private int linePoints() {
        return ((LineChart) page.findViewById(R.id.lineChart)).getData().getDataSetByIndex(0).getEntryCount();
    }

    @Test
    public void monthRingsNavigationTotalsAndRanges() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HabitViewModel vm = new ViewModelProvider(main).get(HabitViewModel.class);
        Habit a = new Habit("A", "", "Everyday", "times", 1, "good", "*", 0, 0);
        Habit b = new Habit("B", "", "Everyday", "times", 1, "good", "*", 0, 0);
        // Going by the test's own streak comment, day(n, h) is n days back at hour h, so A dates
        // from 12 days back and the completion 10 days back falls after its creation.
        a.setCreatedDate(day(12, 0));
        vm.insert(a);
        vm.insert(b);
        vm.insertCompletion(new CompletionEntry(a.getId(), day(0, 9), 1.0));
        vm.insertCompletion(new CompletionEntry(a.getId(), day(1, 9), 1.0));
        vm.insertCompletion(new CompletionEntry(a.getId(), day(10, 9), 1.0));
        main.findViewById(R.id.nav_calendar).performClick();
        // Both the lookup and the text check are retried, because the fragment and its LiveData
        // totals appear only after the tab switch and the inserts have gone through.
        until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("f2");
            page = f != null ? f.getView() : null;
            return page != null && text(R.id.tvTotalCompletions).equals("3");
        });
        assertEquals("2", text(R.id.tvTotalHabits));
        // Streaks from the completions: A runs 2 days (today, yesterday), B none.
        assertEquals("1.0", text(R.id.tvAverageStreak));
        // The best streak is the larger of A's 2 and B's 0.
        assertEquals("2", text(R.id.tvBestStreak));

        // Today's cell: half of today's habits done, its ring shows once another day is picked.
        RecyclerView grid = page.findViewById(R.id.rvCalendarMonth);
        // Only the day of the month is changed, so first keeps the current month and year and
        // serves later as the expected title after returning to Today.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The grid index of today is the number of leading cells before the 1st in a Sunday-first
        // week, plus the day of the month minus one; a month starting on a Wednesday (DAY_OF_WEEK
        // 4), with today the 10th, gives 4 - 1 + 10 - 1 = 12.
        int today = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(View.INVISIBLE, ring(grid, today).getVisibility()); // selected
        // Today's index is at most 7 - 1 + 31 - 1 = 36, so clicking the cell at 41 always selects
        // a different day and frees today's cell to show its ring.
        RecyclerView.ViewHolder last = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(last, 41);
        last.itemView.performClick();
        assertEquals(View.VISIBLE, ring(grid, today).getVisibility());
        // Both habits are due today and only A is done, so 1 of 2 gives 50.
        assertEquals(50, ring(grid, today).getProgress());
        assertEquals(View.INVISIBLE, ring(grid, today + 1).getVisibility()); // tomorrow

        SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        Calendar next = (Calendar) first.clone();
        next.add(Calendar.MONTH, 1);
        page.findViewById(R.id.btnNextMonth).performClick();
        assertEquals(title.format(next.getTime()), text(R.id.tvMonthTitle));
        // The Today button shows only while another month is displayed and goes away once the
        // current month is back.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnToday).getVisibility());
        page.findViewById(R.id.btnToday).performClick();
        assertEquals(title.format(first.getTime()), text(R.id.tvMonthTitle));
        assertEquals(View.GONE, page.findViewById(R.id.btnToday).getVisibility());

        // The default range gives 7 line points and counts only today and yesterday, so the
        // completion from 10 days back is left out of the bar total.
        assertEquals(7, linePoints());
        assertEquals(2f, barTotal(), 0f);
        ((Spinner) page.findViewById(R.id.spnTimeRange)).setSelection(1);
        // The spinner's change is applied later, so the test waits for the 30-point line before
        // checking that the 30-day bars now include the third completion.
        until(() -> linePoints() == 30);
        assertEquals(3f, barTotal(), 0f);
        ((Spinner) page.findViewById(R.id.spnTimeRange)).setSelection(2);
        until(() -> linePoints() == 365);
    }
}
