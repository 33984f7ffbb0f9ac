/*
 * Shows one quit habit's recovery progress and lets the user log a relapse. onCreate applies the
 * theme, gets the HabitViewModel, reads the "habit_id" extra, wires the views and starts observing
 * that habit. Each non-null habit it emits is cached in currentHabit and passed to updateUI, which
 * fills the progress ring and the text fields. The relapse dialog changes that cached habit and
 * hands it back to the view model, so it does nothing until the first habit has arrived.
 */
package com.lornetor.habitify.ui.quit;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.Locale;

/**
 * Quit Tracker Activity for tracking addiction recovery progress.
 */
public class QuitTrackerActivity extends AppCompatActivity {

    private HabitViewModel habitViewModel;
    private String habitId;
    private Habit currentHabit;

    private QuitTrackerView quitTrackerView;
    private TextView tvQuitTitle;
    private TextView tvMilestone;
    private TextView tvMilestoneProgress;
    private TextView tvMoneySaved;
    private TextView tvBestStreak;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_tracker);

        ThemeManager.getInstance(this).applyTheme(this);

        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);
        // May be null when the extra is missing, in which case loadHabitData returns early and the
        // screen keeps its layout defaults.
        habitId = getIntent().getStringExtra("habit_id");

        initViews();
        loadHabitData();
    }

    private void initViews() {
        quitTrackerView = findViewById(R.id.quitTrackerView);
        tvQuitTitle = findViewById(R.id.tvQuitTitle);
        tvMilestone = findViewById(R.id.tvMilestone);
        tvMilestoneProgress = findViewById(R.id.tvMilestoneProgress);
        tvMoneySaved = findViewById(R.id.tvMoneySaved);
        tvBestStreak = findViewById(R.id.tvBestStreak);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnRelapse).setOnClickListener(v -> showRelapseDialog());
    }

    private void loadHabitData() {
        if (habitId == null)
            return;

        // The observer is tied to this activity's lifecycle and runs on each new value, so the
        // screen follows later changes to the habit as well as the first load.
        habitViewModel.getHabitById(habitId).observe(this, habit -> {
            if (habit != null) {
                currentHabit = habit;
                updateUI(habit);
            }
        });
    }

    private void updateUI(Habit habit) {
        tvQuitTitle.setText(habit.getName() != null ? habit.getName() : "Quit Tracker");

        int daysClean = habit.getDaysClean();
        quitTrackerView.setDaysClean(daysClean);

        // Calculate next milestone
        int[] milestones = { 7, 14, 30, 60, 90, 180, 365, 730, 1095 };
        // Fallback used only once daysClean reaches 1095 or more, placing the goal a year ahead;
        // for example, 1200 days gives 1565, so "365 days to go".
        int nextMilestone = 365 + daysClean;
        // Picks the first milestone strictly above daysClean, so reaching a milestone moves the
        // goal on; 10 days gives 14 ("4 days to go"), and exactly 30 gives 60.
        for (int m : milestones) {
            if (daysClean < m) {
                nextMilestone = m;
                break;
            }
        }

        tvMilestone.setText(nextMilestone + " days");
        int daysToGo = nextMilestone - daysClean;
        tvMilestoneProgress.setText(daysToGo + " days to go");

        // Money saved
        double saved = habit.getMoneySaved();
        // The default locale only changes digits and the decimal separator; the rupee sign is
        // fixed in the pattern.
        tvMoneySaved.setText(String.format(Locale.getDefault(), "₹%.2f", saved));

        // Best streak
        tvBestStreak.setText(habit.getBestStreak() + " days");

        // Set color based on progress
        if (daysClean >= 30) {
            // Overrides the view's default colour: 30 or more days is green, 7 to 29 is orange,
            // and fewer than 7 is red.
            quitTrackerView.setProgressColor(0xFF4CAF50); // Green for good progress
        } else if (daysClean >= 7) {
            quitTrackerView.setProgressColor(0xFFFF9800); // Orange for starting
        } else {
            quitTrackerView.setProgressColor(0xFFF44336); // Red for beginning
        }
    }

    private void showRelapseDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Log a Relapse")
                .setMessage("This will reset your streak to 0 days. Your best streak will be preserved.\n\n" +
                        "Remember: setbacks are part of the journey. What matters is that you try again.")
                .setPositiveButton("Reset Streak", (dialog, which) -> {
                    if (currentHabit != null) {
                        // Update best streak if current is better
                        int currentDays = currentHabit.getDaysClean();
                        // Raises the best streak before the reset so the run being ended is not
                        // lost; a shorter run leaves the best streak as it was.
                        if (currentDays > currentHabit.getBestStreak()) {
                            currentHabit.setBestStreak(currentDays);
                        }

                        // Reset the quit date
                        currentHabit.setQuitDate(System.currentTimeMillis());
                        // The quit date moves to now and the current streak drops to 0 together,
                        // so both fields describe the new run.
                        currentHabit.setCurrentStreak(0);

                        // The habit object was changed in place above; this call hands the change
                        // to the view model for saving.
                        habitViewModel.update(currentHabit);

                        Toast.makeText(this, "Streak reset. You've got this! 💪", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
