/*
 * Shows a dialog where the user types, syncs or clears a numeric amount logged against one habit
 * for one date, with a progress bar toward the habit's goal. The static factory packs the habit's
 * display data, goal, unit, current value, existing completion id and date into the arguments
 * bundle, and sets the view model and date directly on fields; a dialog recreated from the bundle
 * takes the date from it and the activity's view model. onViewCreated unpacks the bundle, binds the
 * views and wires every listener. Typing, or switching the minutes/hours toggle, runs
 * updateLiveProgress, which converts the input with getConvertedValue and animates the bar. Save
 * and a positive Health Connect sync write through persistValue and then dismiss, while Clear
 * deletes through the view model and reports a cleared value.
 */
package com.lornetor.habitify.ui.main;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.HealthConnectManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * QuantityInputDialog - DialogFragment for entering quantity/time values for a habit.
 * Uses the dialog_quantity_input.xml layout.
 */
public class QuantityInputDialog extends DialogFragment {

    /**
     * Keys into the arguments bundle. newInstance writes them and onViewCreated reads them back
     * with its own defaults, so each key must match in both places.
     */
    private static final String ARG_HABIT_ID       = "habit_id";
    private static final String ARG_HABIT_NAME     = "habit_name";
    private static final String ARG_HABIT_ICON     = "habit_icon";
    private static final String ARG_HABIT_COLOR    = "habit_color";
    private static final String ARG_HABIT_GOAL     = "habit_goal";
    private static final String ARG_HABIT_UNIT     = "habit_unit";
    private static final String ARG_HEALTH_TYPE    = "health_type";
    private static final String ARG_CURRENT_VAL    = "current_val";
    private static final String ARG_COMPLETION_ID  = "completion_id";
    private static final String ARG_DATE           = "date";

    /** ProgressBar scale factor for smooth animation (max = 1000) */
    private static final int PB_SCALE = 1000;

    /**
     * Called with the stored value and cleared=false after persistValue writes, or with 0 and
     * cleared=true after Clear. It is not called when persistValue returns early because the view
     * model or date is missing.
     */
    public interface OnSaveListener { void onSave(double value, boolean cleared); }
    private OnSaveListener   saveListener;
    /**
     * Set by newInstance; a dialog recreated by the system finds them null and onViewCreated sets
     * them again from the activity and the arguments bundle.
     */
    private HabitViewModel   viewModel;
    private Date             selectedDate;

    // ── Factory ──────────────────────────────────────────────────────────────

    public static QuantityInputDialog newInstance(Habit habit,
                                                   double currentValue,
                                                   String completionId,
                                                   HabitViewModel vm,
                                                   Date selectedDate) {
        QuantityInputDialog f = new QuantityInputDialog();
        f.viewModel    = vm;
        f.selectedDate = selectedDate;

        Bundle args = new Bundle();
        args.putString(ARG_HABIT_ID,      habit.getId());
        args.putString(ARG_HABIT_NAME,    habit.getName());
        args.putInt(ARG_HABIT_ICON,       habit.getIcon());
        args.putInt(ARG_HABIT_COLOR,      habit.getColor());
        // The resolved goal is stored rather than a raw goal field. A null unit or health type is
        // replaced with "" or "none", so the string checks in onViewCreated never see null.
        args.putDouble(ARG_HABIT_GOAL,    habit.getResolvedGoal());
        args.putString(ARG_HABIT_UNIT,    habit.getUnit()             != null ? habit.getUnit()             : "");
        args.putString(ARG_HEALTH_TYPE,   habit.getHealthMetricType() != null ? habit.getHealthMetricType() : "none");
        args.putDouble(ARG_CURRENT_VAL,   currentValue);
        args.putString(ARG_COMPLETION_ID, completionId);
        args.putLong(ARG_DATE,            selectedDate.getTime());
        f.setArguments(args);
        return f;
    }

    public void setOnSaveListener(OnSaveListener l) { this.saveListener = l; }

