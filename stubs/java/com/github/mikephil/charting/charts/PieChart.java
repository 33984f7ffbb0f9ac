// Stand-in for MPAndroidChart's PieChart (not served): one slice per entry, sized by its share of
// the total and labelled with the entry's label, with an optional centre hole.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {
    private boolean drawHole = true;
    private int holeColor = 0xFFFFFFFF;
    private int entryLabelColor = 0xFFFFFFFF;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    @Override
    protected void drawData(Canvas canvas, float width, float height) {
        float r = Math.min(width, height) / 2 - 4;
        float cx = width / 2, cy = height / 2;
        RectF box = new RectF(cx - r, cy - r, cx + r, cy + r);
        PieDataSet set = mData.getDataSetByIndex(0);
        float total = 0;
        for (PieEntry e : set.getEntries()) total += e.getValue();
        float start = -90;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = total > 0 ? 360 * e.getValue() / total : 0;
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, start, sweep, true, paint);
            double mid = Math.toRadians(start + sweep / 2);
            paint.setColor(entryLabelColor);
            // Only the entry label is drawn, never the slice's value, unlike MPAndroidChart, which
            // by default also draws each value.
            canvas.drawText(String.valueOf(e.getLabel()), cx + (float) Math.cos(mid) * r * 0.75f, cy + (float) Math.sin(mid) * r * 0.75f, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * 0.5f, paint);
        }
    }
}
