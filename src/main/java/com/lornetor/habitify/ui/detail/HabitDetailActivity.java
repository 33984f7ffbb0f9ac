/*
 * Shows the detail screen for one habit. It reads the habit id from the launching intent and
 * observes the habit, its completions, all skips and its notes through HabitViewModel, redrawing
 * whenever any of them changes. The observers share their latest data in fields (currentHabit,
 * currentCompletions, currentSkipKeys, currentNotes), and because they can fire in any order, each
 * one recomputes statistics only once the data it depends on is present. updateStats is the hub:
 * it totals completions per day, keeps the days that meet the goal and are scheduled, and passes
 * that list to the calendar, streak, rate and pledge sections, while the chart regroups the raw
 * completions itself. The menu, the note cards and the log card start edits, skips, pauses,
 * resets, deletions and note editing, and their saved results return through the same observers.
 */
package com.lornetor.habitify.ui.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.model.HabitNote;
import com.lornetor.habitify.ui.add.HabitCustomizationActivity;
import com.lornetor.habitify.ui.main.QuantityInputDialog;
import com.lornetor.habitify.ui.notes.NoteEditorActivity;
import com.lornetor.habitify.ui.shop.SkipCreditPurchaseBottomSheet;
import com.lornetor.habitify.utils.PremiumManager;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HabitDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key for the habit id; onCreate closes the activity when the extra is absent.
     */
    public static final String EXTRA_HABIT_ID = "HABIT_ID";

    private TextView tvHabitName, tvDetailStarted, tvTimeOfDay, tvFrequency, tvTarget;
    private TextView tvCurrentStreak, tvBestStreak;
    private TextView tvTotalFinished, tvCompletionRate;
    private HabitDetailCalendarView calendarViewDetail;
    private BarChart barChart;
    private TextView tvLogProgressSub;
    private MaterialCardView cardLogProgress;

    private MaterialCardView cardPledgeStats;
    private TextView tvPledgeBalance, tvPledgeEarned, tvPledgeLost, tvPledgeSummary;
    private MaterialButton btnRedeemPledge;

    private Habit currentHabit;
    private HabitViewModel habitViewModel;
    /**
     * Latest completions from the observer. It stays null until the first emission, and the other
     * observers treat a non-null value as the signal that stats can be computed.
     */
    private List<CompletionEntry> currentCompletions;
    /**
     * Skip keys of the form habitId_yyyy-MM-dd for this habit only, rebuilt on every skips
     * emission. The date utilities and the menu look up keys in exactly this format, so any change
     * to it must be made everywhere it is built.
     */
    private Set<String> currentSkipKeys = new java.util.HashSet<>();
    private String habitId;

    // Note Cards
    private MaterialCardView[] noteCards = new MaterialCardView[4];
    /**
     * Parallel arrays indexed by slot 0 to 3, where slot i of every array belongs to the same
     * card. Notes past the fourth in the list have no slot and are not shown.
     */
    private LinearLayout[] noteContents = new LinearLayout[4];
    private LinearLayout[] noteEmpties = new LinearLayout[4];
    private TextView[] noteTitles = new TextView[4];
    private TextView[] notePreviews = new TextView[4];
    private TextView[] noteDates = new TextView[4];
    /**
     * Last notes list from the observer, kept so that updateHabitInfo can re-tint the cards once
     * the habit color is known.
     */
    private List<HabitNote> currentNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_detail);

        // Called after setContentView. updateHabitInfo later paints the root, app bar and toolbar
        // with the ThemeManager colors itself.
        ThemeManager.getInstance(this).applyTheme(this);

        habitId = getIntent().getStringExtra(EXTRA_HABIT_ID);
        // Without an id there is nothing to observe, so the screen closes before any view or
        // observer is set up.
        if (habitId == null) {
            finish();
            return;
        }

        // Views must be looked up before the observers are registered, because an observer can
        // fire as soon as it is attached and then writes straight into these view fields.
        initViews();
        setupViewModel();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The navigation arrow and the android.R.id.home menu case both lead to onBackPressed.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        tvHabitName = findViewById(R.id.tvHabitName);
        tvDetailStarted = findViewById(R.id.tvDetailStarted);
        tvTimeOfDay = findViewById(R.id.tvTimeOfDay);
        tvFrequency = findViewById(R.id.tvFrequency);
        tvTarget = findViewById(R.id.tvTarget);
        tvCurrentStreak = findViewById(R.id.tvCurrentStreak);
        tvBestStreak = findViewById(R.id.tvBestStreak);
        tvTotalFinished = findViewById(R.id.tvTotalFinished);
        tvCompletionRate = findViewById(R.id.tvCompletionRate);
        calendarViewDetail = findViewById(R.id.calendarViewDetail);
        barChart = findViewById(R.id.barChart);
        cardLogProgress = findViewById(R.id.cardLogProgress);
        tvLogProgressSub = findViewById(R.id.tvLogProgressSub);

        cardPledgeStats = findViewById(R.id.cardPledgeStats);
        tvPledgeBalance = findViewById(R.id.tvPledgeBalance);
        tvPledgeEarned = findViewById(R.id.tvPledgeEarned);
        tvPledgeLost = findViewById(R.id.tvPledgeLost);
        tvPledgeSummary = findViewById(R.id.tvPledgeSummary);
        btnRedeemPledge = findViewById(R.id.btnRedeemPledge);

        // Init note card arrays (4 slots)
        noteCards[0] = findViewById(R.id.noteCard1);
        noteCards[1] = findViewById(R.id.noteCard2);
        noteCards[2] = findViewById(R.id.noteCard3);
        noteCards[3] = findViewById(R.id.noteCard4);
        noteContents[0] = findViewById(R.id.noteContent1);
        noteContents[1] = findViewById(R.id.noteContent2);
        noteContents[2] = findViewById(R.id.noteContent3);
        noteContents[3] = findViewById(R.id.noteContent4);
        noteEmpties[0] = findViewById(R.id.noteEmpty1);
        noteEmpties[1] = findViewById(R.id.noteEmpty2);
        noteEmpties[2] = findViewById(R.id.noteEmpty3);
        noteEmpties[3] = findViewById(R.id.noteEmpty4);
        noteTitles[0] = findViewById(R.id.noteTitle1);
        noteTitles[1] = findViewById(R.id.noteTitle2);
        noteTitles[2] = findViewById(R.id.noteTitle3);
        noteTitles[3] = findViewById(R.id.noteTitle4);
        notePreviews[0] = findViewById(R.id.notePreview1);
        notePreviews[1] = findViewById(R.id.notePreview2);
        notePreviews[2] = findViewById(R.id.notePreview3);
        notePreviews[3] = findViewById(R.id.notePreview4);
        noteDates[0] = findViewById(R.id.noteDate1);
        noteDates[1] = findViewById(R.id.noteDate2);
        noteDates[2] = findViewById(R.id.noteDate3);
        noteDates[3] = findViewById(R.id.noteDate4);
    }

    /**
     * Registers the four observers with this activity as lifecycle owner, so they stop when the
     * screen is destroyed and re-deliver the latest values after recreation.
     */
    private void setupViewModel() {
        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        // A habit emission stores the habit and redraws its header. Stats are recomputed here only
        // if completions arrived first; otherwise the completions observer does it once they
        // arrive.
        habitViewModel.getHabitById(habitId).observe(this, habit -> {
            if (habit != null) {
                updateHabitInfo(habit);
                // Refresh stats if completions are already loaded
                if (currentCompletions != null) {
                    updateStats(currentCompletions);
                }
            }
        });

        // Completions are cached even before the habit is known, so the habit observer can compute
        // stats with them later.
        habitViewModel.getCompletionsForHabit(habitId).observe(this, completions -> {
            if (completions != null) {
                currentCompletions = completions;
                if (currentHabit != null) {
                    updateStats(completions);
                }
            }
        });

        // Skips arrive for every habit. The list is filtered to this habit and turned into keys,
        // then stats are recomputed because a skipped day no longer counts as scheduled.
        habitViewModel.getAllSkips().observe(this, skips -> {
            // Cleared first so that a removed skip stops counting. A null list leaves the set
            // empty.
            currentSkipKeys.clear();
            if (skips != null) {
                java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                for (com.lornetor.habitify.data.model.HabitSkipEntry s : skips) {
                    if (s.getHabitId().equals(habitId)) {
                        // Example: a habit with id h1 skipped on some day gives h1_ followed by
                        // that day in yyyy-MM-dd form.
                        currentSkipKeys.add(s.getHabitId() + "_" + fmt.format(s.getSkipDate()));
                    }
                }
            }
            if (currentCompletions != null && currentHabit != null) {
                updateStats(currentCompletions);
            }
        });

        // Observe notes for this habit
        habitViewModel.getNotesForHabit(habitId).observe(this, notes -> {
            // Stored before binding so that a later habit emission can rebind with the habit
            // color. A null list shows all four slots in their empty state.
            currentNotes = notes;
            bindNoteCards(notes);
        });
    }

    /**
     * Colors and fills the four note slots. Slot i shows notes.get(i), and a slot with no note
     * shows an empty state that creates a new note when tapped.
     */
    private void bindNoteCards(List<HabitNote> notes) {
        // Derive a dark card palette from the habit color
        int habitColor = (currentHabit != null && currentHabit.getColor() != 0)
                ? currentHabit.getColor()
                : getResources().getColor(R.color.colorPrimary);

        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(habitColor, hsv);
        
        // Keep the hue, raise saturation slightly and clamp the value into a dark range
        hsv[1] = Math.min(1.0f, hsv[1] + 0.10f);
        // Example for the card background: value 0.9 becomes 0.675 and is clamped to 0.55, and
        // value 0.2 becomes 0.15 and is raised to 0.18. Saturation 0.95 plus 0.10 is capped at
        // 1.0.
        hsv[2] = Math.max(0.18f, Math.min(0.55f, hsv[2] * 0.75f));
        int cardBg = android.graphics.Color.HSVToColor(hsv);

        // Brighter version of the habit color
        float[] hsvAccent = new float[3];
        android.graphics.Color.colorToHSV(habitColor, hsvAccent);
        hsvAccent[2] = Math.min(1.0f, hsvAccent[2] + 0.10f); 
        int accentDot = android.graphics.Color.HSVToColor(hsvAccent);

        // Pick text colors that contrast with the card background
        boolean bright = isColorBright(cardBg);
        // Both text colors follow isColorBright of the card background: the first constant when it
        // is bright and white otherwise. Each muted variant keeps the same RGB with a lower alpha.
        int onCard = bright ? 0xFF1A1A2E : 0xFFFFFFFF;
        int onCardMuted = bright ? 0xAA1A1A2E : 0xCCFFFFFF;

        // Abbreviated month and unpadded day, formatted in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d", Locale.getDefault());

        // Only the first four notes of the list appear, in list order. Every slot gets the same
        // background whether it is filled or empty.
        for (int i = 0; i < 4; i++) {
            // A slot missing from the layout is skipped rather than failing the whole bind.
            if (noteCards[i] == null) continue;
            final int idx = i;
            
            // Use uniform background color and eliminate strokes for all 4 note boxes
            noteCards[i].setCardBackgroundColor(cardBg);
            noteCards[i].setStrokeWidth(0);

            if (notes != null && i < notes.size()) {
                HabitNote note = notes.get(i);
                noteContents[i].setVisibility(View.VISIBLE);
                noteEmpties[i].setVisibility(View.GONE);

                // A null or empty title falls back to a 1-based label, so slot 0 reads Note 1.
                noteTitles[i].setText(note.getTitle() != null && !note.getTitle().isEmpty()
                        ? note.getTitle() : "Note " + (i + 1));
                noteTitles[i].setTextColor(onCard);

                notePreviews[i].setText(note.getContent() != null ? note.getContent() : "");
                notePreviews[i].setTextColor(onCardMuted);

                noteDates[i].setText(note.getCreatedDate() != null
                        ? sdf.format(note.getCreatedDate()) : "");
                noteDates[i].setTextColor(onCardMuted);

                // idx is copied into a final local because the lambda cannot capture the changing
                // loop variable. The click opens the editor for that existing note.
                noteCards[i].setOnClickListener(v -> openNoteEditor(notes.get(idx).getId()));
            } else {
                // Empty state with matching colors
                noteContents[i].setVisibility(View.GONE);
                noteEmpties[i].setVisibility(View.VISIBLE);
                // Only direct TextView children of the empty layout are recolored; nested views
                // keep their own colors.
                for (int c = 0; c < noteEmpties[i].getChildCount(); c++) {
                    View child = noteEmpties[i].getChildAt(c);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(onCardMuted);
                    }
                }
                // An empty slot opens the editor for a new note when PremiumManager allows one
                // more note given the current count. Otherwise a toast states the limit, worded
                // differently for premium and free users.
                noteCards[i].setOnClickListener(v -> {
                    if (PremiumManager.getInstance(this).canAddNote(notes != null ? notes.size() : 0)) {
                        openNoteEditor(null);
                    } else {
                        int limit = PremiumManager.getInstance(this).getNoteLimit();
                        String msg = PremiumManager.getInstance(this).isPremium() ?
                                "Maximum limit of " + limit + " notes reached." :
                                "You can only create " + limit + " note. Upgrade to Pro for more!";
                        Toast.makeText(HabitDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Starts NoteEditorActivity for this habit. Empty slots pass null, which leaves NOTE_ID out of
     * the intent, while filled slots pass the note's id.
     */
    private void openNoteEditor(@Nullable String noteId) {
        Intent intent = new Intent(this, NoteEditorActivity.class);
        intent.putExtra("HABIT_ID", habitId);
        if (noteId != null) {
            intent.putExtra("NOTE_ID", noteId);
        }
        startActivity(intent);
    }



    /**
     * Caches the habit, fills the header texts and pills, and repaints the theme colors. It then
     * re-runs today's progress and the note binding, both of which depend on the habit.
     */
    private void updateHabitInfo(Habit habit) {
        currentHabit = habit;
        invalidateOptionsMenu(); // Re-draw menu to show/hide items
        tvHabitName.setText(habit.getName());

        if (habit.getCreatedDate() != null) {
            java.text.SimpleDateFormat sdfStarted = new java.text.SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            tvDetailStarted.setText("Started from: " + sdfStarted.format(habit.getCreatedDate()));
        } else {
            tvDetailStarted.setText("Started from: Unknown");
        }

        // A missing time of day or frequency falls back to ANYTIME and EVERYDAY, and shown values
        // are uppercased.
        tvTimeOfDay.setText(habit.getTimeOfDay() != null ? habit.getTimeOfDay().toUpperCase() : "ANYTIME");
        tvFrequency.setText(habit.getFrequency() != null ? habit.getFrequency().toUpperCase() : "EVERYDAY");
        
        String unit = habit.getUnit() != null ? habit.getUnit() : "times";
        // Restricted habits read as a ceiling, so their target text gains a NOT MORE THAN prefix.
        boolean isRestricted = "restricted".equalsIgnoreCase(habit.getHabitType());
        String limitPrefix = isRestricted ? "NOT MORE THAN " : "";
        
        // Goals above 1 are shown with the unit. At 1 or less, the unit becomes MIN for minutes
        // and TIMES otherwise. Example: a goal of 8 glasses gives 8 GLASSES, and a goal of 1 in
        // minutes gives 1 MIN.
        if (habit.getResolvedGoal() > 1.0) {
            tvTarget.setText(limitPrefix + habit.getResolvedGoalDisplay() + " " + unit.toUpperCase());
        } else {
            if ("minutes".equalsIgnoreCase(unit)) {
                tvTarget.setText(limitPrefix + habit.getResolvedGoalDisplay() + " MIN");
            } else {
                tvTarget.setText(limitPrefix + habit.getResolvedGoalDisplay() + " TIMES");
            }
        }

        // --- Apply theme background color and toolbar colors ---
        ThemeManager.ThemeColors detailTc = ThemeManager.getInstance(this).getColors();
        View detailRoot = findViewById(R.id.rootCoordinator);
        if (detailRoot != null) detailRoot.setBackgroundColor(detailTc.background);
        com.google.android.material.appbar.AppBarLayout detailAppBar = findViewById(R.id.appBarLayout);
        if (detailAppBar != null) detailAppBar.setBackgroundColor(detailTc.background);
        Toolbar detailToolbar = findViewById(R.id.toolbar);
        if (detailToolbar != null) {
            detailToolbar.setBackgroundColor(detailTc.background);
            detailToolbar.setTitleTextColor(detailTc.textPrimary);
            android.graphics.drawable.Drawable navIconDrawable = detailToolbar.getNavigationIcon();
            if (navIconDrawable != null) navIconDrawable.setColorFilter(detailTc.textPrimary, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // The colored pill badges (Time, Frequency, Target) share one background derived from the habit color.
        int baseColor = habit.getColor();
        // A color of 0 is treated as unset and replaced by the app primary color, as bindNoteCards
        // also does.
        if (baseColor == 0) {
            baseColor = getResources().getColor(R.color.colorPrimary);
        }

        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(baseColor, hsv);
        hsv[2] = Math.max(0.2f, hsv[2] - 0.2f); // darker background for pills
        // Example: value 0.6 becomes 0.4, while value 0.3 would drop to 0.1 and is held at 0.2.
        int pillBgColor = android.graphics.Color.HSVToColor(hsv);

        android.graphics.drawable.GradientDrawable pillBg = new android.graphics.drawable.GradientDrawable();
        pillBg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        // A 32dp radius converted to pixels by display density, for example 64 px at density 2.
        pillBg.setCornerRadius(32f * getResources().getDisplayMetrics().density);
        pillBg.setColor(pillBgColor);

        // Pill text uses the same two-way contrast rule as the note cards.
        int pillTextColor = isColorBright(pillBgColor) ? 0xFF1A1A2E : 0xFFFFFFFF;

        tvTimeOfDay.setBackground(pillBg);
        tvTimeOfDay.setTextColor(pillTextColor);

        // Each pill gets its own drawable. newDrawable from the constant state followed by mutate
        // gives an instance whose state can change without affecting the other pills.
        android.graphics.drawable.GradientDrawable pillBgFreq = (android.graphics.drawable.GradientDrawable) pillBg.getConstantState().newDrawable().mutate();
        tvFrequency.setBackground(pillBgFreq);
        tvFrequency.setTextColor(pillTextColor);

        android.graphics.drawable.GradientDrawable pillBgTarget = (android.graphics.drawable.GradientDrawable) pillBg.getConstantState().newDrawable().mutate();
        tvTarget.setBackground(pillBgTarget);
        tvTarget.setTextColor(pillTextColor);

        // Update today's progress in target card if quantitative
        updateTodayProgress(currentCompletions);

        // Bind Notes when habit is loaded
        if (noteCards[0] != null) {
            // Rebinding here recolors the note cards with this habit's color. The noteCards[0]
            // check skips the bind when the layout lacks the first card.
            bindNoteCards(currentNotes);
        }

        // Setup Log Progress card click
        if (cardLogProgress != null) {
            // The log card appears only after a habit has loaded, so showLogProgressDialog always
            // has a habit to work with.
            cardLogProgress.setVisibility(View.VISIBLE);
            cardLogProgress.setOnClickListener(v -> showLogProgressDialog());
        }
    }

    /**
     * Finds today's largest logged value for this habit and opens QuantityInputDialog prefilled
     * with that value and its log id. With no entry today, the value is 0 and the id is null.
     */
    private void showLogProgressDialog() {
        if (currentHabit == null) return;

        double existingValue = 0;
        String logId = null;

        java.text.SimpleDateFormat keyFmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        String todayKey = keyFmt.format(new java.util.Date());

        if (currentCompletions != null) {
            for (CompletionEntry entry : currentCompletions) {
                if (entry.getHabitId().equals(currentHabit.getId()) && 
                    keyFmt.format(entry.getCompletionDate()).equals(todayKey)) {
                    // Uses >= so that on equal values the later entry in the list wins. The first
                    // non-negative entry always replaces the starting 0.
                    if (entry.getValue() >= existingValue) {
                        existingValue = entry.getValue();
                        logId = entry.getId();
                    }
                }
            }
        }

        QuantityInputDialog dialog = QuantityInputDialog.newInstance(
                currentHabit,
                existingValue,
                logId,
                habitViewModel,
                new java.util.Date());
        dialog.show(getSupportFragmentManager(), "quantity_input_detail");
    }

    /**
     * Recomputes every statistic from the completions and the cached habit and skips. It runs from
     * all three data observers, whichever one completes the data set last.
     */
    private void updateStats(List<CompletionEntry> completions) {
        currentCompletions = completions;

        // Check if quantitative
        java.text.SimpleDateFormat keyFmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        // Quantitative when the goal is above 1 or a health metric other than none is set. Daily
        // totals then sum entry values; otherwise each entry counts as 1.
        boolean isQuantitative = currentHabit != null && (currentHabit.getResolvedGoal() > 1.0 || 
                (currentHabit.getHealthMetricType() != null && !"none".equalsIgnoreCase(currentHabit.getHealthMetricType())));
        // The goal is never below 1, so for a non-quantitative habit a single entry on a day is
        // enough. Example: with goal 8, entries 3 and 5 on one day sum to 8 and count, while 3 and
        // 4 sum to 7 and do not.
        double goalVal = currentHabit != null ? Math.max(currentHabit.getResolvedGoal(), 1.0) : 1.0;

        // Calculate daily accumulated progress sums
        java.util.Map<String, Float> dailyProgressMap = new java.util.HashMap<>();
        for (CompletionEntry entry : completions) {
            // Keys use the default-locale calendar day, so all entries on one day merge into a
            // single total.
            String key = keyFmt.format(entry.getCompletionDate());
            float val = isQuantitative ? (float)entry.getValue() : 1.0f;
            dailyProgressMap.put(key, dailyProgressMap.getOrDefault(key, 0f) + val);
        }

        // A day counts when its sum reaches the goal and the habit is scheduled (not skipped) on it
        int totalScheduledAndFinished = 0;
        java.util.Set<String> filteredCompletedDateStrings = new java.util.HashSet<>();
        List<java.util.Date> filteredCompletedDates = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, Float> dayEntry : dailyProgressMap.entrySet()) {
            boolean isSuccess = dayEntry.getValue() >= goalVal;
            if (isSuccess) {
                try {
                    // The key is parsed back to midnight of that day before the schedule check. A
                    // parse failure is printed and that day is left out.
                    java.util.Date d = keyFmt.parse(dayEntry.getKey());
                    if (d != null) {
                        java.util.Calendar c = java.util.Calendar.getInstance();
                        c.setTime(d);
                        boolean isScheduled = com.lornetor.habitify.utils.HabitDateUtils.isHabitScheduledForDate(currentHabit, c, currentSkipKeys);
                        if (isScheduled) {
                            totalScheduledAndFinished++;
                            filteredCompletedDateStrings.add(dayEntry.getKey());
                            filteredCompletedDates.add(d);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Counts only successful days that are also scheduled, so a successful day the schedule
        // rejects adds nothing here or to any list passed on.
        tvTotalFinished.setText(String.valueOf(totalScheduledAndFinished));

        // Update calendar highlight
        calendarViewDetail.setCompletedDates(filteredCompletedDateStrings);

        // Update Today's Progress summary
        updateTodayProgress(completions);

        // Streaks, rate and pledge all take the filtered dates, while the chart takes the raw
        // completions and does its own grouping.
        calculateStreaks(filteredCompletedDates);
        calculateCompletionRate(filteredCompletedDates);
        setupChart(completions);
        updatePledgeStats(filteredCompletedDates);
    }

    /**
     * Shows how much of the pledge has been secured, lost and still remains, based on scheduled
     * and completed days from creation through today.
     */
    private void updatePledgeStats(List<java.util.Date> filteredCompletedDates) {
        // With no pledge, the card is hidden and all the money calculations are skipped.
        if (currentHabit == null || currentHabit.getPledgeAmount() <= 0) {
            cardPledgeStats.setVisibility(View.GONE);
            return;
        }

        cardPledgeStats.setVisibility(View.VISIBLE);

        java.util.Date startDate = currentHabit.getCreatedDate();
        java.util.Date endDate = null;
        // DATE reads getEndDate as epoch milliseconds, and DAYS adds getEndDays to the creation
        // date. Any other type leaves no end date and hides the card.
        if ("DATE".equals(currentHabit.getEndDateType())) {
            endDate = new java.util.Date(currentHabit.getEndDate());
        } else if ("DAYS".equals(currentHabit.getEndDateType())) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(startDate);
            cal.add(java.util.Calendar.DAY_OF_YEAR, currentHabit.getEndDays());
            endDate = cal.getTime();
        }

        if (endDate == null) {
            cardPledgeStats.setVisibility(View.GONE);
            return;
        }

        // Scheduled days over the whole pledge period set the stake per day. Zero or fewer days
        // hides the card before the division below is reached.
        int totalScheduledDays = com.lornetor.habitify.utils.HabitDateUtils.getAllowedDaysCount(currentHabit, startDate, endDate, currentSkipKeys);
        if (totalScheduledDays <= 0) {
            cardPledgeStats.setVisibility(View.GONE);
            return;
        }

        double totalPledge = currentHabit.getPledgeAmount();
        // Example: a pledge of 1000 over 50 scheduled days gives a daily stake of 20.
        double dailyStake = totalPledge / totalScheduledDays;

        java.util.Date today = new java.util.Date();
        java.util.Calendar todayCal = java.util.Calendar.getInstance();
        todayCal.setTime(today);
        clearTime(todayCal);

        // Scheduled days up to today, or up to the pledge's end day once it is over
        java.util.Date countUntil = endDate.before(todayCal.getTime()) ? endDate : todayCal.getTime();
        int scheduledUntilToday = com.lornetor.habitify.utils.HabitDateUtils.getAllowedDaysCount(currentHabit, startDate, countUntil, currentSkipKeys);
        
        // Completed scheduled days up to today
        int completedScheduledDays = 0;
        // Dates are turned back into day keys so each day of the walk below can be looked up by
        // string.
        java.text.SimpleDateFormat keyFmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        java.util.Set<String> filteredCompletedDateStrings = new java.util.HashSet<>();
        for (java.util.Date d : filteredCompletedDates) {
            filteredCompletedDateStrings.add(keyFmt.format(d));
        }

        // Walks day by day from the creation day at midnight through today (or the end day)
        // inclusive. A day counts only if it is scheduled and also in the completed set.
        java.util.Calendar tempCal = java.util.Calendar.getInstance();
        tempCal.setTime(startDate);
        clearTime(tempCal);
        
        while (!tempCal.getTime().after(countUntil)) {
            if (com.lornetor.habitify.utils.HabitDateUtils.isHabitScheduledForDate(currentHabit, tempCal, currentSkipKeys)) {
                if (filteredCompletedDateStrings.contains(keyFmt.format(tempCal.getTime()))) {
                    completedScheduledDays++;
                }
            }
            tempCal.add(java.util.Calendar.DAY_OF_YEAR, 1);
        }

        // Missed days are the scheduled days up to today that were not completed, clamped at 0 so
        // the lost amount never goes negative.
        int missedScheduledDays = scheduledUntilToday - completedScheduledDays;
        if (missedScheduledDays < 0) missedScheduledDays = 0;

        // Example: daily stake 20, with 30 scheduled days so far of which 24 were completed, gives
        // earned 480 and lost 120. A pledge of 1000 then has a balance of 400, the stake for the
        // days still ahead.
        double earned = completedScheduledDays * dailyStake;
        double lost = missedScheduledDays * dailyStake;
        double balance = totalPledge - earned - lost;

        // A missing currency code falls back to INR. If Currency.getInstance rejects the code, the
        // locale's own currency is kept and the amounts themselves are unchanged.
        String currency = currentHabit.getPledgeCurrency() != null ? currentHabit.getPledgeCurrency() : "INR";
        java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance(java.util.Locale.getDefault());
        try {
            nf.setCurrency(java.util.Currency.getInstance(currency));
        } catch (Exception e) {
            // Keep the locale's default currency
        }

        tvPledgeBalance.setText(nf.format(balance));
        tvPledgeBalance.setTextColor(android.graphics.Color.parseColor("#2196F3")); // Blue for balance

        // Succeeded Deposit
        tvPledgeEarned.setText(nf.format(earned));
        tvPledgeEarned.setTextColor(android.graphics.Color.parseColor("#4CAF50")); // Green for secured
        ((TextView)findViewById(R.id.tvPledgeEarnedLabel)).setText("Amount Secured");

        // Failed / Lost Deposit
        tvPledgeLost.setText(nf.format(lost));
        tvPledgeLost.setTextColor(android.graphics.Color.parseColor("#F44336")); // Red for lost
        ((TextView)findViewById(R.id.tvPledgeLostLabel)).setText("Amount Lost");

        tvPledgeSummary.setText(String.format(java.util.Locale.getDefault(), 
                "Total Stake: %s | Daily Stake: %s", 
                nf.format(totalPledge), nf.format(dailyStake)));

        // Redeem logic
        boolean isFinished = todayCal.getTime().after(endDate) || todayCal.getTime().equals(endDate);
        // Redeem is offered only after the end, when something has been earned and nothing
        // redeemed yet. A redeemed pledge keeps the button visible but disabled.
        if (isFinished && earned > 0 && !currentHabit.isPledgeRedeemed()) {
            btnRedeemPledge.setVisibility(View.VISIBLE);
            // earned is effectively final, so the lambda captures the amount computed in this
            // refresh.
            btnRedeemPledge.setOnClickListener(v -> redeemPledge(earned, nf.format(earned)));
        } else if (currentHabit.isPledgeRedeemed()) {
            btnRedeemPledge.setVisibility(View.VISIBLE);
            btnRedeemPledge.setEnabled(false);
            btnRedeemPledge.setText("Amount Redeemed");
        } else {
            btnRedeemPledge.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation, then marks the habit as redeemed and saves it. The next habit
     * emission redraws the button as disabled.
     */
    private void redeemPledge(double amount, String formattedAmount) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Redeem Secured Amount")
                .setMessage("Are you sure you want to redeem " + formattedAmount + " back to your account?")
                .setPositiveButton("Redeem", (dialog, which) -> {
                    currentHabit.setPledgeRedeemed(true);
                    habitViewModel.update(currentHabit);
                    Toast.makeText(this, formattedAmount + " has been sent to your account!", Toast.LENGTH_LONG).show();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * For habits with a goal above 1, overwrites the target pill with the goal and today's value
     * and fills the log button subtitle. It is called from both updateHabitInfo and updateStats,
     * so whichever runs last sets the text.
     */
    private void updateTodayProgress(List<CompletionEntry> completions) {
        if (currentHabit == null || completions == null || tvTarget == null) return;

        if (currentHabit.getResolvedGoal() <= 1.0) return; // Simple habits don't show progress on target

        Calendar todayCal = Calendar.getInstance();
        java.text.SimpleDateFormat keyFmt = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayKey = keyFmt.format(todayCal.getTime());

        double todayValue = 0;
        // Takes the first entry for this habit dated today and stops, so only that entry's value
        // is shown.
        for (CompletionEntry entry : completions) {
            if (entry.getHabitId().equals(currentHabit.getId()) && 
                keyFmt.format(entry.getCompletionDate()).equals(todayKey)) {
                todayValue = entry.getValue();
                break;
            }
        }

        String unit = currentHabit.getUnit() != null ? currentHabit.getUnit() : "";
        String goalStr = currentHabit.getResolvedGoalDisplay();
        String limitPrefix = "restricted".equalsIgnoreCase(currentHabit.getHabitType()) ? "Not more than " : "";
        // Whole numbers drop the decimal: 5.0 prints as 5 and 2.5 prints as 2.5.
        String displayVal = todayValue == (long)todayValue ? String.valueOf((long)todayValue) : String.valueOf(todayValue);
        
        // Update main target display
        tvTarget.setText(limitPrefix + goalStr + " " + unit.toUpperCase() + "\n" + displayVal + " today");
        
        // Update the sub-text on the Log Progress button
        if (tvLogProgressSub != null) {
            tvLogProgressSub.setText(displayVal + " / " + goalStr + " " + unit + " today");
        }
    }

    /**
     * Both streaks come from HabitDateUtils using the filtered dates and skip keys, so they follow
     * the same success and schedule rules as the total.
     */
    private void calculateStreaks(List<java.util.Date> completedDates) {
        if (currentHabit == null) return;
        
        int currentStreak = com.lornetor.habitify.utils.HabitDateUtils.calculateCurrentStreak(currentHabit, completedDates, currentSkipKeys);
        int bestStreak = com.lornetor.habitify.utils.HabitDateUtils.calculateBestStreak(currentHabit, completedDates, currentSkipKeys);

        // Update UI
        tvCurrentStreak.setText(String.valueOf(currentStreak));
        tvBestStreak.setText("Best Streak: " + bestStreak);
    }

    /**
     * Zeroes the time of day in place so calendars compare by day. It is used for today, the
     * pledge walk and the chart ranges.
     */
    /**
     * The chart's period key: the year (a week's own year, so a week spanning New Year has one key)
     * and the period number, joined with a dash.
     */
    private static String periodKey(Calendar calendar, int type) {
        return (type == Calendar.WEEK_OF_YEAR ? calendar.getWeekYear() : calendar.get(Calendar.YEAR)) + "-" + calendar.get(type);
    }

    private void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void calculateCompletionRate(List<java.util.Date> completedDates) {
        if (currentHabit == null) {
            tvCompletionRate.setText("—");
            return;
        }

        // The rate is an integer percentage from HabitDateUtils, and the subtitle below shows how
        // many filtered dates were passed in.
        int rate = com.lornetor.habitify.utils.HabitDateUtils.calculateCompletionRate(currentHabit, completedDates, currentSkipKeys);

        // Update the stats mini card
        tvCompletionRate.setText(rate + "%");

        // Also show the number of completed days
        TextView tvTotalScheduled = findViewById(R.id.tvTotalScheduled);
        if (tvTotalScheduled != null) {
            tvTotalScheduled.setText(completedDates.size() + " days done");
        }
    }

    /**
     * Builds the bar chart in one of two modes chosen by the frequency text: totals per period for
     * days per week, month or year, or one bar for each of the last seven scheduled days.
     */
    private void setupChart(List<CompletionEntry> completions) {
        if (currentHabit == null) return;

        // Quantitative here means getGoal above 1 or a health metric other than none. Bars then
        // show values instead of counts.
        boolean isQuantitative = currentHabit != null && (currentHabit.getGoal() > 1 || (currentHabit.getHealthMetricType() != null && !"none".equalsIgnoreCase(currentHabit.getHealthMetricType())));
        String unit = currentHabit != null && currentHabit.getUnit() != null ? currentHabit.getUnit() : "completions";

        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        java.text.SimpleDateFormat keyFmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());

        String freq = currentHabit.getFrequency() != null ? currentHabit.getFrequency() : "Everyday";
        // Frequencies phrased as days per week, month or year are charted by period; every other
        // frequency is charted by day.
        if (freq.contains("days per week") || freq.contains("days per month") || freq.contains("days per year")) {
            // Weekly mode shows 7 weeks, monthly 6 months and yearly 5 years, each ending with the
            // current one.
            int type = java.util.Calendar.WEEK_OF_YEAR;
            int count = 7;
            if (freq.contains("month")) {
                type = java.util.Calendar.MONTH;
                count = 6;
            } else if (freq.contains("year")) {
                type = java.util.Calendar.YEAR;
                count = 5;
            }

            Calendar endCal = Calendar.getInstance();
            clearTime(endCal);
            Calendar startCal = (Calendar) endCal.clone();
            // Example: in weekly mode with today in week 20, the start falls in week 14, giving
            // seven keys from 14 to 20.
            startCal.add(type, -(count - 1));
            // The start is the first day of its period, so the oldest period counts whole.
            if (type == java.util.Calendar.WEEK_OF_YEAR) startCal.set(java.util.Calendar.DAY_OF_WEEK, startCal.getFirstDayOfWeek());
            else startCal.set(type == java.util.Calendar.MONTH ? java.util.Calendar.DAY_OF_MONTH : java.util.Calendar.DAY_OF_YEAR, 1);

            LinkedHashMap<String, Float> periodMap = new LinkedHashMap<>();
            LinkedHashMap<String, String> labelMap = new LinkedHashMap<>();

            Calendar iterCal = (Calendar) startCal.clone();
            for (int i = 0; i < count; i++) {
                // Each completion below is keyed by periodKey too, so the keys match.
                String pKey = periodKey(iterCal, type);
                periodMap.put(pKey, 0.0f);
                
                if (type == java.util.Calendar.WEEK_OF_YEAR) {
                    java.util.Calendar weekStart = (java.util.Calendar) iterCal.clone();
                    int firstDay = weekStart.getFirstDayOfWeek();
                    // The week label is the day of the month of the week's first day and of six
                    // days later, for example 3-9. It can wrap past a month end, as in 28-3.
                    weekStart.set(java.util.Calendar.DAY_OF_WEEK, firstDay);
                    int startDay = weekStart.get(java.util.Calendar.DAY_OF_MONTH);
                    weekStart.add(java.util.Calendar.DAY_OF_WEEK, 6);
                    int endDay = weekStart.get(java.util.Calendar.DAY_OF_MONTH);
                    labelMap.put(pKey, startDay + "-" + endDay);
                } else if (type == java.util.Calendar.MONTH) {
                    labelMap.put(pKey, new java.text.SimpleDateFormat("MMM", java.util.Locale.getDefault()).format(iterCal.getTime()));
                } else {
                    labelMap.put(pKey, String.valueOf(iterCal.get(java.util.Calendar.YEAR)));
                }
                
                iterCal.add(type, 1);
            }

            for (CompletionEntry entry : completions) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTime(entry.getCompletionDate());
                // Accepts completions from the start period through one day past today's midnight.
                // Entries whose key is not one of the listed periods are ignored.
                if (c.getTimeInMillis() >= startCal.getTimeInMillis() && c.getTimeInMillis() <= endCal.getTimeInMillis() + java.util.concurrent.TimeUnit.DAYS.toMillis(1)) {
                    String pKey = periodKey(c, type);
                    if (periodMap.containsKey(pKey)) {
                        float val = isQuantitative ? (float)entry.getValue() : 1.0f;
                        periodMap.put(pKey, periodMap.get(pKey) + val);
                    }
                }
            }

            // LinkedHashMap keeps insertion order, so bar index 0 is the oldest period and the
            // labels line up with the bars.
            int index = 0;
            for (String pKey : periodMap.keySet()) {
                entries.add(new BarEntry(index, periodMap.get(pKey)));
                labels.add(labelMap.get(pKey));
                index++;
            }
        } else {
            // Daily mode keeps the largest value per day rather than the sum.
            Map<String, Double> progressMap = new LinkedHashMap<>();
            for (CompletionEntry entry : completions) {
                String key = keyFmt.format(entry.getCompletionDate());
                double current = progressMap.containsKey(key) ? progressMap.get(key) : 0.0;
                progressMap.put(key, Math.max(current, entry.getValue()));
            }

            Calendar cal = Calendar.getInstance();
            clearTime(cal);
            List<Calendar> last7ScheduledDays = new ArrayList<>();

            Calendar habitCreated = Calendar.getInstance();
            if (currentHabit.getCreatedDate() != null) {
                habitCreated.setTime(currentHabit.getCreatedDate());
                clearTime(habitCreated);
            } else {
                // With no creation date, the habit is treated as created a week ago.
                habitCreated = (Calendar) cal.clone();
                habitCreated.add(Calendar.DAY_OF_YEAR, -7);
            }

            int found = 0;
            // Walks back from today collecting seven days, each inserted at the front so the list
            // ends with the most recent. Days before creation are taken without a schedule check,
            // so the walk always reaches seven.
            while (found < 7) {
                if (cal.before(habitCreated)) {
                    last7ScheduledDays.add(0, (Calendar) cal.clone());
                    found++;
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    continue;
                }
                boolean isScheduled = com.lornetor.habitify.utils.HabitDateUtils.isHabitScheduledForDate(currentHabit, cal, currentSkipKeys);
                if (isScheduled) {
                    last7ScheduledDays.add(0, (Calendar) cal.clone());
                    found++;
                }
                cal.add(Calendar.DAY_OF_YEAR, -1);
            }

            for (int i = 0; i < last7ScheduledDays.size(); i++) {
                Calendar c = last7ScheduledDays.get(i);
                String key = keyFmt.format(c.getTime());
                float val = 0f;
                if (isQuantitative) {
                    val = progressMap.containsKey(key) ? progressMap.get(key).floatValue() : 0f;
                } else {
                    // Non-quantitative bars are 1 when any entry exists for that day and 0
                    // otherwise.
                    val = progressMap.containsKey(key) ? 1f : 0f;
                }
                entries.add(new BarEntry(i, val));
                labels.add(new SimpleDateFormat("EEE", Locale.getDefault()).format(c.getTime()));
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, isQuantitative ? unit : "Completions");
        // Bars use the habit color, or a fixed fallback when the color is 0.
        int barColor = (currentHabit != null && currentHabit.getColor() != 0) ? currentHabit.getColor() : Color.parseColor("#448AFF");
        dataSet.setColor(barColor);
        dataSet.setDrawValues(true);
        dataSet.setValueTextColor(android.graphics.Color.WHITE);
        dataSet.setValueTextSize(9f);
        
        // Quantitative and period charts label bars with the truncated integer, so 7.6 shows as 7,
        // and zero bars get no label.
        if (isQuantitative || freq.contains("days per week") || freq.contains("days per month") || freq.contains("days per year")) {
            dataSet.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return value > 0 ? String.valueOf((int) value) : "";
                }
            });
        }

        BarData barData = new BarData(dataSet);
        barChart.setData(barData);

        // Charts styling
        barChart.getDescription().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setTextColor(android.graphics.Color.WHITE);
        barChart.getXAxis().setGranularity(1f);
        // Labels are looked up by bar index, and granularity 1 keeps the axis at one label per
        // bar.
        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        barChart.getAxisLeft().setTextColor(android.graphics.Color.WHITE);
        barChart.getAxisLeft().setAxisMinimum(0f);
        barChart.getAxisRight().setEnabled(false);

        barChart.invalidate(); // refresh
    }


    /**
     * Shares the habit name together with the streak text currently shown, so the message reflects
     * the last updateStats run.
     */
    private void shareHabit() {
        if (currentHabit == null) return;
        
        String shareText = "Check out my progress on " + currentHabit.getName() + " in Habit Loop!\n" +
                           "Current Streak: " + tvCurrentStreak.getText().toString();
        
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        
        Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
        startActivity(shareIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_habit_detail, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (currentHabit != null) {
            MenuItem pauseItem = menu.findItem(R.id.action_pause);
            if (pauseItem != null) {
                pauseItem.setTitle(currentHabit.isPaused() ? "Resume" : "Pause");
            }
            
            MenuItem editItem = menu.findItem(R.id.action_edit);
            if (editItem != null) {
                editItem.setVisible(currentHabit.getPledgeAmount() <= 0);
            }

            MenuItem skipItem = menu.findItem(R.id.action_skip);
            if (skipItem != null) {
                java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
                // Built in the same habitId_yyyy-MM-dd format as the keys from the skips observer.
                String todayKey = currentHabit.getId() + "_" + fmt.format(new java.util.Date());
                skipItem.setVisible(!currentSkipKeys.contains(todayKey));
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_edit) {
            // Prevent editing if a pledge is active
            if (currentHabit != null && currentHabit.getPledgeAmount() > 0) {
                Toast.makeText(this, "Habit details cannot be changed once created.", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (habitId != null && currentHabit != null) {
                Intent intent = new Intent(this, HabitCustomizationActivity.class);
                intent.putExtra("HABIT_ID", habitId);
                // Type codes passed to HabitCustomizationActivity: 0 for standard, 1 for
                // restricted and 2 for onetime, matched case-sensitively.
                int type = 0; // standard
                if ("restricted".equals(currentHabit.getHabitType())) type = 1;
                else if ("onetime".equals(currentHabit.getHabitType())) type = 2;
                intent.putExtra("HABIT_TYPE", type);
                startActivity(intent);
            }
            return true;
        } else if (id == R.id.action_share) {
            shareHabit();
            return true;
        } else if (id == R.id.action_reset) {
            resetHabit();
            return true;
        } else if (id == R.id.action_pause) {
            togglePause();
            return true;
        } else if (id == R.id.action_skip) {
            confirmSkip();
            return true;
        } else if (id == R.id.action_delete) {
            deleteHabit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmSkip() {
        // The credit count is read synchronously. With credits left, a confirmation dialog shows
        // the count; with none, the purchase sheet opens instead.
        int credits = habitViewModel.getAvailableCreditsCountSync();
        if (credits > 0) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_skip_confirmation, null);
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                    .setView(dialogView)
                    .create();
            
            // Update title with credits left
            TextView tvTitle = dialogView.findViewById(R.id.tvDialogTitle);
            tvTitle.setText("Skip Habit? (" + credits + " left)");

            dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
            dialogView.findViewById(R.id.btnConfirm).setOnClickListener(v -> {
                // The result arrives through the callback, and the dialog is dismissed right away
                // without waiting for it.
                habitViewModel.skipHabitWithCredit(habitId, new Date(), success -> {
                    if (success) {
                        Toast.makeText(HabitDetailActivity.this, "Habit skipped! 1 credit used.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HabitDetailActivity.this, "Failed to use skip credit. Try again.", Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.dismiss();
            });

            // The transparent window background lets the inflated layout's own shape show, and the
            // custom animation is set before show.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
            dialog.show();
        } else {
            // Show purchase bottom sheet
            SkipCreditPurchaseBottomSheet sheet = new SkipCreditPurchaseBottomSheet();
            sheet.show(getSupportFragmentManager(), "purchase_credits");
        }
    }

    /**
     * Deletes each cached completion one by one, and the completions observer then re-emits and
     * the stats redraw. With no completions loaded, nothing is deleted and no toast appears.
     */
    private void resetHabit() {
        // Delete all current completions
        if (currentCompletions != null) {
            for (CompletionEntry entry : currentCompletions) {
                habitViewModel.deleteCompletion(entry);
            }
            Toast.makeText(this, "History reset", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the paused flag on the cached habit and saves it, then refreshes the menu so the pause
     * item's title matches the new state.
     */
    private void togglePause() {
        if (currentHabit != null) {
            boolean newState = !currentHabit.isPaused();
            currentHabit.setPaused(newState);
            habitViewModel.update(currentHabit);
            Toast.makeText(this, newState ? "Habit paused" : "Habit resumed", Toast.LENGTH_SHORT).show();
            invalidateOptionsMenu();
        }
    }

    /**
     * Deletes the cached habit and closes the screen without waiting for the deletion to finish.
     */
    private void deleteHabit() {
        if (currentHabit != null) {
            habitViewModel.delete(currentHabit);
            finish();
        }
    }

    /**
     * Weighted sum of the RGB channels, each scaled to 0 to 1, where a sum above 0.5 counts as
     * bright. Example: pure green gives 0.7152 and is bright, while pure red gives 0.2126 and is
     * not.
     */
    private boolean isColorBright(int color) {
        double r = Color.red(color) / 255.0;
        double g = Color.green(color) / 255.0;
        double b = Color.blue(color) / 255.0;
        return 0.2126 * r + 0.7152 * g + 0.0722 * b > 0.5;
    }
}
