/*
 * Warns the user when skip credits are about to expire. doWork loads the active packs from the
 * database and adds up remainingAmount for each pack whose expiryDate falls within the next 24
 * hours. Only when that total is positive does it pass the total to sendExpiryNotification, which
 * builds and posts a single notification.
 */
package com.lornetor.habitify.notification

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lornetor.habitify.R
import com.lornetor.habitify.data.database.HabitDatabase
import java.util.concurrent.TimeUnit

class SkipCreditExpiryWorker(context: Context, params: WorkerParameters) : 
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val db = HabitDatabase.getInstance(applicationContext)
        val dao = db.skipCreditDao()
        val activePacks = dao.getActivePacksSync()

        val now = System.currentTimeMillis()
        // The window is (now, now + 86,400,000 ms]. With now = 1,000, a pack expiring at 1,000 is
        // left out and one expiring at 86,401,000 is counted.
        val twentyFourHoursFromNow = now + TimeUnit.DAYS.toMillis(1)
        
        var expiringCredits = 0

        for (pack in activePacks) {
            // Packs with a null expiryDate never add to the total.
            pack.expiryDate?.let { expiryDate ->
                if (expiryDate in (now + 1)..twentyFourHoursFromNow) {
                    expiringCredits += pack.remainingAmount
                }
            }
        }

        if (expiringCredits > 0) {
            sendExpiryNotification(expiringCredits)
        }

        // Reports success whether or not a notification was posted.
        return Result.success()
    }

    private fun sendExpiryNotification(count: Int) {
        val channelId = "skip_credits_expiry"
        // With a fixed id, a later run replaces the earlier notification instead of stacking a
        // second one.
        val notificationId = 888

        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.ic_skip_credit)
            .setContentTitle("Skip Credits Expiring Soon!")
            .setContentText("You have $count credits that will expire in less than 24 hours. Use them or lose them!")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        // A thrown SecurityException is swallowed, so posting never makes doWork fail.
        try {
            NotificationManagerCompat.from(applicationContext).notify(notificationId, builder.build())
        } catch (e: SecurityException) {
            // Permission might not be granted
        }
    }
}
