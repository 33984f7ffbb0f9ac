/*
 * Screen for creating a habit, either by typing a name or by picking one of the "Default" category
 * templates. Saving a typed name builds a Habit with fixed defaults, hands it to the view model
 * for insertion and closes the screen. Tapping a template opens HabitCustomizationActivity with
 * the template's name and icon instead. The activity is itself the template adapter's click
 * listener, so template taps come back through onTemplateClick.
 */
package com.lornetor.habitify.ui.add;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.model.HabitTemplate;
import com.lornetor.habitify.utils.TemplateProvider;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.List;

public class AddHabitActivity extends AppCompatActivity implements HabitTemplateAdapter.OnTemplateClickListener {

    private EditText etHabitName;
    private RecyclerView rvTemplates;
    private HabitTemplateAdapter templateAdapter;
    private List<HabitTemplate> templates;
    private HabitViewModel habitViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_habit);

        // Runs after setContentView, so the inflated layout already exists when the theme is
        // applied.
        ThemeManager.getInstance(this).applyTheme(this);

        etHabitName = findViewById(R.id.etHabitName);
        rvTemplates = findViewById(R.id.rvTemplates);
        FloatingActionButton fabSaveHabit = findViewById(R.id.fabSaveHabit);

        // The view model is obtained through ViewModelProvider scoped to this activity, so the
        // same instance survives configuration changes.
        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        setupToolbar();
        setupTemplates();

        fabSaveHabit.setOnClickListener(v -> saveHabit());
    }

    private void setupToolbar() {
        // The listener is on the whole toolbar view, so a tap anywhere on it closes the screen.
        findViewById(R.id.toolbar).setOnClickListener(v -> finish());
    }

    private void setupTemplates() {
        templates = TemplateProvider.getTemplatesForCategory("Default");

        // The activity passes itself as the click listener. The 0 sits in the colour slot that
        // HabitCategoryDetailActivity fills with its category colour.
        templateAdapter = new HabitTemplateAdapter(this, templates, 0, this);
        rvTemplates.setLayoutManager(new LinearLayoutManager(this));
        rvTemplates.setAdapter(templateAdapter);
    }

    private void saveHabit() {
        // Trimmed first, so a name of only spaces counts as empty and is rejected below.
        String name = etHabitName.getText().toString().trim();

        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter habit name", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every field except the name is fixed, with frequency "Daily", type "good", and empty
        // strings or zeros elsewhere.
        Habit habit = new Habit(
                name,
                "", 
                "Daily",
                "", 
                0,
                "good", 
                "", 
                0,
                0
        );

        // The toast and finish follow at once, without waiting for any result from the insert.
        habitViewModel.insert(habit);
        Toast.makeText(this, "Habit added successfully", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onTemplateClick(HabitTemplate template) {
        Intent intent = new Intent(this, HabitCustomizationActivity.class);
        // Only the name and icon are forwarded. Unlike the category screen, no HABIT_TYPE,
        // HABIT_COLOR or SYNC_ENABLED extras are set here.
        intent.putExtra("HABIT_NAME", template.getName());
        intent.putExtra("HABIT_ICON", template.getIcon());
        startActivity(intent);
    }
}
