/*
 * Draws a square progress ring with the clean-day count in its centre. setDaysClean stores the
 * count, picks the next milestone with the same ladder the activity uses, and asks for a redraw.
 * onDraw fills the ring in proportion to daysClean over that milestone, starting at the top.
 * setProgressColor recolours only the filled arc, and onMeasure makes the view a square on the
 * smaller given side.
 */
package com.lornetor.habitify.ui.quit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom View for displaying quit tracker progress with a progress ring.
 */
public class QuitTrackerView extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint labelPaint;

    private int daysClean = 0;
    /**
     * Goal for the ring until setDaysClean runs. calculateNextMilestone keeps it positive for
     * non-negative counts, so the division in onDraw has a non-zero divisor.
     */
    private int milestone = 30;

    private RectF arcRect = new RectF();

    public QuitTrackerView(Context context) {
        super(context);
        init();
    }

    public QuitTrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuitTrackerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFF2C2C2C);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths and text sizes here are raw pixels, not dp, so they look smaller on dense
        // screens.
        backgroundPaint.setStrokeWidth(12);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(0xFF4CAF50);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(12);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(48);
        textPaint.setFakeBoldText(true);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xFF888888);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(14);
    }

    public void setDaysClean(int days) {
        this.daysClean = days;

        // Calculate next milestone
        this.milestone = calculateNextMilestone(days);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Returns the first milestone above days; for example, 45 gives 60. From 1095 on it returns
     * days plus 365.
     */
    private int calculateNextMilestone(int days) {
        int[] milestones = { 7, 14, 30, 60, 90, 180, 365, 730, 1095 };
        for (int m : milestones) {
            if (days < m) {
                return m;
            }
        }
        return days + 365;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        float padding = 20;
        // The 20 px inset keeps the 12 px stroke, which is centred on the arc's path, inside the
        // view's bounds.
        arcRect.set(padding, padding, width - padding, height - padding);

        // Draw background arc
        canvas.drawArc(arcRect, -90, 360, false, backgroundPaint);

        // Draw progress arc
        float sweepAngle = Math.min((float) daysClean / milestone, 1.0f) * 360;
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise. For 10 of 14 days, 10/14 ×
        // 360 ≈ 257 degrees. The min caps the sweep at a full circle.
        canvas.drawArc(arcRect, -90, sweepAngle, false, progressPaint);

        // Draw center text
        float cx = width / 2f;
        float cy = height / 2f;

        // With centre alignment, cx centres the text horizontally; the +12 and +40 pixel offsets
        // put the number just below the middle and the label under it.
        canvas.drawText(String.valueOf(daysClean), cx, cy + 12, textPaint);
        canvas.drawText("DAYS CLEAN", cx, cy + 40, labelPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are used and the measure modes are ignored. If either side is 0, the
        // fallback of 200 px is used for both.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (size == 0)
            size = 200;
        setMeasuredDimension(size, size);
    }
}
