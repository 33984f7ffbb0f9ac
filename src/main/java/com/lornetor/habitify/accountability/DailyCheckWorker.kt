package com.lornetor.habitify.accountability

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lornetor.habitify.data.database.HabitDatabase
import com.lornetor.habitify.data.model.PledgeTransaction
import com.lornetor.habitify.utils.HabitDateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Daily pledge check, scheduled by MainActivity shortly after midnight. Yesterday is settled for
 * every pledged habit that is not redeemed and whose pledge period (creation to its end date)
 * holds it as a scheduled day: the day's stake, the pledge spread over the period's scheduled
 * days as the detail screen's pledge card spreads it, is recorded as "SECURED" when the day was
 * completed and "LOST" (to the pledge's charity) when it was not. The id per habit and day makes a
 * second run for the same day replace, not add.
 */
class DailyCheckWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val db = HabitDatabase.getInstance(applicationContext)
        val day = Calendar.getInstance()
        day.add(Calendar.DAY_OF_YEAR, -1)
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        val keyFmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dayKey = keyFmt.format(day.time)
        val completions = db.completionDao().getAllCompletionsSync()

        for (habit in db.habitDao().getAllHabitsSync()) {
            if (habit.pledgeAmount <= 0 || habit.isPledgeRedeemed) continue
            val start = habit.createdDate ?: continue
            val end = when (habit.endDateType) {
                "DATE" -> habit.endDate?.let { Date(it) }
                "DAYS" -> Calendar.getInstance().apply { time = start; add(Calendar.DAY_OF_YEAR, habit.endDays) }.time
                else -> null
            } ?: continue
            val skips = db.habitSkipDao().getSkipsForHabitSync(habit.id)
                .mapNotNull { s -> s.skipDate?.let { habit.id + "_" + keyFmt.format(it) } }.toSet()
            val scheduledDays = HabitDateUtils.getAllowedDaysCount(habit, start, end, skips)
            if (scheduledDays <= 0 || day.time.after(end) || !HabitDateUtils.isHabitScheduledForDate(habit, day, skips)) continue

            val kept = HabitDateUtils.getCompletedDates(habit, completions).any { keyFmt.format(it) == dayKey }
            db.pledgeTransactionDao().insert(PledgeTransaction(
                id = habit.id + "_" + dayKey,
                habitId = habit.id,
                type = if (kept) "SECURED" else "LOST",
                amount = habit.pledgeAmount / scheduledDays,
                currency = habit.pledgeCurrency,
                description = if (kept) "Day kept" else "Day missed, donated to " + habit.pledgeCharity
            ))
        }
        return Result.success()
    }
}
