/*
 * Shows and edits the start minutes of four daily periods: morning, afternoon, evening and
 * restoration. The values are loaded from a private preferences file in onCreate and can be
 * changed in two ways, through a 24-hour picker on each period's button or by dragging handles on
 * the TimePeriodPieView. Both paths end in saveAndUpateUI, which writes all four values and then
 * refreshes the start labels, the range labels and the pie. The pie reports changes only through
 * its listener, and setTimes does not call back, so the refresh does not trigger another save.
 */
package com.lornetor.habitify.ui.me;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.ThemeManager;

import java.util.Locale;

public class TimePeriodsActivity extends AppCompatActivity {

    private static final String PREF_NAME = "TimePeriodsPrefs";
    private SharedPreferences prefs;

    private int morningStart = 360; // 6:00 AM
    private int afternoonStart = 840; // 2:00 PM
    private int eveningStart = 1140; // 7:00 PM
    private int restorationStart = 1380; // 11:00 PM

    private TextView tvMorningStart, tvAfternoonStart, tvEveningStart, tvRestorationStart;
    private TextView tvMorningRange, tvAfternoonRange, tvEveningRange, tvRestorationRange;

    private TimePeriodPieView pieView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_periods);

        ThemeManager.getInstance(this).applyTheme(this);

        prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Each key falls back to the same default as its field, so a first run shows 06:00, 14:00,
        // 19:00 and 23:00.
        morningStart = prefs.getInt("morningStart", 360);
        afternoonStart = prefs.getInt("afternoonStart", 840);
        eveningStart = prefs.getInt("eveningStart", 1140);
        restorationStart = prefs.getInt("restorationStart", 1380);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        tvMorningStart = findViewById(R.id.tvMorningStart);
        tvAfternoonStart = findViewById(R.id.tvAfternoonStart);
        tvEveningStart = findViewById(R.id.tvEveningStart);
        tvRestorationStart = findViewById(R.id.tvRestorationStart);
        
        tvMorningRange = findViewById(R.id.tvMorningRange);
        tvAfternoonRange = findViewById(R.id.tvAfternoonRange);
        tvEveningRange = findViewById(R.id.tvEveningRange);
        tvRestorationRange = findViewById(R.id.tvRestorationRange);

        // A picked time replaces only this one start; the 30-minute push applied by the pie's drag
        // logic is not used on this path.
        findViewById(R.id.btnMorning).setOnClickListener(v -> showTimePicker(morningStart, (h, m) -> {
            morningStart = h * 60 + m;
            saveAndUpateUI();
        }));

        findViewById(R.id.btnAfternoon).setOnClickListener(v -> showTimePicker(afternoonStart, (h, m) -> {
            afternoonStart = h * 60 + m;
            saveAndUpateUI();
        }));

        findViewById(R.id.btnEvening).setOnClickListener(v -> showTimePicker(eveningStart, (h, m) -> {
            eveningStart = h * 60 + m;
            saveAndUpateUI();
        }));

        findViewById(R.id.btnRestoration).setOnClickListener(v -> showTimePicker(restorationStart, (h, m) -> {
            restorationStart = h * 60 + m;
            saveAndUpateUI();
        }));

        pieView = findViewById(R.id.timePeriodPieView);
        // The pie passes its values already adjusted, including any pushed neighbours, so all four
        // are copied before saving.
        pieView.setOnTimePeriodChangeListener((m1, m2, m3, m4) -> {
            morningStart = m1;
            afternoonStart = m2;
            eveningStart = m3;
            restorationStart = m4;
            saveAndUpateUI();
        });

        updateUI();
    }

    private void showTimePicker(int currentMinutes, TimeSetCallback callback) {
        // Splits minutes into hour and minute to seed the picker; for example 845 gives 14:05.
        int h = currentMinutes / 60;
        int m = currentMinutes % 60;
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            callback.onTimeSet(hourOfDay, minute);
        }, h, m, true);
        timePickerDialog.show();
    }

    private void saveAndUpateUI() {
        // apply() writes all four keys in one edit and does not block the UI thread.
        prefs.edit()
                .putInt("morningStart", morningStart)
                .putInt("afternoonStart", afternoonStart)
                .putInt("eveningStart", eveningStart)
                .putInt("restorationStart", restorationStart)
                .apply();
        updateUI();
    }

    private void updateUI() {
        tvMorningStart.setText(formatTime(morningStart));
        tvAfternoonStart.setText(formatTime(afternoonStart));
        tvEveningStart.setText(formatTime(eveningStart));
        tvRestorationStart.setText(formatTime(restorationStart));

        // Each range runs from a period's start to the next period's start; the restoration range
        // wraps past midnight, for example "23:00 - 06:00".
        tvMorningRange.setText(String.format("%s - %s", formatTime(morningStart), formatTime(afternoonStart)));
        tvAfternoonRange.setText(String.format("%s - %s", formatTime(afternoonStart), formatTime(eveningStart)));
        tvEveningRange.setText(String.format("%s - %s", formatTime(eveningStart), formatTime(restorationStart)));
        tvRestorationRange.setText(String.format("%s - %s", formatTime(restorationStart), formatTime(morningStart)));

        // Pushes the current starts into the pie so it stays in step after a picker change; the
        // listener is not fired, so no save loop results.
        if (pieView != null) {
            pieView.setTimes(morningStart, afternoonStart, eveningStart, restorationStart);
        }
    }

    private String formatTime(int minutes) {
        // Prints minutes as zero-padded 24-hour time; 1380 becomes "23:00".
        return String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Receives the hour and minute chosen in the picker, and each button's callback turns them
     * into minutes since midnight.
     */
    interface TimeSetCallback {
        void onTimeSet(int hour, int minute);
    }
}
