// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): the base of the
// three charts. It keeps the data it is given, its description, legend and axes, and draws the
// data plainly in onDraw (animations only redraw).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            paint.setColor(Color.GRAY);
            canvas.drawText("No chart data available.", 8, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas, getWidth(), getHeight());
    }

    protected abstract void drawData(Canvas canvas, float width, float height);

    /** The x axis label of an entry, or "" where it is left out to keep the labels to labelCount. */
    protected String xLabel(int index, int count, float x) {
        int step = (int) Math.ceil(count / (double) Math.max(1, xAxis.getLabelCount()));
        if (!xAxis.isEnabled() || (count > xAxis.getLabelCount() && index % step != 0)) return "";
        return xAxis.getValueFormatter().getAxisLabel(x, xAxis);
    }
}
