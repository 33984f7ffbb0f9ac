/*
 * Tests the focus timer, the app blocker and the friction alarm. Habits are stored through
 * HabitRepository or the view model, and helpers wait until the rows can be read before they are
 * used; today() totals a habit's completion values from the database. Timer ticks and blocker
 * polls are driven by moving the main looper's clock with idleFor, while database work on other
 * threads is waited for with until/off and short real sleeps. The blocker tests set up a fake
 * launcher app, the usage-stats and overlay permissions and a foreground event, then read the
 * activities the service starts from the shadow application.
 */
package com.lornetor.habitify.ui.focus;

import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.Intents;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;
import com.lornetor.habitify.ui.add.HabitCustomizationActivity;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Issue 10: focus timer, app blocking and friction alarm. */
@RunWith(RobolectricTestRunner.class)
public class FocusTest {
    private Application app;
    private HabitDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = HabitDatabase.getInstance(app);
    }

    /**
     * The habit has a goal of 1 and is returned only once its row can be read, so later updates
     * act on a stored row.
     */
    private Habit habit(String name, String unit) throws Exception {
        Habit h = new Habit(name, "", "Everyday", unit, 1, "regular", "⭐", 0, 0);
        HabitRepository.getInstance(app).insertHabit(h);
        until(() -> off(() -> db.habitDao().getHabitByIdSync(h.getId())) != null);
        return h;
    }

    /**
     * Adds the values of every stored completion for the habit, whatever its date.
     */
    private double today(Habit h) throws Exception {
        double sum = 0;
        for (CompletionEntry e : off(() -> db.completionDao().getAllCompletionsSync()))
            if (e.getHabitId().equals(h.getId())) sum += e.getValue();
        return sum;
    }

    /**
     * Moves the main looper's clock forward and runs every task due in that time; this is what
     * drives the timer and the blocker's polls here.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Home's card for the habit, bound as the list shows it. */
    private static View card(MainActivity main, String name) {
        // "f0" is the home page; each position is bound into a new holder of its own view type and
        // matched on tvName. Rows without that view are passed over, and null means no card has
        // the name.
        RecyclerView rv = main.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.recyclerViewHabits);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(vh, i);
            TextView title = vh.itemView.findViewById(R.id.tvName);
            if (title != null && name.equals(title.getText().toString())) return vh.itemView;
        }
        return null;
    }

    @Test
    public void timerOpensFromTheSwipeActionAndAddsEachFinishedFocusSessionOnce() throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Habit h = new Habit("Read", "", "Everyday", "minutes", 60, "regular", "📖", 0, 0);
        h.setFocusTimerEnabled(true);
        new ViewModelProvider(host).get(HabitViewModel.class).insert(h);
        // The card is looked up again each time because the list fills only after the insert
        // reaches the home page.
        until(() -> host.getSupportFragmentManager().findFragmentByTag("f0") != null && card(host, "Read") != null);
        card(host, "Read").findViewById(R.id.btnActionTimer).performClick();
        // Runs the pending transaction so the setup dialog fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("timer_setup");
        ((EditText) dialog.requireView().findViewById(R.id.etSessions)).setText("2");
        // The 45-minute choice is replaced by 25 minutes, so the later click is the one that
        // counts, as the 25:00 clock shows.
        dialog.requireView().findViewById(R.id.btn45).performClick();
        dialog.requireView().findViewById(R.id.btn25).performClick();
        dialog.requireView().findViewById(R.id.btnStartDlg).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(FocusTimerActivity.class.getName()))
            started = shadowOf(host).getNextStartedActivity(); // the timer, after what the main screen opened
        // The sessions typed in the dialog reach the timer as the "sessions_count" extra.
        assertEquals(2, started.getIntExtra("sessions_count", 0));

        FocusTimerActivity timer = Robolectric.buildActivity(FocusTimerActivity.class, started).setup().get();
        TextView clock = timer.findViewById(R.id.tvTimer), label = timer.findViewById(R.id.tvTimerLabel);
        assertEquals("25:00", clock.getText().toString());
        timer.findViewById(R.id.btnStartPause).performClick();
        // A full 25-minute focus period records 25 minutes and moves to a 5-minute break.
        idleFor(25 * 60_000);
        until(() -> today(h) == 25.0);
        assertEquals("BREAK", label.getText().toString());
        assertEquals("05:00", clock.getText().toString());
        // The break has to be started by hand; once it ends, the second of the two focus sessions
        // comes up.
        timer.findViewById(R.id.btnStartPause).performClick();
        idleFor(5 * 60_000);
        assertEquals("FOCUS", label.getText().toString());
        assertEquals("Session 2 of 2", ((TextView) timer.findViewById(R.id.tvSessionCount)).getText().toString());
        timer.findViewById(R.id.btnStartPause).performClick();
        idleFor(25 * 60_000);
        until(() -> today(h) == 50.0);
        // The real sleep and the extra idle give any second insert time to appear, so an entry
        // recorded twice would push the total past 50.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50.0, today(h), 0.0); // added once per session, not again on each insert
    }

    @Test
    public void afterTheLastSessionStartAndSkipRecordNoMoreFocusTime() throws Exception {
        Habit h = habit("Write", "minutes");
        // Extras start the timer directly with one 10-minute session, without going through the
        // setup dialog.
        FocusTimerActivity timer = Robolectric.buildActivity(FocusTimerActivity.class, new Intent()
                .putExtra("habit_id", h.getId()).putExtra("sessions_count", 1).putExtra("duration_min", 10)).setup().get();
        timer.findViewById(R.id.btnSkip).performClick(); // focus: 10 minutes recorded
        until(() -> today(h) == 10.0);
        timer.findViewById(R.id.btnSkip).performClick(); // break: the cycle is done
        // After the cycle is done, running a further 15 minutes and then skipping must add nothing
        // to the 10 recorded.
        timer.findViewById(R.id.btnStartPause).performClick();
        idleFor(15 * 60_000);
        timer.findViewById(R.id.btnSkip).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10.0, today(h), 0.0);
        assertEquals("DONE! 🎉", ((TextView) timer.findViewById(R.id.tvTimerLabel)).getText().toString());
    }

    @Test
    public void configureInTheEditorReturnsSessionsAndDuration() {
        // Opened from the editor, the setup dialog takes its config form: no start button, and a
        // save button that sends the choice back to the editor.
        HabitCustomizationActivity editor = Robolectric.buildActivity(HabitCustomizationActivity.class).setup().get();
        editor.findViewById(R.id.btnConfigureTimer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View config = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("timer_setup_config")).requireView();
        assertEquals(View.GONE, config.findViewById(R.id.btnStartDlg).getVisibility());
        ((EditText) config.findViewById(R.id.etSessions)).setText("3");
        config.findViewById(R.id.btn45).performClick();
        config.findViewById(R.id.btnSaveDuration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button label shows both values the dialog returned.
        assertEquals("Duration: 45 min (3 sessions)", ((TextView) editor.findViewById(R.id.btnConfigureTimer)).getText().toString());
    }

    @Test
    public void pickerSavesTickedAppsAndTheServiceBlocksThemUntilTheHabitIsDone() throws Exception {
        // A fake launchable app, so the picker has exactly one row to list.
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.game";
        game.activityInfo.name = "com.example.game.Main";
        game.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        game.activityInfo.applicationInfo.packageName = "com.example.game";
        game.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), game);
        Habit h = habit("Study", "times");
        h.setAppBlockingEnabled(true);
        // Blocking is turned on in the stored row, so the blocked-apps query for enabled habits
        // can return this habit's app.
        HabitRepository.getInstance(app).updateHabit(h);

        AppPickerActivity picker = Robolectric.buildActivity(AppPickerActivity.class,
                new Intent().putExtra("habit_id", h.getId())).setup().get();
        RecyclerView rv = picker.findViewById(R.id.rvApps);
        // The picker loads installed apps in the background, so the test waits for the row.
        until(() -> rv.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 0);
        assertEquals("Game", ((TextView) row.itemView.findViewById(R.id.tvAppName)).getText().toString());
        // Tapping the row ticks it, and saving stores one blocked-app row.
        row.itemView.performClick();
        picker.findViewById(R.id.btnSaveBlocked).performClick();
        until(() -> off(() -> db.blockAppDao().getAllBlockedAppsForEnabledHabitsSync()).size() == 1);

        // Grants the usage-stats op and overlay permission and adds a foreground event for the
        // game at the current time, so the service sees it as the app in front.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.game",
                System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Robolectric.buildService(AppBlockerService.class).create();

        Intent overlay = nextOverlay();
        assertEquals(h.getId(), overlay.getStringExtra("habit_id"));
        BlockedAppOverlayActivity shown = Robolectric.buildActivity(BlockedAppOverlayActivity.class, overlay).setup().get();
        // The snooze finishes the overlay; the starts left over are then cleared so that three
        // quiet polls show the snooze holding.
        shown.findViewById(R.id.btnSnooze).performClick();
        assertTrue(shown.isFinishing());
        drainStarts();
        assertNull(afterPolls(3)); // snoozed
        // Puts the package's stored snooze value just before now, so the next poll treats the
        // snooze as over without waiting out real time.
        app.getSharedPreferences(AppBlockerService.PREFS_NAME, 0).edit()
                .putLong("snooze_com.example.game", System.currentTimeMillis() - 1).apply(); // 5 minutes later
        assertNotNull(nextOverlay()); // the snooze is over

        // Once the habit has a completion the service stops opening the overlay for its app.
        HabitRepository.getInstance(app).insertCompletion(new CompletionEntry(h.getId(), new Date(), 1.0));
        until(() -> today(h) == 1.0);
        drainStarts();
        assertNull(afterPolls(3)); // done today: the app is let through
    }

    @Test
    public void aCheckThatEndsAfterTheServiceIsDestroyedStopsThePolling() throws Exception {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<AppBlockerService> service = Robolectric.buildService(AppBlockerService.class).create();
        // The service's private executor is read by reflection so the test can fill it and then
        // watch it stop.
        Field field = AppBlockerService.class.getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService executor = (ExecutorService) field.get(service.get());
        // A task blocked on the latch holds the executor, so the check that the poll queues waits
        // behind it.
        CountDownLatch running = new CountDownLatch(1);
        executor.execute(() -> { try { running.await(); } catch (InterruptedException ignored) { } });
        idleFor(1500); // the poll's check waits behind the one running
        // The service is destroyed while the check is still queued; once released, the executor
        // has to finish within 5 seconds.
        service.destroy();
        running.countDown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        // The test passes if this last idle throws nothing.
        idleFor(1500); // the finished check's repost runs on a shut-down executor
    }

    /** The overlay the service opens at its next poll. */
    private Intent nextOverlay() throws Exception {
        // Advances 1500 ms, then waits for a started activity, which must be the overlay; the
        // one-slot array lets the lambda hand the Intent back.
        idleFor(1500);
        Intent[] got = new Intent[1];
        until(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(BlockedAppOverlayActivity.class.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    /**
     * Gives background checks time to finish, runs the main looper, and throws away every queued
     * start so later checks see only new ones.
     */
    private void drainStarts() throws Exception {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    /**
     * Each round advances 1500 ms, sleeps and idles; the result is the next started activity, or
     * null if none was started.
     */
    private Intent afterPolls(int polls) throws Exception {
        for (int i = 0; i < polls; i++) {
            idleFor(1500);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void frictionAlarmIsArmedForTheNextTimeAndDismissedOnlyBySolvingItsTask() throws Exception {
        HabitCustomizationActivity editor = Robolectric.buildActivity(HabitCustomizationActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.etHabitName)).setText("Wake up");
        // Choosing the math task stores friction type 1, as checked below.
        editor.findViewById(R.id.btnFrictionMath).performClick();
        editor.findViewById(R.id.btnFrictionAlarmTime).performClick();
        // The time picker is taken from the latest dialog and set to 7:30, then confirmed.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.findViewById(R.id.btnSave).performClick();
        // The saved habit is found by name, since the editor creates its own id; the one-slot
        // array carries it out of the lambda.
        Habit[] saved = new Habit[1];
        until(() -> {
            for (Habit x : off(() -> db.habitDao().getAllHabitsSync())) if ("Wake up".equals(x.getName())) saved[0] = x;
            return saved[0] != null;
        });
        Habit math = saved[0];
        assertEquals(1, math.getFrictionType());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(editor.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm must fall within the next 24 hours, so 7:30 is the next time that comes round,
        // today or tomorrow.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 24 * 3_600_000L);
        // The alarm's pending Intent opens HabitAlarmActivity.
        assertEquals(HabitAlarmActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        HabitAlarmActivity ring = Robolectric.buildActivity(HabitAlarmActivity.class,
                new Intent().putExtra("habit_id", math.getId())).setup().get();
        TextView question = ring.findViewById(R.id.tvMathQuestion);
        until(() -> question.getText().length() > 0);
        // The question is read as three space-separated tokens, with the first and third
        // multiplied; "7 x 8" would give 56. The middle token is not checked.
        String[] parts = question.getText().toString().split(" ");
        int answer = Integer.parseInt(parts[0]) * Integer.parseInt(parts[2]);
        EditText typed = ring.findViewById(R.id.etMathAnswer);
        // An answer one too high must leave the alarm open and show the toast.
        typed.setText(String.valueOf(answer + 1));
        ring.findViewById(R.id.btnDismissAlarm).performClick();
        assertFalse(ring.isFinishing());
        assertEquals("Wrong answer, try again", ShadowToast.getTextOfLatestToast());
        typed.setText(String.valueOf(answer));
        ring.findViewById(R.id.btnDismissAlarm).performClick();
        assertTrue(ring.isFinishing());

        Habit scan = habit("Brush teeth", "times");
        // Type 2 is the barcode task, matched against the stored value.
        scan.setFrictionType(2);
        scan.setBarcodeValue("4006381333931");
        HabitRepository.getInstance(app).updateHabit(scan);
        until(() -> off(() -> db.habitDao().getHabitByIdSync(scan.getId())).getFrictionType() == 2);
        HabitAlarmActivity ring2 = Robolectric.buildActivity(HabitAlarmActivity.class,
                new Intent().putExtra("habit_id", scan.getId())).setup().get();
        until(() -> ((TextView) ring2.findViewById(R.id.tvAlarmHabitName)).getText().length() > 0);
        // Dismissing before any scan leaves the alarm open.
        ring2.findViewById(R.id.btnDismissAlarm).performClick();
        assertFalse(ring2.isFinishing());
        ring2.findViewById(R.id.btnScanBarcode).performClick();
        // The scanner is launched for a result; a different code leaves the alarm open, and only
        // the stored code finishes it.
        Intent scanner = shadowOf(ring2).getNextStartedActivityForResult().intent;
        shadowOf(ring2).receiveResult(scanner, android.app.Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "123"));
        assertFalse(ring2.isFinishing());
        shadowOf(ring2).receiveResult(scanner, android.app.Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "4006381333931"));
        assertTrue(ring2.isFinishing());
    }
}
