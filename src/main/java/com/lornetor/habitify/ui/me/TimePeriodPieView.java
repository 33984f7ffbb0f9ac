/*
 * Draws a 24-hour dial as a ring split into four coloured sectors, each running from one period's
 * start minute to the next one's, with midnight at the top and time running clockwise. Each
 * boundary carries a draggable handle. A touch near a handle selects it, and every move after that
 * turns the finger's angle into a minute snapped to 15, applies it through applyDrag, redraws, and
 * reports all four starts to the listener. applyDrag keeps neighbouring starts at least 30 minutes
 * apart by pushing them around the circle. setTimes lets the host replace all four starts without
 * a callback.
 */
package com.lornetor.habitify.ui.me;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.IntBinaryOperator;

public class TimePeriodPieView extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF oval = new RectF();
    
    /**
     * Starts are minutes since midnight in the range 0 to 1439, arranged clockwise from morning to
     * restoration; the restoration sector wraps past midnight back to morning.
     */
    private int morningStart = 360; // 6am
    private int afternoonStart = 840; // 2pm
    private int eveningStart = 1140; // 7pm
    private int restorationStart = 1380; // 11pm

    private OnTimePeriodChangeListener listener;
    /**
     * -1 means no drag is in progress, and ACTION_MOVE ignores movement until ACTION_DOWN selects
     * a handle.
     */
    private int draggingHandle = -1; // 0: morning, 1: afternoon, 2: evening, 3: restoration

    private static final int COLOR_MORNING = 0xFFFFF176; // Pastel Yellow
    private static final int COLOR_AFTERNOON = 0xFFFFA726; // Pastel Orange
    private static final int COLOR_EVENING = 0xFFCE93D8; // Pastel Purple
    private static final int COLOR_RESTORATION = 0xFF7986CB; // Muted Lavender
    private static final int COLOR_BG = 0xFF2C2C2C; // Dark grey
    private static final int COLOR_LABEL = 0xFFB0BEC5; // Blue grey

    private float centerX, centerY, radius;

    public TimePeriodPieView(Context context) {
        this(context, null);
    }

    public TimePeriodPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePeriodPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bgPaint.setColor(COLOR_BG);
        bgPaint.setStyle(Paint.Style.STROKE);
        // The background ring and the sector arcs use the same 56-pixel stroke on the same oval,
        // so the sectors cover the ring exactly where they are drawn.
        bgPaint.setStrokeWidth(56);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(56);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(0xFFFFFFFF);

        textPaint.setColor(COLOR_LABEL);
        textPaint.setTextSize(28f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Only stores the values and requests a redraw; the listener is not called, so a host that
     * calls this from its own listener callback does not loop.
     */
    public void setTimes(int morning, int afternoon, int evening, int restoration) {
        this.morningStart = morning;
        this.afternoonStart = afternoon;
        this.eveningStart = evening;
        this.restorationStart = restoration;
        invalidate();
    }

    public void setOnTimePeriodChangeListener(OnTimePeriodChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The left padding stands in for all four sides; for a 400 by 400 view with 20 padding the
        // radius is 360/2 - 24 = 156, and the oval is centred in the view.
        int padding = getPaddingLeft();
        centerX = w / 2f;
        centerY = h / 2f;
        radius = (Math.min(w - (padding * 2), h - (padding * 2)) / 2f) - 24;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first, the four sectors next and the handles after them, so each white
        // dot sits on top of the arc ends it separates.
        super.onDraw(canvas);

        // Draw background ring
        canvas.drawArc(oval, 0, 360, false, bgPaint);

        // Draw sectors separately based on their actual time durations
        // Morning sector
        drawArc(canvas, morningStart, afternoonStart, COLOR_MORNING);

        // Afternoon sector
        drawArc(canvas, afternoonStart, eveningStart, COLOR_AFTERNOON);

        // Evening sector
        drawArc(canvas, eveningStart, restorationStart, COLOR_EVENING);

        // Restoration sector
        drawArc(canvas, restorationStart, morningStart, COLOR_RESTORATION);

        // Draw handles
        drawHandle(canvas, morningStart);
        drawHandle(canvas, afternoonStart);
        drawHandle(canvas, eveningStart);
        drawHandle(canvas, restorationStart);

        // Draw Clock Labels at 12am, 6am, 12pm, 6pm
        drawLabel(canvas, "12 am", 0);
        drawLabel(canvas, "6 am", 360);
        drawLabel(canvas, "12 pm", 720);
        drawLabel(canvas, "6 pm", 1080);
    }

    /**
     * Canvas angles start at three o'clock, so 90 degrees is subtracted to put minute 0 at the
     * top. A sector that crosses midnight gets a negative sweep, so 360 is added: restoration from
     * 1380 (345 degrees) to 360 (90 degrees) gives -255 + 360 = 105 degrees.
     */
    private void drawArc(Canvas canvas, int startMin, int endMin, int color) {
        arcPaint.setColor(color);
        float startDeg = minutesToAngle(startMin) - 90;
        float sweepDeg = minutesToAngle(endMin) - minutesToAngle(startMin);
        if (sweepDeg < 0) sweepDeg += 360;
        canvas.drawArc(oval, startDeg, sweepDeg, false, arcPaint);
    }

    private void drawHandle(Canvas canvas, int minutes) {
        // Places the handle on the ring's centre line, at radius from the centre, using the same
        // top-is-midnight rotation as the arcs.
        float angle = (float) Math.toRadians(minutesToAngle(minutes) - 90);
        float hx = centerX + radius * (float) Math.cos(angle);
        float hy = centerY + radius * (float) Math.sin(angle);
        
        handlePaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(hx, hy, 10f, handlePaint);
    }

    private void drawLabel(Canvas canvas, String text, int minutes) {
        float angle = (float) Math.toRadians(minutesToAngle(minutes) - 90);
        // Labels sit 40 pixels outside the ring's centre line, and the 10-pixel y shift moves the
        // text baseline down so the text sits nearer the point.
        float lx = centerX + (radius + 40) * (float) Math.cos(angle);
        float ly = centerY + (radius + 40) * (float) Math.sin(angle);
        canvas.drawText(text, lx, ly + 10, textPaint);
    }

    /**
     * Four minutes map to one degree; for example 360 gives 90 degrees and 1080 gives 270 degrees.
     */
    private float minutesToAngle(int minutes) {
        return (minutes / 1440f) * 360f;
    }

    /**
     * Wraps any angle into 0 to 360 and snaps it down to a 15-minute step: 91 degrees gives 364,
     * then 360. An angle just under 360 rounds to 1440, and 1440 is folded back to 0 so the result
     * stays within a day.
     */
    private int angleToMinutes(float angle) {
        float normalizedAngle = (angle % 360 + 360) % 360;
        int minutes = Math.round((normalizedAngle / 360f) * 1440f);
        // Snap down to 15-minute steps
        minutes = (minutes / 15) * 15;
        if (minutes == 1440) minutes = 0;
        return minutes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX() - centerX;
        float touchY = event.getY() - centerY;
        // atan2 measures from three o'clock, with y growing downward on screen, so adding 90 makes
        // 0 the top and increases clockwise, matching minutesToAngle; a touch straight above the
        // centre gives atan2 = -90, so the angle is 0, which is midnight.
        float angle = (float) Math.toDegrees(Math.atan2(touchY, touchX)) + 90;
        angle = (angle + 360) % 360;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when no handle is near lets the rest of the gesture go to other
                // views, because this view then gets none of its later events.
                draggingHandle = findClosestHandle(angle);
                if (draggingHandle >= 0) {
                    // Keeps a scrolling parent from taking over the gesture while a handle is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (draggingHandle >= 0) {
                    int newMin = angleToMinutes(angle);
                    applyDrag(draggingHandle, newMin);
                    invalidate();
                    if (listener != null) {
                        // Fires on every move event, with all four starts, because a drag can also
                        // push the other handles.
                        listener.onTimePeriodChanged(morningStart, afternoonStart, eveningStart, restorationStart);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends any drag and hands touch interception back to the parent.
                draggingHandle = -1;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Returns the index of the handle with the smallest wrapped angular distance below 20 degrees
     * (80 minutes), or -1 if none is that close; because the comparison is strict, the lower index
     * wins a tie.
     */
    private int findClosestHandle(float touchAngle) {
        // Mo: 0, Af: 1, Ev: 2, Re: 3
        float[] angles = {
            minutesToAngle(morningStart),
            minutesToAngle(afternoonStart),
            minutesToAngle(eveningStart),
            minutesToAngle(restorationStart)
        };

        int closest = -1;
        float minDiff = 20f; // 20 degrees threshold

        for (int i = 0; i < angles.length; i++) {
            float diff = Math.abs(angleDiff(touchAngle, angles[i]));
            if (diff < minDiff) {
                minDiff = diff;
                closest = i;
            }
        }
        return closest;
    }

    /**
     * Folds the difference into the range -180 to 180, so 350 and 10 degrees come out 20 apart,
     * not 340.
     */
    private float angleDiff(float a, float b) {
        float diff = a - b;
        while (diff > 180) diff -= 360;
        while (diff < -180) diff += 360;
        return diff;
    }

    /**
     * Sets the dragged start. If the next start clockwise is now under 30 minutes ahead, it is
     * pushed to exactly 30 ahead, and that push can carry on to the following starts. If no
     * forward push happens, the previous start is checked the same way and pushed 30 behind. Each
     * check uses only forward distance modulo 1440, so wrapping past midnight needs no special
     * case.
     */
    private void applyDrag(int handle, int newMin) {
        IntBinaryOperator addMins = (mins, add) -> ((mins + add + 1440) % 1440);
        IntBinaryOperator distFwd = (a, b) -> ((b - a + 1440) % 1440);
        // A move of more than 15 minutes is taken in 15-minute steps the short way round, so no
        // step jumps past a neighbour without the gap checks below seeing it.
        int old = handle == 0 ? morningStart : handle == 1 ? afternoonStart : handle == 2 ? eveningStart : restorationStart;
        // Recursion applies the intermediate steps first. Moving morning from 360 to 420 gives fwd
        // = 60, so 405 is applied first, which itself applies 390 and then 375; the steps
        // therefore land as 375, 390, 405, 420. A backward move such as 360 to 300 gives fwd =
        // 1380, which is over 720, so steps of +15 apply 345, 330, 315 and then 300.
        int fwd = distFwd.applyAsInt(old, newMin);
        if (fwd > 15 && fwd < 1425) applyDrag(handle, addMins.applyAsInt(newMin, fwd <= 720 ? -15 : 15));
        
        switch (handle) {
            case 0: // morning moved
                // With afternoon at 840, dragging morning to 825 leaves a forward gap of 15, so
                // afternoon becomes 855. Evening at 1140 is then 285 ahead, so the cascade stops
                // there.
                morningStart = newMin;
                // push others
                if (distFwd.applyAsInt(morningStart, afternoonStart) < 30) {
                    afternoonStart = addMins.applyAsInt(morningStart, 30);
                    if (distFwd.applyAsInt(afternoonStart, eveningStart) < 30) {
                        eveningStart = addMins.applyAsInt(afternoonStart, 30);
                        if (distFwd.applyAsInt(eveningStart, restorationStart) < 30) {
                            restorationStart = addMins.applyAsInt(eveningStart, 30);
                        }
                    }
                } else if (distFwd.applyAsInt(restorationStart, morningStart) < 30) {
                    // Dragging morning backward to within 30 minutes of restoration pushes
                    // restoration to 30 minutes before morning, and the push can carry on to
                    // evening and then afternoon.
                    restorationStart = addMins.applyAsInt(morningStart, -30);
                    if (distFwd.applyAsInt(eveningStart, restorationStart) < 30) {
                        eveningStart = addMins.applyAsInt(restorationStart, -30);
                        if (distFwd.applyAsInt(afternoonStart, eveningStart) < 30) {
                            afternoonStart = addMins.applyAsInt(eveningStart, -30);
                        }
                    }
                }
                break;
            case 1: // afternoon moved
                afternoonStart = newMin;
                if (distFwd.applyAsInt(afternoonStart, eveningStart) < 30) {
                    eveningStart = addMins.applyAsInt(afternoonStart, 30);
                    if (distFwd.applyAsInt(eveningStart, restorationStart) < 30) {
                        restorationStart = addMins.applyAsInt(eveningStart, 30);
                        if (distFwd.applyAsInt(restorationStart, morningStart) < 30) {
                            morningStart = addMins.applyAsInt(restorationStart, 30);
                        }
                    }
                } else if (distFwd.applyAsInt(morningStart, afternoonStart) < 30) {
                    morningStart = addMins.applyAsInt(afternoonStart, -30);
                    if (distFwd.applyAsInt(restorationStart, morningStart) < 30) {
                        restorationStart = addMins.applyAsInt(morningStart, -30);
                        if (distFwd.applyAsInt(eveningStart, restorationStart) < 30) {
                            eveningStart = addMins.applyAsInt(restorationStart, -30);
                        }
                    }
                }
                break;
            case 2: // evening moved
                eveningStart = newMin;
                if (distFwd.applyAsInt(eveningStart, restorationStart) < 30) {
                    restorationStart = addMins.applyAsInt(eveningStart, 30);
                    if (distFwd.applyAsInt(restorationStart, morningStart) < 30) {
                        morningStart = addMins.applyAsInt(restorationStart, 30);
                        if (distFwd.applyAsInt(morningStart, afternoonStart) < 30) {
                            afternoonStart = addMins.applyAsInt(morningStart, 30);
                        }
                    }
                } else if (distFwd.applyAsInt(afternoonStart, eveningStart) < 30) {
                    afternoonStart = addMins.applyAsInt(eveningStart, -30);
                    if (distFwd.applyAsInt(morningStart, afternoonStart) < 30) {
                        morningStart = addMins.applyAsInt(afternoonStart, -30);
                        if (distFwd.applyAsInt(restorationStart, morningStart) < 30) {
                            restorationStart = addMins.applyAsInt(morningStart, -30);
                        }
                    }
                }
                break;
            case 3: // restoration moved
                restorationStart = newMin;
                if (distFwd.applyAsInt(restorationStart, morningStart) < 30) {
                    morningStart = addMins.applyAsInt(restorationStart, 30);
                    if (distFwd.applyAsInt(morningStart, afternoonStart) < 30) {
                        afternoonStart = addMins.applyAsInt(morningStart, 30);
                        if (distFwd.applyAsInt(afternoonStart, eveningStart) < 30) {
                            eveningStart = addMins.applyAsInt(afternoonStart, 30);
                        }
                    }
                } else if (distFwd.applyAsInt(eveningStart, restorationStart) < 30) {
                    eveningStart = addMins.applyAsInt(restorationStart, -30);
                    if (distFwd.applyAsInt(afternoonStart, eveningStart) < 30) {
                        afternoonStart = addMins.applyAsInt(eveningStart, -30);
                        if (distFwd.applyAsInt(morningStart, afternoonStart) < 30) {
                            morningStart = addMins.applyAsInt(afternoonStart, -30);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Receives all four starts in minutes since midnight after each drag step, including any
     * neighbours that the step pushed.
     */
    public interface OnTimePeriodChangeListener {
        void onTimePeriodChanged(int morningStart, int afternoonStart, int eveningStart, int restorationStart);
    }
}