    // ── Dialog config ─────────────────────────────────────────────────────────

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Clearing the window background leaves only the inflated layout's own drawing visible, so
        // its rounded header corners are not framed by a plain rectangle.
        Dialog d = super.onCreateDialog(savedInstanceState);
        if (d.getWindow() != null)
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_quantity_input, container, false);
    }

    // ── Main setup ────────────────────────────────────────────────────────────

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each read repeats a fallback, so a missing key yields an empty name, no icon, a goal of
        // 1.0, a current value of zero, and a null completion id, which later means a new entry.
        Bundle a = requireArguments();
        String habitId        = a.getString(ARG_HABIT_ID,      "");
        String habitName      = a.getString(ARG_HABIT_NAME,    "");
        int    habitIcon      = a.getInt(ARG_HABIT_ICON,       0);
        int    habitColor     = a.getInt(ARG_HABIT_COLOR,      0xFF7C4DFF);
        double goal           = a.getDouble(ARG_HABIT_GOAL,    1.0);
        String unit           = a.getString(ARG_HABIT_UNIT,    "");
        String healthType     = a.getString(ARG_HEALTH_TYPE,   "none");
        double currentVal     = a.getDouble(ARG_CURRENT_VAL,   0.0);
        String completionId   = a.getString(ARG_COMPLETION_ID, null);
        if (selectedDate == null) selectedDate = new Date(a.getLong(ARG_DATE));
        if (viewModel == null) viewModel = new ViewModelProvider(requireActivity()).get(HabitViewModel.class);

        // ── Bind views ────────────────────────────────────────────────────
        View       vHeaderBg          = view.findViewById(R.id.vHeaderBg);
        ImageView  ivHabitIconDlg     = view.findViewById(R.id.ivHabitIconDlg);
        TextView   tvHabitNameDlg     = view.findViewById(R.id.tvHabitNameDlg);
        TextView   tvGoalLabel        = view.findViewById(R.id.tvGoalLabel);
        EditText   etQuantityValue    = view.findViewById(R.id.etQuantityValue);
        TextView   tvUnitLabel        = view.findViewById(R.id.tvUnitLabel);
        ProgressBar pbGoalProgress   = view.findViewById(R.id.pbGoalProgress);
        TextView   tvProgressLabel    = view.findViewById(R.id.tvProgressLabel);
        View       btnSyncHealthConnect = view.findViewById(R.id.btnSyncHealthConnect);
        View       btnSaveDlg        = view.findViewById(R.id.btnSaveDlg);
        View       btnCancelDlg      = view.findViewById(R.id.btnCancelDlg);
        View       btnClearDlg       = view.findViewById(R.id.btnClearDlg);
        MaterialButtonToggleGroup toggleTimeGroupDlg =
                view.findViewById(R.id.toggleTimeGroupDlg);

        // ── Apply header gradient ─────────────────────────────────────────
        if (vHeaderBg != null) {
            int start = habitColor;
            // The gradient runs from the habit colour to the same hue at 70% of its brightness,
            // via adjustBrightness.
            int end   = adjustBrightness(habitColor, 0.7f);
            GradientDrawable headerGrad = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end}
            );
            // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the two top corners are rounded, by 32 px.
            headerGrad.setCornerRadii(new float[]{32f,32f,32f,32f,0f,0f,0f,0f});
            vHeaderBg.setBackground(headerGrad);
        }

        // ── Bind habit data ───────────────────────────────────────────────
        if (ivHabitIconDlg  != null && habitIcon != 0) ivHabitIconDlg.setImageResource(habitIcon);
        if (tvHabitNameDlg  != null) tvHabitNameDlg.setText(habitName);

        if (tvGoalLabel != null) {
            // Whole goals print without a decimal, so 8.0 shows as "8" while 2.5 stays "2.5".
            String goalDisplay = goal == (long) goal
                    ? String.valueOf((long) goal) : String.valueOf(goal);
            tvGoalLabel.setText("Goal: " + goalDisplay + " " + unit);
        }
        if (tvUnitLabel != null) tvUnitLabel.setText(unit);

        // ── Unit Toggle setup (minutes / hours) ──────────────────────────
        boolean isTimeBased = unit != null && (
                unit.toLowerCase().contains("min") ||
                unit.toLowerCase().contains("hr")  ||
                unit.toLowerCase().contains("hour"));

        // The match is a substring test on the lower-cased unit, so "minutes", "hrs" and "hours"
        // all count. For those units the toggle replaces the static unit label. It starts on hours
        // if the unit mentions hr or hour, and on minutes otherwise.
        if (toggleTimeGroupDlg != null && isTimeBased) {
            toggleTimeGroupDlg.setVisibility(View.VISIBLE);
            tvUnitLabel.setVisibility(View.GONE);    // hide static unit label
            // Default selection based on habit's unit
            if (unit.toLowerCase().contains("hr") || unit.toLowerCase().contains("hour")) {
                toggleTimeGroupDlg.check(R.id.btnHoursDlg);
            } else {
                toggleTimeGroupDlg.check(R.id.btnMinutesDlg);
            }
        }

        // ── Input view setup ──────────────────────────────────────────────
        if (etQuantityValue != null) {
            etQuantityValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Only a positive stored value is prefilled, with the cursor placed after the last
            // digit. A zero value leaves the field empty.
            if (currentVal > 0) {
                String currentStr = currentVal == (long) currentVal
                        ? String.valueOf((long) currentVal) : String.valueOf(currentVal);
                etQuantityValue.setText(currentStr);
                etQuantityValue.setSelection(etQuantityValue.getText().length());
            }
        }

        // ── Health connect sync button visibility ─────────────────────────
        boolean hasHealthSync = !"none".equalsIgnoreCase(healthType) && !healthType.isEmpty();
        // A habit tied to any health metric other than "none" gets a dimmed field that cannot take
        // focus, so its value can only arrive from the sync button. The same flag shows the sync
        // button and hides Clear further down.
        if (hasHealthSync && etQuantityValue != null) {
            etQuantityValue.setFocusable(false);
            etQuantityValue.setFocusableInTouchMode(false);
            etQuantityValue.setCursorVisible(false);
            etQuantityValue.setAlpha(0.7f);
        }

        // ── Smooth ProgressBar mapping (0 - 1000) ─────────────────────────
        final int[] lastPbProgress = { toScale(currentVal, goal) };

        // lastPbProgress is a one-element array so the text watcher and toggle lambda can both
        // update the shared last bar target. Every animation starts from that stored target, not
        // from the bar's live progress.
        if (pbGoalProgress != null) {
            pbGoalProgress.setProgressTintList(
                    android.content.res.ColorStateList.valueOf(habitColor));
            pbGoalProgress.setProgress(lastPbProgress[0]); // initial value — no animation
        }

        // The first label uses the stored value as is, since no typed input has been converted
        // yet.
        updateProgressLabel(tvProgressLabel, currentVal, goal, unit);

        // Live updates need both the field and the bar.
        if (etQuantityValue != null && pbGoalProgress != null) {
            // Type text listener for live progress
            etQuantityValue.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override public void afterTextChanged(Editable s) {
                    updateLiveProgress(s.toString(),
                            toggleTimeGroupDlg, unit, goal,
                            pbGoalProgress, tvProgressLabel, lastPbProgress);
                }
            });

            // Instantly update when minutes / hours toggle is clicked
            if (toggleTimeGroupDlg != null) {
                // Only check events recompute, so the uncheck event for the previous button adds
                // no extra pass. Re-reading the current text reinterprets the same number in the
                // chosen unit. For example, 90 on an hours habit switched to minutes becomes 1.5.
                toggleTimeGroupDlg.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                    if (isChecked && etQuantityValue.getText() != null) {
                        updateLiveProgress(etQuantityValue.getText().toString(),
                                toggleTimeGroupDlg, unit, goal,
                                pbGoalProgress, tvProgressLabel, lastPbProgress);
                    }
                });
            }
        }

        // ── Sync Health Connect button ────────────────────────────────────
        if (btnSyncHealthConnect != null) {
            btnSyncHealthConnect.setVisibility(hasHealthSync ? View.VISIBLE : View.GONE);
            if (hasHealthSync) {
                if (btnSyncHealthConnect instanceof android.widget.Button) {
                    ((android.widget.Button) btnSyncHealthConnect)
                            .setBackgroundTintList(
                                    android.content.res.ColorStateList.valueOf(habitColor));
                }

                // This toast appears before the availability check, so an unavailable service
                // shows two toasts in a row.
                btnSyncHealthConnect.setOnClickListener(v -> {
                    Toast.makeText(requireContext(),
                            "Syncing from Health Connect…", Toast.LENGTH_SHORT).show();
                    if (!HealthConnectManager.isAvailable(requireContext())) {
                        Toast.makeText(requireContext(),
                                "Health Connect is not available.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The query window runs from local midnight of selectedDate to the next local
                    // midnight in the device zone.
                    LocalDate day      = selectedDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    Instant start      = day.atStartOfDay(ZoneId.systemDefault()).toInstant();
                    Instant end        = day.plusDays(1)
                            .atStartOfDay(ZoneId.systemDefault()).toInstant();

                    HealthConnectManager.getAggregateData(
                            requireContext(), healthType, start, end,
                            new HealthConnectManager.AggregateCallback() {
                                @Override
                                public void onResult(double total) {
                                    // A dialog closed before the result arrived takes nothing.
                                    if (!isAdded()) return;
                                    if (etQuantityValue != null) {
                                        // The field shows the total cast to an int, so 8432.7
                                        // appears as "8432". Setting the text also fires the text
                                        // watcher, so the bar and label follow.
                                        etQuantityValue.setText(String.valueOf((int) total));
                                        etQuantityValue.setSelection(etQuantityValue.getText().length());
                                    }
                                    Toast.makeText(requireContext(),
                                            "Synced: " + (int) total + " " + unit,
                                            Toast.LENGTH_SHORT).show();
                                    // Only a positive total is saved, as the full double and
                                    // without unit conversion, and then the dialog closes. A zero
                                    // total leaves the dialog open with nothing written.
                                    if (total > 0) {
                                        persistValue(habitId, completionId, total);
                                        // Reaching the goal only changes which toast appears,
                                        // because persistValue has already written the value
                                        // either way.
                                        if (total >= goal) {
                                            Toast.makeText(requireContext(),
                                                    "🎉 Goal reached! Habit marked as done.",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(requireContext(),
                                                    "Saved: " + (int) total + " " + unit,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failure only shows a toast and leaves the field and the
                                    // stored entry unchanged.
                                    if (!isAdded()) return;
                                    Toast.makeText(requireContext(),
                                            "Sync failed. Check Health Connect permissions.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                });
            }
        }

        // ── Save button ───────────────────────────────────────────────────
        if (btnSaveDlg instanceof android.widget.Button) {
            ((android.widget.Button) btnSaveDlg)
                    .setBackgroundTintList(
                            android.content.res.ColorStateList.valueOf(habitColor));
        }

        if (btnSaveDlg != null) {
            btnSaveDlg.setOnClickListener(v -> {
                double enteredVal = 0.0;
                // An empty field, or text that Double.parseDouble rejects such as ".", leaves
                // enteredVal at 0. The check below then refuses it, along with zero and negative
                // numbers.
                if (etQuantityValue != null && !etQuantityValue.getText().toString().isEmpty()) {
                    try {
                        enteredVal = Double.parseDouble(etQuantityValue.getText().toString());
                    } catch (Exception ignored) {}
                }

                if (enteredVal <= 0.0) {
                    Toast.makeText(requireContext(),
                            "Please enter a value greater than 0",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The entered number is converted to the habit's unit before saving. For example,
                // 1.5 with hours chosen on a minutes habit saves 90.
                double finalValToSave = getConvertedValue(enteredVal, toggleTimeGroupDlg, unit);
                persistValue(habitId, completionId, finalValToSave);
                dismiss();
            });
        }

        // ── Cancel button ─────────────────────────────────────────────────
        if (btnCancelDlg != null) {
            btnCancelDlg.setOnClickListener(v -> dismiss());
        }

        // ── Clear button ──────────────────────────────────────────────────
        if (btnClearDlg != null) {
            // Clear is offered only when the habit has no health sync and a completion id was
            // passed in.
            btnClearDlg.setVisibility(
                    !hasHealthSync && completionId != null ? View.VISIBLE : View.GONE);
            btnClearDlg.setOnClickListener(v -> {
                // The delete entry carries only the id, habit id and date, and falls back to the
                // current time when no date was given. The listener still gets (0, true) and the
                // dialog still closes when the delete was skipped for a missing view model or id.
                if (viewModel != null && completionId != null) {
                    CompletionEntry toDelete = new CompletionEntry();
                    toDelete.setId(completionId);
                    toDelete.setHabitId(habitId);
                    toDelete.setCompletionDate(
                            selectedDate != null ? selectedDate : new Date());
                    viewModel.deleteCompletion(toDelete);
                }
                if (saveListener != null) saveListener.onSave(0, true);
                dismiss();
            });
        }
    }

    // ── Helper: compute ProgressBar scale value ──────────────────────────────

    /**
     * Converts a (value/goal) ratio to a 0–PB_SCALE integer for the ProgressBar.
     */
    private int toScale(double value, double goal) {
        // A goal of zero or less gives 0 instead of dividing by it. Otherwise the ratio is scaled
        // and capped: 3 of 4 gives 750, and 6 of 4 gives 1500, capped at 1000. The int cast
        // truncates, so 1 of 3 gives 333.
        if (goal <= 0) return 0;
        return (int) Math.min(PB_SCALE, (value / goal) * PB_SCALE);
    }

    // ── Smooth animated progress update (OBJECT ANIMATOR) ────────────────────

    private void animateProgress(ProgressBar pb, int from, int to) {
        // Drives the bar's "progress" property over 350 ms with a decelerating curve. An update
        // that arrives mid-run starts a new animation from the previous target rather than from
        // the bar's current frame.
        ObjectAnimator anim = ObjectAnimator.ofInt(pb, "progress", from, to);
        anim.setDuration(350);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    private void updateProgressLabel(TextView tv, double value, double goal, String unit) {
        if (tv == null) return;
        // Whole numbers drop the decimal, as in the goal label, so 2.0 of 8 with unit "min" reads
        // "2 / 8 min".
        String valStr  = value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
        String goalStr = goal  == (long) goal  ? String.valueOf((long) goal)  : String.valueOf(goal);
        tv.setText(valStr + " / " + goalStr + " " + unit);
    }

    private void updateLiveProgress(String rawStr, MaterialButtonToggleGroup toggleGrp, String targetUnit, double goal, ProgressBar pb, TextView tvLabel, int[] lastPbProg) {
        // Text that fails to parse counts as 0, including an empty field while the user deletes
        // digits, so the bar animates back to empty.
        double val = 0.0;
        try {
            val = Double.parseDouble(rawStr);
        } catch (Exception ignored) {}

        double convertedVal = getConvertedValue(val, toggleGrp, targetUnit);
        
        int newScale = toScale(convertedVal, goal);
        animateProgress(pb, lastPbProg[0], newScale);
        // Storing the new target after starting the animation makes it the starting point of the
        // next update.
        lastPbProg[0] = newScale;
        updateProgressLabel(tvLabel, convertedVal, goal, targetUnit);
    }

    private double getConvertedValue(double rawInput, MaterialButtonToggleGroup toggleGrp, String targetUnit) {
        // Input passes through unchanged when there is no toggle, when the toggle is hidden
        // because the unit is not time-based, or when no unit is known.
        if (toggleGrp == null || toggleGrp.getVisibility() != View.VISIBLE || targetUnit == null) {
            return rawInput;
        }
        
        boolean habitTargetIsHours = targetUnit.toLowerCase().contains("hr") || targetUnit.toLowerCase().contains("hour");
        boolean inputIsMinutes = toggleGrp.getCheckedButtonId() == R.id.btnMinutesDlg;

        // Minutes typed for an hours habit are divided by 60 and rounded to two decimals: 20 gives
        // 0.333…, times 100 is 33.33, which rounds to 33, giving 0.33. Hours typed for a minutes
        // habit are multiplied by 60, so 1.5 gives 90. Matching units fall through unchanged.
        if (habitTargetIsHours && inputIsMinutes) {
            // Convert input Minutes to Hours
            return Math.round((rawInput / 60.0) * 100.0) / 100.0;
        } else if (!habitTargetIsHours && !inputIsMinutes) {
            // Convert input Hours to Minutes
            return rawInput * 60.0;
        }
        
        return rawInput;
    }

    // ── Persist value ─────────────────────────────────────────────────────────

    private void persistValue(String habitId, String existingId, double value) {
        // When either field set by newInstance is missing, nothing is written and the listener is
        // not told.
        if (viewModel == null || selectedDate == null) return;
        // With an existing id, the entry is rebuilt with that id and a fresh lastUpdated time,
        // then sent through insertCompletion, the same call used for a new entry. Without an id,
        // the three-argument constructor builds the entry.
        if (existingId != null) {
            CompletionEntry updated = new CompletionEntry();
            updated.setId(existingId);
            updated.setHabitId(habitId);
            updated.setCompletionDate(selectedDate);
            updated.setValue(value);
            updated.setLastUpdated(System.currentTimeMillis());
            viewModel.insertCompletion(updated);
        } else {
            CompletionEntry newEntry = new CompletionEntry(habitId, selectedDate, value);
            viewModel.insertCompletion(newEntry);
        }
        if (saveListener != null) saveListener.onSave(value, false);
    }

    // ── Overlay Window Setup ─────────────────────────────────────────────────

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            android.view.Window window = dialog.getWindow();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Width is 92% of the screen width in pixels, truncated, so 1080 px gives 993, and the
            // height wraps the content.
            int widthPx = (int) (dm.widthPixels * 0.92); // 92% width
            
            // 92% width, wrapped height
            window.setLayout(widthPx, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            
            // Dim the content behind the dialog
            window.setDimAmount(0.7f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            
            // Centered, with the standard dialog window animation
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }

    // ── Colour brightness util ────────────────────────────────────────────────

    private static int adjustBrightness(int color, float factor) {
        // Scales only the HSV value channel, so hue and saturation stay the same, and a factor of
        // 0.7 turns a value of 1.0 into 0.7.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }
}
