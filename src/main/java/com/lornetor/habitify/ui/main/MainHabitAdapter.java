/*
 * Feeds a RecyclerView with a mixed list of habit cards, section-header strings and one footer
 * marker, and binds each habit card from the habit plus a shared list of completion entries for
 * the selected date. Callers push state through setData or setItems, which are diffed against the
 * previous list, and through setters for completions, date, history mode, checkbox visibility and
 * selection mode, each of which rebinds every card. onBindViewHolder works out the day's value,
 * the period tally, the streak and the colours. It then wires the checkbox, card taps, the
 * horizontal swipe that reveals action buttons, and those buttons, which call the view model or
 * open dialogs. One open swipe card and the set of selected habit ids are shared across all
 * holders.
 */
package com.lornetor.habitify.ui.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.button.MaterialButton;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.detail.HabitDetailActivity;
import com.lornetor.habitify.ui.focus.TimerSetupDialog;
import com.lornetor.habitify.ui.notes.NoteSelectionDialog;
import com.lornetor.habitify.ui.shop.SkipCreditPurchaseBottomSheet;
import com.lornetor.habitify.utils.HabitDateUtils;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MainHabitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids. getItemViewType maps each list entry to one of these, and onCreateViewHolder
     * inflates the matching layout.
     */
    private static final int TYPE_HABIT = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_HEADER = 2;

    private final Context context;
    private final HabitViewModel viewModel;
    private List<Object> items = new ArrayList<>(); // Habits, section header labels and the footer marker
    /**
     * Completion entries for every habit; each bind filters them by habit id. setData stores the
     * caller's list itself rather than a copy, and showQuantityDialog may append to it, so it must
     * be mutable when quantity dialogs are used.
     */
    private List<CompletionEntry> allCompletions = new ArrayList<>();
    /**
     * Day whose completions the cards show and on which new entries are dated. It starts at the
     * moment of construction.
     */
    private Date selectedDate;
    /**
     * History mode replaces the progress pill with an end date, hides the period wing and the
     * timer, and shows delete and pause instead of note and skip.
     */
    private boolean isHistoryMode = false;
    private boolean showCheckbox = true;
    private boolean isSelectionMode = false;
    /**
     * Selection is kept by habit id rather than by position, so it survives list diffs and view
     * recycling; getSelectedHabits resolves it against the current items.
     */
    private final Set<String> selectedHabitIds = new HashSet<>();
    private OnSelectionChangeListener selectionChangeListener;

    // Track currently open swipe to close it upon another interaction
    private HabitViewHolder currentlyOpenSwipe = null;

    /**
     * Until setSelectedDate is called, the cards show values for the current day.
     */
    public MainHabitAdapter(Context context, HabitViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
        this.selectedDate = new Date();
    }

    public MainHabitAdapter(Context context, HabitViewModel viewModel, LifecycleOwner lifecycleOwner) {
        this(context, viewModel);
    }

    /**
     * Receives the number of selected habits after each toggle and after clearSelection.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int selectedCount);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener l) {
        this.selectionChangeListener = l;
    }

    /**
     * Turning selection off empties the selected ids without calling the listener. Every card is
     * rebound so its checkbox and click handlers switch between selecting and completing.
     */
    public void setSelectionMode(boolean enabled) {
        this.isSelectionMode = enabled;
        if (!enabled) {
            selectedHabitIds.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return isSelectionMode;
    }

    /**
     * Walks items in display order, so the result follows the list order; selected ids that are no
     * longer in items are left out.
     */
    public List<Habit> getSelectedHabits() {
        List<Habit> selected = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Habit) {
                Habit h = (Habit) item;
                if (selectedHabitIds.contains(h.getId())) {
                    selected.add(h);
                }
            }
        }
        return selected;
    }

    
    /**
     * Unlike setSelectionMode(false), this reports a count of zero to the listener and leaves
     * selection mode on.
     */
    public void clearSelection() {
        selectedHabitIds.clear();
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a flat list of habits with the footer marker appended and no headers; callers that
     * need section headers use setItems and must append the marker themselves. The completions are
     * stored before the diff dispatches, so any rebind sees them, but the diff only rebinds cards
     * whose compared habit fields changed.
     */
    public void setData(List<Habit> habits, List<CompletionEntry> completions) {
        this.allCompletions = completions;
        List<Object> newItems = new ArrayList<>(habits);
        newItems.add("FOOTER_MARKER");
        updateListWithDiff(newItems);
    }

    /**
     * A null list becomes an empty one, so binds never iterate over null. All cards are rebound
     * because any of them may depend on the new entries.
     */
    public void setCompletions(List<CompletionEntry> completions) {
        this.allCompletions = completions != null ? completions : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Strings in newItems other than the footer marker render as section headers.
     */
    public void setItems(List<Object> newItems) {
        updateListWithDiff(newItems);
    }

    /**
     * Rebinds everything, because the date decides which entry counts for the day, whether the
     * checkbox is hidden for a future day, and the date given to new completions.
     */
    public void setSelectedDate(Date date) {
        this.selectedDate = date;
        notifyDataSetChanged();
    }

    public void setHistoryMode(boolean historyMode) {
        this.isHistoryMode = historyMode;
        notifyDataSetChanged();
    }

    public void setShowCheckbox(boolean show) {
        this.showCheckbox = show;
        notifyDataSetChanged();
    }

    /**
     * Any String other than the footer marker is a header, so a header label must not equal the
     * marker text. Everything else is treated as a Habit and cast at bind time.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof String) {
            return "FOOTER_MARKER".equals(item) ? TYPE_FOOTER : TYPE_HEADER;
        }
        return TYPE_HABIT;
    }

    /**
     * Change animations are turned off so that rebinding a card after a tick, a save or a
     * selection toggle replaces it in place instead of cross-fading two copies.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Disable change animations
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Inflates with attachToRoot set to false, because RecyclerView attaches the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_habit_footer, parent, false);
            return new FooterViewHolder(v);
        }
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_section_header, parent, false);
            return new HeaderViewHolder(v);
        }
        View v = LayoutInflater.from(context).inflate(R.layout.item_habit_card, parent, false);
        return new HabitViewHolder(v);
    }

    /**
     * Footers need no binding, and headers show their label in upper case. Habit binding resets
     * every listener, visibility, tint and text it touches, because a holder is reused for other
     * habits.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            String label = (String) items.get(position);
            ((HeaderViewHolder) holder).tvHeader.setText(label.toUpperCase());
            return;
        }
        
        // Footer holders stop here.
        if (!(holder instanceof HabitViewHolder)) return;
        HabitViewHolder habitHolder = (HabitViewHolder) holder;

        Habit currentHabit = (Habit) items.get(position);

        // 1. Size the card to the swipe container and the spacer to the action row
        if (habitHolder.hsvSwipe != null && habitHolder.cardHabit != null) {
            // Posted so it runs after layout, when the swipe container and the action row have
            // real widths. Example: at density 2.0 the margin is 8 px, so a 1080 px container
            // sizes the card to 1080 - 16 = 1064 px, and the action row stays off-screen to the
            // right until the user scrolls.
            habitHolder.hsvSwipe.post(() -> {
                // A width of zero means the container has not been laid out yet, so the card keeps
                // its current width.
                if (habitHolder.hsvSwipe.getWidth() > 0) {
                    int cardMarginPx = (int) (4 * context.getResources().getDisplayMetrics().density);
                    int targetWidth = habitHolder.hsvSwipe.getWidth() - (cardMarginPx * 2);
                    ViewGroup.LayoutParams lp = habitHolder.cardHabit.getLayoutParams();
                    if (lp.width != targetWidth) {
                        lp.width = targetWidth;
                        habitHolder.cardHabit.setLayoutParams(lp);
                    }
                }
                // Sync spacer width to match llActions for precise landing bound
                if (habitHolder.vActionSpacer != null && habitHolder.llActions != null) {
                    // The spacer takes the action row's width so the scroll range ends exactly
                    // where the actions are fully revealed.
                    ViewGroup.LayoutParams spacerLp = habitHolder.vActionSpacer.getLayoutParams();
                    if (spacerLp.width != habitHolder.llActions.getWidth()) {
                        spacerLp.width = habitHolder.llActions.getWidth();
                        habitHolder.vActionSpacer.setLayoutParams(spacerLp);
                    }
                }
            });
        }

        // Show habit name and icon
        habitHolder.tvHabitName.setText(currentHabit.getName() + (currentHabit.isSkipped() ? " (SKIPPED)" : ""));

        // Ensure Icon (Emoji) set
        habitHolder.tvIcon.setText(currentHabit.isSkipped() ? "⏭️" : (currentHabit.getEmoji() != null ? currentHabit.getEmoji() : "✨"));

        // --- Gradient Relaxation (Lighter & Softer) ---
        int habitColor = currentHabit.getColor();
        // A colour of 0 means none was chosen, so the theme's primary colour is used.
        if (habitColor == 0) habitColor = context.getResources().getColor(R.color.colorPrimary);
        
        // Worked example: a saturation of 0.8 becomes 0.7, and a brightness of 0.9 would become
        // 1.05 but is clamped to 1.0. The result is the lighter left end of a gradient that fades
        // into the habit colour on the right.
        float[] hsv = new float[3];
        Color.colorToHSV(habitColor, hsv);
        hsv[1] = Math.max(0, hsv[1] - 0.1f); // Reduce saturation to be softer
        hsv[2] = Math.min(1.0f, hsv[2] + 0.15f); // Slightly increase brightness
        int lighterColor = Color.HSVToColor(hsv);

        int[] gradientColors = new int[]{lighterColor, habitColor}; 

        // This background is replaced later in the bind by one built from displayedColor;
        // habitColor itself is still used by the wing highlight check.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        float radius = 16 * context.getResources().getDisplayMetrics().density;
        gradient.setCornerRadius(radius);
        habitHolder.cardHabit.setBackground(gradient);

        // 2. Collect completions for this habit (in-memory filter)
        List<CompletionEntry> completions = new ArrayList<>();
        // A linear scan of all completions on every bind. The streak call further down receives
        // the full list, not this filtered one.
        for (CompletionEntry entry : allCompletions) {
            if (entry.getHabitId().equals(currentHabit.getId())) completions.add(entry);
        }

        // 3. Find today's completion and determine goal
        double goal = currentHabit.getResolvedGoal() > 0 ? currentHabit.getResolvedGoal() : 1;
        // Health-synced habits have a metric type other than none; a null type also means the
        // habit is not synced.
        boolean isHealthSync = currentHabit.getHealthMetricType() != null && !currentHabit.getHealthMetricType().equals("none");
        
        // --- Data for today calculation ---
        boolean hasEntryToday = false;
        CompletionEntry todayEntry = null;
        double todayHealthValue = 0;
        boolean isCompletedToday = false;

        // Entries match the selected day by calendar year and day of year in the default time
        // zone, so the time of day is ignored. checkCal falls back to now when no date is set.
        Calendar checkCal = Calendar.getInstance();
        if (selectedDate != null) checkCal.setTime(selectedDate);
        Calendar entryCal = Calendar.getInstance();
        
        for (CompletionEntry entry : completions) {
            entryCal.setTime(entry.getCompletionDate());
            if (entryCal.get(Calendar.YEAR) == checkCal.get(Calendar.YEAR) && 
                entryCal.get(Calendar.DAY_OF_YEAR) == checkCal.get(Calendar.DAY_OF_YEAR)) {
                // todayHealthValue starts at 0, and the >= test keeps the later of two equal
                // values. With entries of 2 and 5 on the same day, the 5 entry becomes todayEntry;
                // an entry of 0 still becomes todayEntry when nothing larger exists.
                hasEntryToday = true;
                // Keep the entry with the largest value logged for the day
                if (entry.getValue() >= todayHealthValue) {
                    todayHealthValue = entry.getValue();
                    todayEntry = entry;
                }
            }
        }
        
        // Completion needs the single largest entry to reach the goal, because values are not
        // summed. With a goal of 3, a day with entries of 1 and 2 is not complete.
        if (hasEntryToday && todayHealthValue >= goal) {
            isCompletedToday = true;
        }

        // --- Period progress wing ---
        if (habitHolder.llWing != null && habitHolder.tvWingText != null) {
            // The wing appears only for frequencies containing "days per", such as "3 days per
            // week", and never in history mode.
            boolean isWeekly = currentHabit.getFrequency() != null && currentHabit.getFrequency().toLowerCase().contains("days per");
            
            if (!isHistoryMode && isWeekly) {
                int daysCompletedThisPeriod = 0;
                String periodName = "WEEK";
                int targetDays = 7;

                String freq = currentHabit.getFrequency();
                if (freq != null && !freq.isEmpty()) {
                    if (freq.toLowerCase().contains("days per")) {
                        // The target is the first space-separated token, so "3 days per week"
                        // gives 3. If that token is not an integer, targetDays stays 1.
                        targetDays = 1;
                        try {
                            targetDays = Integer.parseInt(freq.split(" ")[0]);
                        } catch (Exception e) {}
                        
                        // Counts the days of the current calendar month, from the 1st at midnight
                        // up to the 1st of the next month, on which some entry reached the goal. A
                        // day with several qualifying entries counts once. The month is taken from
                        // now, not from selectedDate.
                        if (freq.toLowerCase().contains("month")) {
                            periodName = "MONTH";
                            Calendar monthStart = Calendar.getInstance();
                            monthStart.set(Calendar.DAY_OF_MONTH, 1);
                            monthStart.set(Calendar.HOUR_OF_DAY, 0);
                            monthStart.clear(Calendar.MINUTE);
                            monthStart.clear(Calendar.SECOND);
                            monthStart.clear(Calendar.MILLISECOND);
                            
                            Calendar monthEnd = (Calendar) monthStart.clone();
                            monthEnd.add(Calendar.MONTH, 1);
                            
                            Calendar cur = (Calendar) monthStart.clone();
                            while (cur.before(monthEnd)) {
                                boolean done = false;
                                for (CompletionEntry comp : completions) {
                                    Calendar cComp = Calendar.getInstance(); cComp.setTime(comp.getCompletionDate());
                                    if (cComp.get(Calendar.YEAR) == cur.get(Calendar.YEAR) &&
                                        cComp.get(Calendar.DAY_OF_YEAR) == cur.get(Calendar.DAY_OF_YEAR) &&
                                        comp.getValue() >= goal) {
                                        done = true; break;
                                    }
                                }
                                if (done) daysCompletedThisPeriod++;
                                cur.add(Calendar.DAY_OF_YEAR, 1);
                            }
                        } else if (freq.toLowerCase().contains("year")) {
                            // Runs the same day-by-day tally over the current calendar year,
                            // walking 365 or 366 days and scanning this habit's completions for
                            // each one.
                            periodName = "YEAR";
                            Calendar yearStart = Calendar.getInstance();
                            yearStart.set(Calendar.DAY_OF_YEAR, 1);
                            yearStart.set(Calendar.HOUR_OF_DAY, 0);
                            yearStart.clear(Calendar.MINUTE);
                            yearStart.clear(Calendar.SECOND);
                            yearStart.clear(Calendar.MILLISECOND);
                            
                            Calendar yearEnd = (Calendar) yearStart.clone();
                            yearEnd.add(Calendar.YEAR, 1);
                            
                            Calendar cur = (Calendar) yearStart.clone();
                            while (cur.before(yearEnd)) {
                                boolean done = false;
                                for (CompletionEntry comp : completions) {
                                    Calendar cComp = Calendar.getInstance(); cComp.setTime(comp.getCompletionDate());
                                    if (cComp.get(Calendar.YEAR) == cur.get(Calendar.YEAR) &&
                                        cComp.get(Calendar.DAY_OF_YEAR) == cur.get(Calendar.DAY_OF_YEAR) &&
                                        comp.getValue() >= goal) {
                                        done = true; break;
                                    }
                                }
                                if (done) daysCompletedThisPeriod++;
                                cur.add(Calendar.DAY_OF_YEAR, 1);
                            }
                        } else {
                            // Any other period, such as per week, is tallied over the current
                            // seven-day week.
                            daysCompletedThisPeriod = calculateWeeklyCompletion(completions, goal);
                            periodName = "WEEK";
                        }
                    } else {
                        if (freq.equals("Everyday")) targetDays = 7;
                        else if (freq.equals("Weekends")) targetDays = 2;
                        else if (freq.equals("Weekdays")) targetDays = 5;
                        else targetDays = freq.split(",").length;
                        
                        daysCompletedThisPeriod = calculateWeeklyCompletion(completions, goal);
                        periodName = "WEEK";
                    }
                } else {
                    daysCompletedThisPeriod = calculateWeeklyCompletion(completions, goal);
                }
                
                // Example: 2 days done against a target of 3 gives "2/3 DAYS FINISHED THIS WEEK",
                // and the span colours the first 3 characters, which are the "2/3" count.
                String wingTextFull = daysCompletedThisPeriod + "/" + targetDays + " DAYS FINISHED THIS " + periodName;
                SpannableString spannable = new SpannableString(wingTextFull);
                String m = daysCompletedThisPeriod + "/" + targetDays;
                
                // Highlight color for the count
                int brandColor = 0xFFFFC107; // Default fallback to warm amber
                // Every branch here picks the same amber, so the count is shown in amber whatever
                // the habit's colour or name.
                if (habitColor == 0xFFFFA726 || currentHabit.getName().toLowerCase().contains("spend")) {
                    brandColor = 0xFFFFC107; // Spend / Money -> Amber Gold
                } else if (habitColor == 0xFF29B6F6 || currentHabit.getName().toLowerCase().contains("run")) {
                    brandColor = 0xFFFFC107; // Fitness / Running -> Amber Gold
                }
                
                spannable.setSpan(new ForegroundColorSpan(brandColor), 0, m.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                habitHolder.tvWingText.setText(spannable);

                habitHolder.llWing.setVisibility(View.VISIBLE);
            } else {
                habitHolder.llWing.setVisibility(View.GONE);
            }
        }

        // Ensure unit is never null or empty for labeling
        String unit = (currentHabit.getUnit() != null && !currentHabit.getUnit().trim().isEmpty()) ? currentHabit.getUnit() : "times";

        // --- TIME/VALUE LOGIC ---
        if (isHistoryMode) {
            // History cards show an end date instead of progress. The DATE end type reads
            // getEndDate as epoch milliseconds. The DAYS end type adds getEndDays to the created
            // date, or to now if that is null, so a habit created on day 10 of the year with 30
            // end days shows day 40. Any other type shows None.
            habitHolder.pbProgress.setVisibility(View.GONE);
            String endDateStr = "None";
            if ("DATE".equals(currentHabit.getEndDateType()) && currentHabit.getEndDate() != null) {
                endDateStr = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(currentHabit.getEndDate()));
            } else if ("DAYS".equals(currentHabit.getEndDateType())) {
                Calendar cal = Calendar.getInstance();
                if (currentHabit.getCreatedDate() != null) cal.setTime(currentHabit.getCreatedDate());
                cal.add(Calendar.DAY_OF_YEAR, currentHabit.getEndDays());
                endDateStr = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(cal.getTime());
            }
            habitHolder.tvProgress.setText("End Date: " + endDateStr);
        } else {
            habitHolder.pbProgress.setVisibility(View.VISIBLE);
            String displayFormatted;
            // Whole values drop the decimal part: 3.0 shows as 3, while 2.5 stays 2.5.
            if (todayHealthValue == (long) todayHealthValue) {
                displayFormatted = String.valueOf((long) todayHealthValue);
            } else {
                displayFormatted = String.valueOf(todayHealthValue);
            }
            habitHolder.tvProgress.setText(displayFormatted + " / " + currentHabit.getResolvedGoalDisplay() + " " + unit);
            
            if (habitHolder.pbProgress != null) {
                // The bar takes only integers, so both sides are scaled by 1000 to keep three
                // decimals. A goal of 2.5 and a value of 1.25 give a max of 2500 and a progress of
                // 1250, which is half full. Values past the goal are clamped to a full bar.
                int maxScaled = (int) (1000 * goal);
                int progressScaled = (int) (1000 * todayHealthValue);
                habitHolder.pbProgress.setMax(maxScaled);
                habitHolder.pbProgress.setProgress(progressScaled);
            }
        }

        // 4. Update Streak
        List<Date> completedDates = HabitDateUtils.getCompletedDates(currentHabit, allCompletions);
        int streak = HabitDateUtils.calculateCurrentStreak(currentHabit, completedDates);
        habitHolder.tvDetailStreak.setText(streak + " Day Streak");

        // --- Checkbox/Toggle Setup ---
        // Always set listener to null FIRST to prevent cross-recycling bugs
        habitHolder.cbComplete.setOnCheckedChangeListener(null);

        // --- Card color: restricted habits show whether they stayed within the limit ---
        boolean isRestricted = "restricted".equalsIgnoreCase(currentHabit.getHabitType());
        // displayedColor drives the final card colour and the text contrast. Restricted habits are
        // green while the day's largest value is at or under the goal and red once it exceeds it:
        // with a goal of 3, a logged 3 stays green and a 4 turns red. Their icon becomes a thumb
        // in place of the emoji.
        int displayedColor = currentHabit.getColor();
        if (displayedColor == 0) displayedColor = context.getResources().getColor(R.color.colorPrimary);

        if (isRestricted) {
            if (todayHealthValue > goal) {
                // Highlight Red
                displayedColor = 0xFFFF5252; // Red
                habitHolder.tvIcon.setText("👎");
            } else {
                // Highlight Green
                displayedColor = 0xFF4CAF50; // Green
                habitHolder.tvIcon.setText("👍");
            }
        } else {
            // Otherwise, skipped cards turn dark grey and cards whose goal is met turn a lighter
            // grey; partial progress keeps the habit colour.
            if (currentHabit.isSkipped()) {
                displayedColor = 0xFF444444;
            } else if (isCompletedToday) {
                displayedColor = 0xFF888888; // Grey out only when the goal is reached
            }
        }
        // Strike-through is cleared on every bind so a recycled view cannot keep the flag from an
        // earlier habit.
        habitHolder.tvHabitName.setPaintFlags(habitHolder.tvHabitName.getPaintFlags() & (~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG));

        // Apply Gradient UI to Card based on displayedColor
        float[] finalHsv = new float[3];
        // Applies the same softening as the earlier gradient, this time to displayedColor.
        Color.colorToHSV(displayedColor, finalHsv);
        finalHsv[1] = Math.max(0, finalHsv[1] - 0.1f);
        finalHsv[2] = Math.min(1.0f, finalHsv[2] + 0.15f);
        int finalLighterColor = Color.HSVToColor(finalHsv);

        int[] finalGradientColors = new int[]{finalLighterColor, displayedColor}; 
        GradientDrawable finalBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, finalGradientColors);
        float finalRadius = 16 * context.getResources().getDisplayMetrics().density;
        finalBg.setCornerRadius(finalRadius);
        habitHolder.cardHabit.setBackground(finalBg);

        // --- Text Color Contrast Logic ---
        int textColor = isColorBright(displayedColor) ? 0xFF1A1A2E : 0xFFFFFFFF;
        
        // Text is near-black on bright cards and white on dark ones, using the 0.5 luminance cut
        // in isColorBright.
        habitHolder.tvHabitName.setTextColor(textColor);
        habitHolder.tvIcon.setTextColor(textColor);

        // Generate progress pill background color (using a variant of the card color for consistency)
        float[] pillHsv = new float[3];
        // The pill colour is the card colour with its brightness lowered by 0.2 but not below 0.2:
        // 0.9 becomes 0.7, and 0.3 stops at 0.2 instead of 0.1. Hue and saturation are unchanged.
        Color.colorToHSV(displayedColor, pillHsv);
        // Darken slightly to ensure visibility against white/bright cards
        pillHsv[2] = Math.max(0.2f, pillHsv[2] - 0.2f); 
        int pillColor = Color.HSVToColor(pillHsv);
        
        // Create pill drawable
        GradientDrawable pillBg = new GradientDrawable();
        pillBg.setShape(GradientDrawable.RECTANGLE);
        pillBg.setCornerRadius(32 * context.getResources().getDisplayMetrics().density); // Fully rounded pill
        pillBg.setColor(pillColor);
        
        // Pill text color contrasts with the pill
        int pillTextColor = isColorBright(pillColor) ? 0xFF1A1A2E : 0xFFFFFFFF;

        // Apply dynamic tint to ProgressBar for time/value type
        if (habitHolder.pbProgress != null && habitHolder.pbProgress.getVisibility() == View.VISIBLE) {
            // Only a visible bar is tinted, so history mode skips this step. The tints are
            // translucent black or white so the bar reads on either card shade.
            int progressTint;
            int trackTint;
            if (isColorBright(displayedColor)) {
                // Bright card -> translucent black track and progress
                trackTint = 0x20000000;
                progressTint = 0x80000000;
            } else {
                // Dark card -> translucent white track and progress
                trackTint = 0x20FFFFFF;
                progressTint = 0x80FFFFFF;
            }
            habitHolder.pbProgress.setProgressTintList(ColorStateList.valueOf(progressTint));
            habitHolder.pbProgress.setProgressBackgroundTintList(ColorStateList.valueOf(trackTint));
        }

        // Apply to tvProgress
        habitHolder.tvProgress.setBackground(pillBg);
        habitHolder.tvProgress.setTextColor(pillTextColor);

        // Apply to tvDetailStreak
        GradientDrawable streakPillBg = (GradientDrawable) pillBg.getConstantState().newDrawable().mutate();
        // This background and the icon's are mutated clones of pillBg, so each view owns its own
        // drawable state instead of sharing one.
        habitHolder.tvDetailStreak.setBackground(streakPillBg);
        habitHolder.tvDetailStreak.setTextColor(pillTextColor);

        // Apply to tvIcon
        GradientDrawable iconPillBg = (GradientDrawable) pillBg.getConstantState().newDrawable().mutate();
        habitHolder.tvIcon.setBackground(iconPillBg);

        // --- INTERACTION LOGIC ---
        if (isSelectionMode) {
            // Ensure card is not pulled out in selection mode
            if (habitHolder.hsvSwipe != null) habitHolder.hsvSwipe.scrollTo(0, 0);

            // In selection mode the checkbox shows membership in selectedHabitIds rather than
            // completion, and it is never hidden, even for skipped habits or future days.
            habitHolder.cbComplete.setVisibility(View.VISIBLE);
            habitHolder.cbComplete.setEnabled(true);
            
            // Clear listeners from the checkbox before rebinding
            habitHolder.cbComplete.setOnClickListener(null);
            // Listeners are cleared first so that setChecked below does not fire a handler left
            // over from a previous bind.
            habitHolder.cbComplete.setOnCheckedChangeListener(null);
            
            habitHolder.cbComplete.setChecked(selectedHabitIds.contains(currentHabit.getId()));
            habitHolder.cbComplete.setButtonTintList(ColorStateList.valueOf(0xFF4CAF50)); 

            habitHolder.cbComplete.setOnClickListener(v -> {
                toggleSelection(currentHabit.getId());
            });
            // Card taps also toggle selection, and long-press is cleared so it cannot restart
            // selection.
            habitHolder.llCardContent.setOnClickListener(v -> {
                toggleSelection(currentHabit.getId());
            });
            habitHolder.llCardContent.setOnLongClickListener(null);
        } else {
            // Both sides have their time zeroed, so a selected date later today does not count as
            // a future day. This path requires selectedDate to be non-null.
            Calendar todayCal = Calendar.getInstance();
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.setTime(selectedDate);
            
            // Clear time for comparison
            todayCal.set(Calendar.HOUR_OF_DAY, 0); todayCal.set(Calendar.MINUTE, 0); todayCal.set(Calendar.SECOND, 0); todayCal.set(Calendar.MILLISECOND, 0);
            selectedCal.set(Calendar.HOUR_OF_DAY, 0); selectedCal.set(Calendar.MINUTE, 0); selectedCal.set(Calendar.SECOND, 0); selectedCal.set(Calendar.MILLISECOND, 0);
            
            // Future days hide the checkbox entirely, so nothing can be logged ahead of time; past
            // days and today go on to the showCheckbox check.
            boolean isFuture = selectedCal.after(todayCal);

            if (isFuture) {
                habitHolder.cbComplete.setVisibility(View.GONE);
            } else if (showCheckbox) {
                // Skipped habits hide the checkbox, so they cannot be completed while they are
                // skipped.
                if (!currentHabit.isSkipped()) {
                    habitHolder.cbComplete.setVisibility(View.VISIBLE);
                    // This runs with the checked-change listener already cleared, so restoring the
                    // state here fires nothing.
                    habitHolder.cbComplete.setChecked(isCompletedToday);

                    // For restricted habits the tick means staying within the limit, so it
                    // overrides the completion state that was just set.
                    if (isRestricted) {
                        // Restricted habit: tapping opens the quantity dialog
                        boolean withinLimit = todayHealthValue <= goal;
                        habitHolder.cbComplete.setChecked(withinLimit);

                        int tickColor = withinLimit ? 0xFF4CAF50 : 0xFFFF5252;
                        habitHolder.cbComplete.setButtonTintList(ColorStateList.valueOf(tickColor));

                        double finalRestrictedVal = todayHealthValue;
                        CompletionEntry finalRestrictedEntry = todayEntry;
                        // The tests below exclude restricted habits, so the final else branch's
                        // listener replaces this one. Both put the tick back to its bound state
                        // and open the quantity dialog with the day's value and entry.
                        habitHolder.cbComplete.setOnClickListener(v -> {
                            habitHolder.cbComplete.setChecked(withinLimit);
                            showQuantityDialog(currentHabit, finalRestrictedVal, finalRestrictedEntry);
                        });
                    } else {
                        // Normal habit
                        if (isCompletedToday) {
                            habitHolder.cbComplete.setButtonTintList(ColorStateList.valueOf(0xFF4CAF50));
                        } else {
                            habitHolder.cbComplete.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                        }
                    }

                    // A tap on a non-restricted habit is handled one of three ways: health-synced
                    // habits, simple single-count habits, and everything else through the quantity
                    // dialog.
                    if (!isRestricted && isHealthSync) {
                        habitHolder.cbComplete.setEnabled(true);
                        CompletionEntry finalTodayEntryHC = todayEntry;
                        double finalTodayHealthVal = todayHealthValue;
                        // Android toggles the checkbox before onClick runs, so isChecked is
                        // already the new state. Unticking deletes the day's chosen entry. Ticking
                        // is undone at once and the dialog opens, so the box shows checked only
                        // after a save refreshes the list.
                        habitHolder.cbComplete.setOnClickListener(v -> {
                            boolean isCheckedNow = habitHolder.cbComplete.isChecked();
                            if (!isCheckedNow) {
                                if (finalTodayEntryHC != null) {
                                    viewModel.deleteCompletion(finalTodayEntryHC);
                                }
                            } else {
                                habitHolder.cbComplete.setChecked(false); 
                                showQuantityDialog(currentHabit, finalTodayHealthVal, finalTodayEntryHC);
                            }
                        });
                    } else if (!isRestricted && goal <= 1 && ("count".equalsIgnoreCase(currentHabit.getUnit()) || "times".equalsIgnoreCase(currentHabit.getUnit()) || currentHabit.getUnit() == null || currentHabit.getUnit().trim().isEmpty())) {
                         // Habits with a goal of at most 1 and a count-like or empty unit toggle
                         // directly: ticking inserts a 1.0 entry dated selectedDate, and unticking
                         // deletes the day's entry.
                         habitHolder.cbComplete.setEnabled(true);
                         CompletionEntry finalTodayEntry = todayEntry;
                         
                         habitHolder.cbComplete.setOnClickListener(v -> {
                            boolean isCheckedNow = habitHolder.cbComplete.isChecked();
                            // The box stays disabled until the next bind so a second tap cannot
                            // send another insert or delete in the meantime. Each bind path that
                            // shows the box enables it again.
                            habitHolder.cbComplete.setEnabled(false); 
                            if (!isCheckedNow) {
                                if (finalTodayEntry != null) viewModel.deleteCompletion(finalTodayEntry);
                            } else {
                                viewModel.insertCompletion(new CompletionEntry(currentHabit.getId(), selectedDate, 1.0));
                            }
                         });
                    } else {
                        // Everything else, including restricted habits, ends up here.
                        habitHolder.cbComplete.setEnabled(true);
                        CompletionEntry finalTodayEntryQ = todayEntry;
                        double finalCurrentVal = todayHealthValue;
                        
                        habitHolder.cbComplete.setOnClickListener(v -> {
                            boolean isCheckedNow = habitHolder.cbComplete.isChecked();
                            // The click has already flipped the box, so it is flipped back; only a
                            // save from the dialog changes what the box shows.
                            habitHolder.cbComplete.setChecked(!isCheckedNow);
                            showQuantityDialog(currentHabit, finalCurrentVal, finalTodayEntryQ);
                        });
                    }
                } else {
                    habitHolder.cbComplete.setVisibility(View.GONE);
                }
            } else {
                habitHolder.cbComplete.setVisibility(View.GONE);
            }
            
            // Navigate to details
            if (habitHolder.llCardContent != null) {
                // Card taps open the detail screen, passing the habit id under the HABIT_ID extra.
                habitHolder.llCardContent.setOnClickListener(v -> {
                    Intent intent = new Intent(context, HabitDetailActivity.class);
                    intent.putExtra("HABIT_ID", currentHabit.getId());
                    context.startActivity(intent);
                });
                // Long-press enters selection mode only in history mode: it rebinds all cards and
                // selects this habit. In other modes no long-press handler is set here.
                if (isHistoryMode) {
                    habitHolder.llCardContent.setOnLongClickListener(v -> {
                        setSelectionMode(true);
                        toggleSelection(currentHabit.getId());
                        return true;
                    });
                }
            }
        }

        // ---- Horizontal Swipe Logic (But disable in selection mode) ----
        if (habitHolder.hsvSwipe != null && habitHolder.llActions != null) {
            // In selection mode the touch listener is removed, and the card has already been
            // scrolled shut above.
            if (isSelectionMode) {
                habitHolder.hsvSwipe.setOnTouchListener(null);
            } else {
                // A reused holder starts shut, so another habit's card never shows up swiped open.
                habitHolder.hsvSwipe.scrollTo(0, 0);
                if (currentlyOpenSwipe == habitHolder) currentlyOpenSwipe = null;
                // Keep only one card swiped open at a time
                habitHolder.hsvSwipe.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // This fires on every scroll step. Once this card moves right past 5 px while
                    // another card is recorded as open, the other one is closed and this one is
                    // recorded. When no card is recorded, this one simply becomes the open card.
                    if (scrollX > oldScrollX && scrollX > 5 && currentlyOpenSwipe != null && currentlyOpenSwipe != habitHolder) {
                        // Close the previous open card smoothly
                        HabitViewHolder oldOne = currentlyOpenSwipe;
                        currentlyOpenSwipe = habitHolder;
                        closeSwipeSmoothly(oldOne);
                    } else if (scrollX > 5 && currentlyOpenSwipe == null) {
                        currentlyOpenSwipe = habitHolder;
                    }
                });

                // Touch handling snaps the swipe open or shut and keeps at most one card open
                // across all holders.
                habitHolder.hsvSwipe.setOnTouchListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Close another open card when this one is touched
                            if (currentlyOpenSwipe != null && currentlyOpenSwipe != habitHolder) {
                                // Touching a different card closes the open one and clears the
                                // record before this card can be dragged.
                                closeSwipeSmoothly(currentlyOpenSwipe);
                                currentlyOpenSwipe = null;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Posted so it runs after the scroll view has handled the release
                            // itself. Example: a 240 px action row gives a 120 px threshold, so
                            // letting go at 150 px snaps open to 240, and letting go at 100 px
                            // snaps back to 0.
                            v.post(() -> {
                                // Stop any pending fling
                                habitHolder.hsvSwipe.fling(0);
                                
                                int scrollX = habitHolder.hsvSwipe.getScrollX();
                                int threshold = habitHolder.llActions.getWidth() / 2;
                                
                                if (scrollX > threshold) {
                                    // SNAP OPEN WITH SMOOTH OVERSHOOT
                                    ObjectAnimator anim = ObjectAnimator.ofInt(habitHolder.hsvSwipe, "scrollX", habitHolder.llActions.getWidth());
                                    anim.setDuration(300);
                                    anim.setInterpolator(new OvershootInterpolator(1.2f));
                                    anim.start();
                                    currentlyOpenSwipe = habitHolder;
                                } else {
                                    // SNAP CLOSED WITH SMOOTH OVERSHOOT
                                    closeSwipeSmoothly(habitHolder);
                                    
                                    if (currentlyOpenSwipe == habitHolder) {
                                        currentlyOpenSwipe = null;
                                    }
                                }
                            });
                            break;
                    }
                    // Returning false lets the scroll view and RecyclerView still receive every
                    // event; this listener only watches them.
                    return false; // Allow RecyclerView vertical scroll to work
                });
            }
        }

        // --- Action Buttons with history modes ---
        if (isHistoryMode) {
            // History cards offer delete and pause, and live cards offer note and skip. The pause
            // button's label and icon name the action a tap will take, so a paused habit shows
            // Play.
            if (habitHolder.btnActionNote != null) habitHolder.btnActionNote.setVisibility(View.GONE);
            if (habitHolder.btnActionSkip != null) habitHolder.btnActionSkip.setVisibility(View.GONE);
            if (habitHolder.btnActionDelete != null) habitHolder.btnActionDelete.setVisibility(View.VISIBLE);
            if (habitHolder.btnActionPause != null) {
                habitHolder.btnActionPause.setVisibility(View.VISIBLE);
                if (habitHolder.btnActionPause instanceof MaterialButton) {
                    MaterialButton b = (MaterialButton) habitHolder.btnActionPause;
                    b.setText(currentHabit.isPaused() ? "Play" : "Pause");
                    b.setIconResource(currentHabit.isPaused() ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
                }
            }
        } else {
            if (habitHolder.btnActionNote != null) habitHolder.btnActionNote.setVisibility(View.VISIBLE);
            if (habitHolder.btnActionSkip != null) habitHolder.btnActionSkip.setVisibility(View.VISIBLE);
            if (habitHolder.btnActionDelete != null) habitHolder.btnActionDelete.setVisibility(View.GONE);
            if (habitHolder.btnActionPause != null) habitHolder.btnActionPause.setVisibility(View.GONE);
        }

        // Wire up buttons
        setupActionButtons(habitHolder, currentHabit);

        // Forward touches on the spacer to the action buttons
        if (habitHolder.vActionSpacer != null && habitHolder.llActions != null) {
            // Touches that land on the spacer are re-sent to the action row, and the row's return
            // value decides whether the spacer consumed them.
            habitHolder.vActionSpacer.setOnTouchListener((v, event) -> {
                return habitHolder.llActions.dispatchTouchEvent(event);
            });
        }
    }

    /**
     * Moves one id into or out of the selection, reports the new count, and then rebinds only the
     * first position holding that habit so its checkbox reflects the change.
     */
    private void toggleSelection(String habitId) {
        if (selectedHabitIds.contains(habitId)) {
            selectedHabitIds.remove(habitId);
        } else {
            selectedHabitIds.add(habitId);
        }
        
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(selectedHabitIds.size());
        }
        
        // Find position to notify
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Habit && ((Habit) items.get(i)).getId().equals(habitId)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Every handler is rebound each time so a recycled holder acts on its current habit. Each
     * button closes the swipe after it acts.
     */
    private void setupActionButtons(HabitViewHolder holder, Habit habit) {
        if (holder.btnActionDelete != null) {
            // Deletes straight through the view model with no confirmation step.
            holder.btnActionDelete.setOnClickListener(v -> {
                viewModel.delete(habit);
                closeSwipeSmoothly(holder);
            });
        }
        if (holder.btnActionPause != null) {
            holder.btnActionPause.setOnClickListener(v -> {
                // The habit object is flipped in place before the update, so this adapter's item
                // already holds the new paused state.
                habit.setPaused(!habit.isPaused()); 
                viewModel.update(habit);
                closeSwipeSmoothly(holder);
            });
        }
        // The timer stays hidden in history mode and otherwise shows only for habits with the
        // focus timer enabled. The click casts context to AppCompatActivity, so this button needs
        // an activity context.
        if (holder.btnActionTimer != null) {
            if (isHistoryMode) {
                holder.btnActionTimer.setVisibility(View.GONE);
            } else {
                holder.btnActionTimer.setVisibility(habit.isFocusTimerEnabled() ? View.VISIBLE : View.GONE);
            }
            holder.btnActionTimer.setOnClickListener(v -> {
                TimerSetupDialog d = TimerSetupDialog.newInstance(habit, false);
                d.show(((AppCompatActivity)context).getSupportFragmentManager(), "timer_setup");
                closeSwipeSmoothly(holder);
            });
        }
        if (holder.btnActionNote != null) {
            holder.btnActionNote.setOnClickListener(v -> {
                // The note dialog opens only from an AppCompatActivity, but the swipe closes
                // either way.
                if (context instanceof AppCompatActivity) {
                    NoteSelectionDialog d = NoteSelectionDialog.newInstance(habit, viewModel);
                    d.show(((AppCompatActivity) context).getSupportFragmentManager(), "note_selection_" + habit.getId());
                }
                closeSwipeSmoothly(holder);
            });
        }
        if (holder.btnActionSkip != null) {
            holder.btnActionSkip.setOnClickListener(v -> {
                // With credits left, a confirmation dialog shows how many remain and, on confirm,
                // asks the view model to skip the habit for selectedDate, showing a toast with the
                // callback's result. Without credits, an activity gets the purchase sheet and any
                // other context gets a toast.
                int credits = viewModel.getAvailableCreditsCountSync();
                if (credits > 0) {
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_skip_confirmation, null);
                    AlertDialog customDialog = new AlertDialog.Builder(this.context, R.style.CustomDialogTheme)
                            .setView(dialogView)
                            .create();
                    
                    TextView tvTitle = dialogView.findViewById(R.id.tvDialogTitle);
                    tvTitle.setText("Skip Habit? (" + credits + " left)");

                    // Cancel only dismisses the dialog. Confirm dismisses it right after
                    // requesting the skip, without waiting for the callback.
                    dialogView.findViewById(R.id.btnCancel).setOnClickListener(v_ -> customDialog.dismiss());
                    dialogView.findViewById(R.id.btnConfirm).setOnClickListener(v_ -> {
                        viewModel.skipHabitWithCredit(habit.getId(), selectedDate, success -> {
                            if (success) Toast.makeText(context, "Habit skipped! 1 credit used.", Toast.LENGTH_SHORT).show();
                            else Toast.makeText(context, "Failed to use skip credit. Try again.", Toast.LENGTH_SHORT).show();
                        });
                        customDialog.dismiss();
                    });
                    
                    // The window background is made transparent so only the inflated layout's own
                    // drawing shows, and the animation style is set before show.
                    if (customDialog.getWindow() != null) {
                        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        customDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    }
                    customDialog.show();
                } else if (context instanceof AppCompatActivity) {
                    // Show credit purchase BottomSheet
                    SkipCreditPurchaseBottomSheet sheet = new SkipCreditPurchaseBottomSheet();
                    sheet.show(((AppCompatActivity) context).getSupportFragmentManager(), "purchase_credits");
                } else {
                    Toast.makeText(context, "No skip credits left. Purchase more to skip habits.", Toast.LENGTH_LONG).show();
                }
                // Runs as soon as the button is tapped, while any dialog it opened is still on
                // screen.
                closeSwipeSmoothly(holder);
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * DiffUtil compares the current items with newItems, and then items is replaced before
     * dispatch so the binds triggered by dispatchUpdatesTo read the new list. Swapping those two
     * steps would rebind from old positions.
     */
    private void updateListWithDiff(List<Object> newItems) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            // Strings match by text and habits by id, and a string never matches a habit, so a
            // header replaced by a habit at the same position counts as a removal plus an
            // insertion.
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldItem = items.get(oldItemPosition);
                Object newItem = newItems.get(newItemPosition);
                
                if (oldItem instanceof String && newItem instanceof String) {
                    return oldItem.equals(newItem);
                }
                if (oldItem instanceof Habit && newItem instanceof Habit) {
                    return ((Habit) oldItem).getId().equals(((Habit) newItem).getId());
                }
                return false;
            }

            // The footer always counts as unchanged. Habits are rebound only when the name,
            // colour, raw goal, paused state or end date differ, and String.valueOf lets a null
            // end date equal another null. Other changes, such as skipped state or new
            // completions, reach a card only through a full refresh.
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldItem = items.get(oldItemPosition);
                Object newItem = newItems.get(newItemPosition);
                
                if (oldItem.equals("FOOTER_MARKER") || newItem.equals("FOOTER_MARKER")) return true;
                if (oldItem instanceof String && newItem instanceof String) {
                    return oldItem.equals(newItem);
                }
                if (oldItem instanceof Habit && newItem instanceof Habit) {
                    Habit oldH = (Habit) oldItem;
                    Habit newH = (Habit) newItem;
                    // Compare the fields shown on the card
                    return oldH.getName().equals(newH.getName()) &&
                           oldH.getColor() == newH.getColor() &&
                           oldH.getGoal() == newH.getGoal() &&
                           oldH.isPaused() == newH.isPaused() &&
                           String.valueOf(oldH.getEndDate()).equals(String.valueOf(newH.getEndDate()));
                }
                return false;
            }
        });
        
        // Keep a copy so the next diff compares against these items
        this.items = new ArrayList<>(newItems);
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Opens the quantity dialog only when context is a FragmentActivity; otherwise the tap does
     * nothing. The dialog receives the day's value, the id of the day's entry or null for a new
     * one, and selectedDate.
     */
    private void showQuantityDialog(Habit habit, double currentValue, CompletionEntry existingEntry) {
        if (!(context instanceof FragmentActivity)) return;
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();

        String existingId = (existingEntry != null) ? existingEntry.getId() : null;
        QuantityInputDialog dialog = QuantityInputDialog.newInstance(habit, currentValue, existingId, viewModel, selectedDate);
        // On save, the adapter patches its own list so the card updates before any new data
        // arrives. An existing entry gets the new value in place, and a positive new value is
        // appended as a local entry, which needs allCompletions to be mutable. A new value of zero
        // or less adds nothing, and a delete changes nothing locally. Every case rebinds all
        // cards.
        dialog.setOnSaveListener((value, delete) -> {
            if (!delete && existingEntry != null) {
                existingEntry.setValue(value);
            } else if (!delete && value > 0) {
                CompletionEntry tempEntry = new CompletionEntry(habit.getId(), selectedDate, value);
                allCompletions.add(tempEntry);
            }
            notifyDataSetChanged(); // Refresh with the saved value
        });
        dialog.show(fm, "quantity_input_" + habit.getId());
    }

    /**
     * Counts the days of the current week, starting on the locale's first day of the week at
     * midnight, on which any entry reached the goal. Example: with a goal of 1, entries of 1 on
     * two days and 0.5 on a third give 2. The week comes from now, not from selectedDate.
     */
    private int calculateWeeklyCompletion(List<CompletionEntry> completions, double goal) {
        Calendar weekCal = Calendar.getInstance();
        weekCal.set(Calendar.HOUR_OF_DAY, 0);
        weekCal.clear(Calendar.MINUTE);
        weekCal.clear(Calendar.SECOND);
        weekCal.clear(Calendar.MILLISECOND);
        
        // Find start of week (e.g. Monday or Sunday)
        weekCal.set(Calendar.DAY_OF_WEEK, weekCal.getFirstDayOfWeek());
        
        int count = 0;
        for (int i = 0; i < 7; i++) {
            boolean done = false;
            for (CompletionEntry comp : completions) {
                Calendar cComp = Calendar.getInstance(); cComp.setTime(comp.getCompletionDate());
                if (cComp.get(Calendar.YEAR) == weekCal.get(Calendar.YEAR) &&
                    cComp.get(Calendar.DAY_OF_YEAR) == weekCal.get(Calendar.DAY_OF_YEAR) &&
                    comp.getValue() >= goal) {
                    done = true; break;
                }
            }
            if (done) count++;
            weekCal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return count;
    }
    
    /**
     * Weights the 0 to 1 channel values by 0.2126, 0.7152 and 0.0722 and treats anything above 0.5
     * as bright. Example: 0xFF4CAF50 gives about 0.063 + 0.491 + 0.023 = 0.577, so it is bright
     * and gets dark text. White gives 1.0 and black gives 0.
     */
    private boolean isColorBright(int color) {
        double rf = Color.red(color) / 255.0;
        double gf = Color.green(color) / 255.0;
        double bf = Color.blue(color) / 255.0;
        // Relative luminance formula
        double luminance = 0.2126 * rf + 0.7152 * gf + 0.0722 * bf;
        return luminance > 0.5;
    }
    
    /**
     * Animates scrollX back to 0 with a slight overshoot. A card already at 0, or a holder without
     * the swipe view, is left alone. It does not clear currentlyOpenSwipe, so callers take care of
     * that.
     */
    private void closeSwipeSmoothly(HabitViewHolder holder) {
        if (holder == null || holder.hsvSwipe == null) return;
        if (holder.hsvSwipe.getScrollX() > 0) {
            holder.hsvSwipe.fling(0); // Stop any pending fling
            ObjectAnimator anim = ObjectAnimator.ofInt(holder.hsvSwipe, "scrollX", 0);
            anim.setDuration(350);
            anim.setInterpolator(new OvershootInterpolator(1.2f));
            anim.start();
        }
    }

    /**
     * A view is null when the inflated layout lacks its id. Binding null-checks the swipe, wing
     * and action views but uses the text views, progress bar, checkbox and card directly, so the
     * layout must provide those.
     */
    static class HabitViewHolder extends RecyclerView.ViewHolder {
        TextView tvHabitName, tvProgress, tvDetailStreak, tvIcon;
        ProgressBar pbProgress;
        CheckBox cbComplete;
        FrameLayout cardHabit;
        
        // Horizontal Swipe Fields
        HorizontalScrollView hsvSwipe;
        View llActions, llCardContent;
        View btnActionDelete, btnActionPause, btnActionEnd, btnActionTimer, btnActionNote, btnActionSkip, vActionSpacer;
        View llWing;
        TextView tvWingText;

        public HabitViewHolder(View itemView) {
            super(itemView);
            tvHabitName = itemView.findViewById(R.id.tvName);
            tvProgress = itemView.findViewById(R.id.tvProgress);
            pbProgress = itemView.findViewById(R.id.progressBar);
            tvDetailStreak = itemView.findViewById(R.id.tvDetailStreak);
            tvIcon = itemView.findViewById(R.id.tvIcon);
            cbComplete = itemView.findViewById(R.id.cbComplete);
            cardHabit = itemView.findViewById(R.id.cardHabit);
            
            hsvSwipe = itemView.findViewById(R.id.hsvSwipe);
            llActions = itemView.findViewById(R.id.llActions);
            llCardContent = itemView.findViewById(R.id.llCardContent);
            btnActionDelete = itemView.findViewById(R.id.btnActionDelete);
            btnActionPause = itemView.findViewById(R.id.btnActionPause);
            btnActionEnd = itemView.findViewById(R.id.btnActionEnd);
            btnActionTimer = itemView.findViewById(R.id.btnActionTimer);
            btnActionNote = itemView.findViewById(R.id.btnActionNote);
            btnActionSkip = itemView.findViewById(R.id.btnActionSkip);
            vActionSpacer = itemView.findViewById(R.id.vActionSpacer);
            llWing = itemView.findViewById(R.id.llWing);
            tvWingText = itemView.findViewById(R.id.tvWingText);
        }
    }

    /**
     * Holds a section label, which binding shows in upper case.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeader;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tvSectionHeader);
        }
    }

    /**
     * The footer carries no data and is never bound.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) { super(itemView); }
    }
}
