/*
 * The friction alarm for one habit (extra habit_id), opened by FrictionAlarmScheduler's alarm and
 * ReminderReceiver's full-screen intent. It rings until dismissed, and the habit's friction task
 * must be solved first: frictionType 1 a multiplication, 2 a scan of the barcode the habit was
 * linked to. Back does nothing. The alarm is armed again for its next daily time.
 */
package com.lornetor.habitify.ui.focus;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.Habit;

import java.util.Random;

public class HabitAlarmActivity extends AppCompatActivity {

    /**
     * Null until the background load finishes, and stays null when no habit matches the id.
     */
    private Habit habit;
    /**
     * Expected product for friction type 1; only set in bind.
     */
    private int mathAnswer;
    /**
     * dismissAlarm releases and clears it, so onDestroy does not release it twice.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_alarm);
        String habitId = getIntent().getStringExtra("habit_id");
        // Ringing starts before the habit is loaded, so the sound does not wait on the database.
        startRinging();

        findViewById(R.id.btnDismissAlarm).setOnClickListener(v -> tryDismiss());
        findViewById(R.id.btnScanBarcode).setOnClickListener(v -> {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setPrompt("Scan the barcode linked to this habit");
            integrator.initiateScan();
        });

        // The lookup runs on a worker thread because Room rejects main-thread queries by default;
        // views are touched only back on the UI thread.
        new Thread(() -> {
            Habit h = habitId != null ? HabitDatabase.getInstance(this).habitDao().getHabitByIdSync(habitId) : null;
            runOnUiThread(() -> bind(h));
        }).start();
    }

    private void bind(Habit h) {
        habit = h;
        // With no habit the layout stays as inflated and no new alarm is scheduled.
        if (h == null) return;
        ((TextView) findViewById(R.id.tvAlarmEmoji)).setText(h.getEmoji() != null ? h.getEmoji() : "⏰");
        ((TextView) findViewById(R.id.tvAlarmHabitName)).setText(h.getName());
        View llMath = findViewById(R.id.llMathChallenge);
        View llBarcode = findViewById(R.id.llBarcodeChallenge);
        llMath.setVisibility(h.getFrictionType() == 1 ? View.VISIBLE : View.GONE);
        llBarcode.setVisibility(h.getFrictionType() == 2 ? View.VISIBLE : View.GONE);
        TextView tvSubtitle = findViewById(R.id.tvAlarmSubtitle);
        if (h.getFrictionType() == 1) {
            Random random = new Random();
            // a is 12 to 49 and b is 3 to 9, so answers run from 36 to 441; for example a = 23 and
            // b = 6 give 138.
            int a = 12 + random.nextInt(38), b = 3 + random.nextInt(7);
            mathAnswer = a * b;
            ((TextView) findViewById(R.id.tvMathQuestion)).setText(a + " × " + b + " = ?");
            tvSubtitle.setText("Solve it to turn the alarm off");
        } else if (h.getFrictionType() == 2) {
            tvSubtitle.setText("Scan your barcode to turn the alarm off");
            ((TextView) findViewById(R.id.tvBarcodeHint)).setText("Go to the item you linked and scan it");
        }
        // The alarm is one-shot; arming it again here keeps it daily.
        FrictionAlarmScheduler.scheduleAlarm(this, h);
    }

    private void tryDismiss() {
        // The typed text is compared as a string with the product, so "138" matches but "0138"
        // does not.
        if (habit != null && habit.getFrictionType() == 1) {
            String typed = ((EditText) findViewById(R.id.etMathAnswer)).getText().toString().trim();
            if (!typed.equals(String.valueOf(mathAnswer))) {
                Toast.makeText(this, "Wrong answer, try again", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (habit != null && habit.getFrictionType() == 2) {
            // For a barcode task the button only points to scanning; onActivityResult closes the
            // alarm once the right code is read.
            Toast.makeText(this, "Scan your barcode to dismiss", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a loaded habit, or for a friction type other than 1 or 2, the alarm closes on
        // the first tap.
        dismissAlarm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // IntentIntegrator gives null for results of other requests and null contents when no code
        // was read; both are ignored, as is a result arriving before the habit loads.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null || result.getContents() == null || habit == null) return;
        // Exact text match against the stored value; a habit with no barcode value never matches.
        if (result.getContents().equals(habit.getBarcodeValue())) {
            dismissAlarm();
        } else {
            Toast.makeText(this, "That is not the linked barcode", Toast.LENGTH_SHORT).show();
        }
    }

    private void startRinging() {
        try {
            // MediaPlayer.create returns null when the alarm sound cannot be prepared, and any
            // exception here leaves the screen open but silent.
            player = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            if (player != null) {
                // Looping keeps the sound going until dismissAlarm or onDestroy releases the
                // player.
                player.setLooping(true);
                player.start();
            }
        } catch (Exception ignored) {}
    }

    private void dismissAlarm() {
        if (player != null) {
            player.release();
            player = null;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The alarm closes only through its task
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) player.release();
    }
}
