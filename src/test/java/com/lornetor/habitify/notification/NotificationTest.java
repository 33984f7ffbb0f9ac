/*
 * Runs habit reminders, daily summaries, the general reminder worker and the skip-credit expiry
 * worker against Robolectric's AlarmManager and NotificationManager shadows. Data is written
 * through HabitRepository and alarms are armed asynchronously, so each step polls with Waits.until
 * and reads the database through Waits.off. Receivers are called directly with the intents saved
 * in their PendingIntents, as if the alarm had gone off, and workers run through the WorkManager
 * testing builders. setUp fetches the shared database and NotificationManager and creates the
 * notification channel each test relies on.
 */
package com.lornetor.habitify.notification;

import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.TestWorkerBuilder;

import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.model.SkipCreditPack;
import com.lornetor.habitify.data.repository.HabitRepository;
import com.lornetor.habitify.ui.focus.HabitAlarmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/** Issue 11: habit reminders, daily summaries, the reminder worker and the skip-credit expiry alert. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;
    private HabitDatabase db;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = HabitDatabase.getInstance(app);
        nm = app.getSystemService(NotificationManager.class);
        NotificationHelper.createNotificationChannel(app);
    }

    /**
     * Keeps only the alarms whose saved intent targets the given receiver class. It then sorts
     * them by ScheduledAlarm's natural ordering, so repeated calls list the alarms in the same
     * order.
     */
    private List<ScheduledAlarm> alarms(Class<?> receiver) {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) out.add(a);
        out.sort(null);
        return out;
    }

    /**
     * The hour in the default time zone, the same zone the reminder times are written in.
     */
    private static int hour(ScheduledAlarm a) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.getTriggerAtMs());
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Polls until a notification with this exact title has been posted and returns the last match.
     * The one-element array lets the lambda store its result.
     */
    private Notification posted(String title) throws Exception {
        Notification[] found = new Notification[1];
        until(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications())
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) found[0] = n;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void remindersAreArmedFiredWithProgressSoundAndAlarmRearmedAndCancelledOnDelete() throws Exception {
        Habit h = new Habit("Drink water", "", "Everyday", "glasses", 8, "regular", "💧", 0, 0);
        h.setReminderEnabled(true);
        // A JSON list of two times, so two alarms are expected.
        h.setReminderTime("[\"08:00\",\"20:00\"]");
        h.setReminderSound("app://chime");
        h.setEncouragement("Stay hydrated!");
        h.setFrictionType(1);
        // Created yesterday with a full 8 of 8 that day and 3 today, so the text below shows a
        // 1-day streak and 3/8 progress.
        Date yesterday = new Date(System.currentTimeMillis() - 86_400_000L);
        h.setCreatedDate(yesterday);
        HabitRepository repo = HabitRepository.getInstance(app);
        repo.insertHabit(h);
        repo.insertCompletion(new CompletionEntry(h.getId(), yesterday, 8.0));
        repo.insertCompletion(new CompletionEntry(h.getId(), new Date(), 3.0));
        until(() -> alarms(ReminderReceiver.class).size() == 2);
        List<Integer> hours = new ArrayList<>();
        for (ScheduledAlarm a : alarms(ReminderReceiver.class)) hours.add(hour(a));
        assertTrue(hours.containsAll(List.of(8, 20)));

        // The hours list was built from the same ordering of alarms, so its index picks the 8:00
        // alarm.
        ScheduledAlarm eight = alarms(ReminderReceiver.class).get(hours.indexOf(8));
        // Removing the fired alarm first means that seeing two alarms again later proves it was
        // re-armed.
        app.getSystemService(AlarmManager.class).cancel(eight.operation); // it has gone off
        new ReminderReceiver().onReceive(app, shadowOf(eight.operation).getSavedIntent());
        Notification n = posted("Drink water");
        String text = n.extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text, text.startsWith("🔥 1-day streak") && text.contains("3/8 glasses") && text.endsWith("Stay hydrated!"));
        assertEquals(Uri.parse("android.resource://com.lornetor.habitify/raw/sound_chime"),
                nm.getNotificationChannel(n.getChannelId()).getSound());
        assertEquals(HabitAlarmActivity.class.getName(),
                shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        until(() -> alarms(ReminderReceiver.class).size() == 2); // armed again
        long ahead = alarms(ReminderReceiver.class).stream().filter(a -> hour(a) == 8).findFirst().get().getTriggerAtMs()
                - System.currentTimeMillis();
        // The re-armed 8:00 alarm is the next one, no more than a day away.
        assertTrue(ahead > 0 && ahead <= 24 * 3_600_000L);

        repo.deleteHabit(h);
        // Deleting the habit must cancel both of its alarms.
        until(() -> alarms(ReminderReceiver.class).isEmpty());
    }

    @Test
    public void dailySummariesAreArmedAndTheEveningOneCountsTheHabits() throws Exception {
        SmartReminderScheduler.scheduleDailySummaries(app);
        // One alarm each for 7, 12 and 18 o'clock.
        until(() -> alarms(DailySummaryReceiver.class).size() == 3);
        List<Integer> hours = new ArrayList<>();
        for (ScheduledAlarm a : alarms(DailySummaryReceiver.class)) hours.add(hour(a));
        assertTrue(hours.containsAll(List.of(7, 12, 18)));

        for (String name : List.of("Read", "Walk"))
            HabitRepository.getInstance(app).insertHabit(new Habit(name, "", "Everyday", "times", 1, "regular", "*", 0, 0));
        // Both inserts must be visible before the receiver counts habits; otherwise the count
        // could be 0 or 1.
        until(() -> off(() -> db.habitDao().getAllHabitsSync()).size() == 2);
        // The "evening" period selects the evening title and the habit count of 2.
        new DailySummaryReceiver().onReceive(app, new Intent(app, DailySummaryReceiver.class).putExtra("period", "evening"));
        Notification n = posted("Good Evening 🌙");
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("You have 2 habits to complete this evening.\n"));
        until(() -> alarms(DailySummaryReceiver.class).size() == 3); // armed again

        // doWork is called directly on the test thread; the executor is only what the builder
        // needs.
        ListenableWorker.Result r = TestWorkerBuilder.from(app, NotificationWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        assertTrue(r instanceof ListenableWorker.Result.Success);
        assertEquals("Don't forget to complete your habits today!",
                posted("Habit Reminder").extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void skipCreditExpiryAlertCountsOnlyCreditsExpiringWithin24Hours() throws Exception {
        long now = System.currentTimeMillis();
        HabitRepository repo = HabitRepository.getInstance(app);
        // Expires in 3 days, outside the 24-hour window, so the first run posts nothing.
        repo.insertSkipCreditPack(new SkipCreditPack("later", "PURCHASED", 5, 5, now, now + 3 * 86_400_000L));
        until(() -> off(() -> db.skipCreditDao().getActivePacksSync()).size() == 1);
        SkipCreditExpiryWorker worker = TestListenableWorkerBuilder.from(app, SkipCreditExpiryWorker.class).build();
        // startWork returns a future, and get waits for the worker to finish.
        assertTrue(worker.startWork().get() instanceof ListenableWorker.Result.Success);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Expires in 12 hours with 3 of 5 left. The alert says 3, so only this pack's remaining
        // credits are counted and the later pack's 5 is not added.
        repo.insertSkipCreditPack(new SkipCreditPack("soon", "PURCHASED", 3, 5, now, now + 12 * 3_600_000L));
        until(() -> off(() -> db.skipCreditDao().getActivePacksSync()).size() == 2);
        worker = TestListenableWorkerBuilder.from(app, SkipCreditExpiryWorker.class).build();
        assertTrue(worker.startWork().get() instanceof ListenableWorker.Result.Success);
        assertTrue(posted("Skip Credits Expiring Soon!").extras.getString(Notification.EXTRA_TEXT).startsWith("You have 3 credits"));
    }
}
