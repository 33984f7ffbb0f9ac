/*
 * Keeps one vacation interval in private preferences. Starting stamps the start time and clears
 * the end, and ending clears the flag and stamps the end time. Only the latest interval survives,
 * because a new start overwrites the previous one.
 */
package com.lornetor.habitify.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class VacationManager {
    private static final String PREFS_NAME = "habitify_vacation";
    private static final String KEY_IS_ON_VACATION = "is_on_vacation";
    private static final String KEY_VACATION_START = "vacation_start";
    private static final String KEY_VACATION_END = "vacation_end";
    private final SharedPreferences prefs;

    public VacationManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isOnVacation() {
        return prefs.getBoolean(KEY_IS_ON_VACATION, false);
    }

    public void startVacation() {
        prefs.edit()
                .putBoolean(KEY_IS_ON_VACATION, true)
                .putLong(KEY_VACATION_START, System.currentTimeMillis())
                .putLong(KEY_VACATION_END, 0)
                .apply();
    }

    public void endVacation() {
        prefs.edit()
                .putBoolean(KEY_IS_ON_VACATION, false)
                .putLong(KEY_VACATION_END, System.currentTimeMillis())
                .apply();
    }

    public long getVacationStartMillis() {
        return prefs.getLong(KEY_VACATION_START, 0);
    }

    public long getVacationEndMillis() {
        return prefs.getLong(KEY_VACATION_END, 0);
    }

    /**
     * Counts whole 24-hour spans, truncated, with a floor of 1 once a start exists. For example,
     * 36 hours gives 1 and 50 hours gives 2. A start of 0 means no vacation was ever started, so
     * the result is 0.
     */
    public int getVacationDays() {
        long start = getVacationStartMillis();
        if (start == 0) return 0;
        long end = isOnVacation() ? System.currentTimeMillis() : getVacationEndMillis();
        // The end can still be 0 when the flag is off but no end was stored, so the count then
        // runs to now.
        if (end == 0) end = System.currentTimeMillis();
        return Math.max(1, (int) ((end - start) / (24 * 60 * 60 * 1000)));
    }

    public boolean isDateDuringVacation(long timestamp) {
        // With no active vacation and no recorded end, no date counts. An active vacation is
        // open-ended up to Long.MAX_VALUE, and both bounds are inclusive.
        if (!isOnVacation() && getVacationEndMillis() == 0) return false;
        long start = getVacationStartMillis();
        long end = isOnVacation() ? Long.MAX_VALUE : getVacationEndMillis();
        return timestamp >= start && timestamp <= end;
    }
}
