/*
 * Screen listing one category's habit templates. The category's name, subtitle, habit type and
 * colour arrive as intent extras. The name selects the templates from TemplateProvider and titles
 * the page, and the colour goes to the template adapter. Tapping a template opens
 * HabitCustomizationActivity with the template's name, icon and sync flag, plus the type and
 * colour received here.
 */
package com.lornetor.habitify.ui.add;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.HabitTemplate;
import com.lornetor.habitify.utils.TemplateProvider;
import com.lornetor.habitify.utils.ThemeManager;

import java.util.List;

public class HabitCategoryDetailActivity extends AppCompatActivity implements HabitTemplateAdapter.OnTemplateClickListener {

    private TextView tvCategoryTitle;
    private TextView tvCategorySubtitle;
    private RecyclerView rvCategoryTemplates;
    private String categoryName;
    private HabitTemplateAdapter templateAdapter;
    /**
     * Defaults to 0 when HABIT_TYPE is absent. It is forwarded under the same key that
     * HabitAdapter fills with 0, 1 or 2.
     */
    private int selectedType = 0;
    /**
     * Defaults to 0 when absent, the same value AddHabitActivity gives its template adapter.
     */
    private int categoryColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_category_detail);

        ThemeManager.getInstance(this).applyTheme(this);

        tvCategoryTitle = findViewById(R.id.tvCategoryTitle);
        tvCategorySubtitle = findViewById(R.id.tvCategorySubtitle);
        rvCategoryTemplates = findViewById(R.id.rvCategoryTemplates);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        // Here only the navigation icon closes the screen, not the whole toolbar.
        toolbar.setNavigationOnClickListener(v -> finish());

        // categoryName is null if the extra is missing, and it is passed on unchanged to the title
        // and to TemplateProvider.
        categoryName = getIntent().getStringExtra("CATEGORY_NAME");
        String categorySubtitle = getIntent().getStringExtra("CATEGORY_SUBTITLE");
        selectedType = getIntent().getIntExtra("HABIT_TYPE", 0);
        categoryColor = getIntent().getIntExtra("CATEGORY_COLOR", 0);

        tvCategoryTitle.setText(categoryName);
        tvCategorySubtitle.setText(categorySubtitle);

        // Must run after the extras are read, because the template list and its colour depend on
        // categoryName and categoryColor.
        setupTemplates();
    }

    private void setupTemplates() {
        List<HabitTemplate> templates = getTemplatesForCategory(categoryName);

        templateAdapter = new HabitTemplateAdapter(this, templates, categoryColor, this);
        rvCategoryTemplates.setLayoutManager(new LinearLayoutManager(this));
        rvCategoryTemplates.setAdapter(templateAdapter);
    }
    private List<HabitTemplate> getTemplatesForCategory(String category) {
        return TemplateProvider.getTemplatesForCategory(category);
    }

    @Override
    public void onTemplateClick(HabitTemplate template) {
        Intent intent = new Intent(this, HabitCustomizationActivity.class);
        intent.putExtra("HABIT_NAME", template.getName());
        intent.putExtra("HABIT_ICON", template.getIcon());
        // The type and colour this screen received are passed on unchanged, so the caller's choice
        // reaches the customization screen along with the template's own fields.
        intent.putExtra("HABIT_TYPE", selectedType);
        intent.putExtra("HABIT_COLOR", categoryColor);
        intent.putExtra("SYNC_ENABLED", template.isSyncEnabled());
        startActivity(intent);
    }
}
