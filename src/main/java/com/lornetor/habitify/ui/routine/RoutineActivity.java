/*
 * Shows one routine's habits as a checklist and tracks which of them are ticked off during this
 * visit. Two LiveData observers feed it: one caches every habit, the other takes the first stored
 * routine of the requested type, or inserts one when none exists. filterHabits runs after each
 * observer and only builds the list once both have delivered. Taps, the complete-all button and
 * the edit dialog change the in-memory completedHabitIds or the routine's id list, write through
 * HabitViewModel, then refresh the adapter and progress header. completedHabitIds starts empty
 * each time the activity is created and is never filled from stored completions here.
 */
package com.lornetor.habitify.ui.routine;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.model.Routine;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoutineActivity extends AppCompatActivity {

    private HabitViewModel habitViewModel;
    private TextView tvRoutineTitle, tvProgress, tvProgressPercent, tvCompleteBtn;
    private ProgressBar progressBar;
    private RecyclerView rvHabits;
    private RoutineHabitAdapter adapter;
    private View btnEdit;

    private String routineName;
    private String routineType; // e.g. "evening" or "custom"
    private Routine currentRoutine;
    
    // Cache of all habits to lookup names/details
    private List<Habit> allHabits = new ArrayList<>();
    
    // Current habits in this routine
    private List<Habit> routineHabits = new ArrayList<>();

    // IDs of habits completed in this session within this routine
    private Set<String> completedHabitIds = new HashSet<>();

    /**
     * Set before the first insertRoutine call and never cleared, so this activity instance inserts
     * at most one routine even if the observer reports an empty list again before the insert shows
     * up.
     */
    private boolean isCreating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine);
        ThemeManager.getInstance(this).applyTheme(this);

        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        tvRoutineTitle = findViewById(R.id.tvRoutineTitle);
        tvProgress = findViewById(R.id.tvProgress);
        tvProgressPercent = findViewById(R.id.tvProgressPercent);
        progressBar = findViewById(R.id.progressBar);
        rvHabits = findViewById(R.id.rvHabits);
        tvCompleteBtn = findViewById(R.id.tvCompleteBtn);
        btnEdit = findViewById(R.id.btnEdit);

        routineName = getIntent().getStringExtra("routine_name");
        routineType = getIntent().getStringExtra("routine_type");
        // Missing extras fall back to defaults, so routineType is never null when it is passed to
        // getRoutinesByType and compared below.
        if (routineName == null) routineName = "My Routine";
        if (routineType == null) routineType = "custom";

        tvRoutineTitle.setText(routineName);

        rvHabits.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoutineHabitAdapter();
        rvHabits.setAdapter(adapter);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnCompleteAll).setOnClickListener(v -> completeAllRemaining());
        
        btnEdit.setOnClickListener(v -> showEditDialog());

        // 1. Observe all available habits
        habitViewModel.getAllHabits().observe(this, habits -> {
            if (habits != null) {
                // Copied so that showEditDialog indexes into a list this activity owns rather than
                // the one LiveData handed over.
                this.allHabits = new ArrayList<>(habits);
                filterHabits();
            }
        });

        // 2. Observe routine logic
        habitViewModel.getRoutinesByType(routineType).observe(this, routines -> {
            if (routines != null && !routines.isEmpty()) {
                // When several routines share a type, only the first one returned is shown and
                // edited.
                currentRoutine = routines.get(0);
                filterHabits();
            } else {
                // No routine found for this type, create one
                String emoji = "☀️";
                // Any type other than "evening", including "custom", gets the sun emoji.
                if ("evening".equals(routineType)) emoji = "🌙";
                
                if (!isCreating) {
                    isCreating = true;
                    // Create a basic routine. 
                    Routine newRoutine = new Routine(routineName, routineType, "[]", emoji, 0);
                    // The routine is stored with "[]" as its habit id data; currentRoutine is only
                    // set once the observer delivers a stored row.
                    habitViewModel.insertRoutine(newRoutine);
                    // The observer will fire again with the new routine
                }
            }
        });
    }

    /**
     * Rebuilds routineHabits in the order of the routine's id list, looking each id up in the
     * cached habits. Ids with no matching habit are skipped, and an id listed twice yields that
     * habit twice. Example: ids [h3, h1] with cached habits h1, h2, h3 gives [h3, h1].
     */
    private void filterHabits() {
        // Either observer may fire first, so nothing is built until both the routine and the habit
        // cache are present.
        if (currentRoutine == null || allHabits.isEmpty()) return;
        
        List<String> ids = currentRoutine.getHabitIdList();
        // Cleared in place because the adapter reads this same list object.
        routineHabits.clear();
        
        for (String id : ids) {
            for (Habit h : allHabits) {
                if (h.getId().equals(id)) {
                    routineHabits.add(h);
                    break;
                }
            }
        }
        
        adapter.notifyDataSetChanged();
        updateProgress();
    }

    /**
     * Lists every cached habit with a checkbox, pre-ticks those already in the routine, and stores
     * the ticked set when Save is pressed.
     */
    private void showEditDialog() {
        if (allHabits.isEmpty()) {
            Toast.makeText(this, "No habits created yet!", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] habitNames = new String[allHabits.size()];
        boolean[] checkedItems = new boolean[allHabits.size()];
        
        // Before the routine arrives nothing is pre-ticked, and saving then does nothing because
        // saveRoutine needs currentRoutine.
        List<String> currentIds = currentRoutine != null ? currentRoutine.getHabitIdList() : new ArrayList<>();

        for (int i = 0; i < allHabits.size(); i++) {
            habitNames[i] = allHabits.get(i).getName();
            if (currentIds.contains(allHabits.get(i).getId())) {
                checkedItems[i] = true;
            }
        }

        new AlertDialog.Builder(this)
            .setTitle("Select Habits for " + routineName)
            .setMultiChoiceItems(habitNames, checkedItems, (dialog, which, isChecked) -> {
                // The dialog updates checkedItems itself; selection is read on Save
            })
            .setPositiveButton("Save", (dialog, which) -> {
                // Selected ids follow the order of allHabits, so saving replaces any earlier
                // ordering of the routine's habits.
                List<String> selectedIds = new ArrayList<>();
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                        selectedIds.add(allHabits.get(i).getId());
                    }
                }
                saveRoutine(selectedIds);
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    private void saveRoutine(List<String> selectedIds) {
        // The toast only appears when a routine was actually updated.
        if (currentRoutine != null) {
            currentRoutine.setHabitIdList(selectedIds);
            habitViewModel.updateRoutine(currentRoutine);
            Toast.makeText(this, "Routine Updated", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips one habit between done and not done: removing it deletes a completion built the same
     * way as the one inserted, adding it inserts a new one.
     */
    private void toggleHabitCompletion(Habit habit) {
        String habitId = habit.getId();
        if (completedHabitIds.contains(habitId)) {
            completedHabitIds.remove(habitId);
            habitViewModel.deleteCompletion(doneEntry(habit)); // the same day's entry id
        } else {
            completedHabitIds.add(habitId);
            // Insert completion to DB, at the habit's goal so the day counts as done
            CompletionEntry entry = doneEntry(habit);
            habitViewModel.insertCompletion(entry);
        }
        adapter.notifyDataSetChanged(); // update UI
        updateProgress();
    }

    private void completeAllRemaining() {
        for (Habit h : routineHabits) {
            // Habits already ticked are skipped, so a second press adds no duplicate entries; the
            // toast below shows even when nothing was left.
            if (!completedHabitIds.contains(h.getId())) {
                completedHabitIds.add(h.getId());
                CompletionEntry entry = doneEntry(h);
                habitViewModel.insertCompletion(entry);
            }
        }
        adapter.notifyDataSetChanged();
        updateProgress();
        Toast.makeText(this, "Routine Complete! 🎉", Toast.LENGTH_SHORT).show();
    }

    private CompletionEntry doneEntry(Habit h) {
        // The entry is dated now and records the habit's resolved goal, or 1 when that goal is
        // zero or negative. Example: goal 8 gives amount 8, goal 0 gives 1.
        return new CompletionEntry(h.getId(), new Date(), h.getResolvedGoal() > 0 ? h.getResolvedGoal() : 1);
    }

    /**
     * Only habits currently in the routine are counted, so ids ticked before a habit left the
     * routine no longer affect the numbers.
     */
    private void updateProgress() {
        int total = routineHabits.size();
        int done = (int) routineHabits.stream().filter(h -> completedHabitIds.contains(h.getId())).count();
        
        // Integer division rounds down, so 2 of 3 done gives 66, and an empty routine shows 0%
        // instead of dividing by zero.
        int percent = total > 0 ? (done * 100 / total) : 0;
        
        tvProgress.setText(done + " of " + total + " completed");
        tvProgressPercent.setText(percent + "%");
        progressBar.setProgress(percent);

        // The total > 0 check keeps an empty routine from reading "All Done"; it shows "Complete
        // All (0 left)" instead.
        if (done >= total && total > 0) {
            tvCompleteBtn.setText("All Done! 🎉");
        } else {
            tvCompleteBtn.setText("Complete All (" + (total - done) + " left)");
        }
    }

    /**
     * Inner class that reads the activity's routineHabits and completedHabitIds directly, so
     * callers must call notifyDataSetChanged after changing either.
     */
    class RoutineHabitAdapter extends RecyclerView.Adapter<RoutineHabitAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_routine_habit, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Habit habit = routineHabits.get(position);
            boolean isCompleted = completedHabitIds.contains(habit.getId());

            holder.tvName.setText(habit.getName());
            holder.tvDesc.setText(isCompleted ? "Completed ✓" : "Tap to complete");
            holder.tvDesc.setTextColor(isCompleted ? 0xFF4CAF50 : 0xFF757575);

            // Checkbox state
            holder.ivCheck.setImageTintList(ColorStateList.valueOf(
                isCompleted ? 0xFF4CAF50 : 0xFF333333
            ));

            // Name strike-through
            if (isCompleted) {
                // Both branches set the flag explicitly because recycled holders keep the paint
                // flags and colours of the row they showed before.
                holder.tvName.setPaintFlags(holder.tvName.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvName.setTextColor(0xFF888888);
            } else {
                holder.tvName.setPaintFlags(holder.tvName.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvName.setTextColor(0xFFFFFFFF);
            }

            // The habit is captured at bind time; every notifyDataSetChanged rebinds, so the
            // listener stays matched to the habit the row shows.
            holder.itemView.setOnClickListener(v -> toggleHabitCompletion(habit));
        }

        @Override public int getItemCount() { return routineHabits.size(); }

        /**
         * Looks up the row views once per holder so binding does not repeat findViewById.
         */
        class VH extends RecyclerView.ViewHolder {
            TextView tvName, tvDesc;
            ImageView ivCheck;
            VH(View v) {
                super(v);
                tvName = v.findViewById(R.id.tvHabitName);
                tvDesc = v.findViewById(R.id.tvHabitDesc);
                ivCheck = v.findViewById(R.id.ivCheck);
            }
        }
    }
}
