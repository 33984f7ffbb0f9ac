/*
 * Runs a Pomodoro-style cycle for one habit: a number of focus phases with a short break after
 * each, and a long break after every totalSessions-th one. Session count, focus length, habit id
 * and unit come from intent extras. A single CountDownTimer counts down timeLeftInMillis. When it
 * finishes, or the user skips, onPhaseComplete switches phase, sets the next duration and waits
 * for the user to press start. Each focus phase that ends adds its length to today's completion
 * entry for the habit.
 */
package com.lornetor.habitify.ui.focus;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.card.MaterialCardView;
import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.Date;

public class FocusTimerActivity extends AppCompatActivity {

    /**
     * Break lengths in minutes.
     */
    private static final int BREAK_MINUTES      = 5;
    private static final int LONG_BREAK_MINUTES = 15;

    private TextView tvTimer, tvTimerLabel, tvHabitName, tvSessionCount;
    private ImageView ivStartPause;
    private MaterialCardView btnStartPause;
    private View llDurations;

    private CountDownTimer countDownTimer;

    /**
     * These defaults are replaced by intent extras in onCreate.
     */
    private int totalSessions = 4;
    private int currentSession = 1;
    private int focusDurationMinutes = 25;
    /**
     * Remaining time of the current phase. Pause keeps it, and start builds a new timer from it,
     * so the countdown resumes where it stopped.
     */
    private long timeLeftInMillis;
    private boolean isRunning  = false;
    private boolean isFocusPhase = true;

