/*
 * Lets the user choose the number of focus sessions and the minutes of each. In config-only mode
 * (the habit editor's Configure) Save hands both back as the "timer_config_result" fragment result
 * of the activity; otherwise Start opens FocusTimerActivity for the habit with them.
 */
package com.lornetor.habitify.ui.focus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Habit;

public class TimerSetupDialog extends DialogFragment {

    /**
     * Kept as fields so the preset, Save and Start lambdas read the current text.
     */
    private EditText etSessions, etDuration;

    /**
     * The habit's values are copied into arguments so a re-created dialog rebuilds the same form;
     * the habit object itself is not kept.
     */
    public static TimerSetupDialog newInstance(Habit habit, boolean configOnly) {
        TimerSetupDialog dialog = new TimerSetupDialog();
        Bundle args = new Bundle();
        args.putString("habit_id", habit.getId());
        args.putString("habit_name", habit.getName());
        args.putString("habit_unit", habit.getUnit());
        args.putInt("sessions", habit.getFocusTimerSessions());
        args.putInt("duration", habit.getFocusTimerDuration());
        args.putBoolean("config_only", configOnly);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_timer_setup, container, false);
        Bundle args = requireArguments();
        boolean configOnly = args.getBoolean("config_only");

        etSessions = view.findViewById(R.id.etSessions);
        etDuration = view.findViewById(R.id.etDuration);
        // The defaults 4 and 25 apply only when a key is absent; newInstance always sets both, so
        // a habit value of 0 shows as 0 here.
        etSessions.setText(String.valueOf(args.getInt("sessions", 4)));
        etDuration.setText(String.valueOf(args.getInt("duration", 25)));

        // Presets fill the duration field, which stays editable for any other length.
        int[] presetIds = {R.id.btn15, R.id.btn25, R.id.btn45, R.id.btn60};
        int[] presetMinutes = {15, 25, 45, 60};
        for (int i = 0; i < presetIds.length; i++) {
            // A fresh local on each pass, so every button sets its own minutes, for example btn45
            // sets 45.
            String minutes = String.valueOf(presetMinutes[i]);
            view.findViewById(presetIds[i]).setOnClickListener(v -> etDuration.setText(minutes));
        }

        View btnStart = view.findViewById(R.id.btnStartDlg);
        View btnSave = view.findViewById(R.id.btnSaveDuration);
        // Exactly one of Start and Save is visible, chosen by config_only.
        btnStart.setVisibility(configOnly ? View.GONE : View.VISIBLE);
        btnSave.setVisibility(configOnly ? View.VISIBLE : View.GONE);

        // Both fields go through read, so Save with a session count of 0 hands back 4.
        btnSave.setOnClickListener(v -> {
            Bundle result = new Bundle();
            result.putInt("sessions", read(etSessions, 4));
            result.putInt("duration", read(etDuration, 25));
            // Posted on the activity's fragment manager, so a listener for timer_config_result
            // registered there receives sessions and duration.
            requireActivity().getSupportFragmentManager().setFragmentResult("timer_config_result", result);
            dismiss();
        });
        // The extras use different keys from the fragment result: sessions_count and duration_min.
        btnStart.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), FocusTimerActivity.class);
            intent.putExtra("habit_id", args.getString("habit_id"));
            intent.putExtra("habit_name", args.getString("habit_name"));
            intent.putExtra("habit_unit", args.getString("habit_unit"));
            intent.putExtra("sessions_count", read(etSessions, 4));
            intent.putExtra("duration_min", read(etDuration, 25));
            startActivity(intent);
            dismiss();
        });
        return view;
    }

    /**
     * A blank or non-numeric field, or a value below 1, gives the default.
     */
    private static int read(EditText et, int def) {
        try {
            // Surrounding spaces are trimmed first, so " 30 " gives 30; a value too large for int,
            // such as 99999999999, throws NumberFormatException and gives def too.
            int value = Integer.parseInt(et.getText().toString().trim());
            return value > 0 ? value : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
