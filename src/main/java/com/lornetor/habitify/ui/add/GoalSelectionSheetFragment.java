/*
 * Bottom sheet for choosing a habit goal: either switching it off or entering a count with a unit.
 * It opens on a list of options. Every option except Off switches to an input panel with a preset
 * unit, and Time replaces the free-text unit field with a minutes/hours toggle that writes the
 * unit into that field. Off and Save report through OnGoalSelectedListener and then dismiss. The
 * constructor's colour tints the option icons, buttons and fields, and the current goal pre-fills
 * the inputs.
 */
package com.lornetor.habitify.ui.add;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.ThemeManager;

public class GoalSelectionSheetFragment extends BottomSheetDialogFragment {

    public interface OnGoalSelectedListener {
        /**
         * goalType is "Off" with an empty value and unit, or "Count" with the count text and a
         * unit. No path in this sheet reports any other type.
         */
        void onGoalSelected(String goalType, String value, String unit);
    }

    /**
     * 0 means no tint, and applyColor then leaves the inflated styling untouched.
     */
    private int selectedColor;
    private String currentGoalType;
    private String currentValue;
    private String currentUnit;
    private OnGoalSelectedListener listener;

    private LinearLayout llOptions;
    private LinearLayout llCountInput;
    
    private TextView tvOptionOff;
    private TextView tvOptionCount;
    private TextView tvOptionSteps;
    private TextView tvOptionDistance;
    private TextView tvOptionCalories;
    private TextView tvOptionTime;
    private TextView tvOptionCustom;

    private MaterialButtonToggleGroup toggleTimeGroup;
    private Button btnSaveCount;
    private Button btnBack;
    private EditText etCount;
    private EditText etUnit;

    public GoalSelectionSheetFragment() {
    }

