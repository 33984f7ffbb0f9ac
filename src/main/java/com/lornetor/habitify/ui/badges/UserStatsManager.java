/*
 * Stores lifetime user statistics (habits finished, perfect days, best streak) and an initialized
 * flag in one private SharedPreferences file. Counts default to 0 and the flag to false.
 * Increments read the stored value and write back one more. Every write uses apply, so it is
 * queued to disk rather than awaited.
 */
package com.lornetor.habitify.ui.badges;

import android.content.Context;
import android.content.SharedPreferences;

public class UserStatsManager {
    private static final String PREF_NAME = "user_stats_prefs";
    private static final String KEY_TOTAL_HABITS_FINISHED = "total_habits_finished";
    private static final String KEY_TOTAL_PERFECT_DAYS = "total_perfect_days";
    private static final String KEY_OVERALL_BEST_STREAK = "overall_best_streak";
    /**
     * Tracks whether the counters have been filled in yet; nothing in this class sets it
     * automatically.
     */
    private static final String KEY_STATS_INITIALIZED = "stats_initialized";

    private final SharedPreferences prefs;

    public UserStatsManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isInitialized() {
        return prefs.getBoolean(KEY_STATS_INITIALIZED, false);
    }

    public void setInitialized(boolean initialized) {
        prefs.edit().putBoolean(KEY_STATS_INITIALIZED, initialized).apply();
    }

    public int getTotalHabitsFinished() {
        return prefs.getInt(KEY_TOTAL_HABITS_FINISHED, 0);
    }

    public void incrementTotalHabitsFinished() {
        int current = getTotalHabitsFinished();
        prefs.edit().putInt(KEY_TOTAL_HABITS_FINISHED, current + 1).apply();
    }

    public void setTotalHabitsFinished(int count) {
        prefs.edit().putInt(KEY_TOTAL_HABITS_FINISHED, count).apply();
    }

    public int getTotalPerfectDays() {
        return prefs.getInt(KEY_TOTAL_PERFECT_DAYS, 0);
    }

    public void incrementTotalPerfectDays() {
        int current = getTotalPerfectDays();
        prefs.edit().putInt(KEY_TOTAL_PERFECT_DAYS, current + 1).apply();
    }

    public void setTotalPerfectDays(int count) {
        prefs.edit().putInt(KEY_TOTAL_PERFECT_DAYS, count).apply();
    }

    public int getOverallBestStreak() {
        return prefs.getInt(KEY_OVERALL_BEST_STREAK, 0);
    }

    /**
     * Writes only when the new streak is strictly higher, so the stored value never drops through
     * this method.
     */
    public void updateOverallBestStreak(int newStreak) {
        int current = getOverallBestStreak();
        if (newStreak > current) {
            prefs.edit().putInt(KEY_OVERALL_BEST_STREAK, newStreak).apply();
        }
    }

    /**
     * Overwrites the best streak unconditionally, even with a lower value.
     */
    public void setOverallBestStreak(int streak) {
        prefs.edit().putInt(KEY_OVERALL_BEST_STREAK, streak).apply();
    }
}
