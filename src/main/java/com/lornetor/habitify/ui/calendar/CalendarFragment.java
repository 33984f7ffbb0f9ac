/*
 * Shows a month grid of day cells plus habit statistics (summary numbers, bar, pie and line
 * charts) built from the HabitViewModel's habit and completion lists. onCreateView binds the
 * views, builds the 42-day grid through updateMonth, and subscribes to both lists. Each emission
 * refills the fragment's own list fields, hands those same list objects to MonthCalendarAdapter
 * and reruns loadStatistics. currentMonth is kept at midnight on the first of a month and drives
 * the grid and title, while currentRangeDays, set by the spinner, decides how far back the bar and
 * line charts look. The previous, next and Today buttons change currentMonth and then call
 * updateMonth, and toggleTodayButton shows Today only when the grid is away from the current
 * month.
 */
package com.lornetor.habitify.ui.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.HabitDateUtils;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarFragment extends Fragment {

    private RecyclerView rvCalendarMonth;
    private TextView tvMonthTitle;
    private MonthCalendarAdapter adapter;
    /**
     * First day of the displayed month at midnight; the previous and next buttons add whole
     * months, so the day stays at 1.
     */
    private Calendar currentMonth;
    private HabitViewModel habitViewModel;

    // Stats Views
    private TextView tvTotalHabits, tvTotalCompletions, tvAverageStreak, tvBestStreak;
    private BarChart barChart;
    private PieChart pieChart;
    private LineChart lineChart;
    private Spinner spnTimeRange;
    /**
     * Look-back window in days for the bar and line charts: 7, 30 or 365, chosen by spinner
     * position.
     */
    private int currentRangeDays = 7; // Default to 1 week

    /**
     * Owned by the fragment and cleared and refilled in place by the observers; the adapter holds
     * references to these same list objects through setData.
     */
    private List<Habit> allHabits = new ArrayList<>();
    private List<com.lornetor.habitify.data.model.CompletionEntry> allCompletions = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        rvCalendarMonth = view.findViewById(R.id.rvCalendarMonth);
        tvMonthTitle = view.findViewById(R.id.tvMonthTitle);
        View btnPrev = view.findViewById(R.id.btnPrevMonth);
        View btnNext = view.findViewById(R.id.btnNextMonth);
        View btnToday = view.findViewById(R.id.btnToday);

        tvTotalHabits = view.findViewById(R.id.tvTotalHabits);
        tvTotalCompletions = view.findViewById(R.id.tvTotalCompletions);
        tvAverageStreak = view.findViewById(R.id.tvAverageStreak);
        tvBestStreak = view.findViewById(R.id.tvBestStreak);
        barChart = view.findViewById(R.id.barChart);
        pieChart = view.findViewById(R.id.pieChart);
        lineChart = view.findViewById(R.id.lineChart);
        spnTimeRange = view.findViewById(R.id.spnTimeRange);

        // Setup Time Range Spinner
        if (getContext() != null) {
            // Array order fixes the spinner positions the switch below maps to day counts.
            ArrayAdapter<String> rangeAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item,
                    new String[] { "1 Week", "1 Month", "1 Year" });
            rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnTimeRange.setAdapter(rangeAdapter);

            spnTimeRange.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // Any position other than 0, 1 or 2 leaves the previous range in place.
                    switch (position) {
                        case 0:
                            currentRangeDays = 7;
                            break;
                        case 1:
                            currentRangeDays = 30;
                            break;
                        case 2:
                            currentRangeDays = 365;
                            break;
                    }
                    // With no habits, loadStatistics would only blank the views, so a range change
                    // skips it; the next observer emission redraws using whatever range is then
                    // set.
                    if (!allHabits.isEmpty())
                        loadStatistics();
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
        }

        // Scoped to the activity, so this fragment gets the same instance as anything else in the
        // activity that asks for it.
        habitViewModel = new ViewModelProvider(requireActivity()).get(HabitViewModel.class);
        currentMonth = Calendar.getInstance();
        // Reset time and move to the first day of the month
        currentMonth.set(Calendar.HOUR_OF_DAY, 0);
        currentMonth.set(Calendar.MINUTE, 0);
        currentMonth.set(Calendar.SECOND, 0);
        currentMonth.set(Calendar.MILLISECOND, 0);
        // Zeroing the time makes every grid date built from this calendar a midnight, so the
        // adapter does not treat today's cell as being in the future.
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);

        adapter = new MonthCalendarAdapter();
        // Seven columns, one per weekday, matching updateMonth's Sunday-first list of 42 days.
        rvCalendarMonth.setLayoutManager(new GridLayoutManager(getContext(), 7));
        rvCalendarMonth.setAdapter(adapter);

        // Initial Selected Date is Today
        Calendar today = Calendar.getInstance();
        adapter.setSelectedDate(today);

        updateMonth();

        // Calendar.add rolls the year, e.g. January minus one month becomes December of the
        // previous year.
        btnPrev.setOnClickListener(v -> {
            currentMonth.add(Calendar.MONTH, -1);
            updateMonth();
            toggleTodayButton(btnToday);
        });
        btnNext.setOnClickListener(v -> {
            currentMonth.add(Calendar.MONTH, 1);
            updateMonth();
            toggleTodayButton(btnToday);
        });

        if (btnToday != null) {
            btnToday.setOnClickListener(v -> {
                // A fresh instance replaces currentMonth, so the same reset is repeated to keep
                // the midnight-on-the-first rule.
                currentMonth = Calendar.getInstance();
                // Reset time and ensure DAY_OF_MONTH is set
                currentMonth.set(Calendar.HOUR_OF_DAY, 0);
                currentMonth.set(Calendar.MINUTE, 0);
                currentMonth.set(Calendar.SECOND, 0);
                currentMonth.set(Calendar.MILLISECOND, 0);
                currentMonth.set(Calendar.DAY_OF_MONTH, 1);

                // Update selected date to today
                adapter.setSelectedDate(Calendar.getInstance());

                updateMonth();
                // The grid now shows the current month, so the button would have nothing to do.
                btnToday.setVisibility(View.GONE);
            });
        }

        // A tapped day only moves the highlight; nothing else in the fragment reacts to it.
        adapter.setListener((date) -> {
            // Update Selected Date Highlight
            adapter.setSelectedDate(date);
        });

        // Habits and completions arrive independently, so each observer pushes both current lists
        // and recomputes the stats; whichever list has not arrived yet is simply empty. Tied to
        // the view lifecycle, so updates stop once the view is destroyed.
        habitViewModel.getAllHabits().observe(getViewLifecycleOwner(), habits -> {
            allHabits.clear();
            if (habits != null)
                allHabits.addAll(habits);
            adapter.setData(allHabits, allCompletions);
            loadStatistics();
        });

        habitViewModel.getAllCompletions().observe(getViewLifecycleOwner(), completions -> {
            allCompletions.clear();
            if (completions != null)
                allCompletions.addAll(completions);
            adapter.setData(allHabits, allCompletions);
            loadStatistics();
        });

        // Apply theme
        ThemeManager.getInstance(requireContext()).applyThemeToView(view);

        return view;
    }

    /**
     * Builds a Sunday-first six-week grid containing the month. E.g. if the 1st is a Wednesday
     * (DAY_OF_WEEK 4), daysToSub is 3 and the grid starts on the preceding Sunday; 42 consecutive
     * days follow, so trailing cells come from the next month.
     */
    private void updateMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        tvMonthTitle.setText(sdf.format(currentMonth.getTime()));

        ArrayList<Date> days = new ArrayList<>();
        // Works on a clone so walking backward and forward does not move currentMonth.
        Calendar cal = (Calendar) currentMonth.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);

        int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int daysToSub = firstDayOfWeek - Calendar.SUNDAY;
        cal.add(Calendar.DAY_OF_YEAR, -daysToSub);

        // Always show 42 days (6 weeks)
        for (int i = 0; i < 42; i++) {
            days.add(cal.getTime());
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        adapter.setDays(days);
    }

    /**
     * Compares year and month only, so any day within the current month counts as being on the
     * current month.
     */
    private void toggleTodayButton(View btnToday) {
        if (btnToday == null)
            return;
        Calendar today = Calendar.getInstance();
        // Check if currentMonth is NOT current month-year
        if (currentMonth.get(Calendar.YEAR) != today.get(Calendar.YEAR) ||
                currentMonth.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            btnToday.setVisibility(View.VISIBLE);
        } else {
            btnToday.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes all summary text and charts from the current lists. It runs after every observer
     * emission and after a range change. With no habits, the text resets to zeros and the charts
     * are cleared, even if completions exist.
     */
    private void loadStatistics() {
        if (allHabits.isEmpty()) {
            tvTotalHabits.setText("0");
            tvTotalCompletions.setText("0");
            tvAverageStreak.setText("0.0");
            tvBestStreak.setText("0");
            barChart.clear();
            pieChart.clear();
            lineChart.clear();
            return;
        }

        // 1. Text Stats
        tvTotalHabits.setText(String.valueOf(allHabits.size()));
        // Counts every stored completion, regardless of the selected range.
        tvTotalCompletions.setText(String.valueOf(allCompletions.size()));

        int totalStreak = 0;
        int maxStreak = 0;
        Map<String, Integer> frequencyMap = new HashMap<>();

        for (Habit h : allHabits) {
            // Streaks come from the completions, as on the detail page (nothing keeps the habit's own fields)
            List<Date> doneDates = HabitDateUtils.getCompletedDates(h, allCompletions);
            totalStreak += HabitDateUtils.calculateCurrentStreak(h, doneDates);
            maxStreak = Math.max(maxStreak, HabitDateUtils.calculateBestStreak(h, doneDates));

            String f = h.getFrequency();
            // Counts habits per frequency string; e.g. two habits with the same frequency text
            // make one entry with value 2, which becomes one pie slice.
            frequencyMap.put(f, frequencyMap.getOrDefault(f, 0) + 1);
        }
        // allHabits is non-empty here, so there is no division by zero. Streaks of 2, 3 and 5 give
        // 10 / 3, shown as 3.3 by %.1f, whose decimal separator follows the default locale.
        double avgStreak = (double) totalStreak / allHabits.size();
        tvAverageStreak.setText(String.format("%.1f", avgStreak));
        tvBestStreak.setText(String.valueOf(maxStreak));

        // 2. Weekly Consistency (Bar Chart) - completions per day of week in the selected range
        setupBarChart(frequencyMap);

        // 3. Habit Type Distribution (Pie Chart)
        setupPieChart(frequencyMap);

        // 4. Habit Completion Trend (Line Chart) - Uses selected Range
        setupLineChart(allHabits);
    }

    /**
     * Counts completions per weekday inside the selected window and draws one bar per weekday,
     * Monday first.
     */
    private void setupBarChart(Map<String, Integer> unused) {
        // Fetch theme colors
        ThemeManager.ThemeColors colors = ThemeManager.getInstance(requireContext()).getColors();
        int textColor = colors.textSecondary;
        int gridColor = colors.divider;

        // Calculate completions per day of week within the selected range
        int[] dayCounts = new int[7]; // 0=Mon, ..., 6=Sun
        Calendar cal = Calendar.getInstance();
        Calendar historyLimit = Calendar.getInstance();
        // The window starts at now minus currentRangeDays, keeping the current time of day.
        // after() is strict, so a completion stamped exactly at that instant is left out.
        historyLimit.add(Calendar.DAY_OF_YEAR, -currentRangeDays);

        for (CompletionEntry entry : allCompletions) {
            // Any exception while handling an entry, such as a null completion date, is printed
            // and only that entry is skipped; the other counts stay intact.
            try {
                if (entry.getCompletionDate().after(historyLimit.getTime())) {
                    cal.setTime(entry.getCompletionDate());
                    int dow = cal.get(Calendar.DAY_OF_WEEK); // 1=Sun, 7=Sat
                    // Map to 0=Mon ... 6=Sun
                    // Sun(1)->6, Mon(2)->0, Tue(3)->1 ...
                    int index = (dow + 5) % 7;
                    // E.g. a Saturday (7) maps to (7 + 5) % 7 = 5, the sixth label, "Sat".
                    dayCounts[index]++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<BarEntry> entries = new ArrayList<>();
        // Indexed in the same Monday-first order as dayCounts; IndexAxisValueFormatter shows
        // days[i] under the bar at x = i.
        String[] days = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
        for (int i = 0; i < 7; i++) {
            entries.add(new BarEntry(i, dayCounts[i]));
        }

        BarDataSet dataSet = new BarDataSet(entries, "Weekly Consistency");
        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
        dataSet.setValueTextColor(textColor);
        dataSet.setValueTextSize(10f);

        BarData barData = new BarData(dataSet);
        barData.setBarWidth(0.6f);

        barChart.setData(barData);
        barChart.getDescription().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.animateY(1000);

        // Theme Axis
        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(days));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(textColor);
        xAxis.setDrawGridLines(false);

        barChart.getAxisLeft().setTextColor(textColor);
        barChart.getAxisLeft().setDrawGridLines(true);
        barChart.getAxisLeft().setGridColor(gridColor);
        barChart.getAxisRight().setEnabled(false);

        barChart.invalidate(); // Refresh
    }

    /**
     * One slice per distinct frequency string, sized by its habit count; slice order follows
     * HashMap iteration order, so it is not fixed.
     */
    private void setupPieChart(Map<String, Integer> frequencyMap) {
        // Fetch theme colors
        ThemeManager.ThemeColors colors = ThemeManager.getInstance(requireContext()).getColors();
        int textColor = colors.textPrimary;

        List<PieEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : frequencyMap.entrySet()) {
            entries.add(new PieEntry(entry.getValue(), entry.getKey()));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Distribution");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        dataSet.setValueTextColor(textColor);
        dataSet.setValueTextSize(12f);

        PieData pieData = new PieData(dataSet);
        pieChart.setData(pieData);
        pieChart.getDescription().setEnabled(false);
        pieChart.animateY(1000);

        // Theme Legend
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setEntryLabelColor(textColor);
        pieChart.getLegend().setTextColor(textColor);

        pieChart.invalidate();
    }

    /**
     * Plots one point per day over the last currentRangeDays days, ending today. For 7, the start
     * is today minus 6, giving today-6 through today. x is the day offset i and y is the number of
     * completions on that day, found by scanning all completions for every day.
     */
    private void setupLineChart(List<Habit> habits) {
        // Fetch theme colors
        ThemeManager.ThemeColors colors = ThemeManager.getInstance(requireContext()).getColors();
        int textColor = colors.textSecondary;
        int gridColor = colors.divider;

        // Dynamic "currentRangeDays" (7=Week, 30=Month, 365=Year)
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -(currentRangeDays - 1)); // Start from X days ago

        List<Entry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();

        // Format for labels depends on range
        SimpleDateFormat sdf = new SimpleDateFormat(currentRangeDays > 10 ? "dd" : "EEE", Locale.getDefault());
        // If yearly, use months "Jan", "Feb"...
        if (currentRangeDays > 60) {
            sdf = new SimpleDateFormat("MMM", Locale.getDefault());
        }

        // Both sides of the comparison use this formatter, so two timestamps match whenever they
        // fall on the same local calendar day, whatever the time.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Loop Range
        for (int i = 0; i < currentRangeDays; i++) {
            String dateStr = isoFormat.format(cal.getTime());

            labels.add(sdf.format(cal.getTime()));

            // Count
            int count = 0;
            for (CompletionEntry entry : allCompletions) {
                if (isoFormat.format(entry.getCompletionDate()).equals(dateStr)) {
                    count++;
                }
            }

            entries.add(new Entry(i, count));

            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        LineDataSet dataSet = new LineDataSet(entries, "Daily Completions");

        // Dynamic styling
        dataSet.setColor(colors.accent);
        dataSet.setLineWidth(2f);
        // Of the spinner's ranges, only the 7-day one is at or below 15.
        dataSet.setDrawCircles(currentRangeDays <= 15); // Only draw circles for short ranges to avoid clutter

        if (currentRangeDays <= 15) {
            dataSet.setCircleColor(textColor);
            dataSet.setCircleRadius(4f);
            dataSet.setDrawCircleHole(false);
        }

        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER); // Smooth curve
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(colors.accent);
        dataSet.setFillAlpha(50);

        dataSet.setDrawValues(false); // Hide values to reduce clutter for long ranges

        LineData lineData = new LineData(dataSet);
        lineChart.setData(lineData);
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(textColor);
        xAxis.setDrawGridLines(false);
        // Above 10 days, exactly five evenly spaced labels are forced, rather than 30 or 365
        // labels; the week shows one label per day.
        if (currentRangeDays > 10) {
            xAxis.setLabelCount(5, true); // Limit labels for long ranges
        } else {
            xAxis.setLabelCount(currentRangeDays, false);
        }

        lineChart.getAxisLeft().setTextColor(textColor);
        lineChart.getAxisLeft().setDrawGridLines(true);
        lineChart.getAxisLeft().setGridColor(gridColor);
        lineChart.getAxisRight().setEnabled(false);

        lineChart.animateX(1000);
        lineChart.invalidate();
    }
}
