// Stand-in for MPAndroidChart's BarChart (not served): one bar per entry, scaled to the largest
// value, with the x axis labels below (or above) and the values over the bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, float width, float height) {
        float text = paint.getTextSize();
        boolean labelsOnTop = getXAxis().getPosition() == XAxis.XAxisPosition.TOP;
        float top = labelsOnTop ? 2.5f * text : 1.5f * text;
        float bottom = labelsOnTop ? height : height - 1.5f * text;
        float max = mData.getYMax() > 0 ? mData.getYMax() : 1;
        for (BarDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            float slot = width / Math.max(1, n);
            for (int i = 0; i < n; i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = slot * i + slot * (1 - mData.getBarWidth()) / 2;
                // A negative y gives a bar of zero height at the bottom, unlike MPAndroidChart,
                // which draws negative bars downward from zero; grid lines and y axes are not
                // drawn either.
                float barTop = bottom - (bottom - top) * Math.max(0, e.getY()) / max;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, barTop, left + slot * mData.getBarWidth(), bottom, paint);
                paint.setTextAlign(android.graphics.Paint.Align.CENTER);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), left + slot * mData.getBarWidth() / 2, barTop - 4, paint);
                }
                paint.setColor(getXAxis().getTextColor());
                canvas.drawText(xLabel(i, n, e.getX()), slot * (i + 0.5f), labelsOnTop ? text : height - 0.3f * text, paint);
            }
        }
    }
}
