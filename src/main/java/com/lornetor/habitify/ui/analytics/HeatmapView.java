/*
 * Draws a 26-week grid, one column per week and one row per weekday starting Monday, coloring each
 * day up to now by its completion count relative to the busiest day. It also computes a
 * consistency score over those same days. setCompletionData stores the date-keyed map, finds the
 * largest count, recomputes the score and requests a redraw, so the getters reflect new data only
 * after it runs. Sizes and month labels are computed once in init. onDraw, the score and the month
 * labels all find the grid's first day the same way, so their columns line up.
 */
package com.lornetor.habitify.ui.analytics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Custom GitHub-style contribution heatmap.
 * Shows a 26-week grid (Mon–Sun rows, week columns),
 * colored by completion count for that day.
 */
public class HeatmapView extends View {

    // Grid constants
    private static final int WEEKS_TO_SHOW = 26;
    private static final int DAYS_IN_WEEK  = 7;

    // Sizes in dp
    private static final float CELL_SIZE_DP    = 14f;
    private static final float CELL_GAP_DP     = 3f;
    private static final float CORNER_RADIUS_DP = 3f;
    private static final float LEFT_MARGIN_DP  = 28f;   // room for day labels
    private static final float TOP_MARGIN_DP   = 20f;   // room for month labels
    private static final float LABEL_SIZE_SP   = 10f;

    // Colors: level 0 = empty, 1–4 = by share of the highest daily count
    private final int[] LEVEL_COLORS = {
            Color.parseColor("#1A1A2E"),   // 0: no completions
            Color.parseColor("#3B1F6E"),   // 1: up to 25% of max
            Color.parseColor("#6A3BAA"),   // 2: up to 50% of max
            Color.parseColor("#9B59B6"),   // 3: up to 75% of max
            Color.parseColor("#BB86FC")    // 4: above 75% of max
    };

    /**
     * Row labels; empty entries are skipped when drawing, so only three rows show text.
     */
    private final String[] DAY_LABELS = {"", "Mon", "", "Wed", "", "Fri", ""};

    // Paints
    private final Paint cellPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF  cellRect   = new RectF();

    // Sizes in px (computed in init)
    private float cellSize, cellGap, cornerRadius, leftMargin, topMargin;

    // Data: date string (yyyy-MM-dd) → completion count
    private Map<String, Integer> completionData = new HashMap<>();
    /**
     * Starts at 1 and never drops below 1, which keeps the division in getLevel away from zero
     * even when the map is empty.
     */
    private int maxCompletions = 1;
    /**
     * One entry per week column. An entry is non-null only where that week's Monday falls in a
     * different month from the previous column's; the first column always gets one.
     */
    private String[] monthLabels;

    // Consistency stats
    private float consistencyScore = 0f;
    private int totalCompletedDays = 0;
    private int totalActiveDays = 0;

    public HeatmapView(Context context) {
        super(context);
        init();
    }

    public HeatmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeatmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        cellSize = CELL_SIZE_DP * density;
        cellGap = CELL_GAP_DP * density;
        cornerRadius = CORNER_RADIUS_DP * density;
        leftMargin = LEFT_MARGIN_DP * density;
        topMargin = TOP_MARGIN_DP * density;

        textPaint.setColor(Color.parseColor("#888888"));
        // The label size uses scaledDensity so that it follows the user's font scale.
        textPaint.setTextSize(LABEL_SIZE_SP * scaledDensity);

