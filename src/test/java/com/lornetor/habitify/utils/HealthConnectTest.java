/*
 * Checks that Health Connect data reaches habit completions, both from the automatic sync when
 * MainActivity opens and from the sync button of a QuantityInputDialog for a given day. Records go
 * into a HealthConnectProvider through provide before the screen opens. The value helper then sums
 * what the database holds for the habit. Toast text is read back for the sleep case and the
 * unavailable case.
 */
package com.lornetor.habitify.utils;

import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.health.connect.client.records.Record;
import androidx.health.connect.client.records.SleepSessionRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.lifecycle.ViewModelProvider;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.ui.main.QuantityInputDialog;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.HealthConnectProvider;

/** Issue 11: Health Connect through the served client, on the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HealthConnectTest {
    private Application app;
    private HabitDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = HabitDatabase.getInstance(app);
    }

    /**
     * Runs after every test, even a failing one, so a provider installed by provide never carries
     * into the next test.
     */
    @After
    public void tearDown() {
        HealthConnectProvider.uninstall();
    }

    private static ZonedDateTime today(int hour, int minute) {
        return LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault());
    }

    /**
     * Grants the permission set that HealthConnectManager.getPermissions returns, then inserts the
     * records into the newly installed provider.
     */
    private static void provide(Record... records) {
        HealthConnectProvider provider = HealthConnectProvider.install();
        provider.grant(HealthConnectManager.getPermissions());
        provider.insertRecords(List.of(records), null);
    }

    /**
     * steps(9, 4000) covers 09:00 to 09:30 today with 4000 steps; start and end both use the
     * start's offset.
     */
    private static StepsRecord steps(int hour, long count) {
        ZonedDateTime start = today(hour, 0);
        return new StepsRecord(start.toInstant(), start.getOffset(), start.plusMinutes(30).toInstant(), start.getOffset(), count, Metadata.manualEntry());
    }

    /**
     * Sums the habit's completions across all days, so 0.0 means nothing was stored for it at all.
     */
    private double value(Habit h) throws Exception {
        double sum = 0;
        for (CompletionEntry e : off(() -> db.completionDao().getAllCompletionsSync()))
            if (e.getHabitId().equals(h.getId())) sum += e.getValue();
        return sum;
    }

    private QuantityInputDialog amountDialog(Habit h, Date day) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HabitViewModel vm = new ViewModelProvider(host).get(HabitViewModel.class);
        vm.insert(h);
        // Holds once the habit reads back by id, so the dialog is shown only for a habit that is
        // already stored.
        until(() -> off(() -> db.habitDao().getHabitByIdSync(h.getId())) != null);
        QuantityInputDialog dialog = QuantityInputDialog.newInstance(h, 0, null, vm, day);
        dialog.show(host.getSupportFragmentManager(), "amount");
        // show only commits a transaction; running the queued main-looper work creates the
        // dialog's view, and without it requireView would throw.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * The provider is filled before MainActivity is built, and no dialog opens; the records at
     * 09:00 and 14:00 today, 4000 and 2500 steps, must sum to exactly 6500.
     */
    @Test
    public void homeAutoSyncStoresTheDaysStepsForAStepsHabit() throws Exception {
        provide(steps(9, 4000), steps(14, 2500));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Habit walk = new Habit("Walk", "", "Everyday", "steps", 5000, "regular", "🚶", 0, 0);
        walk.setHealthMetricType("steps");
        new ViewModelProvider(main).get(HabitViewModel.class).insert(walk);
        until(() -> value(walk) == 6500.0);
    }

    /**
     * The session runs 450 minutes from 00:30, which is 7.5 hours: 7.5 is stored while the toast
     * says 7, so the message gives whole hours.
     */
    @Test
    public void amountDialogSyncsSleepInHours() throws Exception {
        ZonedDateTime asleep = today(0, 30);
        provide(new SleepSessionRecord(asleep.toInstant(), asleep.getOffset(), asleep.plusMinutes(450).toInstant(),
                asleep.getOffset(), Metadata.manualEntry(), "Night", null, List.of()));
        Habit sleep = new Habit("Sleep", "", "Everyday", "hours", 8, "regular", "😴", 0, 0);
        sleep.setHealthMetricType("sleep");
        QuantityInputDialog dialog = amountDialog(sleep, new Date());
        dialog.requireView().findViewById(R.id.btnSyncHealthConnect).performClick();
        until(() -> value(sleep) == 7.5);
        assertEquals("Saved: 7 hours", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Yesterday holds 3000 steps and today 6000; the dialog opened for yesterday must store 3000,
     * not 6000 and not their sum of 9000.
     */
    @Test
    public void amountDialogSyncsItsOwnDayAndTakesNothingOnceClosed() throws Exception {
        ZonedDateTime yesterday = today(9, 0).minusDays(1);
        provide(steps(9, 6000), new StepsRecord(yesterday.toInstant(), yesterday.getOffset(),
                yesterday.plusMinutes(30).toInstant(), yesterday.getOffset(), 3000, Metadata.manualEntry()));
        Habit walk = new Habit("Walk", "", "Everyday", "steps", 5000, "regular", "🚶", 0, 0);
        walk.setHealthMetricType("steps");
        amountDialog(walk, Date.from(yesterday.toInstant())).requireView().findViewById(R.id.btnSyncHealthConnect).performClick();
        // Waiting for any amount and then asserting 3000 makes a wrong day's total fail at once
        // instead of as a timeout.
        until(() -> value(walk) > 0);
        assertEquals(3000.0, value(walk), 0.0);

        Habit run = new Habit("Run", "", "Everyday", "steps", 5000, "regular", "🏃", 0, 0);
        run.setHealthMetricType("steps");
        QuantityInputDialog closed = amountDialog(run, new Date());
        // Read while the dialog is still attached, since getParentFragmentManager throws once it
        // is removed.
        FragmentManager fm = closed.getParentFragmentManager();
        List<Throwable> crashes = new CopyOnWriteArrayList<>(); // on a device these end the app
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that no thread handles are collected here so they can be asserted on; the old
        // handler is kept in was.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        closed.requireView().findViewById(R.id.btnSyncHealthConnect).performClick();
        closed.requireView().findViewById(R.id.btnCancelDlg).performClick();
        fm.executePendingTransactions(); // closed before the total arrives
        // Twenty rounds of running the main looper, each followed by a 50 ms sleep, give a
        // background result about a second to arrive after the dialog is gone.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
        // Put back before asserting, so a failed assert does not leave the collecting handler set.
        Thread.setDefaultUncaughtExceptionHandler(was);
        assertEquals(List.of(), crashes);
        assertEquals(0.0, value(run), 0.0);
    }

    /**
     * This test never calls provide, and tearDown removed any earlier provider, so no provider is
     * installed here.
     */
    @Test
    public void unavailableHealthConnectSaysSo() throws Exception {
        assertFalse(HealthConnectManager.isAvailable(app));
        Habit walk = new Habit("Walk", "", "Everyday", "steps", 5000, "regular", "🚶", 0, 0);
        walk.setHealthMetricType("steps");
        amountDialog(walk, new Date()).requireView().findViewById(R.id.btnSyncHealthConnect).performClick();
        assertEquals("Health Connect is not available.", ShadowToast.getTextOfLatestToast());
    }
}