    public GoalSelectionSheetFragment(int selectedColor, String currentGoalType, String currentValue, String currentUnit, OnGoalSelectedListener listener) {
        this.selectedColor = selectedColor;
        this.currentGoalType = currentGoalType;
        this.currentValue = currentValue;
        this.currentUnit = currentUnit;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null listener means the sheet was re-created through the no-arg constructor, so it
        // closes itself. Inflation still continues so that this method returns a view.
        if (listener == null) dismiss(); // re-created by the system: the caller's callback is gone
        View view = inflater.inflate(R.layout.fragment_goal_selection_sheet, container, false);

        llOptions = view.findViewById(R.id.llOptions);
        llCountInput = view.findViewById(R.id.llCountInput);

        tvOptionOff = view.findViewById(R.id.tvOptionOff);
        tvOptionCount = view.findViewById(R.id.tvOptionCount);
        tvOptionSteps = view.findViewById(R.id.tvOptionSteps);
        tvOptionDistance = view.findViewById(R.id.tvOptionDistance);
        tvOptionCalories = view.findViewById(R.id.tvOptionCalories);
        tvOptionTime = view.findViewById(R.id.tvOptionTime);
        tvOptionCustom = view.findViewById(R.id.tvOptionCustom);
        
        toggleTimeGroup = view.findViewById(R.id.toggleTimeGroup);
        btnSaveCount = view.findViewById(R.id.btnSaveCount);
        btnBack = view.findViewById(R.id.btnBack);

        etCount = view.findViewById(R.id.etCount);
        etUnit = view.findViewById(R.id.etUnit);

        applyColor();

        tvOptionOff.setOnClickListener(v -> {
            if (listener != null) listener.onGoalSelected("Off", "", "");
            dismiss();
        });

        tvOptionCount.setOnClickListener(v -> {
            // Each preset only writes the unit, and the count field keeps whatever it held.
            etUnit.setText("count");
            showCountInput(false);
        });

        tvOptionSteps.setOnClickListener(v -> {
            etUnit.setText("steps");
            showCountInput(false);
        });

        tvOptionDistance.setOnClickListener(v -> {
            etUnit.setText("km");
            showCountInput(false);
        });

        tvOptionCalories.setOnClickListener(v -> {
            etUnit.setText("kcal");
            showCountInput(false);
        });

        tvOptionTime.setOnClickListener(v -> {
            etUnit.setText("min");
            // Checking Minutes fires the toggle listener registered below, which writes "min"
            // again, so the hidden unit field matches the visible toggle.
            toggleTimeGroup.check(R.id.btnMinutes);
            showCountInput(true);
        });

        tvOptionCustom.setOnClickListener(v -> {
            etUnit.setText("");
            showCountInput(false);
        });

        // Only a button becoming checked writes the unit, and uncheck callbacks are ignored.
        // Picking Hours, for example, sets the unit to "hr".
        toggleTimeGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                if (checkedId == R.id.btnMinutes) {
                    etUnit.setText("min");
                } else if (checkedId == R.id.btnHours) {
                    etUnit.setText("hr");
                }
            }
        });

        btnSaveCount.setOnClickListener(v -> {
            String count = etCount.getText().toString();
            // Blank inputs fall back to defaults: an empty count is reported as "0" and an empty
            // unit as "count". In time mode the unit comes from the hidden etUnit, which the
            // toggle keeps filled.
            if (TextUtils.isEmpty(count)) count = "0";
            String unit = etUnit.getText().toString();
            if (TextUtils.isEmpty(unit)) unit = "count";
            if (listener != null) listener.onGoalSelected("Count", count, unit);
            dismiss();
        });

        btnBack.setOnClickListener(v -> showOptions());

        // Initialize states
        if ("Count".equals(currentGoalType)) {
            etCount.setText(currentValue);
            etUnit.setText(currentUnit);
        } else if ("Duration".equals(currentGoalType)) {
            etCount.setText("");
            etUnit.setText("min");
        }

        // The sheet always opens on the option list, even when the fields are pre-filled.
        showOptions();

        ThemeManager.getInstance(requireContext()).applyThemeToView(view);

        return view;
    }

    /**
     * isTime chooses which unit control is visible. In both cases save reads the unit from etUnit.
     */
    private void showCountInput(boolean isTime) {
        llOptions.setVisibility(View.GONE);
        llCountInput.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        
        if (isTime) {
            etUnit.setVisibility(View.GONE);
            toggleTimeGroup.setVisibility(View.VISIBLE);
        } else {
            etUnit.setVisibility(View.VISIBLE);
            toggleTimeGroup.setVisibility(View.GONE);
        }
    }

    private void showOptions() {
        llOptions.setVisibility(View.VISIBLE);
        llCountInput.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
    }

    private void applyColor() {
        // With no colour chosen, every view keeps its inflated styling.
        if (selectedColor == 0) return;

        tintTextViewDrawable(tvOptionOff, selectedColor);
        tintTextViewDrawable(tvOptionCount, selectedColor);
        tintTextViewDrawable(tvOptionSteps, selectedColor);
        tintTextViewDrawable(tvOptionDistance, selectedColor);
        tintTextViewDrawable(tvOptionCalories, selectedColor);
        tintTextViewDrawable(tvOptionTime, selectedColor);
        tintTextViewDrawable(tvOptionCustom, selectedColor);

        btnSaveCount.setBackgroundTintList(ColorStateList.valueOf(selectedColor));
        btnSaveCount.setTextColor(0xFFFFFFFF); // white text on solid color
        btnBack.setTextColor(selectedColor);

        etCount.setBackgroundTintList(ColorStateList.valueOf(selectedColor));
        etUnit.setBackgroundTintList(ColorStateList.valueOf(selectedColor));
    }

    private void tintTextViewDrawable(TextView textView, int color) {
        // The relative array order is start, top, end, bottom. Only the start drawable is tinted,
        // and setting it back with nulls leaves no top, end or bottom drawable on the view.
        Drawable[] drawables = textView.getCompoundDrawablesRelative();
        if (drawables[0] != null) {
            // Wrapping gives a tint-aware drawable, so setTint takes effect on older API levels
            // too.
            Drawable wrappedDrawable = DrawableCompat.wrap(drawables[0]);
            DrawableCompat.setTint(wrappedDrawable, color);
            textView.setCompoundDrawablesRelative(wrappedDrawable, null, null, null);
        }
    }
}
