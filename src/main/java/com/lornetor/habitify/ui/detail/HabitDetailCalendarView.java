/*
 * Builds a month calendar entirely in code: a header with previous and next arrows around the
 * month title, a fixed Monday-first row of weekday letters, and a seven-column grid of day cells.
 * displayedMonth is the only navigation state and stays pinned to day 1. The arrows shift it and
 * call renderMonth, which clears and rebuilds every cell. Callers pass completed days as
 * yyyy-MM-dd strings through setCompletedDates. Each rendered day is formatted the same way and
 * matched against that set, and completion styling wins over today's highlight.
 */
package com.lornetor.habitify.ui.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornetor.habitify.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Custom calendar widget for the Dark Mode Detail Screen.
 * Renders a month grid using GridLayout with day cells.
 * Completed days get a green background; today gets accent-coloured text.
 */
public class HabitDetailCalendarView extends LinearLayout {

    /**
     * The weekday order is fixed to start on Monday, and renderMonth's offset calculation assumes
     * the same order, so changing one means changing the other.
     */
    private static final String[] DAY_LABELS = {"M", "T", "W", "T", "F", "S", "S"};

    private Calendar displayedMonth;
    private GridLayout gridDays;
    private TextView tvMonthYear;
    /**
     * Holds whatever set the caller passed in, not a copy, and is never null because
     * setCompletedDates swaps null for an empty set.
     */
    private Set<String> completedDateKeys = new HashSet<>();
    /**
     * Produces the keys that are compared against completedDateKeys, so callers must build their
     * keys in exactly this pattern.
     */
    private final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM  yyyy", Locale.getDefault());

    public HabitDetailCalendarView(Context context) {
        super(context);
        init(context);
    }

