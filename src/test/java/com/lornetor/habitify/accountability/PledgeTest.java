/*
 * Robolectric tests for the pledge money flow: moving simulated bank money into the wallet through
 * the payment screen, showing a pledged habit's stake on its detail card, and the daily worker
 * settling yesterday into SECURED or LOST rows. Results are checked by reading the
 * pledge_transactions table directly through transactions(). Database reads run off the main
 * thread with Waits.off, while Waits.until pumps the main looper as the app's background work
 * finishes.
 */
package com.lornetor.habitify.accountability;

import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;
import com.lornetor.habitify.ui.accountability.PaymentSimulationActivity;
import com.lornetor.habitify.ui.detail.HabitDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

/** Issue 10: the pledge wallet, its simulated bank, the pledge card and the daily check. */
@RunWith(RobolectricTestRunner.class)
public class PledgeTest {
    private Application app;
    /**
     * Taken from HabitDatabase.getInstance, as the app code takes it, so rows the app writes can
     * be read here.
     */
    private HabitDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = HabitDatabase.getInstance(app);
    }

    /**
     * Returns each transaction row as "TYPE amount habitId", oldest first; a null habit id prints
     * as null, so a deposit reads DEPOSIT 500.0 null.
     */
    private List<String> transactions() throws Exception {
        return off(() -> {
            List<String> rows = new ArrayList<>();
            try (Cursor c = db.getOpenHelper().getReadableDatabase()
                    .query("SELECT type, amount, habitId FROM pledge_transactions ORDER BY timestamp")) {
                while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getDouble(1) + " " + c.getString(2));
            }
            return rows;
        });
    }

    @Test
    public void addFundsMovesMoneyFromTheBankIntoTheWalletAndRefusesMoreThanTheBankHas() throws Exception {
        PledgeManager pledges = PledgeManager.getInstance(app);
        // The starting bank balance is read rather than assumed, and the later checks are relative
        // to it.
        double bank = pledges.getSimulatedBankBalance();
        PaymentSimulationActivity pay = Robolectric.buildActivity(PaymentSimulationActivity.class).setup().get();
        assertEquals(String.format("Available Balance: ₹%.2f", bank),
                ((TextView) pay.findViewById(R.id.tvBankBalance)).getText().toString());
        ChipGroup amounts = pay.findViewById(R.id.cgAmounts);
        // Selects the amount by its label, so the test does not depend on the chip's position.
        for (int i = 0; i < amounts.getChildCount(); i++) {
            Chip chip = (Chip) amounts.getChildAt(i);
            if (chip.getText().toString().equals("₹500")) chip.performClick();
        }
        pay.findViewById(R.id.btnPay).performClick();
        // Advances the main clock 1.5 s so that any delayed work posted by the payment step can
        // run before waiting for the screen to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        until(pay::isFinishing);
        assertEquals(bank - 500, pledges.getSimulatedBankBalance(), 0.001);
        assertEquals(500, off(() -> db.walletDao().getWalletSync("default_user_wallet")).getBalance(), 0.001);
        assertEquals(List.of("DEPOSIT 500.0 null"), transactions());

        // A one-element array lets the anonymous callback report back; null means neither callback
        // method has run yet.
        String[] error = new String[1];
        // Asks for the full starting balance while only bank - 500 is left, so the request must be
        // refused.
        pledges.loadMoneyFromBank(bank, "too much", new PledgeManager.BankTransactionCallback() {
            @Override public void onSuccess() { error[0] = "accepted"; }
            @Override public void onError(String message) { error[0] = message; }
        });
        until(() -> error[0] != null);
        assertEquals("Insufficient bank balance", error[0]);
        // A refused transfer changes neither the balance nor the transaction table.
        assertEquals(bank - 500, pledges.getSimulatedBankBalance(), 0.001);
        assertEquals(1, transactions().size());
    }

    @Test
    public void pledgedHabitShowsItsCardAndTheDailyCheckSettlesYesterday() throws Exception {
        // Created three days back, so the days up to today are the creation day, the two after it
        // and today: the four days the card counts.
        Calendar created = Calendar.getInstance();
        created.add(Calendar.DAY_OF_YEAR, -3);
        Habit kept = new Habit("Run", "", "Everyday", "times", 1, "regular", "🏃", 0, 0);
        Habit missed = new Habit("Swim", "", "Everyday", "times", 1, "regular", "🏊", 0, 0);
        for (Habit h : List.of(kept, missed)) {
            h.setCreatedDate(created.getTime());
            h.setPledgeAmount(1000);
            h.setPledgeCurrency("INR");
            h.setPledgeCharity("Red Cross");
            h.setEndDateType("DAYS");
            h.setEndDays(9); // 10 scheduled days: 100 a day
            HabitRepository.getInstance(app).insertHabit(h);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Only Run gets a completion, dated yesterday; Swim has none, so yesterday counts as
        // missed for it.
        HabitRepository.getInstance(app).insertCompletion(new CompletionEntry(kept.getId(), yesterday.getTime(), 1.0));
        // insertCompletion is asynchronous, so the test waits for the row before opening the
        // screen.
        until(() -> off(() -> db.completionDao().getAllCompletionsSync()).size() == 1);

        HabitDetailActivity detail = Robolectric.buildActivity(HabitDetailActivity.class,
                new android.content.Intent().putExtra(HabitDetailActivity.EXTRA_HABIT_ID, kept.getId())).setup().get();
        until(() -> detail.findViewById(R.id.cardPledgeStats).getVisibility() == View.VISIBLE);
        // The expected text uses the default locale's currency format set to INR, which the card's
        // text must match exactly.
        java.text.NumberFormat inr = java.text.NumberFormat.getCurrencyInstance();
        inr.setCurrency(java.util.Currency.getInstance("INR"));
        // 1 of the 4 days to today kept: 100 secured, 300 lost, 600 still at stake
        assertEquals(inr.format(600), ((TextView) detail.findViewById(R.id.tvPledgeBalance)).getText().toString());

        DailyCheckWorker worker = TestWorkerBuilder.from(app, DailyCheckWorker.class, Executors.newSingleThreadExecutor()).build();
        assertTrue(off(worker::doWork) instanceof ListenableWorker.Result.Success);
        assertTrue(off(worker::doWork) instanceof ListenableWorker.Result.Success); // a day is settled once
        List<String> rows = transactions();
        // Two rows: yesterday's 100 for each habit, secured for the kept one and lost for the
        // missed one; the two earlier days get no rows from the worker.
        assertEquals(2, rows.size());
        assertTrue(rows.contains("SECURED 100.0 " + kept.getId()));
        assertTrue(rows.contains("LOST 100.0 " + missed.getId()));
    }
}
