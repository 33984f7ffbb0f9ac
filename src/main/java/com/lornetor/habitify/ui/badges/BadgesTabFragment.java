/*
 * Shows the badges screen: three three-column grids of achievements by type, per-type achieved
 * counts and an overall percentage. The steps in onCreateView must run in order. The lists are
 * filled with stored unlock state before the adapters wrap them, and the view-model observers that
 * trigger calculateStats need those adapters and views to exist. calculateStats recomputes the
 * three statistics locally from the observed habits and completions, then updateListUnlocks sets
 * each badge's state from them and refreshes its grid. Tapping an unlocked badge opens
 * showAchievementDialog with its animation, share button and confetti.
 */
package com.lornetor.habitify.ui.badges;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Achievement;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.ConfettiManager;
import com.lornetor.habitify.utils.HabitDateUtils;
import com.lornetor.habitify.utils.ShareHelper;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BadgesTabFragment extends Fragment {

    private TextView tvAchievementSub;
    private TextView tvTotalPercent;
    private ProgressBar pbTotalAchievements;
    private TextView tvHabitsFinishedCount;
    private TextView tvPerfectDaysCount;
    private TextView tvBestStreakCount;

    private AchievementAdapter habitsFinishedAdapter;
    private AchievementAdapter perfectDaysAdapter;
    private AchievementAdapter bestStreakAdapter;

    /**
     * These lists are shared by reference with the adapters, so changing an item here and then
     * notifying the adapter updates the grid.
     */
    private List<Achievement> habitsFinishedList = new ArrayList<>();
    private List<Achievement> perfectDaysList = new ArrayList<>();
    private List<Achievement> bestStreakList = new ArrayList<>();

    private HabitViewModel habitViewModel;
    /**
     * These hold the latest values from the two observers; each observer replaces its list and
     * recomputes, so calculateStats can run twice when both arrive.
     */
    private List<Habit> allHabits = new ArrayList<>();
    private List<CompletionEntry> allCompletions = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_badges_tab, container, false);
        // The theme is applied to the whole inflated tree before any view is looked up.
        ThemeManager.getInstance(requireContext()).applyThemeToView(view);

        initViews(view);
        initAchievements();
        setupRecyclerViews(view);
        setupViewModel();

        return view;
    }

    private void initViews(View view) {
        tvAchievementSub = view.findViewById(R.id.tvAchievementSub);
        tvTotalPercent = view.findViewById(R.id.tvTotalPercent);
        pbTotalAchievements = view.findViewById(R.id.pbTotalAchievements);
        tvHabitsFinishedCount = view.findViewById(R.id.tvHabitsFinishedCount);
        tvPerfectDaysCount = view.findViewById(R.id.tvPerfectDaysCount);
        tvBestStreakCount = view.findViewById(R.id.tvBestStreakCount);
    }

    private void initAchievements() {
        List<Achievement> allAchievements = AchievementManager.getAllAchievements();
        // Hydration loads stored unlock dates. The unlocked flags are later overwritten by
        // updateListUnlocks, but a hydrated date is kept because that method only fills in a
        // missing one.
        AchievementManager.hydrateUnlockedStatus(requireContext(), allAchievements);
        for (Achievement a : allAchievements) {
            switch (a.getType()) {
                case HABITS_FINISHED:
                    habitsFinishedList.add(a);
                    break;
                case PERFECT_DAYS:
                    perfectDaysList.add(a);
                    break;
                case BEST_STREAK:
                    bestStreakList.add(a);
                    break;
            }
        }
    }

    private void setupRecyclerViews(View view) {
        RecyclerView rvHabitsFinished = view.findViewById(R.id.rvHabitsFinished);
        RecyclerView rvPerfectDays = view.findViewById(R.id.rvPerfectDays);
        RecyclerView rvBestStreak = view.findViewById(R.id.rvBestStreak);

        // GridLayoutManager with 3 columns
        rvHabitsFinished.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvPerfectDays.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvBestStreak.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // One dialog handler serves all three grids; the adapter calls it only for unlocked
        // badges.
        habitsFinishedAdapter = new AchievementAdapter(habitsFinishedList, this::showAchievementDialog);
        perfectDaysAdapter = new AchievementAdapter(perfectDaysList, this::showAchievementDialog);
        bestStreakAdapter = new AchievementAdapter(bestStreakList, this::showAchievementDialog);

        rvHabitsFinished.setAdapter(habitsFinishedAdapter);
        rvPerfectDays.setAdapter(perfectDaysAdapter);
        rvBestStreak.setAdapter(bestStreakAdapter);
    }

    private void setupViewModel() {
        // Activity scope so the data is shared with the host activity
        habitViewModel = new ViewModelProvider(requireActivity()).get(HabitViewModel.class);

        // The observers are tied to the view lifecycle, so they stop when the fragment's view is
        // destroyed.
        habitViewModel.getAllHabits().observe(getViewLifecycleOwner(), habits -> {
            if (habits != null) {
                allHabits = habits;
                calculateStats();
            }
        });

        habitViewModel.getAllCompletions().observe(getViewLifecycleOwner(), completions -> {
            if (completions != null) {
                allCompletions = completions;
                calculateStats();
            }
        });
    }

    private void calculateStats() {
        // Nothing is recalculated until at least one habit exists, so with no habits the labels
        // and progress bar keep whatever they last showed.
        if (allHabits == null || allCompletions == null || allHabits.isEmpty()) {
            return;
        }

        int totalHabitsFinished = 0;
        int totalPerfectDays = 0;
        int overallBestStreak = 0;

        // Map dateString -> Map<habitId, completedValue>
        Map<String, Map<String, Double>> completionsByDateAndHabit = new HashMap<>();
        // Habits are looked up by id to drop completions for habits not in the current list;
        // unlike in AchievementManager, such entries never create a day here.
        Map<String, Habit> habitMap = new HashMap<>();
        for (Habit h : allHabits)
            habitMap.put(h.getId(), h);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        for (CompletionEntry comp : allCompletions) {
            Habit h = habitMap.get(comp.getHabitId());
            if (h == null)
                continue;

            // Days are bucketed as in AchievementManager: entries for one habit on one local date
            // are summed before they are compared with the goal.
            String dKey = sdf.format(comp.getCompletionDate());
            if (!completionsByDateAndHabit.containsKey(dKey)) {
                completionsByDateAndHabit.put(dKey, new HashMap<>());
            }

            double currentVal = completionsByDateAndHabit.get(dKey).getOrDefault(h.getId(), 0.0);
            completionsByDateAndHabit.get(dKey).put(h.getId(), currentVal + comp.getValue());
        }

        // 1. Calculate Perfect Days & Total Habits Finished
        // Iterate over all days that have at least one completion
        for (String dStr : completionsByDateAndHabit.keySet()) {
            Map<String, Double> dayComps = completionsByDateAndHabit.get(dStr);

            Date d;
            try {
                d = sdf.parse(dStr);
            } catch (Exception e) {
                continue;
            }

            // Parsing the key back gives midnight of that local day, which is the moment passed to
            // HabitDateUtils.isHabitVisibleOnDate.
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(d);

            boolean isPerfectDay = true;
            boolean hadScheduledHabits = false;

            for (Habit h : allHabits) {
                if (HabitDateUtils.isHabitVisibleOnDate(h, cal, allCompletions)) {
                    hadScheduledHabits = true; // There was at least one habit scheduled today

                    double val = dayComps.getOrDefault(h.getId(), 0.0);
                    // A goal of zero or less counts as 1.
                    int goal = h.getGoal() > 0 ? h.getGoal() : 1;

                    if ("restricted".equals(h.getHabitType())) {
                        // If restricted, not exceeding the goal means success for that habit
                        // "Not do" (must not exceed goal for perfect day)
                        if (val > goal) {
                            isPerfectDay = false;
                        }
                    } else {
                        // Normal habit: means achieving or exceeding the goal
                        // "Do" (must complete goal)
                        if (val >= goal) {
                            // This counts once per habit per day, not once per entry: three
                            // entries on one day that together meet the goal add 1.
                            totalHabitsFinished++;
                        } else {
                            isPerfectDay = false;
                        }
                    }
                }
            }

            // At least one visible habit is required, so a day on which nothing was scheduled is
            // not counted as perfect.
            if (isPerfectDay && hadScheduledHabits) {
                totalPerfectDays++;
            }
        }

        // 2. Calculate Best Streak (overall max)
        for (Habit h : allHabits) {
            List<CompletionEntry> habitComps = new ArrayList<>();
            for (CompletionEntry c : allCompletions) {
                if (c.getHabitId().equals(h.getId())) {
                    habitComps.add(c);
                }
            }
            // The overall best streak is the longest streak of any single habit; streaks on
            // different habits are not combined.
            List<Date> completedDates = HabitDateUtils.getCompletedDates(h, habitComps);
            int habitBestStreak = HabitDateUtils.calculateBestStreak(h, completedDates);
            if (habitBestStreak > overallBestStreak) {
                overallBestStreak = habitBestStreak;
            }
        }

        // Apply to Lists
        int unlockedCount = 0;
        int totalAchievements = habitsFinishedList.size() + perfectDaysList.size() + bestStreakList.size();

        unlockedCount += updateListUnlocks(habitsFinishedList, totalHabitsFinished, habitsFinishedAdapter,
                tvHabitsFinishedCount);
        unlockedCount += updateListUnlocks(perfectDaysList, totalPerfectDays, perfectDaysAdapter, tvPerfectDaysCount);
        unlockedCount += updateListUnlocks(bestStreakList, overallBestStreak, bestStreakAdapter, tvBestStreakCount);

        // The float cast avoids integer division, which would give 0 for any partial count; for
        // example, 7 of 18 is 38.9 percent, rounded to 39.
        int percent = Math.round((unlockedCount / (float) totalAchievements) * 100);
        pbTotalAchievements.setProgress(percent);
        tvTotalPercent.setText(String.valueOf(percent));
        tvAchievementSub.setText("You've earned " + percent + "% of all achievements");
    }

    /**
     * Sets each badge's unlocked flag purely by comparing currentStat with its tier, so a badge
     * stored as unlocked shows as locked if the current statistic is below its tier. Returns how
     * many are unlocked and writes the count label.
     */
    private int updateListUnlocks(List<Achievement> list, int currentStat, AchievementAdapter adapter,
            TextView tvCount) {
        int unlocked = 0;
        for (Achievement a : list) {
            boolean isUnlocked = currentStat >= a.getTier();
            a.setUnlocked(isUnlocked);
            if (isUnlocked) {
                unlocked++;
                // Fallback date if triggered dynamically without manager tracking
                if (a.getUnlockDate() == null) {
                    a.setUnlockDate(new java.util.Date());
                }
            }
        }
        // A full refresh is needed because the flag of any item may have changed.
        adapter.notifyDataSetChanged();
        tvCount.setText(unlocked + "/" + list.size() + " Achieved");
        return unlocked;
    }

    private void showAchievementDialog(Achievement achievement) {
        Dialog dialog = new Dialog(requireContext());
        // The title feature must be requested before setContentView. The transparent window
        // background lets the dialog layout's own shape show instead of the default frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_achievement);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView ivDialogBadge = dialog.findViewById(R.id.ivDialogBadge);
        TextView tvDialogTitle = dialog.findViewById(R.id.tvDialogTitle);
        TextView tvAchievedDate = dialog.findViewById(R.id.tvAchievedDate);
        View btnCloseDialog = dialog.findViewById(R.id.btnCloseDialog);
        View btnShareDialog = dialog.findViewById(R.id.btnShareDialog);

        FrameLayout flConfettiContainer = dialog.findViewById(R.id.flConfettiContainer);

        ivDialogBadge.setImageResource(achievement.getIconResId());
        tvDialogTitle.setText(achievement.getTitle());

        if (achievement.getUnlockDate() != null) {
            // The date shows the month abbreviation, day and year in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            tvAchievedDate.setText("Achieved at " + sdf.format(achievement.getUnlockDate()));
        } else {
            tvAchievedDate.setText("Achieved Recently");
        }

        btnCloseDialog.setOnClickListener(v -> dialog.dismiss());
        btnShareDialog.setOnClickListener(v -> {
            ShareHelper.shareAchievement(requireContext(), achievement);
        });

        dialog.show();

        // Bounce & Pop + pulse glow animation
        ivDialogBadge.setTranslationY(-300f);
        ivDialogBadge.setAlpha(0f);

        ivDialogBadge.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(600)
                .setInterpolator(new android.view.animation.OvershootInterpolator())
                .withEndAction(() -> {
                    Animation pulse = AnimationUtils.loadAnimation(requireContext(), R.anim.badge_pulse);
                    ivDialogBadge.startAnimation(pulse);
                })
                .start();

        // Confetti is posted to the container's queue so that it runs after show() has attached
        // the dialog's views, and it plays only for unlocked badges.
        if (achievement.isUnlocked()) {
            // Shoot confetti inside the dialog's container
            flConfettiContainer.post(() -> ConfettiManager.shootConfetti(requireContext(), flConfettiContainer));
        }
    }
}
