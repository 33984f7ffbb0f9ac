/*
 * Lets the user pick how often a habit repeats and hands the choice back to the caller as an
 * activity result. The starting mode, day flags and count arrive as intent extras and are copied
 * into fields. restoreState then pushes them into the day toggles or the matching number picker
 * and highlights one of four cards. Tapping a card only switches which card, radio and panel are
 * active. The values are read back from the widgets in saveAndExit, which the back gesture, the
 * toolbar navigation icon and the save menu item all call, so each of those exits returns
 * RESULT_OK.
 */
package com.lornetor.habitify.ui.add;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class HabitDaysActivity extends AppCompatActivity implements View.OnClickListener {

    private MaterialToolbar toolbar;

    // Cards
    private MaterialCardView cardSpecificDays, cardXDaysPerWeek, cardXDaysPerMonth, cardXDaysPerYear;
    private RadioButton rbSpecificDays, rbXDaysPerWeek, rbXDaysPerMonth, rbXDaysPerYear;

    // Layouts
    private View layoutSpecificDays, layoutXDaysPerWeek, layoutXDaysPerMonth, layoutXDaysPerYear;

    // Pickers
    private NumberPicker npWeek, npMonth, npYear;

    // Toggles
    private ToggleButton btnSunday, btnMonday, btnTuesday, btnWednesday, btnThursday, btnFriday, btnSaturday;

    // State
    private int frequencyType = 0; // 0: Specific, 1: X/Week, 2: X/Month, 3: X/Year
    /**
     * Index 0 is Sunday through index 6 Saturday, matching the toggle order in restoreState and
     * saveAndExit. The all-true default is kept when the caller passes no array or one whose
     * length is not 7.
     */
    private boolean[] specificDays = new boolean[]{true, true, true, true, true, true, true}; // Sun-Sat
    /**
     * Only meaningful for the three picker modes. With specific days selected it keeps the
     * incoming value (or 1) and is still returned unchanged.
     */
    private int frequencyCount = 1;

    /**
     * Set to true by any card tap, picker change or day-toggle change. Because the toggle
     * listeners are attached before restoreState runs, a restored day that differs from the
     * toggle's initial checked state also sets it.
     */
    private boolean userModifiedSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_days);

        ThemeManager.getInstance(this).applyTheme(this);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar first, so getSupportActionBar on the next
        // line refers to this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The up arrow saves rather than just closing, so the navigation icon acts like the save
        // action.
        toolbar.setNavigationOnClickListener(v -> saveAndExit());

        // Enabled from the start, so the system back gesture never just finishes the activity. It
        // always goes through saveAndExit and reports the current widget values.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveAndExit();
            }
        });

        // Bind Views
        cardSpecificDays = findViewById(R.id.cardSpecificDays);
        cardXDaysPerWeek = findViewById(R.id.cardXDaysPerWeek);
        cardXDaysPerMonth = findViewById(R.id.cardXDaysPerMonth);
        cardXDaysPerYear = findViewById(R.id.cardXDaysPerYear);

        rbSpecificDays = findViewById(R.id.rbSpecificDays);
        rbXDaysPerWeek = findViewById(R.id.rbXDaysPerWeek);
        rbXDaysPerMonth = findViewById(R.id.rbXDaysPerMonth);
        rbXDaysPerYear = findViewById(R.id.rbXDaysPerYear);

        layoutSpecificDays = findViewById(R.id.layoutSpecificDays);
        layoutXDaysPerWeek = findViewById(R.id.layoutXDaysPerWeek);
        layoutXDaysPerMonth = findViewById(R.id.layoutXDaysPerMonth);
        layoutXDaysPerYear = findViewById(R.id.layoutXDaysPerYear);

        npWeek = findViewById(R.id.npWeek);
        npMonth = findViewById(R.id.npMonth);
        npYear = findViewById(R.id.npYear);

        btnSunday = findViewById(R.id.btnSunday);
        btnMonday = findViewById(R.id.btnMonday);
        btnTuesday = findViewById(R.id.btnTuesday);
        btnWednesday = findViewById(R.id.btnWednesday);
        btnThursday = findViewById(R.id.btnThursday);
        btnFriday = findViewById(R.id.btnFriday);
        btnSaturday = findViewById(R.id.btnSaturday);

        // Click Listeners for Cards
        cardSpecificDays.setOnClickListener(this);
        // Only the four cards are registered with this activity's onClick, so every id that
        // onClick passes to updateSelectionState is one of the card ids.
        cardXDaysPerWeek.setOnClickListener(this);
        cardXDaysPerMonth.setOnClickListener(this);
        cardXDaysPerYear.setOnClickListener(this);

        // The ranges must be set before restoreState calls setValue, because NumberPicker does not
        // keep a value outside min..max. With the picker's default range the restored count would
        // be lost.
        setupNumberPickers();
        setupToggleButtons();

        // Load State
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to type 0 (specific days) and count 1.
            frequencyType = intent.getIntExtra("frequencyType", 0);
            boolean[] passedDays = intent.getBooleanArrayExtra("specificDays");
            // A wrong-length array is ignored, which keeps the seven fixed indexes in restoreState
            // in bounds. A valid one is adopted as the field and is overwritten in place by
            // saveAndExit.
            if (passedDays != null && passedDays.length == 7) {
                specificDays = passedDays;
            }
            frequencyCount = intent.getIntExtra("frequencyCount", 1);
        }

        // Initialize UI based on state
        restoreState();
    }

    /**
     * Each picker gets a default (3 per week, 1 per month, 1 per year) that restoreState replaces
     * only for the mode that was passed in. For example, type 2 with count 10 sets npMonth to 10,
     * while npWeek still shows 3 if the user switches to that card.
     */
    private void setupNumberPickers() {
        // Weeks: 1 to 6
        npWeek.setMinValue(1);
        npWeek.setMaxValue(6);
        npWeek.setValue(3);
        npWeek.setOnValueChangedListener((picker, oldVal, newVal) -> userModifiedSelection = true);

        // Months: 1 to 30
        npMonth.setMinValue(1);
        npMonth.setMaxValue(30);
        npMonth.setValue(1);
        npMonth.setOnValueChangedListener((picker, oldVal, newVal) -> userModifiedSelection = true);

        // Years: 1 to 364
        npYear.setMinValue(1);
        npYear.setMaxValue(364);
        npYear.setValue(1);
        npYear.setOnValueChangedListener((picker, oldVal, newVal) -> userModifiedSelection = true);
    }

    private void setupToggleButtons() {
        // One listener is shared by all seven toggles. It only records that the user touched
        // something and does not update specificDays, which saveAndExit reads from the toggles
        // instead.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> userModifiedSelection = true;
        btnSunday.setOnCheckedChangeListener(listener);
        btnMonday.setOnCheckedChangeListener(listener);
        btnTuesday.setOnCheckedChangeListener(listener);
        btnWednesday.setOnCheckedChangeListener(listener);
        btnThursday.setOnCheckedChangeListener(listener);
        btnFriday.setOnCheckedChangeListener(listener);
        btnSaturday.setOnCheckedChangeListener(listener);
    }

    /**
     * Maps frequencyType to a card id and loads the stored values into that mode's widgets only. A
     * type outside 0 to 3 keeps the specific-days card selected without loading the day toggles,
     * so they show their layout state.
     */
    private void restoreState() {
        int selectedId = R.id.cardSpecificDays;
        
        switch (frequencyType) {
            case 0: // Specific Days
                selectedId = R.id.cardSpecificDays;
                btnSunday.setChecked(specificDays[0]);
                btnMonday.setChecked(specificDays[1]);
                btnTuesday.setChecked(specificDays[2]);
                btnWednesday.setChecked(specificDays[3]);
                btnThursday.setChecked(specificDays[4]);
                btnFriday.setChecked(specificDays[5]);
                btnSaturday.setChecked(specificDays[6]);
                break;
            case 1: // X Days Per Week
                selectedId = R.id.cardXDaysPerWeek;
                npWeek.setValue(frequencyCount);
                break;
            case 2: // X Days Per Month
                selectedId = R.id.cardXDaysPerMonth;
                npMonth.setValue(frequencyCount);
                break;
            case 3: // X Days Per Year
                selectedId = R.id.cardXDaysPerYear;
                npYear.setValue(frequencyCount);
                break;
        }
        
        updateSelectionState(selectedId);
    }

    @Override
    public void onClick(View v) {
        // Any card tap counts as a user change, even a tap on the card that is already selected.
        userModifiedSelection = true;
        updateSelectionState(v.getId());
    }

    /**
     * All four groups compare against the same id. When it is a card id, exactly one radio is
     * checked, one panel is visible and one card is drawn with the thicker blue stroke. Any other
     * id would uncheck and hide all four.
     */
    private void updateSelectionState(int selectedId) {
        // Radio State Update
        rbSpecificDays.setChecked(selectedId == R.id.cardSpecificDays);
        rbXDaysPerWeek.setChecked(selectedId == R.id.cardXDaysPerWeek);
        rbXDaysPerMonth.setChecked(selectedId == R.id.cardXDaysPerMonth);
        rbXDaysPerYear.setChecked(selectedId == R.id.cardXDaysPerYear);

        // Layouts Visibility
        layoutSpecificDays.setVisibility(selectedId == R.id.cardSpecificDays ? View.VISIBLE : View.GONE);
        layoutXDaysPerWeek.setVisibility(selectedId == R.id.cardXDaysPerWeek ? View.VISIBLE : View.GONE);
        layoutXDaysPerMonth.setVisibility(selectedId == R.id.cardXDaysPerMonth ? View.VISIBLE : View.GONE);
        layoutXDaysPerYear.setVisibility(selectedId == R.id.cardXDaysPerYear ? View.VISIBLE : View.GONE);

        // Visual Selection Update (Stroke Blue when selected)
        int activeColor = Color.parseColor("#4285F4");
        int inactiveColor = Color.parseColor("#333333");
        
        cardSpecificDays.setStrokeColor(selectedId == R.id.cardSpecificDays ? activeColor : inactiveColor);
        // setStrokeWidth takes pixels, so 5 versus 2 is not scaled for screen density.
        cardSpecificDays.setStrokeWidth(selectedId == R.id.cardSpecificDays ? 5 : 2);
        
        cardXDaysPerWeek.setStrokeColor(selectedId == R.id.cardXDaysPerWeek ? activeColor : inactiveColor);
        cardXDaysPerWeek.setStrokeWidth(selectedId == R.id.cardXDaysPerWeek ? 5 : 2);

        cardXDaysPerMonth.setStrokeColor(selectedId == R.id.cardXDaysPerMonth ? activeColor : inactiveColor);
        cardXDaysPerMonth.setStrokeWidth(selectedId == R.id.cardXDaysPerMonth ? 5 : 2);

        cardXDaysPerYear.setStrokeColor(selectedId == R.id.cardXDaysPerYear ? activeColor : inactiveColor);
        cardXDaysPerYear.setStrokeWidth(selectedId == R.id.cardXDaysPerYear ? 5 : 2);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_habit_days, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here. The up arrow is covered by the toolbar navigation
        // listener set in onCreate.
        if (item.getItemId() == R.id.action_save) {
            saveAndExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the checked radio to decide the mode and copies that mode's widget values into the
     * fields. All four extras are returned whatever the mode, so specificDays and frequencyCount
     * are sent even when they belong to an unselected mode. If no radio were checked, the summary
     * would stay empty and the fields would keep their incoming values.
     */
    private void saveAndExit() {
        String summary = "";
        
        if (rbSpecificDays.isChecked()) {
            frequencyType = 0;
            specificDays[0] = btnSunday.isChecked();
            specificDays[1] = btnMonday.isChecked();
            specificDays[2] = btnTuesday.isChecked();
            specificDays[3] = btnWednesday.isChecked();
            specificDays[4] = btnThursday.isChecked();
            specificDays[5] = btnFriday.isChecked();
            specificDays[6] = btnSaturday.isChecked();
            
            int count = 0;
            // Counts the selected days; the count drives the summary wording below.
            for (boolean d : specificDays) if (d) count++;
            
            // The tests run in this order, so seven days always reads Everyday. Sun and Sat alone
            // give count 2 with both ends set, hence Weekends; Mon to Fri give count 5 with both
            // ends clear, hence Weekdays. Any other mix, such as Mon, Wed and Fri, falls through
            // to the list below.
            if (count == 7) summary = "Everyday";
            else if (count == 0) summary = "Never";
            else if (count == 2 && specificDays[0] && specificDays[6]) summary = "Weekends"; // Sun & Sat
            else if (count == 5 && !specificDays[0] && !specificDays[6]) summary = "Weekdays"; // Mon-Fri
            else {
                List<String> days = new ArrayList<>();
                if (specificDays[0]) days.add("Sun");
                if (specificDays[1]) days.add("Mon");
                if (specificDays[2]) days.add("Tue");
                if (specificDays[3]) days.add("Wed");
                if (specificDays[4]) days.add("Thu");
                if (specificDays[5]) days.add("Fri");
                if (specificDays[6]) days.add("Sat");
                // Names come out in Sunday-first order; for example Tue, Thu and Sat become "Tue,
                // Thu, Sat".
                summary = String.join(", ", days);
            }
            
        } else if (rbXDaysPerWeek.isChecked()) {
            frequencyType = 1;
            frequencyCount = npWeek.getValue();
            // For example, the picker at 3 gives frequencyCount 3 and the summary "3 days per
            // week".
            summary = frequencyCount + " days per week";
            
        } else if (rbXDaysPerMonth.isChecked()) {
            frequencyType = 2;
            frequencyCount = npMonth.getValue();
            summary = frequencyCount + " days per month";
            
        } else if (rbXDaysPerYear.isChecked()) {
            frequencyType = 3;
            frequencyCount = npYear.getValue();
            summary = frequencyCount + " days per year";
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("summary", summary);
        resultIntent.putExtra("frequencyType", frequencyType);
        resultIntent.putExtra("specificDays", specificDays);
        resultIntent.putExtra("frequencyCount", frequencyCount);
        // setResult comes before finish so the extras are attached to the result delivered to the
        // caller that started this screen for a result.
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
