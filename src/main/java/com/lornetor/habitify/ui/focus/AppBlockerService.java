/*
 * Runs as a foreground service that, every 1.5 seconds, finds the app the user most recently
 * brought to the front. If that package is linked to an enabled habit that is not completed today
 * and not snoozed, it opens BlockedAppOverlayActivity over it. The main-thread Handler schedules
 * polls and starts the overlay, while a single background executor does the usage-event query and
 * the database reads. lastCheckedTime, lastForegroundPkg and the cached blocked-app list are
 * touched only from that executor and carry state between polls. Snoozes live in SharedPreferences
 * under PREFS_NAME; snoozePackage writes them and each poll reads them.
 */
package com.lornetor.habitify.ui.focus;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.dao.BlockedAppDao;
import com.lornetor.habitify.data.dao.CompletionDao;
import com.lornetor.habitify.data.dao.HabitDao;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.BlockedApp;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.main.MainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Foreground service that polls for the foreground app using UsageStatsManager.
 * If the foreground app is in the blocked list AND the associated habit is not
 * complete, it launches BlockedAppOverlayActivity to show an overlay.
 */
public class AppBlockerService extends Service {

    private static final String TAG = "AppBlockerService";
    public static final String CHANNEL_ID = "focus_mode_channel";
    public static final String PREFS_NAME = "focus_mode_prefs";
    private static final long POLL_INTERVAL_MS = 1500;
    private static final long SNOOZE_DURATION_MS = 5 * 60 * 1000; // 5 minutes in ms
    /**
     * Blocked-app rows are re-read from the database at most once every 30 seconds, so a newly
     * blocked app can take up to that long to be enforced.
     */
    private static final long BLOCKED_APP_MAP_TTL_MS = 30_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private HabitDatabase db;
    private BlockedAppDao blockedAppDao;
    private HabitDao habitDao;
    private CompletionDao completionDao;

    private List<BlockedApp> cachedBlockedApps = null;
    private long lastBlockedAppLoad = 0L;
    /**
     * Survives between polls. When a poll sees no new foreground events, the package found by
     * earlier polls is still treated as the one in front.
     */
    private String lastForegroundPkg = "";

    /**
     * Start of the next usage-event query window. Zero means no query has run yet.
     */
    private long lastCheckedTime = 0;

