/*
 * Drives the home screen: a horizontal day calendar, a habit list for the chosen day grouped into
 * sections, a skip-credit counter, a vacation banner and a completion celebration. Four LiveData
 * streams from the activity-scoped HabitViewModel (habits, completions, skips, credits) refill the
 * fields allHabits, allCompletions, skipKeys and currentSkipCredits. Each arrival re-runs
 * filterHabits for the list, calculateProgress for the calendar, or both. calculateProgress works
 * on copies in a background thread and posts a per-day percentage map back to the calendar
 * adapter, while filterHabits rebuilds the list synchronously for selectedDate. syncHealthData
 * runs after both and writes Health Connect totals back as completions, which re-enters the
 * completions observer.
 */
package com.lornetor.habitify.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.add.HabitTypeSelectionActivity;
import com.lornetor.habitify.ui.shop.SkipCreditPurchaseBottomSheet;
import com.lornetor.habitify.utils.HabitDateUtils;
import com.lornetor.habitify.utils.HealthConnectManager;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.utils.VacationManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends Fragment {

    private TextView tvDate;
    private com.google.android.material.chip.ChipGroup cgFilters;
    private TextView welcomeText;
    private RecyclerView recyclerView;
    private MainHabitAdapter mainHabitAdapter;
    private HabitViewModel habitViewModel;
    private RecyclerView rvCalendar;
    private CalendarAdapter calendarAdapter;
    /**
     * Latest completions from the ViewModel; the list object is cleared and refilled in place and
     * handed to the adapter by reference.
     */
    private List<CompletionEntry> allCompletions = new java.util.ArrayList<>();
    /**
     * Keys of the form habitId_yyyy-MM-dd, so habit id 7 skipped on a day gives "7_" followed by
     * that day's formatted date; filterHabits and calculateProgress build lookups with the same
     * pattern.
     */
    private java.util.Set<String> skipKeys = new java.util.HashSet<>();
    /**
     * Stays false until the first completions emission; calculateProgress and syncHealthData do
     * nothing before it, so a not-yet-loaded list is never treated as zero completions.
     */
    private boolean completionsLoaded = false;
    /**
     * Oldest created date used by the last progress pass, stored as 0 when there is none; starting
     * at -1 makes the first pass always count as a bounds change and push a date range to the
     * calendar.
     */
    private long lastComputedOldestDateMillis = -1;

    private View vacationBanner;
    /**
     * Unfiltered habits from the ViewModel; filterHabits and calculateProgress derive everything
     * from this list.
     */
    private List<Habit> allHabits = new java.util.ArrayList<>();
    private View llSkipCredits;
    private TextView tvSkipCredits;
    /**
     * -1 means no credit count has arrived yet, which suppresses the pulse animation for the first
     * value.
     */
    private int currentSkipCredits = -1;
    /**
     * Day shown in the list; only its calendar day matters, since every consumer truncates it to
     * midnight or stretches it to 23:59:59.999.
     */
    private Date selectedDate = new Date();
    private View flHabitContent;

    private View flCelebrationOverlay;
    private nl.dionsegijn.konfetti.xml.KonfettiView konfettiView;
    /**
     * Today's percentage from the previous progress pass, -1 before any pass; the celebration
     * fires only on a rise from a value between 0 and 99 to 100.
     */
    private int previousTodayProgress = -1;
    private final java.util.concurrent.ExecutorService progressExecutor = java.util.concurrent.Executors.newSingleThreadExecutor();

    public HomeFragment() {
    }

    /**
     * Binds views, wires listeners and observers, then returns the inflated view; the observers
     * use getViewLifecycleOwner, so LiveData drops them when this view is destroyed.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        tvDate = view.findViewById(R.id.tvDate);
        cgFilters = view.findViewById(R.id.cgFilters);
        rvCalendar = view.findViewById(R.id.rvCalendar);
        welcomeText = view.findViewById(R.id.welcomeText);
        flHabitContent = view.findViewById(R.id.flHabitContent);
        llSkipCredits = view.findViewById(R.id.llSkipCredits);
        tvSkipCredits = view.findViewById(R.id.tvSkipCredits);
        View btnToday = view.findViewById(R.id.btnToday);

        // The Today button jumps the calendar to today's cell, aligning the scroll to the start of
        // its seven-day row, and hides itself.
        btnToday.setOnClickListener(v -> {
            if (calendarAdapter != null && rvCalendar != null) {
                int todayPos = calendarAdapter.getTodayPosition();
                // -1 means today is outside the adapter's range, in which case the tap does
                // nothing.
                if (todayPos != -1) {
                    // Update selected date to today and scroll to it
                    calendarAdapter.setSelectedPosition(todayPos);
                    // Rounds down to a multiple of seven so the row starts on a week boundary:
                    // todayPos 17 gives 17 - 3 = 14.
                    int startOfWeek = todayPos - (todayPos % 7);
                    ((LinearLayoutManager) rvCalendar.getLayoutManager()).scrollToPositionWithOffset(startOfWeek, 0);
                    btnToday.setVisibility(View.GONE);
                }
            }
        });

        // Set Date
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
        // The header starts on today's date; the date-selected listener rewrites it for other
        // days.
        tvDate.setText(sdf.format(new Date()));

        setupCalendar();

        // Initialize Habits Section
        habitViewModel = new ViewModelProvider(requireActivity()).get(HabitViewModel.class);
        recyclerView = view.findViewById(R.id.recyclerViewHabits);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Created after the ViewModel is resolved because the adapter takes it as a constructor
        // argument.
        mainHabitAdapter = new MainHabitAdapter(getContext(), habitViewModel, getViewLifecycleOwner());
        recyclerView.setAdapter(mainHabitAdapter);

        FloatingActionButton fabAddHabit = view.findViewById(R.id.fabAddHabit);
        View btnEmptyCreateHabit = view.findViewById(R.id.btnEmptyCreateHabit);

        // Both the floating button and the empty-state button open the habit type picker; the
        // empty-state button may be absent from the layout, hence its null check.
        android.view.View.OnClickListener openTypeSelection = v -> {
            startActivity(new android.content.Intent(getActivity(), HabitTypeSelectionActivity.class));
        };

        fabAddHabit.setOnClickListener(openTypeSelection);
        if (btnEmptyCreateHabit != null)
            btnEmptyCreateHabit.setOnClickListener(openTypeSelection);

        // Observe Habits
        habitViewModel.getAllHabits().observe(getViewLifecycleOwner(), habits -> {
            // Habits observer: the list is rebuilt for the current chip, then calendar progress is
            // recomputed; both read allHabits, so it is refreshed first.
            allHabits.clear();
            if (habits != null)
                allHabits.addAll(habits);
            // ChipGroup returns View.NO_ID when nothing is checked, which filterHabits reads as All.
            filterHabits(cgFilters.getCheckedChipId());
            calculateProgress();
        });

        // Completions observer: marks completions as loaded, hands the list to the adapter,
        // recomputes progress and re-sorts the list, which pulls Health Connect totals for the
        // selected day.
        habitViewModel.getAllCompletions().observe(getViewLifecycleOwner(), compEntries -> {
            allCompletions.clear();
            if (compEntries != null)
                allCompletions.addAll(compEntries);
            completionsLoaded = true;
            if (mainHabitAdapter != null)
                mainHabitAdapter.setCompletions(allCompletions); // Update adapter
            calculateProgress();
            // Health data written by syncHealthData comes back through this same observer; it only
            // writes when the stored value differs, which ends the cycle.
            filterHabits(cgFilters.getCheckedChipId());
        });

        // Skips are flattened to habitId_yyyy-MM-dd strings so both the list and the progress pass
        // can test a habit and day with one set lookup.
        habitViewModel.getAllSkips().observe(getViewLifecycleOwner(), skips -> {
            skipKeys.clear();
            if (skips != null) {
                // Uses the same pattern and default locale as every other date key in this class,
                // so the keys compare equal.
                SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                for (com.lornetor.habitify.data.model.HabitSkipEntry s : skips) {
                    skipKeys.add(s.getHabitId() + "_" + keyFormat.format(s.getSkipDate()));
                }
            }
            filterHabits(cgFilters.getCheckedChipId());
            calculateProgress();
        });

        // Observe Skip Credits
        habitViewModel.getAvailableCreditsCount().observe(getViewLifecycleOwner(), credits -> {
            // Null emissions are ignored, leaving the previous count on screen.
            if (credits == null)
                return;

            if (tvSkipCredits != null) {
                tvSkipCredits.setText(String.valueOf(credits));

                // Animate only if it was previously loaded (not -1) and has changed
                if (currentSkipCredits != -1 && currentSkipCredits != credits) {
                    // Pulses only on a real change after the first value: going from 3 to 2
                    // animates, the initial 3 does not.
                    android.view.animation.Animation anim = android.view.animation.AnimationUtils
                            .loadAnimation(getContext(), R.anim.anim_skip_credit_pulse);
                    llSkipCredits.startAnimation(anim);
                }
                currentSkipCredits = credits;
            }
        });

        // Tapping the credit counter opens the purchase sheet in this fragment's child fragment
        // manager.
        if (llSkipCredits != null) {
            llSkipCredits.setOnClickListener(v -> {
                SkipCreditPurchaseBottomSheet bottomSheet = new SkipCreditPurchaseBottomSheet();
                bottomSheet.show(getChildFragmentManager(), "purchase_credits_home");
            });
        }

        // ChipGroup reports an empty list when every chip is unchecked; that falls back to the All
        // chip id instead of filtering everything out.
        cgFilters.setOnCheckedStateChangeListener((group, checkedIds) -> {
            int checkedId = checkedIds.isEmpty() ? R.id.chipAll : checkedIds.get(0);
            filterHabits(checkedId);
        });

        // Applied to the whole inflated tree after every view above has been looked up.
        ThemeManager.getInstance(requireContext()).applyThemeToView(view);

        // --- Vacation Mode: setup banner ---
        vacationBanner = view.findViewById(R.id.vacationBanner);
        // One VacationManager serves both the banner and the end button; ending vacation refreshes
        // the banner at once without waiting for any data emission.
        VacationManager vacMgr = new VacationManager(requireContext());
        updateVacationBanner(vacMgr);
        view.findViewById(R.id.btnEndVacation).setOnClickListener(v -> {
            vacMgr.endVacation();
            updateVacationBanner(vacMgr);
        });

        // showCelebrationBanner checks both of these for null and skips the overlay or the
        // confetti when one is missing.
        flCelebrationOverlay = view.findViewById(R.id.flCelebrationOverlay);
        konfettiView = view.findViewById(R.id.konfettiView);

        return view;
    }

    /**
     * Shows the banner with a day counter while on vacation and hides it otherwise; called at
     * creation and after the end button.
     */
    private void updateVacationBanner(VacationManager mgr) {
        if (mgr.isOnVacation()) {
            vacationBanner.setVisibility(View.VISIBLE);
            TextView tvStatus = vacationBanner.findViewById(R.id.tvVacationStatus);
            // The day number comes straight from getVacationDays, so day 3 reads "Vacation Mode is
            // ON — Day 3".
            tvStatus.setText("Vacation Mode is ON — Day " + mgr.getVacationDays());
        } else {
            vacationBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the horizontal day strip, registers the date-selected handler, selects today after
     * the first layout and keeps the Today button's visibility in step with scrolling.
     */
    private void setupCalendar() {
        rvCalendar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        calendarAdapter = new CalendarAdapter();
        rvCalendar.setAdapter(calendarAdapter);

        // If the new adapter already reports a selection, its week is scrolled into view once the
        // RecyclerView has been laid out, which post defers until.
        if (calendarAdapter.getSelectedPosition() != -1) {
            int pos = calendarAdapter.getSelectedPosition();
            int startOfWeek = pos - (pos % 7);
            rvCalendar.post(() -> {
                ((LinearLayoutManager) rvCalendar.getLayoutManager()).scrollToPositionWithOffset(startOfWeek, 0);
            });
        }

        // Handles a picked day: ignores repeats of the same calendar day, slides the list in from
        // the side matching the direction, updates the title and header, and refilters.
        calendarAdapter.setOnDateSelectedListener(date -> {
            // Without a view only the date is recorded, so the next filterHabits run uses it.
            if (getView() == null || !isAdded()) {
                selectedDate = date;
                return;
            }
            
            // Both dates are truncated to local midnight so two picks of the same day at different
            // times compare equal.
            java.util.Calendar oldCal = java.util.Calendar.getInstance();
            oldCal.setTime(selectedDate);
            oldCal.set(java.util.Calendar.HOUR_OF_DAY, 0);
            oldCal.set(java.util.Calendar.MINUTE, 0);
            oldCal.set(java.util.Calendar.SECOND, 0);
            oldCal.set(java.util.Calendar.MILLISECOND, 0);
            
            java.util.Calendar newCal = java.util.Calendar.getInstance();
            newCal.setTime(date);
            newCal.set(java.util.Calendar.HOUR_OF_DAY, 0);
            newCal.set(java.util.Calendar.MINUTE, 0);
            newCal.set(java.util.Calendar.SECOND, 0);
            newCal.set(java.util.Calendar.MILLISECOND, 0);
            
            // DEBOUNCE: Prevent redundant processing if the same date is selected again
            if (oldCal.getTimeInMillis() == newCal.getTimeInMillis()) {
                return;
            }

            // Decided before selectedDate is overwritten because it compares against the old
            // value: moving from Monday to Wednesday slides in from the right.
            boolean isNewDateAfter = newCal.after(oldCal);
            
            selectedDate = date;
            // The adapter is given the new day so its rows reflect that date.
            if (mainHabitAdapter != null)
                mainHabitAdapter.setSelectedDate(date);

            // Apply directional slide animation (only when date actually changes)
            if (flHabitContent != null) {
                android.view.animation.Animation inAnim = android.view.animation.AnimationUtils
                        .loadAnimation(getContext(), isNewDateAfter ? R.anim.slide_in_right : R.anim.slide_in_left);
                flHabitContent.startAnimation(inAnim);
            }
            
            // Update Title (Today or Day Name)
            android.widget.TextView tvTitle = getView().findViewById(R.id.tvTitle);
            // The title view is looked up on each pick and may be absent; other days show the full
            // weekday name upper-cased in the default locale, such as TUESDAY.
            if (tvTitle != null) {
                java.util.Calendar today = java.util.Calendar.getInstance();
                java.util.Calendar selected = java.util.Calendar.getInstance();
                selected.setTime(date);
                
                // Clear time
                today.set(java.util.Calendar.HOUR_OF_DAY, 0);
                today.set(java.util.Calendar.MINUTE, 0);
                today.set(java.util.Calendar.SECOND, 0);
                today.set(java.util.Calendar.MILLISECOND, 0);
                selected.set(java.util.Calendar.HOUR_OF_DAY, 0);
                selected.set(java.util.Calendar.MINUTE, 0);
                selected.set(java.util.Calendar.SECOND, 0);
                selected.set(java.util.Calendar.MILLISECOND, 0);
                
                if (today.getTimeInMillis() == selected.getTimeInMillis()) {
                    tvTitle.setText("TODAY");
                } else {
                    java.text.SimpleDateFormat dayFormat = new java.text.SimpleDateFormat("EEEE", java.util.Locale.getDefault());
                    tvTitle.setText(dayFormat.format(date).toUpperCase());
                }
            }

            // Re-evaluate date and button visibility
            checkTodayButtonVisibility();
            
            // The header shows the picked day in the same short format used at creation.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
            tvDate.setText(sdf.format(date));
            // Refilters with the current chip for the new day; filterHabits also triggers the
            // Health Connect sync for it.
            filterHabits(cgFilters.getCheckedChipId());
        });

        // After the first layout, today is selected and its week scrolled to the start; the
        // handler above is already registered by the time this runs.
        rvCalendar.post(() -> {
            calendarAdapter.selectDate(new Date());
            int pos = calendarAdapter.getSelectedPosition();
            if (pos != -1) {
                int startOfWeek = pos - (pos % 7);
                ((LinearLayoutManager) rvCalendar.getLayoutManager()).scrollToPositionWithOffset(startOfWeek, 0);
            }
        });
// Every scroll rechecks whether today's cell is still on screen.
rvCalendar.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkTodayButtonVisibility();
            }
        });
    }

    /**
     * Shows the Today button when today's cell has scrolled out of view or another day is
     * selected, and hides it otherwise; returns early if any piece is missing or today is outside
     * the range.
     */
    private void checkTodayButtonVisibility() {
        if (getView() == null || calendarAdapter == null || rvCalendar == null)
            return;

        View btnToday = getView().findViewById(R.id.btnToday);
        if (btnToday == null)
            return;

        int todayPos = calendarAdapter.getTodayPosition();
        if (todayPos == -1)
            return;

        LinearLayoutManager lm = (LinearLayoutManager) rvCalendar.getLayoutManager();
        if (lm == null)
            return;

        int firstVisible = lm.findFirstVisibleItemPosition();
        int lastVisible = lm.findLastVisibleItemPosition();

        // The layout manager returns -1 for both positions when nothing is laid out, which makes
        // today count as not visible.
        boolean isTodayVisible = todayPos >= firstVisible && todayPos <= lastVisible;
        boolean isSelectedToday = calendarAdapter.getSelectedPosition() == todayPos;

        if (!isTodayVisible || !isSelectedToday) {
            // Visibility changes are posted, so they are applied after the current scroll callback
            // returns rather than inside it.
            btnToday.post(() -> btnToday.setVisibility(View.VISIBLE));
        } else {
            btnToday.post(() -> btnToday.setVisibility(View.GONE));
        }
    }

    /**
     * Computes a completion percentage for every day from the start of the oldest habit's week to
     * three months ahead and sends the map to the calendar; may fire the celebration when today
     * first reaches 100%.
     */
    private void calculateProgress() {
        // Needs both habits and a first completions emission; otherwise the calendar keeps its
        // previous map.
        if (allHabits == null || allHabits.isEmpty() || !completionsLoaded)
            return;

        // Cache current data to avoid race conditions during background processing
        final List<Habit> habitsCopy = new java.util.ArrayList<>(allHabits);
        final List<CompletionEntry> compsCopy = new java.util.ArrayList<>(allCompletions);
        final java.util.Set<String> localSkips = new java.util.HashSet<>(skipKeys);
        // requireContext throws when the fragment is detached, so it is called before the worker
        // starts.
        final VacationManager vacMgrObj = new VacationManager(requireContext()); // Instantiate on main thread

        // Runs on one background thread in call order, so a pass over older data never lands after a
        // newer one; results reach the views only through runOnUiThread further down.
        progressExecutor.execute(() -> {
            final java.util.Map<String, Integer> progressMap = new java.util.HashMap<>();

            // Helper to get date key
            SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            // Map completions by date
            java.util.Map<String, List<CompletionEntry>> dateToCompletions = new java.util.HashMap<>();
            // Completions are grouped by date key once, so each day looks up its own entries
            // instead of scanning all completions per habit.
            if (compsCopy != null) {
                for (CompletionEntry entry : compsCopy) {
                    String cKey = keyFormat.format(entry.getCompletionDate());
                    dateToCompletions.computeIfAbsent(cKey, k -> new java.util.ArrayList<>()).add(entry);
                }
            }

            // Find oldest date
            Date oldestDate = null;
            // The oldest created date among non-paused habits sets how far back the calendar
            // reaches.
            for (Habit h : habitsCopy) {
                if (h.getCreatedDate() != null) {
                    if (!h.isPaused()) {
                            if (oldestDate == null || h.getCreatedDate().before(oldestDate)) {
                            oldestDate = h.getCreatedDate();
                        }
                    }
                }
            }

            // Fallback: if no active habit has a createdDate, include paused habits too
            if (oldestDate == null && !habitsCopy.isEmpty()) {
                for (Habit h : habitsCopy) {
                    if (h.getCreatedDate() != null) {
                        if (oldestDate == null || h.getCreatedDate().before(oldestDate)) {
                            oldestDate = h.getCreatedDate();
                        }
                    }
                }
            }

            java.util.Calendar cal = java.util.Calendar.getInstance();
            // With no created date on any habit, the range starts one month before now.
            if (oldestDate != null) {
                cal.setTime(oldestDate);
            } else {
                // If still null, default to 1 month ago
                cal.add(java.util.Calendar.MONTH, -1);
            }

            // Align to start of week to match week-based calendar
            while (cal.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SUNDAY) {
                // Steps back one day at a time to Sunday: a Wednesday start moves back three days.
                cal.add(java.util.Calendar.DAY_OF_YEAR, -1);
            }
            // A midnight start makes every iteration land on a day boundary, so the created-date
            // comparisons below work on whole days.
            cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
            cal.set(java.util.Calendar.MINUTE, 0);
            cal.set(java.util.Calendar.SECOND, 0);
            cal.set(java.util.Calendar.MILLISECOND, 0);

            // The end is the last instant of the day three months ahead, so the loop includes that
            // day.
            final java.util.Calendar endCal = java.util.Calendar.getInstance();
            endCal.add(java.util.Calendar.MONTH, 3);
            endCal.set(java.util.Calendar.HOUR_OF_DAY, 23);
            endCal.set(java.util.Calendar.MINUTE, 59);
            endCal.set(java.util.Calendar.SECOND, 59);
            endCal.set(java.util.Calendar.MILLISECOND, 999);

            final Date finalOldestDate = oldestDate;

            java.util.Calendar todayCal = java.util.Calendar.getInstance();
            // Today's key marks the one iteration that updates previousTodayProgress and checks
            // for the celebration.
            final String todayKey = keyFormat.format(todayCal.getTime());

            boolean triggersCelebration = false;

            // One iteration per day; each exit path advances cal by exactly one day.
            while (cal.before(endCal)) {
                String key = keyFormat.format(cal.getTime());

                // --- Vacation Mode: skip this date entirely ---
                if (vacMgrObj.isDateDuringVacation(cal.getTimeInMillis())) {
                    // Vacation days get no map entry at all rather than a zero.
                    cal.add(java.util.Calendar.DAY_OF_YEAR, 1);
                    continue;
                }

                int total = 0;
                int completed = 0;

                // Days with no completions use an empty list, so every habit on such a day counts
                // as not done.
                List<CompletionEntry> dailyComps = dateToCompletions.getOrDefault(key, java.util.Collections.emptyList());

                // Paused habits never count toward any day's total.
                for (Habit h : habitsCopy) {
                    if (h.isPaused())
                        continue;

                    // Habit created logic
                    if (h.getCreatedDate() != null) {
                        java.util.Calendar createdCal = java.util.Calendar.getInstance();
                        createdCal.setTime(h.getCreatedDate());
                        createdCal.set(java.util.Calendar.HOUR_OF_DAY, 0);
                        createdCal.set(java.util.Calendar.MINUTE, 0);
                        createdCal.set(java.util.Calendar.SECOND, 0);
                        createdCal.set(java.util.Calendar.MILLISECOND, 0);
                        // A habit created late on a day still counts that day, since its created
                        // date is truncated to midnight before the comparison.
                        if (createdCal.after(cal)) {
                            continue;
                        }
                    }

                    // End date logic
                    String endType = h.getEndDateType();
                    // Only end type DATE with a value limits a habit; the end is stretched to
                    // 23:59:59.999 so its last day still counts.
                    if ("DATE".equals(endType) && h.getEndDate() != null) {
                        java.util.Calendar habitEndCal = java.util.Calendar.getInstance();
                        habitEndCal.setTimeInMillis(h.getEndDate());
                        habitEndCal.set(java.util.Calendar.HOUR_OF_DAY, 23);
                        habitEndCal.set(java.util.Calendar.MINUTE, 59);
                        habitEndCal.set(java.util.Calendar.SECOND, 59);
                        habitEndCal.set(java.util.Calendar.MILLISECOND, 999);
                        if (cal.after(habitEndCal)) {
                            continue;
                        }
                    }

                    // Visibility logic
                    if (HabitDateUtils.isHabitVisibleOnDate(h, cal, compsCopy, localSkips)) {
                        // Only habits visible on this day add to the total, so three visible
                        // habits with two done give 2 of 3.
                        total++;
                        
                        boolean isDone = false;
                        double maxVal = 0;
                        boolean hasEntry = false;
                        
                        // Takes the largest single entry for this habit and day rather than a sum,
                        // so entries 3 and 5 give 5.
                        for (CompletionEntry entry : dailyComps) {
                            if (entry.getHabitId().equals(h.getId())) {
                                hasEntry = true;
                                if (entry.getValue() > maxVal) {
                                    maxVal = entry.getValue();
                                }
                            }
                        }
                        
                        if (hasEntry) {
                            // Check-style habits (goal at most 1 with no unit, count or times) are
                            // done on any entry; the rest need the largest entry to reach
                            // getResolvedGoal, so 5 against a resolved goal of 8 is not done.
                            if (h.getGoal() <= 1 && (h.getUnit() == null || h.getUnit().trim().isEmpty() || "count".equalsIgnoreCase(h.getUnit()) || "times".equalsIgnoreCase(h.getUnit()))) {
                                isDone = true;
                            } else if (maxVal >= h.getResolvedGoal()) {
                                isDone = true;
                            }
                        }
                        
                        if (isDone) {
                            completed++;
                        }
                    }
                }

                // Days with no visible habit get no map entry.
                if (total > 0) {
                    // The cast truncates toward zero: 2 of 3 gives 66, so 100 appears only when
                    // every visible habit is done.
                    int percent = (int) (((float) completed / total) * 100);
                    progressMap.put(key, percent);

                    if (key.equals(todayKey)) {
                        // Celebrate when today's progress reaches 100%
                        if (percent == 100 && previousTodayProgress >= 0 && previousTodayProgress < 100) {
                            // Fires only on a rise from a known value below 100, such as 66 to
                            // 100; the first pass starts from -1 and never celebrates, and staying
                            // at 100 does not celebrate again.
                            triggersCelebration = true;
                        }
                        previousTodayProgress = percent;
                    }
                } else if (key.equals(todayKey)) {
                    // Today with nothing visible counts as 0, so a later pass that reaches 100 can
                    // celebrate.
                    previousTodayProgress = 0;
                }

                cal.add(java.util.Calendar.DAY_OF_YEAR, 1);
            }

            final boolean shouldCelebrate = triggersCelebration;

            if (getActivity() != null) {
                // No oldest date is recorded as 0, so a switch to or from that case also counts as
                // a bounds change.
                long currentOldestMillis = finalOldestDate != null ? finalOldestDate.getTime() : 0;
                final boolean boundsChanged = (currentOldestMillis != lastComputedOldestDateMillis);
                lastComputedOldestDateMillis = currentOldestMillis;

                // UI work runs only while an activity is attached; after a range update the
                // selected week is scrolled to again, reading its position after the update.
                getActivity().runOnUiThread(() -> {
                    if (calendarAdapter != null) {
                        if (boundsChanged) {
                            calendarAdapter.updateDateRange(finalOldestDate, null);
                            // Refresh scroll after new data loads
                            int pos = calendarAdapter.getSelectedPosition();
                            if (pos != -1 && rvCalendar != null && rvCalendar.getLayoutManager() != null) {
                                int startOfWeek = pos - (pos % 7);
                                ((LinearLayoutManager) rvCalendar.getLayoutManager()).scrollToPositionWithOffset(startOfWeek, 0);
                            }
                        }
                        calendarAdapter.setProgressMap(progressMap);
                    }
                    
                    if (shouldCelebrate) {
                        showCelebrationBanner();
                    }
                });
            }
        });
    }

    /**
     * Slides the overlay down from 200px above while fading it in over 500 ms, holds it for 2.5 s,
     * then reverses and hides it; confetti bursts from both side edges at the same time.
     */
    private void showCelebrationBanner() {
        if (flCelebrationOverlay == null) return;

        flCelebrationOverlay.setVisibility(View.VISIBLE);
        flCelebrationOverlay.setTranslationY(-200f);
        flCelebrationOverlay.setAlpha(0f);

        flCelebrationOverlay.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(500)
                .withEndAction(() -> {
                    // Stay for 2.5 seconds
                    flCelebrationOverlay.postDelayed(() -> {
                        // The exit mirrors the entry so the overlay ends where it started, then
                        // GONE removes it from layout.
                        flCelebrationOverlay.animate()
                                .translationY(-200f)
                                .alpha(0f)
                                .setDuration(500)
                                .withEndAction(() -> flCelebrationOverlay.setVisibility(View.GONE))
                                .start();
                    }, 2500);
                })
                .start();

        // Show confetti bursts from both sides
        if (konfettiView != null) {
            // One emitter setting shared by both bursts: it emits over 100 ms with max(100).
            nl.dionsegijn.konfetti.core.emitter.EmitterConfig emitterConfig = new nl.dionsegijn.konfetti.core.emitter.Emitter(100L, java.util.concurrent.TimeUnit.MILLISECONDS).max(100);

            // Burst from the left edge
            nl.dionsegijn.konfetti.core.PartyFactory leftBlast = new nl.dionsegijn.konfetti.core.PartyFactory(emitterConfig)
                    .spread(360)
                    .colors(java.util.Arrays.asList(0xFFFCE18A, 0xFFFF726D, 0xFFF4306D, 0xFFB48DEF))
                    .setSpeedBetween(0f, 30f)
                    .position(new nl.dionsegijn.konfetti.core.Position.Relative(0.0, 0.5));

            // Burst from the right edge
            nl.dionsegijn.konfetti.core.PartyFactory rightBlast = new nl.dionsegijn.konfetti.core.PartyFactory(emitterConfig)
                    .spread(360)
                    .colors(java.util.Arrays.asList(0xFFFCE18A, 0xFFFF726D, 0xFFF4306D, 0xFFB48DEF))
                    .setSpeedBetween(0f, 30f)
                    .position(new nl.dionsegijn.konfetti.core.Position.Relative(1.0, 0.5));

            // Both bursts start together; relative positions 0.0 and 1.0 are the left and right
            // edges at half height.
            konfettiView.start(leftBlast.build(), rightBlast.build());
        }
    }

    /**
     * Builds the list for selectedDate and the checked chip: habits are screened by creation,
     * pause, end date, skip and visibility, then split into sections, each title string placed
     * before the habits it heads.
     */
    private void filterHabits(int checkedChipId) {
        if (checkedChipId == View.NO_ID) checkedChipId = R.id.chipAll; // no chip checked shows All
        List<Habit> filtered = new java.util.ArrayList<>();
        List<Habit> skipped = new java.util.ArrayList<>();

        java.util.Calendar selectedCal = java.util.Calendar.getInstance();
        // A null selectedDate leaves the calendar at now, so the list falls back to today.
        if (selectedDate != null) {
            selectedCal.setTime(selectedDate);
        }

        // Choose to compare inclusively to the end of the target day.
        selectedCal.set(java.util.Calendar.HOUR_OF_DAY, 23);
        selectedCal.set(java.util.Calendar.MINUTE, 59);
        selectedCal.set(java.util.Calendar.SECOND, 59);
        selectedCal.set(java.util.Calendar.MILLISECOND, 999);
        // Comparing created dates against the end of the day lets a habit created at 18:00 on the
        // selected day appear on that day.
        Date endOfSelectedDate = selectedCal.getTime();

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Key used to match skips and completions on the selected day.
        String dateKey = fmt.format(selectedCal.getTime());

        for (Habit h : allHabits) {
            // Allow habit if createdDate is null or created on/before selectedDate
            boolean isCreatedBefore = h.getCreatedDate() == null || !h.getCreatedDate().after(endOfSelectedDate);

            // Paused habits and habits created after the selected day are left out entirely, not
            // even listed under Skipped.
            if (isCreatedBefore && !h.isPaused()) {
                if ("DATE".equals(h.getEndDateType()) && h.getEndDate() != null) {
                    java.util.Calendar endCal = java.util.Calendar.getInstance();
                    endCal.setTimeInMillis(h.getEndDate());
                    endCal.set(java.util.Calendar.HOUR_OF_DAY, 23);
                    endCal.set(java.util.Calendar.MINUTE, 59);
                    endCal.set(java.util.Calendar.SECOND, 59);
                    endCal.set(java.util.Calendar.MILLISECOND, 999);
                    // Hidden once the selected day is past the end date's day; on the end day
                    // itself both values are equal, so the habit stays.
                    if (endOfSelectedDate.getTime() > endCal.getTimeInMillis()) {
                        continue;
                    }
                }

                // Skip status is read first, but a habit hidden by isHabitVisibleOnDate is dropped
                // even when skipped.
                boolean isHabitSkipped = skipKeys.contains(h.getId() + "_" + dateKey);
                boolean showHabit = HabitDateUtils.isHabitVisibleOnDate(h, selectedCal, allCompletions, skipKeys, true);

                if (!showHabit) continue;

                // The flag is set on the shared Habit object and reset to false for habits not
                // skipped, so each pass leaves it current.
                h.setSkipped(isHabitSkipped);
                // Skipped habits go to their own section before the chip test, so they appear
                // under every chip.
                if (isHabitSkipped) {
                    skipped.add(h);
                    continue;
                }

                // Chip matching compares getTimeOfDay() to the time-of-day strings; habits holding any
                // other value appear only under All.
                if (checkedChipId == R.id.chipAll) {
                    filtered.add(h);
                } else if (checkedChipId == R.id.chipMorning && "Morning".equals(h.getTimeOfDay())) {
                    filtered.add(h);
                } else if (checkedChipId == R.id.chipAfternoon && "Afternoon".equals(h.getTimeOfDay())) {
                    filtered.add(h);
                } else if (checkedChipId == R.id.chipEvening && "Evening".equals(h.getTimeOfDay())) {
                    filtered.add(h);
                }
            }
        }

        // Group habits into completed and pending-by-type sections
        List<Habit> oneTimePending = new java.util.ArrayList<>();
        List<Habit> regularPending = new java.util.ArrayList<>();
        List<Habit> restrictedPending = new java.util.ArrayList<>();
        List<Habit> challengePending = new java.util.ArrayList<>();
        List<Habit> completedHabits = new java.util.ArrayList<>();

        for (Habit h : filtered) {
            boolean isCompleted = false;
            double todayVal = 0;
            // Sums every entry on the selected day, so entries 2 and 3 give 5; a goal of at most 1
            // needs a sum of 1, a larger goal needs the sum to reach getGoal.
            for (CompletionEntry entry : allCompletions) {
                if (entry.getHabitId().equals(h.getId()) && entry.getCompletionDate() != null) {
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                    if (sdf.format(entry.getCompletionDate()).equals(dateKey)) {
                        todayVal += entry.getValue();
                    }
                }
            }
            
            // Check completion based on goal
            if (h.getGoal() <= 1 && todayVal >= 1.0) {
                isCompleted = true;
            } else if (h.getGoal() > 1 && todayVal >= h.getGoal()) {
                isCompleted = true;
            }

            // Completion wins over type, and among pending habits the challenge flag is tested
            // before habit type, so a challenge of type onetime lands in Challenges.
            if (isCompleted) {
                completedHabits.add(h);
            } else if (h.isChallenge()) {
                challengePending.add(h);
            } else if ("onetime".equalsIgnoreCase(h.getHabitType())) {
                oneTimePending.add(h);
            } else if ("restricted".equalsIgnoreCase(h.getHabitType())) {
                restrictedPending.add(h);
            } else {
                regularPending.add(h);
            }
        }

        // Section order is fixed as Regular, Challenges, One-time, Restricted, Completed, Skipped;
        // an empty section gets no title.
        List<Object> finalItems = new java.util.ArrayList<>();

        if (!regularPending.isEmpty()) {
            finalItems.add("Regular");
            finalItems.addAll(regularPending);
        }

        if (!challengePending.isEmpty()) {
            finalItems.add("Challenges");
            finalItems.addAll(challengePending);
        }

        if (!oneTimePending.isEmpty()) {
            finalItems.add("One-time");
            finalItems.addAll(oneTimePending);
        }

        if (!restrictedPending.isEmpty()) {
            finalItems.add("Restricted");
            finalItems.addAll(restrictedPending);
        }

        if (!completedHabits.isEmpty()) {
            finalItems.add("Completed");
            finalItems.addAll(completedHabits);
        }

        if (!skipped.isEmpty()) {
            finalItems.add("Skipped");
            finalItems.addAll(skipped);
        }

        // The adapter receives a mixed list of String headers and Habit rows.
        mainHabitAdapter.setItems(finalItems);

        // The list is empty only with no habit to show and none skipped; the empty-state layout is
        // preferred, with welcomeText as the fallback when that layout is missing.
        if (filtered.isEmpty() && skipped.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            View emptyLayout = getView() != null ? getView().findViewById(R.id.llEmptyState) : null;
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (welcomeText != null) {
                welcomeText.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            View emptyLayout = getView() != null ? getView().findViewById(R.id.llEmptyState) : null;
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            if (welcomeText != null) {
                welcomeText.setVisibility(View.GONE);
            }
        }

        // Each refilter also re-reads Health Connect for the selected day.
        syncHealthData();
    }

    /**
     * Reads each linked habit's Health Connect total for the selected day and stores it as that
     * day's completion, inserting when none exists and the total is positive, or updating when it
     * differs by more than 0.01.
     */
    private void syncHealthData() {
        // Nothing runs until completions have loaded, so the search for an existing entry below
        // works on real data.
        if (getContext() == null || allHabits == null || allCompletions == null || selectedDate == null || !completionsLoaded) return;
        if (!HealthConnectManager.isAvailable(getContext())) return;
        // The day is fixed now, so a result that arrives after another day is picked still lands
        // on the day it was read for.
        final Date day = selectedDate;

        HealthConnectManager.hasAllPermissions(getContext(), new HealthConnectManager.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted || getContext() == null) return;

                // The query window runs from local midnight to 23:59:59.999 of that day.
                java.util.Calendar start = java.util.Calendar.getInstance();
                start.setTime(day);
                start.set(java.util.Calendar.HOUR_OF_DAY, 0);
                start.set(java.util.Calendar.MINUTE, 0);
                start.set(java.util.Calendar.SECOND, 0);
                start.set(java.util.Calendar.MILLISECOND, 0);
                java.time.Instant startInstant = start.toInstant();

                java.util.Calendar end = java.util.Calendar.getInstance();
                end.setTime(day);
                end.set(java.util.Calendar.HOUR_OF_DAY, 23);
                end.set(java.util.Calendar.MINUTE, 59);
                end.set(java.util.Calendar.SECOND, 59);
                end.set(java.util.Calendar.MILLISECOND, 999);
                java.time.Instant endInstant = end.toInstant();

                for (Habit habit : allHabits) {
                    // Habits with no metric type or the value "none" are not linked to health
                    // data.
                    if (habit.getHealthMetricType() == null || habit.getHealthMetricType().equals("none")) {
                        continue;
                    }

                    HealthConnectManager.getAggregateData(getContext(), habit.getHealthMetricType(), 
                        startInstant, endInstant, new HealthConnectManager.AggregateCallback() {
                            @Override
                            public void onResult(double total) {
                                CompletionEntry todayEntry = null;
                                // Takes the first completion for this habit on the same year and
                                // day of year as the window start.
                                for (CompletionEntry e : allCompletions) {
                                    if (e.getHabitId().equals(habit.getId())) {
                                        java.util.Calendar eCal = java.util.Calendar.getInstance();
                                        eCal.setTime(e.getCompletionDate());
                                        if (eCal.get(java.util.Calendar.YEAR) == start.get(java.util.Calendar.YEAR) && 
                                            eCal.get(java.util.Calendar.DAY_OF_YEAR) == start.get(java.util.Calendar.DAY_OF_YEAR)) {
                                            todayEntry = e;
                                            break;
                                        }
                                    }
                                }
                                
                                if (todayEntry == null) {
                                    // A zero total creates nothing, so days with no health
                                    // activity leave no entry.
                                    if (total > 0) {
                                        CompletionEntry newEntry = new CompletionEntry(habit.getId(), day, total);
                                        if (habitViewModel != null) {
                                            habitViewModel.insertCompletion(newEntry);
                                        }
                                    }
                                } else {
                                    // The 0.01 tolerance limits writes to real changes; each write
                                    // can re-fire the completions observer, which calls this sync
                                    // again.
                                    if (Math.abs(todayEntry.getValue() - total) > 0.01) {
                                        // The entry taken from allCompletions is changed in place
                                        // before being passed back to insertCompletion.
                                        todayEntry.setValue(total);
                                        if (habitViewModel != null) {
                                            habitViewModel.insertCompletion(todayEntry);
                                        }
                                    }
                                }
                            }

                            // A failed metric read is dropped, leaving that habit's completions
                            // unchanged.
                            @Override
                            public void onError(Exception e) {
                            }
                        });
                }
            }
        });
    }
}
