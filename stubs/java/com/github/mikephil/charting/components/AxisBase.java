// Stand-in for MPAndroidChart (not served): an axis's settings, kept for drawing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter = new ValueFormatter() {};
    private float granularity = 1f;
    private boolean drawGridLines = true;
    private int gridColor = 0xFF888888;
    private float axisMinimum = 0f;
    private int labelCount = 6;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /**
     * force is ignored and count is not clamped, unlike MPAndroidChart, which keeps it within 2 to
     * 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
