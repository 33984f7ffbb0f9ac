// Stand-in for MPAndroidChart's LineChart (not served): the entries joined by straight lines
// between the smallest and largest x, optionally filled below and marked with circles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No y axis labels, grid lines or legend are drawn here, unlike MPAndroidChart, which draws
     * them by default.
     */
    @Override
    protected void drawData(Canvas canvas, float width, float height) {
        float text = paint.getTextSize();
        float top = text, bottom = height - 1.5f * text;
        float max = mData.getYMax() > 0 ? mData.getYMax() : 1;
        for (LineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            float minX = set.getEntryForIndex(0).getX();
            float spanX = Math.max(1, set.getEntryForIndex(n - 1).getX() - minX);
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = 8 + (width - 16) * (e.getX() - minX) / spanX;
                float py = bottom - (bottom - top) * e.getY() / max;
                // Points are always joined by straight lines because the data set's mode is never
                // read, unlike MPAndroidChart, which curves a CUBIC_BEZIER line.
                if (i == 0) line.moveTo(px, py); else line.lineTo(px, py);
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px, py, set.getCircleRadius(), paint);
                }
                paint.setColor(getXAxis().getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(xLabel(i, n, e.getX()), px, height - 0.3f * text, paint);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(width - 8, bottom);
                fill.lineTo(8, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
