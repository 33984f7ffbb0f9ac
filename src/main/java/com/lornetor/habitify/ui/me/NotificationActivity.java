/*
 * Runs a reminder settings screen with a global row and morning, afternoon and evening rows, each
 * having an on/off switch, a time label and a days label. onCreate sets every switch on and calls
 * setupPickers, which gives each label a click listener. A time label opens a 24-hour picker
 * seeded from its own text and writes the choice back as "HH:mm". A days label is parsed into
 * checked weekdays, shown in a multi-choice dialog, and on OK rewritten by formatDays. The labels'
 * own text is the only state, so each dialog starts from whatever the label last showed.
 */
package com.lornetor.habitify.ui.me;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.ThemeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Both arrays share one index order, Monday at 0 to Sunday at 6, which the day parser, the
     * dialog rows and formatDays all rely on.
     */
    private final String[] daysOfWeek = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private final String[] shortDays = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        ThemeManager.getInstance(this).applyTheme(this);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        ((Switch) findViewById(R.id.switchGlobal)).setChecked(true);
        ((Switch) findViewById(R.id.switchMorning)).setChecked(true);
        ((Switch) findViewById(R.id.switchAfternoon)).setChecked(true);
        ((Switch) findViewById(R.id.switchEvening)).setChecked(true);

        setupPickers();
    }

    /**
     * Each row gets the same pair of listeners; each listener closes over its own TextView, so
     * rows never share dialog state.
     */
    private void setupPickers() {
        setupTimePicker(findViewById(R.id.tvGlobalTime));
        setupDayPicker(findViewById(R.id.tvGlobalDays));

        setupTimePicker(findViewById(R.id.tvMorningTime));
        setupDayPicker(findViewById(R.id.tvMorningDays));

        setupTimePicker(findViewById(R.id.tvAfternoonTime));
        setupDayPicker(findViewById(R.id.tvAfternoonDays));

        setupTimePicker(findViewById(R.id.tvEveningTime));
        setupDayPicker(findViewById(R.id.tvEveningDays));
    }

    private void setupTimePicker(TextView textView) {
        textView.setOnClickListener(v -> {
            // Any text that is not "number:number" makes split or parseInt throw (for example a
            // label without a colon), and the catch seeds the picker with the current clock time
            // instead.
            String currentTime = textView.getText().toString();
            int hour, minute;
            try {
                String[] parts = currentTime.split(":");
                hour = Integer.parseInt(parts[0]);
                minute = Integer.parseInt(parts[1]);
            } catch (Exception e) {
                Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }

            // The last argument selects 24-hour mode, and "%02d:%02d" writes a value such as 7:05
            // as "07:05", which the split above parses back on the next click.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minuteOfHour) -> {
                textView.setText(String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minuteOfHour));
            }, hour, minute, true);
            timePickerDialog.show();
        });
    }

    private void setupDayPicker(TextView textView) {
        textView.setOnClickListener(v -> {
            // checkedItems sets the dialog's initial ticks, while selectedPositions is the list
            // that the tick callback keeps in step and that OK formats.
            boolean[] checkedItems = new boolean[7];
            String currentText = textView.getText().toString();
            List<Integer> selectedPositions = new ArrayList<>();

            if (currentText.equals("Everyday")) {
                for (int i = 0; i < 7; i++) { checkedItems[i] = true; selectedPositions.add(i); }
            } else if (currentText.equals("Weekdays")) {
                for (int i = 0; i < 5; i++) { checkedItems[i] = true; selectedPositions.add(i); }
            } else if (currentText.equals("Weekends")) {
                checkedItems[5] = true; checkedItems[6] = true;
                selectedPositions.add(5); selectedPositions.add(6);
            } else {
                // Any other label is read as a list of short day names, so "Mon, Wed" ticks
                // indexes 0 and 2; "Never" contains no short name and ticks nothing.
                for (int i = 0; i < 7; i++) {
                    if (currentText.contains(shortDays[i])) {
                        checkedItems[i] = true;
                        selectedPositions.add(i);
                    }
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Days");
            // The callback fires only when a row is toggled, adding its index on a tick and
            // removing it on an untick, so the list mirrors the ticked rows.
            builder.setMultiChoiceItems(daysOfWeek, checkedItems, (dialog, which, isChecked) -> {
                if (isChecked) {
                    selectedPositions.add(which);
                } else if (selectedPositions.contains(which)) {
                    selectedPositions.remove(Integer.valueOf(which));
                }
            });
            builder.setPositiveButton("OK", (dialog, which) -> {
                // Ticks arrive in click order, so sorting makes a selection such as Fri then Mon
                // print as "Mon, Fri".
                Collections.sort(selectedPositions);
                textView.setText(formatDays(selectedPositions));
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        });
    }

    /**
     * Checks the named patterns before listing days: [] gives "Never", all seven give "Everyday",
     * [0..4] gives "Weekdays", [5,6] gives "Weekends", and [0,2,4] falls through to "Mon, Wed,
     * Fri".
     */
    private String formatDays(List<Integer> selectedPositions) {
        if (selectedPositions.isEmpty()) return "Never";
        if (selectedPositions.size() == 7) return "Everyday";
        if (selectedPositions.size() == 5 && selectedPositions.contains(0) && selectedPositions.contains(1) && selectedPositions.contains(2) && selectedPositions.contains(3) && selectedPositions.contains(4)) {
            return "Weekdays";
        }
        if (selectedPositions.size() == 2 && selectedPositions.contains(5) && selectedPositions.contains(6)) {
            return "Weekends";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedPositions.size(); i++) {
            sb.append(shortDays[selectedPositions.get(i)]);
            if (i < selectedPositions.size() - 1) sb.append(", ");
        }
        return sb.toString();
    }
}
