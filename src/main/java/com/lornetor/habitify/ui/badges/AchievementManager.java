/*
 * Defines the fixed catalogue of badges and decides which are earned from three counters:
 * completions that met their goal, perfect days, and the longest streak of any habit.
 * checkAndUnlockAchievements first rebuilds those counters through recalculateStatsFromScratch,
 * which writes them into UserStatsManager. It then reads them back and compares each one against
 * the badge tiers. Unlock flags and timestamps are stored in the habitify_achievements preferences
 * under keys built from the type name and tier, and hydrateUnlockedStatus reads the same keys back
 * onto freshly built Achievement objects.
 */
package com.lornetor.habitify.ui.badges;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Achievement;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.HabitDateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AchievementManager {

    private static final String PREF_NAME = "habitify_achievements";
    private static final String KEY_UNLOCKED_PREFIX = "unlocked_";

    /**
     * Builds 18 new Achievement objects on every call, six ascending tiers per type, so separate
     * callers never share unlock state; the tier is also the threshold the matching statistic must
     * reach.
     */
    public static List<Achievement> getAllAchievements() {
        List<Achievement> list = new ArrayList<>();

        // 6 Habits Finished Tiers
        int[] hfTiers = {1, 10, 20, 50, 100, 300};
        for (int tier : hfTiers) {
            String title = tier == 1 ? "Finish Habit for The First Time" : "Finish Habit " + tier + " Times";
            list.add(new Achievement(Achievement.Type.HABITS_FINISHED, tier, title, "", R.drawable.ic_medal_sherif_badge));
        }

        // 6 Perfect Days Tiers
        int[] pdTiers = {3, 10, 20, 30, 50, 100};
        for (int tier : pdTiers) {
            list.add(new Achievement(Achievement.Type.PERFECT_DAYS, tier, tier + " Perfect Days", "", R.drawable.ic_medal_gold_winner));
        }

        // 6 Best Streak Tiers
        int[] bsTiers = {3, 5, 10, 15, 30, 90};
        for (int tier : bsTiers) {
            list.add(new Achievement(Achievement.Type.BEST_STREAK, tier, tier + " Days Streak", "", R.drawable.ic_trophy));
        }

        return list;
    }

    /**
     * Unlocks the achievements whose thresholds the stored stats reach. Returns newly unlocked achievements.
     */
    public static synchronized List<Achievement> checkAndUnlockAchievements(Context context, List<Habit> allHabits,
            List<CompletionEntry> allCompletions) {
        // The method is synchronized on the class, so two concurrent checks cannot both see a key
        // as unset and both report the same badge as new.
        UserStatsManager statsManager = new UserStatsManager(context);

        // The stats follow the current habits and completions (perfect days and streaks are counted nowhere else)
        recalculateStatsFromScratch(context, allHabits, allCompletions);

        // These values are read back after recalculateStatsFromScratch stored them; if either list
        // was null, that method returns before writing, so the previously stored values are used.
        int totalHabitsFinished = statsManager.getTotalHabitsFinished();
        int totalPerfectDays = statsManager.getTotalPerfectDays();
        int overallBestStreak = statsManager.getOverallBestStreak();

        List<Achievement> newlyUnlocked = new ArrayList<>();
        List<Achievement> allAchievements = getAllAchievements();
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Check if this is the very first achievement evaluation
        boolean isFirstEvaluation = !prefs.getBoolean("achievements_initialized", false);

        for (Achievement achi : allAchievements) {
            // Key example: the 10-day streak badge is stored as unlocked_BEST_STREAK_10, and its
            // unlock time in milliseconds is stored under unlocked_BEST_STREAK_10_date.
            String key = KEY_UNLOCKED_PREFIX + achi.getType().name() + "_" + achi.getTier();
            boolean alreadyUnlocked = prefs.getBoolean(key, false);

            boolean triggersNow = false;
            switch (achi.getType()) {
                case HABITS_FINISHED:
                    triggersNow = totalHabitsFinished >= achi.getTier();
                    break;
                case PERFECT_DAYS:
                    triggersNow = totalPerfectDays >= achi.getTier();
                    break;
                case BEST_STREAK:
                    triggersNow = overallBestStreak >= achi.getTier();
                    break;
            }

            // A flag is never cleared here, so a badge stays unlocked even if a later
            // recalculation drops the statistic below its tier.
            if (triggersNow && !alreadyUnlocked) {
                achi.setUnlocked(true);
                achi.setUnlockDate(new Date());
                newlyUnlocked.add(achi);
                editor.putBoolean(key, true);
                editor.putLong(key + "_date", achi.getUnlockDate().getTime());
            }
        }

        // On the first evaluation the unlocks are stored but not returned, so the user
        // does not get a backlog of popups for achievements they already own.
        if (isFirstEvaluation) {
            // The initialized flag is written in the same batch as the first unlocks, so from the
            // next call on only newly crossed tiers are returned.
            editor.putBoolean("achievements_initialized", true);
            editor.apply();
            return new ArrayList<>();
        }

        editor.apply();
        return newlyUnlocked;
    }

    public static void recalculateStatsFromScratch(Context context, List<Habit> allHabits,
            List<CompletionEntry> allCompletions) {
        UserStatsManager statsManager = new UserStatsManager(context);

        int totalHabitsFinished = 0;
        int totalPerfectDays = 0;
        int overallBestStreak = 0;

        // Null input leaves the stored stats untouched rather than resetting them to zero.
        if (allHabits == null || allCompletions == null) {
            return;
        }

        // Perfect Days & Total
        Map<String, Map<String, Double>> completionsByDateAndHabit = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        for (CompletionEntry comp : allCompletions) {
            if (comp.getCompletionDate() == null)
                continue;
            // Completions are bucketed by local calendar day, so several entries for one habit on
            // one day add up: values 1 and 2 against a goal of 3 count as finished.
            String dKey = sdf.format(comp.getCompletionDate());

            // Group by date and habit, summing the values
            Map<String, Double> dayComps = completionsByDateAndHabit.computeIfAbsent(dKey, k -> new HashMap<>());
            double currentVal = dayComps.getOrDefault(comp.getHabitId(), 0.0);
            dayComps.put(comp.getHabitId(), currentVal + comp.getValue());
        }

        // Only days with at least one completion are evaluated, so a scheduled day with no entries
        // counts neither as perfect nor as missed; completions for habits absent from allHabits
        // still create a day here.
        for (String dStr : completionsByDateAndHabit.keySet()) {
            Map<String, Double> dayComps = completionsByDateAndHabit.get(dStr);
            Date d;
            try {
                d = sdf.parse(dStr);
            } catch (Exception e) {
                continue;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            boolean isPerfectDay = true;
            boolean hadScheduledHabits = false;

            for (Habit h : allHabits) {
                if (HabitDateUtils.isHabitVisibleOnDate(h, cal, allCompletions)) {
                    hadScheduledHabits = true;
                    double val = dayComps.getOrDefault(h.getId(), 0.0);
                    // A goal of zero or less is treated as 1, so a single unit of progress
                    // completes the habit.
                    int goal = h.getGoal() > 0 ? h.getGoal() : 1;

                    // Restricted habits break a perfect day only by going over the goal (goal 2
                    // with value 3 fails, value 2 passes) and never add to totalHabitsFinished;
                    // other habits add one per day on which the goal is met.
                    if ("restricted".equals(h.getHabitType())) {
                        if (val > goal)
                            isPerfectDay = false;
                    } else {
                        if (val >= goal) {
                            totalHabitsFinished++;
                        } else {
                            isPerfectDay = false;
                        }
                    }
                }
            }
            // A day with no visible habits is not perfect, even though no habit failed.
            if (isPerfectDay && hadScheduledHabits) {
                totalPerfectDays++;
            }
        }

        // Best Streak
        for (Habit h : allHabits) {
            List<CompletionEntry> hComps = new ArrayList<>();
            for (CompletionEntry c : allCompletions) {
                if (c.getHabitId().equals(h.getId()))
                    hComps.add(c);
            }

            List<Date> datesVal = HabitDateUtils.getCompletedDates(h, hComps);
            int streak = HabitDateUtils.calculateBestStreak(h, datesVal);
            if (streak > overallBestStreak) {
                overallBestStreak = streak;
            }
        }

        // The counters are replaced, not added to, so repeated calls give the same values for the
        // same input.
        statsManager.setTotalHabitsFinished(totalHabitsFinished);
        statsManager.setTotalPerfectDays(totalPerfectDays);
        statsManager.setOverallBestStreak(overallBestStreak);
        statsManager.setInitialized(true);
    }

    /**
     * Sets the flag of every achievement passed in from storage, writing false as well as true. An
     * unlocked flag without a stored positive timestamp gets the current time as its date.
     */
    public static void hydrateUnlockedStatus(Context context, List<Achievement> achievements) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        for (Achievement achi : achievements) {
            String key = KEY_UNLOCKED_PREFIX + achi.getType().name() + "_" + achi.getTier();
            boolean unlocked = prefs.getBoolean(key, false);
            achi.setUnlocked(unlocked);
            if (unlocked) {
                long time = prefs.getLong(key + "_date", 0);
                if (time > 0)
                    achi.setUnlockDate(new Date(time));
                else
                    achi.setUnlockDate(new Date());
            }
        }
    }
}
