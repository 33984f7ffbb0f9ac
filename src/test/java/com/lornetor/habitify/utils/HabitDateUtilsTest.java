/*
 * Unit tests of HabitDateUtils's rules for when a habit is due, shown and counted as done. They
 * cover weekday frequency words, days-per-week and days-per-month quotas, creation and end dates,
 * per-day skips, summed quantity entries and one-time dates. Every habit starts on Monday 1
 * January 2024, and every day is built at 10:00 local time.
 */
package com.lornetor.habitify.utils;

import static org.junit.Assert.*;

import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.*;

/** The frequency and one-time rules that decide on which days a habit is due and shown. */
@RunWith(RobolectricTestRunner.class)
public class HabitDateUtilsTest {

    private static Calendar day(int y, int m, int d) {
        // The month argument is 1-based here; GregorianCalendar expects 0-based months, hence m -
        // 1.
        return new GregorianCalendar(y, m - 1, d, 10, 0);
    }

    private static Habit habit(String frequency, String type) {
        // Only the frequency and type vary; the goal is 1.
        Habit h = new Habit("H", "", frequency, "count", 1, type, "", 0, 0);
        h.setCreatedDate(day(2024, 1, 1).getTime()); // a Monday
        return h;
    }

    private static CompletionEntry done(Habit h, Calendar c) {
        // Each entry is built with a value of 1.0, which meets the default goal.
        CompletionEntry e = new CompletionEntry();
        e.setHabitId(h.getId());
        e.setCompletionDate(c.getTime());
        e.setValue(1.0);
        return e;
    }

    @Test
    public void frequencyWordsDecideTheDueDays() {
        // 8 January 2024 is a Monday, the 9th a Tuesday and the 13th a Saturday.
        Calendar mon = day(2024, 1, 8), tue = day(2024, 1, 9), sat = day(2024, 1, 13);
        assertTrue(HabitDateUtils.isHabitScheduledForDate(habit("Mon, Wed, Fri", "regular"), mon));
        assertFalse(HabitDateUtils.isHabitScheduledForDate(habit("Mon, Wed, Fri", "regular"), tue));
        assertFalse(HabitDateUtils.isHabitScheduledForDate(habit("Weekdays", "regular"), sat));
        assertTrue(HabitDateUtils.isHabitScheduledForDate(habit("Weekends", "regular"), sat));
        assertTrue(HabitDateUtils.isHabitScheduledForDate(habit("Daily", "good"), tue));
        // 31 December 2023 is the day before the habit's creation date.
        assertFalse("before creation", HabitDateUtils.isHabitScheduledForDate(habit("Everyday", "regular"), day(2023, 12, 31)));
        Habit h = habit("Everyday", "regular");
        // A skip key is the habit id, an underscore and the date as yyyy-MM-dd. A matching key
        // makes a due day not scheduled.
        assertFalse(HabitDateUtils.isHabitScheduledForDate(h, tue, Collections.singleton(h.getId() + "_2024-01-09")));
    }

    @Test
    public void aDaysPerWeekQuotaHidesTheHabitOnceMetAndRatesByPeriod() {
        Habit h = habit("2 days per week", "regular");
        List<CompletionEntry> done = Arrays.asList(done(h, day(2024, 1, 8)), done(h, day(2024, 1, 9)));
        // Monday and Tuesday fill the weekly quota of 2, yet Tuesday itself still shows.
        assertTrue("a met day still shows", HabitDateUtils.isHabitVisibleOnDate(h, day(2024, 1, 9), done));
        // Thursday the 11th falls in the same week, after the quota was met.
        assertFalse("quota met this week", HabitDateUtils.isHabitVisibleOnDate(h, day(2024, 1, 11), done));
        assertTrue("next week", HabitDateUtils.isHabitVisibleOnDate(h, day(2024, 1, 15), done));
        h.setEndDateType("DATE");
        h.setEndDate(day(2024, 1, 13).getTimeInMillis());
        // week 1: 0 of 2, week 2: 2 of 2
        List<Date> dates = Arrays.asList(day(2024, 1, 8).getTime(), day(2024, 1, 9).getTime());
        // The two weeks from creation to the end date give one week that meets its quota out of
        // two, so the rate is 50.
        assertEquals(50, HabitDateUtils.calculateCompletionRate(h, dates));
    }

    @Test
    public void quotaPeriodsRunToTheEndOfTheirLastDayAndStartOnTheLocalesFirstDay() {
        Habit h = habit("1 days per month", "regular");
        h.setEndDateType("DATE");
        h.setEndDate(day(2024, 2, 10).getTimeInMillis());
        // January: done on the 31st at 10:00, February: done on the 5th
        assertEquals(100, HabitDateUtils.calculateCompletionRate(h, Arrays.asList(day(2024, 1, 31).getTime(), day(2024, 2, 5).getTime())));

        Locale was = Locale.getDefault();
        // Under this locale Monday the 8th, Tuesday the 9th and Thursday the 11th fall in one
        // week.
        Locale.setDefault(Locale.GERMANY); // weeks start on Monday
        try {
            Habit w = habit("2 days per week", "regular");
            List<CompletionEntry> done = Arrays.asList(done(w, day(2024, 1, 8)), done(w, day(2024, 1, 9)));
            assertFalse("quota met this week", HabitDateUtils.isHabitVisibleOnDate(w, day(2024, 1, 11), done));
        } finally {
            // The default locale is process-wide, so it is restored even if the assertion fails.
            Locale.setDefault(was);
        }
    }

    @Test
    public void aQuantityDayIsDoneWhenItsEntriesTogetherReachTheGoal() {
        Habit h = habit("Everyday", "regular");
        h.setGoal(3);
        CompletionEntry part = done(h, day(2024, 1, 8));
        part.setValue(2.0);
        // The two entries on the 8th sum to 1.0 + 2.0 = 3, which meets the goal of 3, so they
        // count as one completed date.
        assertEquals(1, HabitDateUtils.getCompletedDates(h, Arrays.asList(done(h, day(2024, 1, 8)), part)).size());
    }

    @Test
    public void aOneTimeHabitIsDueOnItsDateOnly() {
        // Formats the date as "MMM dd, yyyy" in the default locale, for example "Mar 05, 2024"
        // under an English locale.
        String date = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(day(2024, 3, 5).getTime());
        Habit h = habit("One-time: " + date, "onetime");
        assertTrue(HabitDateUtils.isHabitScheduledForDate(h, day(2024, 3, 5)));
        assertFalse(HabitDateUtils.isHabitScheduledForDate(h, day(2024, 3, 6)));
        // The same month and day in another year is not due.
        assertFalse(HabitDateUtils.isHabitScheduledForDate(h, day(2025, 3, 5)));
        assertFalse("no date, never due", HabitDateUtils.isHabitScheduledForDate(habit("Everyday", "onetime"), day(2024, 3, 5)));
    }
}
