/*
 * Measures how often pairs of habits are completed on the same calendar day and reports simple
 * timing patterns. Completions are bucketed by local date; for each pair of habits a 2x2 table of
 * done and not-done days is built over the whole span from the first to the last completion day
 * and turned into a phi coefficient, with results returned strongest first. Two standalone helpers
 * count completions per weekday and per part of the day. All methods are static and keep no state.
 */
package com.lornetor.habitify.utils;

import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * HabitCorrelationEngine — Uses the Phi coefficient to determine
 * how occurrences of two different habits are correlated.
 */
public class HabitCorrelationEngine {

    public static class Correlation {
        public final String habitAId;
        public final String habitBId;
        public final String habitAName;
        public final String habitBName;
        /**
         * Phi value between -1 and 1, or 0 when it cannot be computed.
         */
        public final double correlationScore;
        /**
         * Number of days on which both habits were completed.
         */
        public final int coOccurrences;

        public Correlation(String habitAId, String habitBId, String habitAName, String habitBName, double score, int coOccurrences) {
            this.habitAId = habitAId;
            this.habitBId = habitBId;
            this.habitAName = habitAName;
            this.habitBName = habitBName;
            this.correlationScore = score;
            this.coOccurrences = coOccurrences;
        }

        public String getInsight() {
            // The magnitude is truncated to a whole percent; for example -0.73 gives 73.
            int percent = (int) (Math.abs(correlationScore) * 100);
            // The thresholds are strict, so a score of exactly 0.5 or -0.5 reads as independent.
            if (correlationScore > 0.5) {
                return "When you do " + habitAName + ", you're " + percent + "% more likely to also do " + habitBName;
            } else if (correlationScore < -0.5) {
                return habitAName + " and " + habitBName + " tend to happen on different days";
            } else {
                return habitAName + " and " + habitBName + " are independent of each other";
            }
        }
    }

    public static List<Correlation> analyzeCorrelations(List<Habit> habits, List<CompletionEntry> completions) {
        List<Correlation> results = new ArrayList<>();
        // A null completion list returns the same empty result as having fewer than two habits.
        if (habits == null || habits.size() < 2 || completions == null) return results;

        // Group completions by "YYYY-MM-DD"
        TreeMap<String, Set<String>> dateCompletions = new TreeMap<>();
        // Keys use the device's default time zone, so a completion near midnight lands on that
        // zone's calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        
        for (CompletionEntry c : completions) {
            if (c.getCompletionDate() != null) {
                String dateKey = sdf.format(c.getCompletionDate());
                // One set per day means several completions of the same habit on one day count
                // once.
                dateCompletions.computeIfAbsent(dateKey, k -> new HashSet<>()).add(c.getHabitId());
            }
        }

        int totalDays = dateCompletions.size();
        if (totalDays < 3) return results; // Need at least 3 days of data
        // Days in the span without any completion count as days neither habit was done
        long spanDays;
        try {
            // Dividing the millisecond gap by a day's length and rounding absorbs a 23- or 25-hour
            // day at a daylight-saving change; adding 1 counts both ends, so first and last keys
            // four days apart give 5.
            spanDays = Math.round((sdf.parse(dateCompletions.lastKey()).getTime() - sdf.parse(dateCompletions.firstKey()).getTime()) / 86_400_000.0) + 1;
        } catch (ParseException e) {
            // Falls back to counting only the days that have completions.
            spanDays = totalDays;
        }

        // Compare all pairs
        for (int i = 0; i < habits.size(); i++) {
            for (int j = i + 1; j < habits.size(); j++) {
                Habit a = habits.get(i);
                Habit b = habits.get(j);

                int n11 = 0; // Both done
                int n10 = 0; // A done, B not
                int n01 = 0; // B done, A not
                int n00 = 0; // Neither done

                // Every day in the map has at least one completion, so n00 here only counts days
                // on which some other habit was done.
                for (Set<String> daySet : dateCompletions.values()) {
                    boolean aDone = daySet.contains(a.getId());
                    boolean bDone = daySet.contains(b.getId());

                    if (aDone && bDone) n11++;
                    else if (aDone && !bDone) n10++;
                    else if (!aDone && bDone) n01++;
                    else n00++;
                }
                // Adds the empty days inside the span; for example 3 keyed days over a 5-day span
                // add 2.
                n00 += (int) (spanDays - totalDays);

                // Phi Coefficient
                double numerator = ((double) n11 * n00) - ((double) n10 * n01);
                // Each factor is a row or column total, so if either habit was done on no day or
                // on every day a factor is 0 and phi falls back to 0. Example: n11=2, n10=0,
                // n01=0, n00=3 gives numerator 6, denominator sqrt(2·3·2·3)=6, phi 1.
                double denominator = Math.sqrt((double)(n11 + n10) * (n01 + n00) * (n11 + n01) * (n10 + n00));
                double phi = (denominator > 0) ? (numerator / denominator) : 0;

                results.add(new Correlation(a.getId(), b.getId(), a.getName(), b.getName(), phi, n11));
            }
        }

        // Sort by absolute correlation strength descending
        results.sort((c1, c2) -> Double.compare(Math.abs(c2.correlationScore), Math.abs(c1.correlationScore)));
        return results;
    }

    /**
     * Counts completions per weekday in the default calendar and returns the busiest; ties go to
     * the earlier day counting from Sunday, and a list with no dated entries returns "Sunday".
     */
    public static String getMostProductiveDay(List<CompletionEntry> completions) {
        if (completions == null || completions.isEmpty()) return "Not enough data";
        
        int[] dayCounts = new int[7];
        Calendar cal = Calendar.getInstance();
        
        for (CompletionEntry c : completions) {
            if (c.getCompletionDate() != null) {
                cal.setTime(c.getCompletionDate());
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 maps straight onto the
                // days array.
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1; // 0 = Sunday
                dayCounts[dayOfWeek]++;
            }
        }
        
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        int maxIdx = 0;
        for (int i = 1; i < 7; i++) {
            if (dayCounts[i] > dayCounts[maxIdx]) {
                maxIdx = i;
            }
        }
        return days[maxIdx];
    }

    public static String getBestTimeOfDay(List<CompletionEntry> completions) {
        if (completions == null || completions.isEmpty()) return "Not enough data";

        int morning = 0, afternoon = 0, evening = 0;
        Calendar cal = Calendar.getInstance();

        for (CompletionEntry c : completions) {
            if (c.getCompletionDate() != null) {
                cal.setTime(c.getCompletionDate());
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                // Hours 0 to 11 count as morning, 12 to 16 as afternoon, 17 to 23 as evening.
                if (hour < 12) morning++;
                else if (hour < 17) afternoon++;
                else evening++;
            }
        }

        // Ties go to morning, then afternoon; if no entry has a date all counts are 0 and morning
        // is returned.
        if (morning >= afternoon && morning >= evening) return "Morning (before 12pm)";
        if (afternoon >= evening) return "Afternoon (12pm - 5pm)";
        return "Evening (after 5pm)";
    }
}
