/*
 * Settings screen for the first day of the week, vacation mode, app lock and a link to time
 * periods. The two switches read their current state from VacationManager and SecurityManager and
 * write each change straight back. The first-day choice only updates a label and a field.
 */
package com.lornetor.habitify.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.SecurityManager;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.utils.VacationManager;

public class GeneralSettingsActivity extends AppCompatActivity {

    /**
     * Three choices; the dialog's which index maps into this array.
     */
    private final String[] daysOfWeek = {"Sunday", "Monday", "Saturday"};
    /**
     * Kept only in memory, so each new instance of the screen opens the dialog with the first
     * entry selected.
     */
    private int selectedDayIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        ThemeManager.getInstance(this).applyTheme(this);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        TextView tvFirstDayValue = findViewById(R.id.tvFirstDayValue);
        findViewById(R.id.btnFirstDay).setOnClickListener(v -> showFirstDayDialog(tvFirstDayValue));

        VacationManager vacMgr = new VacationManager(this);
        SwitchCompat switchVacation = findViewById(R.id.switchVacationMode);
        // The state is set before the listener is attached, so loading the saved state does not
        // start or end a vacation.
        switchVacation.setChecked(vacMgr.isOnVacation());
        switchVacation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                vacMgr.startVacation();
            } else {
                vacMgr.endVacation();
            }
        });

        SecurityManager secMgr = new SecurityManager(this);
        SwitchCompat switchAppLock = findViewById(R.id.switchAppLock);
        // Uses the same order as the vacation switch, so the initial setChecked does not write the
        // setting back.
        switchAppLock.setChecked(secMgr.isAppLockEnabled());
        switchAppLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            secMgr.setAppLockEnabled(isChecked);
        });

        findViewById(R.id.btnTimePeriods).setOnClickListener(v -> {
            startActivity(new Intent(this, TimePeriodsActivity.class));
        });
    }

    private void showFirstDayDialog(TextView tvValue) {
        new AlertDialog.Builder(this)
            .setTitle("First day of week")
            .setSingleChoiceItems(daysOfWeek, selectedDayIndex, (dialog, which) -> {
                selectedDayIndex = which;
                tvValue.setText(daysOfWeek[which]);
                dialog.dismiss();
            })
            .setNegativeButton("Cancel", null)
            .show();
    }
}
