/*
 * Entry screen for adding a habit: the user picks one of three habit kinds, then starts a blank
 * habit, browses preset categories or searches preset templates. selectedType is set by the three
 * kind cards, defaults to 0 and is passed as HABIT_TYPE to every screen opened from here. The
 * RecyclerView starts on a fixed category list. Typing in the search box swaps in a template
 * adapter with the matches, and clearing it swaps the category adapter back. Category taps open a
 * detail screen, while template taps and the create button open the customization screen.
 */
package com.lornetor.habitify.ui.add;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.HabitCategory;
import com.lornetor.habitify.data.model.HabitTemplate;
import com.lornetor.habitify.utils.TemplateProvider;
import com.lornetor.habitify.utils.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class HabitTypeSelectionActivity extends AppCompatActivity 
        implements HabitCategoryAdapter.OnCategoryClickListener,
                   HabitTemplateAdapter.OnTemplateClickListener {

    private LinearLayout cardRegular, cardNegative, cardOneTime;
    private ImageView ivRegular, ivNegative, ivOneTime;
    private TextView tvRegular, tvNegative, tvOneTime;
    private TextView tvDescTitle, tvDescBody;
    private View btnCreateOwn;
    private RecyclerView rvPresets;
    private EditText etSearchPresets;
    
    private int selectedType = 0; // 0: Regular, 1: Negative, 2: One-time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_type_selection);
        ThemeManager.getInstance(this).applyTheme(this);

        // Bind Views
        cardRegular = findViewById(R.id.cardRegular);
        cardNegative = findViewById(R.id.cardNegative);
        cardOneTime = findViewById(R.id.cardOneTime);
        
        ivRegular = findViewById(R.id.ivRegular);
        ivNegative = findViewById(R.id.ivNegative);
        ivOneTime = findViewById(R.id.ivOneTime);
        
        tvRegular = findViewById(R.id.tvRegular);
        tvNegative = findViewById(R.id.tvNegative);
        tvOneTime = findViewById(R.id.tvOneTime);
        
        tvDescTitle = findViewById(R.id.tvDescTitle);
        tvDescBody = findViewById(R.id.tvDescBody);
        
        btnCreateOwn = findViewById(R.id.btnCreateOwn);
        etSearchPresets = findViewById(R.id.etSearchPresets);
        rvPresets = findViewById(R.id.rvPresets);

        // Listeners
        cardRegular.setOnClickListener(v -> selectType(0));
        cardNegative.setOnClickListener(v -> selectType(1));
        cardOneTime.setOnClickListener(v -> selectType(2));

        // Only the kind is passed, so the customization screen gets no name, icon or sync extras,
        // unlike a template tap.
        btnCreateOwn.setOnClickListener(v -> {
            Intent intent = new Intent(this, HabitCustomizationActivity.class);
            intent.putExtra("HABIT_TYPE", selectedType);
            startActivity(intent);
        });

        // Default selection
        selectType(0);
        
        setupCategories();
        // Runs after setupCategories, so categoryAdapter already exists when a cleared query
        // restores it.
        setupSearch();
    }

    /**
     * Resets all three cards to the unselected look, then highlights the chosen one and shows its
     * title and example text. A value outside 0 to 2 leaves every card unselected and the previous
     * description text in place.
     */
    private void selectType(int type) {
        selectedType = type;
        
        // Update UI based on selection
        updateCardState(cardRegular, ivRegular, tvRegular, false);
        updateCardState(cardNegative, ivNegative, tvNegative, false);
        updateCardState(cardOneTime, ivOneTime, tvOneTime, false);

        switch (type) {
            case 0: // Regular
                updateCardState(cardRegular, ivRegular, tvRegular, true);
                tvDescTitle.setText("REGULAR");
                tvDescBody.setText("Related to your daily routine. Check it in a regular and repeated way. E.g. Do yoga three times a week");
                break;
            case 1: // Negative
                updateCardState(cardNegative, ivNegative, tvNegative, true);
                tvDescTitle.setText("RESTRICTED");
                tvDescBody.setText("Habits you want to limit or restrict. E.g. Limit sugar, No smoking.");
                break;
            case 2: // One-time
                updateCardState(cardOneTime, ivOneTime, tvOneTime, true);
                tvDescTitle.setText("ONE-TIME TODO");
                tvDescBody.setText("Single tasks that don't repeat. E.g. Go to the dentist, Buy groceries.");
                break;
        }
    }

    /**
     * Selected cards use full white for icon and label. Unselected ones use 0x80FFFFFF, the same
     * white with alpha 0x80, about half opacity.
     */
    private void updateCardState(LinearLayout card, ImageView icon, TextView text, boolean isSelected) {
        if (isSelected) {
            card.setBackgroundResource(R.drawable.bg_card_selected);
            icon.setImageTintList(ColorStateList.valueOf(android.graphics.Color.WHITE));
            text.setTextColor(android.graphics.Color.WHITE);
        } else {
            card.setBackgroundResource(R.drawable.bg_card_unselected);
            icon.setImageTintList(ColorStateList.valueOf(0x80FFFFFF));
            text.setTextColor(0x80FFFFFF);
        }
    }

    /**
     * Declared here but assigned in setupCategories. templateAdapter is rebuilt on each non-blank
     * search.
     */
    private List<HabitCategory> categories;
    private HabitCategoryAdapter categoryAdapter;
    private HabitTemplateAdapter templateAdapter;

    /**
     * Builds a fixed list of 16 categories, each with an icon, title, subtitle and an opaque ARGB
     * color (alpha byte 0xFF). That color is later forwarded as CATEGORY_COLOR.
     */
    private void setupCategories() {
        categories = new ArrayList<>();
        
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_prepare_tomorrows_to_do_list, "Essential habits", "Refresh your life with simple acts", 0xFFFBC02D));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_food_svg, "Eat & drink healthily", "Stay healthy with daily intakes", 0xFF29B6F6));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_walking, "Keep active & get fit", "Sweat never lies", 0xFF66BB6A));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_yoga, "Ease stress", "Your efforts deserve a break", 0xFF7E57C2));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_shield, "Gain self-discipline", "Let yourself manage yourself", 0xFFEF5350));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_have_breakfast, "Good morning", "In the morning light, do what's right", 0xFFFFA726));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_sleep_over_8h, "Before sleep routine", "May your dream be sweet tonight", 0xFF5C6BC0));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_set_small_goals, "Master productivity", "Be strategic with your efforts and time", 0xFF1E88E5));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_clean_as_you_go, "Tidy life", "Everything has its own place", 0xFF4DD0E1));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_workout, "Leisure moments", "Live your life to the max", 0xFF4CAF50));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_spend_one_on_one_time, "Stay connected", "Caring and sharing", 0xFFFFCA28));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.explore_self, "Explore your new self", "Discover your inner unknowns", 0xFF8BC34A));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_mindpower, "Stronger mind", "What doesn't kill you makes you stronger", 0xFFEF5350));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.interesting_person, "Be an interesting person", "End boring and start charming", 0xFF29B6F6));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_budget, "Budget money", "Give every dollar a job", 0xFFFFCA28));
        categories.add(new HabitCategory(com.lornetor.habitify.R.drawable.ic_petdog, "Treasure pet time", "Love to be needed", 0xFFFF7043));
        
        categoryAdapter = new HabitCategoryAdapter(this, categories, this);
        // The layout manager is set once and stays in place while filterTemplates swaps adapters.
        rvPresets.setLayoutManager(new LinearLayoutManager(this));
        rvPresets.setAdapter(categoryAdapter);
    }

    @Override
    public void onCategoryClick(HabitCategory category) {
        // The category's description is sent as the subtitle and its icon tint as the color,
        // together with the currently selected habit kind.
        Intent intent = new Intent(this, HabitCategoryDetailActivity.class);
        intent.putExtra("CATEGORY_NAME", category.getName());
        intent.putExtra("CATEGORY_SUBTITLE", category.getDescription());
        intent.putExtra("CATEGORY_COLOR", category.getIconTint());
        intent.putExtra("HABIT_TYPE", selectedType);
        startActivity(intent);
    }

    private void setupSearch() {
        // Filtering runs after every edit, so each keystroke can replace the list's adapter.
        etSearchPresets.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                filterTemplates(s.toString());
            }
        });
    }

    /**
     * A blank or whitespace-only query returns to the category list and reuses the existing
     * adapter. Otherwise the query goes to TemplateProvider untrimmed; for example, "   " shows
     * categories, while " run" is searched as typed, leading space included.
     */
    private void filterTemplates(String query) {
        if (query == null || query.trim().isEmpty()) {
            // Reset to Category View
            rvPresets.setAdapter(categoryAdapter);
        } else {
            // Switch to Search Result View (Template Adapter)
            List<HabitTemplate> results = TemplateProvider.searchAllTemplates(query);
            
             // Color 0 tells the adapter not to tint, so search results keep each template icon's
             // own colors.
             templateAdapter = new HabitTemplateAdapter(this, results, 0, this); 
             rvPresets.setAdapter(templateAdapter);
        }
    }
    
    @Override
    public void onTemplateClick(HabitTemplate template) {
        // Passes the template's name, icon resource and sync flag. The habit kind comes from this
        // screen's selection, not from the template.
        Intent intent = new Intent(this, HabitCustomizationActivity.class);
        intent.putExtra("HABIT_NAME", template.getName());
        intent.putExtra("HABIT_ICON", template.getIcon());
        intent.putExtra("HABIT_TYPE", selectedType);
        intent.putExtra("SYNC_ENABLED", template.isSyncEnabled());
        startActivity(intent);
    }
}