    /**
     * Each poll reposts itself only after the background work finishes, so checks never overlap,
     * even when one takes longer than the interval.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // A check that ends after onDestroy still reposts this poll; it stops here.
            if (executor.isShutdown()) return;
            if (hasUsageStatsPermission() && Settings.canDrawOverlays(AppBlockerService.this)) {
                executor.execute(() -> {
                    try {
                        checkForegroundApp();
                    } catch (Exception e) {
                        Log.e(TAG, "Poll error", e);
                    }
                    // Inside this lambda, this refers to the enclosing Runnable, so the call
                    // reschedules pollRunnable itself.
                    handler.postDelayed(this, POLL_INTERVAL_MS);
                });
            } else {
                Log.w(TAG, "Polling skipped: Permissions missing (UsageStats or Overlay)");
                // Without both permissions it keeps retrying every 6 seconds instead of stopping.
                handler.postDelayed(this, 6000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        db = HabitDatabase.getInstance(this);
        blockedAppDao = db.blockAppDao();
        habitDao = db.habitDao();
        completionDao = db.completionDao();

        // The channel must exist before the notification is posted through startForeground.
        createNotificationChannel();
        startForeground(1, buildNotification());

        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
        Log.d(TAG, "AppBlockerService created and polling started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "AppBlockerService onStartCommand");
        // Polling begins in onCreate, so repeated start commands add no extra pollers.
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pollRunnable);
        executor.shutdown();
        Log.d(TAG, "AppBlockerService destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean hasUsageStatsPermission() {
        android.app.AppOpsManager appOps = (android.app.AppOpsManager) getSystemService(APP_OPS_SERVICE);
        if (appOps == null) return false;
        // Checks the op for this app's own uid. Any mode other than MODE_ALLOWED, including
        // MODE_DEFAULT, is treated as missing permission.
        int mode = appOps.checkOpNoThrow(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        return mode == android.app.AppOpsManager.MODE_ALLOWED;
    }

    private void checkForegroundApp() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Returning here leaves lastCheckedTime unchanged, so the first poll after the screen
        // turns on queries every event since the last completed check.
        if (pm != null && !pm.isInteractive()) {
            return; // Screen is off
        }

        long now = System.currentTimeMillis();
        if (lastCheckedTime == 0) {
            // The first query looks back 10 seconds so that an app already open when polling
            // starts can still be detected.
            lastCheckedTime = now - 10000;
        }

        UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        if (usm != null) {
            UsageEvents events = usm.queryEvents(lastCheckedTime, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                // Events are read in time order and only the last foreground move that is not
                // system UI or the framework is kept. For example, events for A then B leave B.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    String eventPkg = event.getPackageName();
                    if (eventPkg != null && !eventPkg.equals("com.android.systemui") && !eventPkg.equals("android")) {
                        lastForegroundPkg = eventPkg;
                    }
                }
            }
        }
        lastCheckedTime = now;

        String pkg = lastForegroundPkg;
        if (pkg == null || pkg.isEmpty()) return;

        // Refresh cached blocked apps
        long nowLoad = System.currentTimeMillis();
        if (cachedBlockedApps == null || (nowLoad - lastBlockedAppLoad > BLOCKED_APP_MAP_TTL_MS)) {
            cachedBlockedApps = blockedAppDao.getAllBlockedAppsForEnabledHabitsSync();
            lastBlockedAppLoad = nowLoad;
            Log.d(TAG, "Refreshed blocked app list from ENABLED habits. Count: " + (cachedBlockedApps != null ? cachedBlockedApps.size() : 0));
        }

        // With nothing blocked for any enabled habit, there is nothing more to decide on this
        // poll.
        if (cachedBlockedApps == null || cachedBlockedApps.isEmpty()) {
            lastForegroundPkg = pkg;
            return;
        }

        boolean isBlocked = false;
        for (BlockedApp ba : cachedBlockedApps) {
            if (ba.getPackageName().equals(pkg)) {
                isBlocked = true;
                break;
            }
        }

        if (!isBlocked) {
            if (pkg.equals(lastForegroundPkg)) return; // No change, skip overlay check
            Log.d(TAG, "Foreground app changed: " + pkg);
            this.lastForegroundPkg = pkg;
            return;
        }

        // App IS blocked
        if (!pkg.equals(lastForegroundPkg)) {
            Log.d(TAG, "Foreground app changed to blocked app: " + pkg);
            this.lastForegroundPkg = pkg;
        }

        // Never block this app itself
        if (pkg.equals(getPackageName())) return;

        // Only the first entry matching the package is used. If several habits block the same
        // package, only that entry's habit is checked.
        for (BlockedApp ba : cachedBlockedApps) {
            if (ba.getPackageName().equals(pkg)) {
                Log.d(TAG, "Detected blocked app: " + pkg + " for habit: " + ba.getHabitId());
                // Check snooze
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // A missing key reads as 0, which is always in the past, so a package that was
                // never snoozed is treated as not snoozed.
                long snoozeUntil = prefs.getLong("snooze_" + pkg, 0);
                if (System.currentTimeMillis() < snoozeUntil) {
                    Log.d(TAG, "App is snoozed until " + snoozeUntil);
                    return;
                }

                // Check if the associated habit is already done today
                if (isHabitDoneToday(ba.getHabitId())) {
                    Log.d(TAG, "Habit is already done today. Skipping block.");
                    return;
                }

                // Get habit details for the overlay
                Habit habit = habitDao.getHabitByIdSync(ba.getHabitId());
                String habitName = habit != null ? habit.getName() : "your habit";
                String habitEmoji = habit != null && habit.getEmoji() != null ? habit.getEmoji() : "📵";

                Log.d(TAG, "Launching overlay for: " + habitName);
                // Launch overlay on UI thread
                // Starting the activity is posted to the main thread. While the package stays in
                // front and the habit stays incomplete and unsnoozed, every poll posts another
                // launch.
                handler.post(() -> launchOverlay(pkg, ba.getHabitId(), habitName, habitEmoji));
                break;
            }
        }
    }

    /**
     * Passes local midnight of today to the DAO, and any returned entry counts as done.
     */
    private boolean isHabitDoneToday(String habitId) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date startOfDay = cal.getTime();

        List<CompletionEntry> completions = completionDao.getCompletionsForDateSync(habitId, startOfDay);
        return completions != null && !completions.isEmpty();
    }

    private void launchOverlay(String blockedPkg, String habitId, String habitName, String habitEmoji) {
        Intent intent = new Intent(this, BlockedAppOverlayActivity.class);
        intent.putExtra("blocked_pkg", blockedPkg);
        intent.putExtra("habit_id", habitId);
        intent.putExtra("habit_name", habitName);
        intent.putExtra("habit_emoji", habitEmoji);
        // NEW_TASK is needed because a service has no activity task to launch from.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Snoozes blocking of the given package for five minutes.
     */
    public static void snoozePackage(Context ctx, String pkg) {
        // Static so that callers outside the service can snooze without a service reference. It
        // stores an absolute expiry of now plus five minutes, which each poll compares against the
        // clock.
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong("snooze_" + pkg, System.currentTimeMillis() + SNOOZE_DURATION_MS).apply();
    }

    private Notification buildNotification() {
        Intent openIntent = new Intent(this, MainActivity.class);
        // Tapping the ongoing notification opens MainActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, openIntent,
                PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Focus Mode Active")
                .setContentText("Blocking distracting apps while you build habits 🎯")
                .setSmallIcon(R.drawable.ic_timer)
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
    }

    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Focus Mode",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Foreground service for App Blocking / Focus Mode");
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm != null) nm.createNotificationChannel(channel);
    }
}
