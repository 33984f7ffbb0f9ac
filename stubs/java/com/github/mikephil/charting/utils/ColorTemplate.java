// Stand-in for MPAndroidChart's ColorTemplate (not served): colour lists for data sets.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {0xFF26A69A, 0xFFFFCA28, 0xFFEF5350, 0xFF42A5F5};
    public static final int[] COLORFUL_COLORS = {0xFFAB47BC, 0xFF66BB6A, 0xFFFFA726, 0xFF29B6F6, 0xFFEC407A};
}
