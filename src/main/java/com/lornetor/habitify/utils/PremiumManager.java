/*
 * Keeps one premium flag in private shared preferences and answers free-tier limit questions from
 * it. A single instance, built from the application context, reads the flag on every check, so a
 * call to setPremium changes the answer of the next check. Free users get fixed caps per habit
 * type and on notes; premium users get no habit cap and a note cap of four.
 */
package com.lornetor.habitify.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PremiumManager {

    private static final String PREF_NAME = "premium_prefs";
    private static final String KEY_IS_PREMIUM = "is_premium";
    /**
     * Caps are compared against the count before adding: with a cap of 5, a count of 4 allows one
     * more and 5 allows none.
     */
    private static final int FREE_HABIT_LIMIT = 5;
    private static final int FREE_NEGATIVE_LIMIT = 1;
    private static final int FREE_NOTE_LIMIT = 1;
    private static final int FREE_ONETIME_LIMIT = 5;
    private static final int MAX_NOTE_LIMIT = 4;

    private static PremiumManager instance;
    private SharedPreferences prefs;

    private PremiumManager(Context context) {
        prefs = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot both build an instance; only the first caller's context
     * is used, reduced to its application context.
     */
    public static synchronized PremiumManager getInstance(Context context) {
        if (instance == null) {
            instance = new PremiumManager(context);
        }
        return instance;
    }

    public boolean isPremium() {
        return prefs.getBoolean(KEY_IS_PREMIUM, false);
    }

    public void setPremium(boolean premium) {
        // apply writes to disk in the background but updates the in-memory value at once, so
        // isPremium sees the change right away.
        prefs.edit().putBoolean(KEY_IS_PREMIUM, premium).apply();
    }

    public int getHabitLimit() {
        return isPremium() ? Integer.MAX_VALUE : FREE_HABIT_LIMIT;
    }

    public boolean canAddHabit(int currentHabitCount) {
        // Only the overall good-habit cap is checked here; per-type caps come from
        // canAddHabitOfType.
        return isPremium() || currentHabitCount < FREE_HABIT_LIMIT;
    }

    /**
     * Check if user can add a habit of this type.
     * Free tier: 5 good habits, 5 one-time habits, 1 quit or restricted habit. Premium: unlimited.
     */
    public boolean canAddHabitOfType(String habitType, int currentCountOfSameType) {
        if (isPremium()) return true;
        // A null type is treated as "good", and any unknown type falls to the default branch with
        // the same cap.
        String type = habitType != null ? habitType : "good";
        switch (type) {
            case "quit":
            case "restricted":
                // Example: a free user who already has 1 habit of this type gets false.
                return currentCountOfSameType < FREE_NEGATIVE_LIMIT;
            case "one_time":
                return currentCountOfSameType < FREE_ONETIME_LIMIT;
            case "good":
            default:
                return currentCountOfSameType < FREE_HABIT_LIMIT;
        }
    }

    /**
     * Check if user can add a habit note. Free: 1, Premium: max 4.
     */
    public boolean canAddNote(int currentNoteCount) {
        // Premium still has a cap here: a count of 3 allows another note, 4 does not.
        int limit = isPremium() ? MAX_NOTE_LIMIT : FREE_NOTE_LIMIT;
        return currentNoteCount < limit;
    }

    /**
     * Get the note limit for current tier.
     */
    public int getNoteLimit() {
        return isPremium() ? MAX_NOTE_LIMIT : FREE_NOTE_LIMIT;
    }

    /**
     * Get the limit for a specific habit type.
     */
    public int getLimitForType(String habitType) {
        // Integer.MAX_VALUE stands in as no limit for premium users.
        if (isPremium()) return Integer.MAX_VALUE;
        String type = habitType != null ? habitType : "good";
        switch (type) {
            case "quit":
            case "restricted":
                return FREE_NEGATIVE_LIMIT;  // 1 for quit/restricted habits
            case "one_time":
                return FREE_ONETIME_LIMIT;    // 5 for one-time
            case "good":
            default:
                return FREE_HABIT_LIMIT;       // 5 for good habits
        }
    }

    public enum Feature {
        BASIC_HABITS,          // FREE
        BASIC_REMINDERS,       // FREE
        DAILY_TRACKING,        // FREE
        UNLIMITED_HABITS,      // PRO
        ANALYTICS_HEATMAP,     // PRO
        CSV_EXPORT,            // PRO
        FOCUS_TIMER,           // PRO
        ROUTINES,              // PRO
        QUIT_TRACKER,          // PRO
        SMART_REMINDERS,       // PRO
        THEMES,                // PRO
        WIDGETS,               // PRO
        REPORTS,               // PRO
        CORRELATION,           // PRO
        NOTES                  // PRO
    }

    public boolean hasFeature(Feature feature) {
        if (isPremium()) return true;
        // For free users only the three basic features return true; every other constant falls to
        // the default branch and returns false.
        switch (feature) {
            case BASIC_HABITS:
            case BASIC_REMINDERS:
            case DAILY_TRACKING:
                return true;
            default:
                return false;
        }
    }
}
