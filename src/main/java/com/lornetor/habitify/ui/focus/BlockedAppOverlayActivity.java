/*
 * Builds the blocking screen from intent extras and leaves exactly two ways out. A missing emoji
 * or habit name falls back to a placeholder. "Start Habit" leaves for the habit's detail screen
 * above the main screen. "Snooze" asks AppBlockerService to snooze the blocked package. Back is
 * swallowed so neither exit can be skipped.
 */
package com.lornetor.habitify.ui.focus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.ui.detail.HabitDetailActivity;
import com.lornetor.habitify.ui.main.MainActivity;

/**
 * Overlay shown on top of a blocked app, pointing the user to the linked habit.
 *
 * Action buttons:
 *  - "Start Habit" → closes this overlay and opens the habit's detail above the main screen
 *  - "Snooze"      → snoozes the blocked package via AppBlockerService, closes overlay
 */
public class BlockedAppOverlayActivity extends Activity {

    /**
     * Extra keys. EXTRA_BLOCKED_PKG is only used by snooze, and EXTRA_HABIT_ID only by "Start
     * Habit".
     */
    public static final String EXTRA_BLOCKED_PKG  = "blocked_pkg";
    public static final String EXTRA_HABIT_ID     = "habit_id";
    public static final String EXTRA_HABIT_NAME   = "habit_name";
    public static final String EXTRA_HABIT_EMOJI  = "habit_emoji";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_overlay);

        String blockedPkg  = getIntent().getStringExtra(EXTRA_BLOCKED_PKG);
        String habitId     = getIntent().getStringExtra(EXTRA_HABIT_ID);
        String habitName   = getIntent().getStringExtra(EXTRA_HABIT_NAME);
        String habitEmoji  = getIntent().getStringExtra(EXTRA_HABIT_EMOJI);

        TextView tvEmoji   = findViewById(R.id.tvBlockedEmoji);
        TextView tvHabit   = findViewById(R.id.tvBlockedHabitName);
        TextView tvMessage = findViewById(R.id.tvBlockedMessage);

        // Each view is null-checked, so a layout without one of these ids still opens.
        if (tvEmoji  != null) tvEmoji.setText(habitEmoji  != null ? habitEmoji  : "📵");
        if (tvHabit  != null) tvHabit.setText(habitName   != null ? habitName   : "Your Habit");
        if (tvMessage != null)
            tvMessage.setText("Complete \"" + (habitName != null ? habitName : "Your Habit") + "\" first — you're so close! 💪");

        // Start Habit button
        View btnStart = findViewById(R.id.btnStartHabit);
        if (btnStart != null) {
            btnStart.setOnClickListener(v -> {
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in its task, so the
                // main screen comes to the front instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The habit's detail screen opens above the main screen
                startActivities(new Intent[]{intent, new Intent(this, HabitDetailActivity.class)
                        .putExtra(HabitDetailActivity.EXTRA_HABIT_ID, habitId)});
                finish();
            });
        }

        // Snooze button
        View btnSnooze = findViewById(R.id.btnSnooze);
        if (btnSnooze != null) {
            btnSnooze.setOnClickListener(v -> {
                // With no package name nothing is snoozed, but the overlay still closes.
                if (blockedPkg != null) AppBlockerService.snoozePackage(this, blockedPkg);
                finish();
            });
        }
    }

    // Must NOT be dismissible by back button — that would let the user dismiss the block
    @Override
    public void onBackPressed() {
        // Back does nothing — the only exits are the two buttons above
    }
}