    public HabitDetailCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HabitDetailCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors route here. The order matters: tvMonthYear and gridDays must exist
     * before the final renderMonth call, because it writes to both.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);

        displayedMonth = Calendar.getInstance();
        // Pinning to day 1 means later month arithmetic never lands on a clamped end-of-month
        // date.
        displayedMonth.set(Calendar.DAY_OF_MONTH, 1);

        // Header: ◀  month year  ▶
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(0, dpToPx(8), 0, dpToPx(16));

        ImageView btnPrev = new ImageView(context);
        btnPrev.setImageResource(R.drawable.ic_arrow_back);
        btnPrev.setColorFilter(0xFFFFFFFF);
        btnPrev.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        btnPrev.setOnClickListener(v -> { navigateMonth(-1); });

        tvMonthYear = new TextView(context);
        tvMonthYear.setTextColor(0xFFFFFFFF);
        tvMonthYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMonthYear.setTypeface(null, Typeface.BOLD);
        tvMonthYear.setGravity(Gravity.CENTER);

        ImageView btnNext = new ImageView(context);
        btnNext.setImageResource(R.drawable.ic_arrow_forward);
        btnNext.setColorFilter(0xFFFFFFFF);
        btnNext.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        btnNext.setOnClickListener(v -> { navigateMonth(1); });

        LinearLayout.LayoutParams headerTvParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        header.addView(btnPrev, new LayoutParams(dpToPx(40), dpToPx(40)));
        header.addView(tvMonthYear, headerTvParams);
        header.addView(btnNext, new LayoutParams(dpToPx(40), dpToPx(40)));

        addView(header, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Day-of-week labels
        GridLayout labelsGrid = new GridLayout(context);
        labelsGrid.setColumnCount(7);
        labelsGrid.setPadding(0, 0, 0, dpToPx(8));
        for (String label : DAY_LABELS) {
            TextView tv = new TextView(context);
            tv.setText(label);
            tv.setTextColor(0xB0FFFFFF);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setGravity(Gravity.CENTER);
            GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
            // Zero width plus a weight of 1 makes the seven columns share the row equally. Day
            // cells use the same spec, so they line up under these labels.
            gp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            gp.width = 0;
            gp.height = dpToPx(24);
            tv.setLayoutParams(gp);
            labelsGrid.addView(tv);
        }
        addView(labelsGrid, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Calendar grid
        gridDays = new GridLayout(context);
        gridDays.setColumnCount(7);
        addView(gridDays, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        renderMonth();
    }

    /**
     * Set completed date keys and re-render.
     */
    public void setCompletedDates(Set<String> dateKeys) {
        // Null is replaced with an empty set, so no day shows as completed and later contains
        // calls stay valid.
        this.completedDateKeys = dateKeys != null ? dateKeys : new HashSet<>();
        renderMonth();
    }

    private void navigateMonth(int delta) {
        // Resetting to day 1 before adding months keeps, for example, a 31st from being clamped
        // into a shorter month.
        displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
        displayedMonth.add(Calendar.MONTH, delta);
        renderMonth();
    }

    private void renderMonth() {
        tvMonthYear.setText(monthYearFormat.format(displayedMonth.getTime()));
        gridDays.removeAllViews();

        // Works on a clone so that stepping through the days leaves displayedMonth untouched.
        Calendar cal = (Calendar) displayedMonth.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // Calendar.SUNDAY = 1, Calendar.MONDAY = 2, ... Calendar.SATURDAY = 7.
        int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Offset: how many empty cells before day 1 (0-indexed Monday start)
        int offset = (firstDayOfWeek + 5) % 7; // Calendar.MONDAY=2 → 0, Tuesday=3 → 1, ..., Sunday=1 → 6

        // Example: a 31-day month that starts on a Sunday gets 6 blank cells plus 31 day cells, 37
        // in all, filling six rows.
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Empty cells before day 1
        for (int i = 0; i < offset; i++) {
            addDayCell("", false, false);
        }

        Calendar today = Calendar.getInstance();
        // Today is formatted with the same pattern, so the check is a plain string match and is
        // true only when the displayed month contains the current date.
        String todayKey = keyFormat.format(today.getTime());

        for (int day = 1; day <= daysInMonth; day++) {
            cal.set(Calendar.DAY_OF_MONTH, day);
            String dateKey = keyFormat.format(cal.getTime());
            boolean isCompleted = completedDateKeys.contains(dateKey);
            boolean isToday = dateKey.equals(todayKey);
            addDayCell(String.valueOf(day), isCompleted, isToday);
        }
    }

    /**
     * Appends one cell to gridDays. Cells flow left to right and wrap every seven, so the blanks
     * must be added before day 1 and the days in order.
     */
    private void addDayCell(String text, boolean isCompleted, boolean isToday) {
        Context context = getContext();
        int cellSize = dpToPx(36);

        FrameLayout cell = new FrameLayout(context);
        TextView tv = new TextView(context);

        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(cellSize, cellSize);
        tvParams.gravity = Gravity.CENTER;

        // Completion is checked first, so a completed today shows the green style instead of the
        // accent colour.
        if (isCompleted) {
            // Completed background + green text
            tv.setBackgroundResource(R.drawable.bg_calendar_completed);
            tv.setTextColor(0xFF4CAF50);
            tv.setTypeface(null, Typeface.BOLD);
        } else if (isToday) {
            // Today text in primary accent
            tv.setTextColor(0xFF448AFF);
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            // Blank padding cells get fully transparent text.
            tv.setTextColor(text.isEmpty() ? 0x00000000 : 0xFFFFFFFF);
        }

        cell.addView(tv, tvParams);

        GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
        gp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        gp.width = 0;
        // Each row is 42dp tall with 2dp top and bottom margins, while the text square centred
        // inside it is 36dp.
        gp.height = dpToPx(42);
        gp.setMargins(0, dpToPx(2), 0, dpToPx(2));
        cell.setLayoutParams(gp);

        gridDays.addView(cell);
    }

    /**
     * Converts density-independent pixels for the current screen and truncates the result to an
     * int.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