        calculateMonthLabels();
    }

    private void calculateMonthLabels() {
        monthLabels = new String[WEEKS_TO_SHOW];
        Calendar cal = Calendar.getInstance();
        // Goes back 25 weeks, then to the Monday of that week, so the 26th column holds the
        // current week.
        cal.add(Calendar.WEEK_OF_YEAR, -(WEEKS_TO_SHOW - 1));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        SimpleDateFormat monthFmt = new SimpleDateFormat("MMM", Locale.getDefault());
        int lastMonth = -1;

        for (int w = 0; w < WEEKS_TO_SHOW; w++) {
            int month = cal.get(Calendar.MONTH);
            if (month != lastMonth) {
                monthLabels[w] = monthFmt.format(cal.getTime());
                lastMonth = month;
            } else {
                monthLabels[w] = null;
            }
            cal.add(Calendar.WEEK_OF_YEAR, 1);
        }
    }

    /**
     * Pass completion data as Map<"yyyy-MM-dd", count>.
     */
    public void setCompletionData(Map<String, Integer> data) {
        // A null map becomes an empty one, so the lookups in onDraw and in the score never run
        // against null.
        this.completionData = data != null ? data : new HashMap<>();
        this.maxCompletions = 1;
        for (int v : completionData.values()) {
            if (v > maxCompletions) maxCompletions = v;
        }
        calculateConsistencyScore();
        invalidate();
    }

    private void calculateConsistencyScore() {
        totalCompletedDays = 0;
        // Starts at the full grid of 182 days and is cut down at the first day after today.
        totalActiveDays = DAYS_IN_WEEK * WEEKS_TO_SHOW;

        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.add(Calendar.WEEK_OF_YEAR, -(WEEKS_TO_SHOW - 1));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        for (int i = 0; i < totalActiveDays; i++) {
            // Days later than now end the count, so the current week contributes only the days up
            // to today. Example: 40 days with a completion out of 150 counted days give a score of
            // about 26.7.
            if (cal.after(today)) {
                totalActiveDays = i; // Only count up to today
                break;
            }
            String key = fmt.format(cal.getTime());
            Integer val = completionData.get(key);
            if (val != null && val > 0) {
                totalCompletedDays++;
            }
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        consistencyScore = totalActiveDays > 0
                ? (totalCompletedDays * 100f / totalActiveDays)
                : 0f;
    }

    public float getConsistencyScore() {
        return consistencyScore;
    }

    public int getTotalCompletedDays() {
        return totalCompletedDays;
    }

    public int getTotalActiveDays() {
        return totalActiveDays;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired size is the margins plus 26 or 7 cells with their gaps, plus one extra gap. At
        // 14 dp cells and 3 dp gaps that is 473 dp wide and 142 dp tall, before resolveSize
        // applies the parent's constraints.
        int w = (int) (leftMargin + (cellSize + cellGap) * WEEKS_TO_SHOW + cellGap);
        int h = (int) (topMargin  + (cellSize + cellGap) * DAYS_IN_WEEK  + cellGap);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.WEEK_OF_YEAR, -(WEEKS_TO_SHOW - 1));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        Calendar today = Calendar.getInstance();

        // Draw month labels across the top
        for (int w = 0; w < WEEKS_TO_SHOW; w++) {
            if (monthLabels[w] != null) {
                float x = leftMargin + w * (cellSize + cellGap);
                // The text baseline sits two gaps above the grid, inside the top margin.
                canvas.drawText(monthLabels[w], x, topMargin - cellGap * 2, textPaint);
            }
        }

        // Draw day labels along the left
        for (int d = 0; d < DAYS_IN_WEEK; d++) {
            if (DAY_LABELS[d] != null && !DAY_LABELS[d].isEmpty()) {
                // Baseline at three quarters of the cell height, which roughly centers the text in
                // its row.
                float y = topMargin + d * (cellSize + cellGap) + cellSize * 0.75f;
                canvas.drawText(DAY_LABELS[d], 0, y, textPaint);
            }
        }

        // Draw cells week by week, day by day
        for (int w = 0; w < WEEKS_TO_SHOW; w++) {
            // Cells advance one day per step in date order, so returning on the first future day
            // also skips every later cell; the labels were already drawn above.
            for (int d = 0; d < DAYS_IN_WEEK; d++) {
                // Don't draw future cells
                if (cal.after(today)) return;

                String key = fmt.format(cal.getTime());
                Integer completions = completionData.get(key);
                int level = getLevel(completions);

                float left = leftMargin + w * (cellSize + cellGap);
                float top  = topMargin  + d * (cellSize + cellGap);
                cellRect.set(left, top, left + cellSize, top + cellSize);

                cellPaint.setColor(LEVEL_COLORS[level]);
                canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, cellPaint);

                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    private int getLevel(Integer completions) {
        // A zero or missing count gets the empty color; otherwise the count's share of
        // maxCompletions picks a level from 1 to 4. Example: with a maximum of 4, a count of 1
        // gives 0.25 and level 1, a count of 3 gives 0.75 and level 3, and a count of 4 gives
        // level 4.
        if (completions == null || completions == 0) return 0;
        float ratio = (float) completions / maxCompletions;
        if (ratio <= 0.25f) return 1;
        if (ratio <= 0.50f) return 2;
        if (ratio <= 0.75f) return 3;
        return 4;
    }
}