    private String habitId, habitName, habitUnit;
    private HabitViewModel viewModel;
    private View[] dots;
    private ViewModelProvider.AndroidViewModelFactory factory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_timer);
        ThemeManager.getInstance(this).applyTheme(this);

        habitName      = getIntent().getStringExtra("habit_name");
        habitId        = getIntent().getStringExtra("habit_id");
        habitUnit      = getIntent().getStringExtra("habit_unit");
        // Extras "sessions_count" and "duration_min" default to 4 sessions of 25 minutes.
        totalSessions  = getIntent().getIntExtra("sessions_count", 4);
        focusDurationMinutes = getIntent().getIntExtra("duration_min", 25);

        viewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        tvTimer        = findViewById(R.id.tvTimer);
        tvTimerLabel   = findViewById(R.id.tvTimerLabel);
        tvHabitName    = findViewById(R.id.tvHabitName);
        tvSessionCount = findViewById(R.id.tvSessionCount);
        ivStartPause   = findViewById(R.id.ivStartPause);
        btnStartPause  = findViewById(R.id.btnStartPause);
        llDurations    = findViewById(R.id.llDurations);
        // The duration choices are hidden, so the focus length comes only from the intent.
        if (llDurations != null) {
            llDurations.setVisibility(View.GONE);
        }

        // Only four dots exist. updateSessionDots hides those beyond totalSessions.
        dots = new View[]{findViewById(R.id.dot1), findViewById(R.id.dot2),
                findViewById(R.id.dot3), findViewById(R.id.dot4)};

        if (habitName != null && !habitName.isEmpty())
            tvHabitName.setText(habitName);

        // For example, 25 minutes gives 1,500,000 ms, shown as "25:00".
        setFocusDuration(focusDurationMinutes);

        btnStartPause.setOnClickListener(v -> {
            if (isRunning) pauseTimer();
            else startTimer();
        });
        findViewById(R.id.btnReset).setOnClickListener(v -> resetTimer());
        findViewById(R.id.btnSkip).setOnClickListener(v -> skipToNext());
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        updateSessionDots();
        updateSessionCount();
    }

    private void setFocusDuration(int minutes) {
        // The cast to long comes before the multiplication, so the product is computed in long.
        timeLeftInMillis = (long) minutes * 60 * 1000;
        updateTimerDisplay();
    }

    private void startTimer() {
        if (currentSession > totalSessions) return; // the cycle is done
        // A new timer starts from the remaining time and ticks once a second, updating the display
        // on each tick.
        countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMillis = millisUntilFinished;
                updateTimerDisplay();
            }
            @Override
            public void onFinish() {
                // A finished phase takes the same path as a skip, plus the alarm sound.
                isRunning = false;
                playNotificationSound();
                onPhaseComplete();
            }
        }.start();
        isRunning = true;
        ivStartPause.setImageResource(R.drawable.ic_close);
        tvTimerLabel.setText(isFocusPhase ? "FOCUS" : "BREAK");
    }

    private void pauseTimer() {
        // The timer is cancelled, but timeLeftInMillis keeps the value from its last tick.
        if (countDownTimer != null) countDownTimer.cancel();
        isRunning = false;
        ivStartPause.setImageResource(R.drawable.ic_timer);
        tvTimerLabel.setText("PAUSED");
    }

    /**
     * Returns to the focus phase of session 1 with the full focus duration, whatever phase was
     * running.
     */
    private void resetTimer() {
        if (countDownTimer != null) countDownTimer.cancel();
        isRunning = false;
        isFocusPhase = true;
        currentSession = 1;
        setFocusDuration(focusDurationMinutes);
        ivStartPause.setImageResource(R.drawable.ic_timer);
        tvTimerLabel.setText("FOCUS");
        updateSessionDots();
        updateSessionCount();
    }

    /**
     * A skipped focus phase is still recorded, and it counts the full focusDurationMinutes.
     */
    private void skipToNext() {
        if (countDownTimer != null) countDownTimer.cancel();
        isRunning = false;
        onPhaseComplete();
    }

    /**
     * Moves to the next phase but never starts the timer; the user must press start again.
     */
    private void onPhaseComplete() {
        if (currentSession > totalSessions) return; // a skip after the cycle is done
        if (isFocusPhase) {
            // --- Focus phase finished; record it ---
            isFocusPhase = false;
            recordSessionToHabit();

            // --- Calculate Break duration ---
            int breakMin;
            // With 4 sessions, session 4 is followed by a 15-minute break and sessions 1 to 3 by
            // 5-minute breaks.
            if (currentSession % totalSessions == 0) {
                breakMin = LONG_BREAK_MINUTES;
            } else {
                breakMin = BREAK_MINUTES;
            }

            timeLeftInMillis = (long) breakMin * 60 * 1000;
            tvTimerLabel.setText("BREAK");
            updateSessionDots();
        } else {
            // --- Break phase finished; start next session ---
            isFocusPhase = true;
            currentSession++;
            
            // After the last break, currentSession is totalSessions + 1, which ends the cycle
            // without loading a new duration.
            if (currentSession > totalSessions) {
                tvTimerLabel.setText("DONE! 🎉");
                tvTimer.setText("00:00");
                updateSessionDots();
                updateSessionCount();
                return; // Completely finished all target sessions
            }

            timeLeftInMillis = (long) focusDurationMinutes * 60 * 1000;
            tvTimerLabel.setText("FOCUS");
            updateSessionDots();
        }

        updateTimerDisplay();
        updateSessionCount();

        ivStartPause.setImageResource(R.drawable.ic_timer);
    }

    private void updateTimerDisplay() {
        // For example, 1,499,000 ms is 1,499 s, shown as "24:59".
        int minutes = (int) (timeLeftInMillis / 1000) / 60;
        int seconds = (int) (timeLeftInMillis / 1000) % 60;
        tvTimer.setText(String.format("%02d:%02d", minutes, seconds));
    }

    private void updateSessionDots() {
        for (int i = 0; i < dots.length; i++) {
            if (i < totalSessions) {
                dots[i].setVisibility(View.VISIBLE);
                // Dots up to and including the current session are lit, so in session 2 the first
                // two dots are lit.
                if (i < currentSession) {
                    dots[i].setBackgroundTintList(
                            android.content.res.ColorStateList.valueOf(0xFFBB86FC));
                } else {
                    dots[i].setBackgroundTintList(
                            android.content.res.ColorStateList.valueOf(0xFF333333));
                }
            } else {
                dots[i].setVisibility(View.GONE);
            }
        }
    }

    private void updateSessionCount() {
        // Clamped so that after the last session the label reads "Session 4 of 4" rather than 5.
        tvSessionCount.setText("Session " + Math.min(currentSession, totalSessions) + " of " + totalSessions);
    }

    /**
     * Reads the habit's completions once: the observer removes itself on its first delivery, then
     * merges this focus time into today's entry or creates one.
     */
    private void recordSessionToHabit() {
        if (habitId == null || viewModel == null) return;
        
        Date today = new Date();
        
        // We observe completions to find if we've already recorded anything for today
        androidx.lifecycle.LiveData<java.util.List<com.lornetor.habitify.data.model.CompletionEntry>> completions = viewModel.getCompletionsForHabit(habitId);
        completions.observe(this, new androidx.lifecycle.Observer<java.util.List<com.lornetor.habitify.data.model.CompletionEntry>>() {
            @Override
            public void onChanged(java.util.List<com.lornetor.habitify.data.model.CompletionEntry> entries) {
                completions.removeObserver(this);
                
                com.lornetor.habitify.data.model.CompletionEntry todayEntry = null;
                java.util.Calendar checkCal = java.util.Calendar.getInstance();
                java.util.Calendar entryCal = java.util.Calendar.getInstance();
                
                // "Today" means the same year and day of year in the device's default calendar.
                // Only the first matching entry is used.
                for (com.lornetor.habitify.data.model.CompletionEntry entry : entries) {
                    entryCal.setTime(entry.getCompletionDate());
                    if (entryCal.get(java.util.Calendar.YEAR) == checkCal.get(java.util.Calendar.YEAR) &&
                        entryCal.get(java.util.Calendar.DAY_OF_YEAR) == checkCal.get(java.util.Calendar.DAY_OF_YEAR)) {
                        todayEntry = entry;
                        break;
                    }
                }
                
                double addedValue;
                // A unit containing "hr" or "hour" is treated as hours, so 25 minutes adds about
                // 0.4167. Any other unit gets minutes.
                if (habitUnit != null && (habitUnit.toLowerCase().contains("hr") || habitUnit.toLowerCase().contains("hour"))) {
                    // Convert minutes to hours if habit unit is hours
                    addedValue = focusDurationMinutes / 60.0;
                } else {
                    // Save in minutes if habit unit is minutes or something else
                    addedValue = focusDurationMinutes;
                }
                
                // An existing entry for today is updated in place and written back through
                // insertCompletion.
                if (todayEntry != null) {
                    // Increment existing day's progress
                    todayEntry.setValue(todayEntry.getValue() + addedValue);
                    todayEntry.setLastUpdated(System.currentTimeMillis());
                    viewModel.insertCompletion(todayEntry);
                } else {
                    // Create new entry for today
                    com.lornetor.habitify.data.model.CompletionEntry newEntry = new com.lornetor.habitify.data.model.CompletionEntry(
                            habitId,
                            today,
                            addedValue
                    );
                    viewModel.insertCompletion(newEntry);
                }
            }
        });
    }

    /**
     * Plays the default alarm tone and releases the player when it finishes. Failures are ignored,
     * so the phase change still happens.
     */
    private void playNotificationSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            MediaPlayer mp = MediaPlayer.create(this, notification);
            if (mp != null) {
                mp.setOnCompletionListener(player -> player.release());
                mp.start();
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks and onFinish do not run after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
