/*
 * Answers date questions about a habit: whether it is due on a day, whether it should show on a
 * day, how many days it was due in a range, and its current streak, best streak and completion
 * rate. isHabitScheduledForDate is the core test, and the visibility, counting, streak and rate
 * methods walk calendar days one at a time and call it for each. Days are compared through
 * "yyyy-MM-dd" keys in the default locale and time zone, or through calendars cut to midnight by
 * clearTime. getCompletedDates builds the one-date-per-day list that the streak and rate methods
 * take as input. No state is kept between calls, and each call builds its own formatters and
 * calendars.
 */
package com.lornetor.habitify.utils

import com.lornetor.habitify.data.model.CompletionEntry
import com.lornetor.habitify.data.model.Habit
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

object HabitDateUtils {

    /**
     * Determines if a habit is scheduled to be completed on a specific calendar date.
     * Takes into account the habit's creation date, frequency, habit type, and skip dates.
     */
    @JvmStatic
    @JvmOverloads
    fun isHabitScheduledForDate(h: Habit, cal: Calendar, skipDates: Set<String>? = null, ignoreSkips: Boolean = false): Boolean {
        // Skip Date Check
        if (!ignoreSkips && skipDates != null) {
            // Skip entries are keys made of the habit id, an underscore and the day key, so habit
            // "h1" is skipped on a day only if "h1_" followed by that day's key is in the set,
            // whatever its frequency says.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val dateStr = sdf.format(cal.getTime())
            if (skipDates.contains(h.id + "_" + dateStr)) {
                return false
            }
        }

        // Start Date Check
        val createdDate = h.createdDate
        // A null creation date sets no lower bound, so earlier days can still be scheduled.
        if (createdDate != null) {
            val createdCal = Calendar.getInstance()
            createdCal.time = createdDate
            createdCal.set(Calendar.HOUR_OF_DAY, 0)
            createdCal.set(Calendar.MINUTE, 0)
            createdCal.set(Calendar.SECOND, 0)
            createdCal.set(Calendar.MILLISECOND, 0)
            
            // The target is cloned so that cutting it to midnight leaves the caller's calendar
            // untouched; with both sides at midnight, a habit created in the evening still counts
            // on that same day.
            val targetCal = cal.clone() as Calendar
            targetCal.set(Calendar.HOUR_OF_DAY, 0)
            targetCal.set(Calendar.MINUTE, 0)
            targetCal.set(Calendar.SECOND, 0)
            targetCal.set(Calendar.MILLISECOND, 0)
            
            // If the target date is before the creation date, it's not scheduled
            if (targetCal.before(createdCal)) {
                return false
            }
        }

        // Frequency Check
        val freq = h.frequency?.trim() ?: "Everyday"
        val HABIT_TYPE_ONETIME = "onetime"

        // A one-time habit carries its date in the frequency text after the ten-character
        // "One-time: " prefix, in "MMM dd, yyyy" form. It is due only when year and day of year
        // both match. A missing prefix or a parse exception makes it never due.
        if (HABIT_TYPE_ONETIME.equals(h.habitType, ignoreCase = true)) {
            try {
                if (freq.startsWith("One-time: ")) {
                    val dateStr = freq.substring(10)
                    val dtSdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                    val oneTimeDate = dtSdf.parse(dateStr)
                    val oneTimeCal = Calendar.getInstance()
                    if (oneTimeDate != null) oneTimeCal.setTime(oneTimeDate)
                    return oneTimeCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                           oneTimeCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        // A null frequency becomes "Everyday" above, and the trim turns whitespace-only text into
        // an empty string, so all three cases are due every day.
        if (freq.equals("Everyday", ignoreCase = true) || freq.equals("Daily", ignoreCase = true) || freq.isEmpty()) {
            return true
        }
        
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        
        if (freq.equals("Weekdays", ignoreCase = true)) {
            return dayOfWeek != Calendar.SUNDAY && dayOfWeek != Calendar.SATURDAY
        } else if (freq.equals("Weekends", ignoreCase = true)) {
            return dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY
        } else if (freq.contains("per week", ignoreCase = true) || freq.contains("per month", ignoreCase = true) || freq.contains("per year", ignoreCase = true)) {
            // Custom frequencies are handled via isHabitVisibleOnDate, not isHabitScheduledForDate
            return true
        } else {
            // Any other text is read as a list of day abbreviations. Tuesday (3) indexes "Tue", so
            // "Mon, Wed, Fri" is not due then. The test is a case-insensitive substring search.
            val days = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
            val currentDay = days[dayOfWeek - 1]
            return freq.contains(currentDay, ignoreCase = true)
        }
    }

    /**
     * Determines if a habit should be visible on a specific calendar date.
     * Extends [isHabitScheduledForDate] by handling quota-based frequencies (X days per period).
     */
    @JvmStatic
    @JvmOverloads
    fun isHabitVisibleOnDate(h: Habit, cal: Calendar, allCompletions: List<CompletionEntry>, skipDates: Set<String>? = null, ignoreSkips: Boolean = false): Boolean {
        // First check if it's basically scheduled (e.g. today is Monday and it's Monday-only habit)
        if (!isHabitScheduledForDate(h, cal, skipDates, ignoreSkips)) return false

        // A null frequency has no quota, so passing the schedule test is enough.
        val freq = h.frequency ?: return true
        val isQuotaMode = freq.contains("per week", ignoreCase = true) || 
                          freq.contains("per month", ignoreCase = true) || 
                          freq.contains("per year", ignoreCase = true)
        
        if (!isQuotaMode) return true

        // Values are summed instead of counted when the goal is above 1 or a health metric other
        // than "none" is set. The goal is floored at 1 so a zero goal is met by one entry.
        val goal = h.goal.coerceAtLeast(1)
        val isQuantity = h.goal > 1 || (!h.healthMetricType.isNullOrEmpty() && !"none".equals(h.healthMetricType, ignoreCase = true))

        // 1. Check if goal for the target day is already met. If it is, we SHOW IT (to show the "Done" state)
        val internalKeySdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val targetDayKey = internalKeySdf.format(cal.getTime())

        // Sums every entry of this habit by day. With goal 3 on a quantity habit, entries 1.0 and
        // 2.5 on one day give 3.5, which meets the goal; a count habit adds 1 per entry.
        val dailySums = mutableMapOf<String, Double>()
        for (comp in allCompletions) {
            val d = comp.completionDate
            if (comp.habitId == h.id && d != null) {
                val dayKey = internalKeySdf.format(d)
                val valToAdd = if (isQuantity) comp.value else 1.0
                dailySums[dayKey] = dailySums.getOrDefault(dayKey, 0.0) + valToAdd
            }
        }

        val dailyActual = dailySums[targetDayKey] ?: 0.0
        // A day whose goal is met stays visible even when the period quota is already full.
        if (dailyActual >= goal) return true

        // 2. Check if we have ALREADY reached the periodic limit for the current week/month/year.
        // If we have, we HIDE IT until the next period or until we finish the day's goal (already handled above).
        
        // Parse target per period
        val targetPerPeriod = try {
            // The leading word is the quota, so "3 days per week" gives 3; a non-numeric first
            // word falls back to 1.
            freq.trim().split(" ")[0].toInt()
        } catch (e: Exception) {
            1
        }

        // Get period start and end
        val type = when {
            // "month" is tested before "year", and any other quota text is treated as weekly.
            freq.contains("month", ignoreCase = true) -> Calendar.MONTH
            freq.contains("year", ignoreCase = true) -> Calendar.YEAR
            else -> Calendar.WEEK_OF_YEAR
        }

        val periodStart = cal.clone() as Calendar
        // Set to START of the period
        when (type) {
            // The week case moves to the locale's first day within the calendar's current week.
            Calendar.MONTH -> periodStart.set(Calendar.DAY_OF_MONTH, 1)
            Calendar.YEAR -> periodStart.set(Calendar.DAY_OF_YEAR, 1)
            else -> periodStart.set(Calendar.DAY_OF_WEEK, periodStart.firstDayOfWeek)
        }
        periodStart.set(Calendar.HOUR_OF_DAY, 0); periodStart.set(Calendar.MINUTE, 0); periodStart.set(Calendar.SECOND, 0); periodStart.set(Calendar.MILLISECOND, 0)

        val periodEnd = periodStart.clone() as Calendar
        // Set to END of the period
        when (type) {
            // One unit forward and one day back lands on the period's last day. For example, the
            // 1st of a 30-day month becomes the 1st of the next month, then the 30th.
            Calendar.MONTH -> { periodEnd.add(Calendar.MONTH, 1); periodEnd.add(Calendar.DAY_OF_YEAR, -1); }
            Calendar.YEAR -> { periodEnd.add(Calendar.YEAR, 1); periodEnd.add(Calendar.DAY_OF_YEAR, -1); }
            else -> periodEnd.add(Calendar.DAY_OF_YEAR, 6)
        }
        // Ending at 23:59:59.999 lets the midnight iterator below include the last day.
        periodEnd.set(Calendar.HOUR_OF_DAY, 23); periodEnd.set(Calendar.MINUTE, 59); periodEnd.set(Calendar.SECOND, 59); periodEnd.set(Calendar.MILLISECOND, 999)

        // Counts the days in the period whose sums meet the goal, future days included. Under "3
        // days per week" with only Monday and Wednesday met, 2 < 3 keeps the habit visible; a
        // third met day hides the rest of that week.
        var daysCompletedInPeriod = 0
        val iter = periodStart.clone() as Calendar
        while (!iter.after(periodEnd)) {
            val dayKey = internalKeySdf.format(iter.getTime())
            val dayVal = dailySums[dayKey] ?: 0.0
            if (dayVal >= goal) {
                daysCompletedInPeriod++
            }
            iter.add(Calendar.DAY_OF_YEAR, 1)
        }

        // If we have already completed our quota for this period, HIDE the habit for this day.
        return daysCompletedInPeriod < targetPerPeriod
    }

    // Returns amount of days that habit is allowed to be completed on between start and end dates inclusive
    @JvmStatic
    @JvmOverloads
    fun getAllowedDaysCount(h: Habit, start: Date?, end: Date?, skipDates: Set<String>? = null): Int {
        // A missing bound or a reversed range counts no days.
        if (start == null || end == null || start.after(end)) return 0
        
        // Both ends are cut to midnight so the inclusive day loop neither drops nor adds a day
        // because of the time of day.
        val cal = Calendar.getInstance()
        cal.time = start
        clearTime(cal)
        
        val endCal = Calendar.getInstance()
        endCal.time = end
        clearTime(endCal)
        
        var count = 0
        while (!cal.after(endCal)) {
            // Skip dates are honoured here because ignoreSkips keeps its false default.
            if (isHabitScheduledForDate(h, cal, skipDates)) {
                count++
            }
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        
        return count
    }

    /**
     * Retrieves a list of unique dates on which the habit was completed.
     */
    @JvmStatic
    fun getCompletedDates(h: Habit, allCompletions: List<CompletionEntry>): List<Date> {
        // The first Date seen for each day key is kept, in input order. For quantity habits the
        // day's entries are summed and the sum must reach the goal, as in isHabitVisibleOnDate.
        val completedDates = ArrayList<Date>()
        val keySdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // groupBy keeps the days in the order of their first entry, and each day's entries in input order.
        val entriesByDay = allCompletions.filter { it.habitId == h.id && it.completionDate != null }
            .groupBy { keySdf.format(it.completionDate!!) }
        val goal = h.goal.coerceAtLeast(1)
        val isQuantity = h.goal > 1 || (!h.healthMetricType.isNullOrEmpty() && !"none".equals(h.healthMetricType, ignoreCase = true))

        for (dayEntries in entriesByDay.values) {
            val dayDone = if (isQuantity) dayEntries.sumOf { it.value } >= goal else true
            if (dayDone) {
                completedDates.add(dayEntries[0].completionDate!!)
            }
        }
        return completedDates
    }

    /**
     * Calculates the current active streak for a habit.
     * A streak is broken if an expected schedule day is missed.
     */
    @JvmStatic
    @JvmOverloads
    fun calculateCurrentStreak(h: Habit, completedDates: List<Date>?, skipDates: Set<String>? = null): Int {
        val createdDate = h.createdDate
        if (completedDates.isNullOrEmpty() || createdDate == null) return 0

        // Normalize and sort dates descending (newest first)
        val cals = completedDates.map { d -> 
            Calendar.getInstance().apply { 
                time = d; clearTime(this) 
            } 
        }.sortedByDescending { it.timeInMillis }

        val today = Calendar.getInstance()
        clearTime(today)
        
        var streak = 0
        var expectedDate: Calendar? = null
        var hasCompletedToday = false
        
        val checkDate = Calendar.getInstance()
        clearTime(checkDate)
        
        val creationCal = Calendar.getInstance()
        creationCal.time = createdDate
        clearTime(creationCal)
        
        // Determine the starting point for expected scheduled date
        // Start from today and go back to the most recent scheduled date
        // If today is not scheduled, we don't break the streak yet.
        while (checkDate.after(creationCal) || checkDate.timeInMillis == creationCal.timeInMillis) {
            // Finds the latest scheduled day on or before today and not before creation; if there
            // is none, the streak is 0.
            if (isHabitScheduledForDate(h, checkDate, skipDates)) {
                expectedDate = checkDate.clone() as Calendar
                break
            }
            checkDate.add(Calendar.DATE, -1)
        }

        if (expectedDate == null) return 0

        var i = 0
        // Walks back one day at a time, passing over unscheduled or skipped days, until before the
        // creation day.
        while (!expectedDate.before(creationCal)) {
            if (!isHabitScheduledForDate(h, expectedDate, skipDates)) {
                expectedDate.add(Calendar.DATE, -1)
                continue
            }
            
            // Example: a daily habit done yesterday and the day before, but not today and not
            // three days ago, gives 2. Today's miss is allowed, the two completions count, and the
            // gap stops the walk.
            var isCompleted = false
            // check if habit was completed on expectedDate
            // we traverse sorted completions to find a match
            while (i < cals.size) {
                val completedCal = cals[i]
                // Completions later than expectedDate fall on days already passed, such as
                // unscheduled days, and are stepped over. An equal one is a match, and an earlier
                // one ends the search for this day.
                if (completedCal.timeInMillis > expectedDate.timeInMillis) {
                    i++
                } else if (completedCal.timeInMillis == expectedDate.timeInMillis) {
                    isCompleted = true
                    i++
                    break
                } else {
                    break
                }
            }
            
            if (isCompleted) {
                streak++
                if (expectedDate.timeInMillis == today.timeInMillis) {
                    hasCompletedToday = true
                }
            } else {
                // Scheduled day missed
                if (expectedDate.timeInMillis == today.timeInMillis && !hasCompletedToday) {
                     // If today not completed yet, that's fine if we continue to check yesterday
                } else {
                    // Any missed scheduled day other than today ends the streak.
                    break // Streak broken
                }
            }
            
            // Move to the previous day
            expectedDate.add(Calendar.DATE, -1)
        }
        
        return streak
    }

    /**
     * Calculates the longest streak historically for a habit.
     */
    @JvmStatic
    @JvmOverloads
    fun calculateBestStreak(h: Habit, completedDates: List<Date>?, skipDates: Set<String>? = null): Int {
        val createdDate = h.createdDate
        if (completedDates.isNullOrEmpty() || createdDate == null) return 0
        
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Completion days are compared by day key, so the time of day in each Date does not
        // matter.
        val completedStrings = completedDates.map { sdf.format(it) }.toSet()
        
        var maxStreak = 0
        var currentTemp = 0
        
        // The walk runs from today (start) back to the creation day (end), so the names describe
        // the walk, not the timeline.
        val start = Calendar.getInstance()
        clearTime(start)
        
        val end = Calendar.getInstance()
        end.time = createdDate
        clearTime(end)
        
        val check = Calendar.getInstance()
        clearTime(check)
        
        while (check.after(end) || check.timeInMillis == end.timeInMillis) {
            if (isHabitScheduledForDate(h, check, skipDates)) {
                val dStr = sdf.format(check.time)
                val isComp = completedStrings.contains(dStr)
                
                // Only a missed scheduled day before today resets the run. Unscheduled days are
                // passed over, so a Mon/Wed/Fri habit done on all three days keeps one run across
                // Tuesday and Thursday.
                if (isComp) {
                    currentTemp++
                    if (currentTemp > maxStreak) {
                        maxStreak = currentTemp
                    }
                } else if (check.timeInMillis != start.timeInMillis) {
                    // If it's a past day and not completed, break current streak
                    currentTemp = 0
                }
                // An uncompleted today does not break the streak.
            }
            check.add(Calendar.DATE, -1)
        }
        
        return maxStreak
    }

    /**
     * Returns a whole percentage from 0 to 100 over the span from creation to now, or to an
     * earlier end date.
     */
    @JvmStatic
    @JvmOverloads
    fun calculateCompletionRate(h: Habit, completedDates: List<Date>, skipDates: Set<String>? = null): Int {
        val start = h.createdDate ?: return 0
        var end = Date()
        
        // endDate is compared with Date.time as epoch milliseconds, and it only ever pulls the end
        // earlier.
        if ("DATE" == h.endDateType && h.endDate != null) {
            val endDate = h.endDate
            if (endDate != null && endDate > 0L) {
                if (end.time > endDate) {
                    end = Date(endDate)
                }
            }
        }
        
        if (start.after(end)) return 0

        val freq = h.frequency ?: "Everyday"
        // This quota test is case-sensitive and needs the words "days per" followed by a period,
        // unlike the test in isHabitVisibleOnDate.
        val isQuota = freq.contains("days per week") || freq.contains("days per month") || freq.contains("days per year")

        if (!isQuota) {
            val totalScheduled = getAllowedDaysCount(h, start, end, skipDates)
            // With no scheduled days, any completion gives 100 and none gives 0.
            if (totalScheduled == 0) return if (completedDates.isNotEmpty()) 100 else 0
            
            // Counts completions up to the end that fall on scheduled days (from the creation day
            // on, whatever its time). For example, 20 of 30 scheduled days gives 66 after
            // truncation, and the result is capped at 100.
            val validCompletions = completedDates.count { d ->
                d.time <= end.time && isHabitScheduledForDate(h, Calendar.getInstance().apply { time = d }, skipDates)
            }
            val rate = (validCompletions.toDouble() / totalScheduled.toDouble() * 100).toInt()
            return if (rate > 100) 100 else rate
        } else {
            val target = try {
                // The leading word of the frequency is the quota target, with 1 as the fallback.
                freq.split(" ")[0].toInt()
            } catch (e: Exception) {
                1
            }
            val type = when {
                freq.contains("month") -> Calendar.MONTH
                freq.contains("year") -> Calendar.YEAR
                else -> Calendar.WEEK_OF_YEAR
            }

            val cal = Calendar.getInstance().apply { time = start }
            clearTime(cal)
            val endCal = Calendar.getInstance().apply { time = end }
            clearTime(endCal)

            var totalPercentageSum = 0.0
            var totalPeriods = 0

            // Splits the span into calendar periods. Partial periods at either edge count as whole
            // periods.
            while (!cal.after(endCal)) {
                val currentPeriodStartVal = cal.get(type)
                val currentYear = cal.get(Calendar.YEAR)

                val periodEndCal = cal.clone() as Calendar
                // Advances until the period field or the year changes or the span ends, then steps
                // back one day to that period's last day.
                while (!periodEndCal.after(endCal) && 
                       periodEndCal.get(type) == currentPeriodStartVal && 
                       periodEndCal.get(Calendar.YEAR) == currentYear) {
                    periodEndCal.add(Calendar.DATE, 1)
                }
                periodEndCal.add(Calendar.DATE, -1)

                if (periodEndCal.after(endCal)) {
                    periodEndCal.time = endCal.time
                }

                // The period runs to the end of its last day, not to that day's midnight.
                val periodLimit = (periodEndCal.clone() as Calendar).apply { add(Calendar.DATE, 1) }.timeInMillis
                var completionsInPeriod = 0
                for (d in completedDates) {
                    // Every entry with a time inside the period counts, including repeated entries
                    // for one day.
                    if (d.time >= cal.timeInMillis && d.time < periodLimit) {
                        completionsInPeriod++
                    }
                }

                // Each period scores its completions over the target, capped at 100, so 2 of 3
                // scores 66.67.
                var periodPercentage = (completionsInPeriod.toDouble() / target.toDouble()) * 100.0
                if (periodPercentage > 100) periodPercentage = 100.0

                totalPercentageSum += periodPercentage
                totalPeriods++

                cal.setTimeInMillis(periodEndCal.timeInMillis)
                cal.add(Calendar.DATE, 1)
            }

            if (totalPeriods == 0) return 0
            // The average is rounded: periods scoring 100, 66.67 and 0 average 55.56, which
            // becomes 56.
            return Math.round(totalPercentageSum / totalPeriods).toInt()
        }
    }

    /**
     * Changes the given calendar in place, keeping its date and time zone.
     */
    private fun clearTime(c: Calendar) {
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
    }
}
