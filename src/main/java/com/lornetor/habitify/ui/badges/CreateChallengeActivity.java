/*
 * Runs one form that either creates a challenge or edits an existing one, depending on whether the
 * launching intent carries a challenge id other than -1. onCreate binds the views, wires the
 * listeners and applies a default icon and color; in edit mode it then observes the challenge list
 * and fills the form once. The friends list and the edited challenge both arrive through LiveData
 * observers, in either order, and whichever arrives second resolves the selected friend. The icon,
 * color, goal and days pickers write into fields. saveChallenge reads those fields plus the form
 * views, updates or inserts the challenge (new ones also get a server-side copy), and then closes
 * the screen.
 */
package com.lornetor.habitify.ui.badges;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Friend;
import com.lornetor.habitify.ui.add.ColorAdapter;
import com.lornetor.habitify.ui.add.ColorSelectionSheetFragment;
import com.lornetor.habitify.ui.add.GoalSelectionSheetFragment;
import com.lornetor.habitify.ui.add.HabitDaysActivity;
import com.lornetor.habitify.ui.add.IconAdapter;
import com.lornetor.habitify.ui.add.IconSelectionSheetFragment;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the icon and color click listeners so the selection sheets, which receive this
 * activity, call back into onIconClick and onColorClick.
 */
public class CreateChallengeActivity extends AppCompatActivity implements IconAdapter.OnIconClickListener, ColorAdapter.OnColorClickListener {

    public static final String EXTRA_CHALLENGE_ID = "EXTRA_CHALLENGE_ID";
    /**
     * Stays -1 in create mode; only a non -1 extra switches the button text and starts loading.
     */
    private int challengeId = -1;
    /**
     * Null until the observer in loadChallengeData finds the edited challenge. While non-null,
     * saveChallenge updates this object instead of inserting a new one.
     */
    private com.lornetor.habitify.data.model.Challenge currentChallenge;

    private EditText etTitle, etDescription;
    private RadioGroup rgParticipantType;
    private View layoutFriendSelection;
    private AutoCompleteTextView spinnerFriends;
    private RadioButton rbLone, rbWithFriend;
    private RelativeLayout rlHabitDays, rlDailyGoal;
    private TextView tvHabitDaysSummary, tvGoal;
    private ChipGroup cgDoItAt;
    private Button btnCreateChallenge;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private ImageView ivChallengeIconLarge;

    private HabitViewModel habitViewModel;
    private List<Friend> friendsList = new ArrayList<>();
    /**
     * Null when the challenge is Lone or no friend has been picked; saveChallenge refuses a
     * WithFriend challenge while this is null.
     */
    private Friend selectedFriend = null;

    private static final int HABIT_DAYS_REQUEST = 1;
    /**
     * These three values only travel to and from HabitDaysActivity; what gets saved is the summary
     * text shown in tvHabitDaysSummary. specificDays always has seven entries and defaults to all
     * true.
     */
    private int frequencyType = 0;
    private boolean[] specificDays = {true, true, true, true, true, true, true};
    private int frequencyCount = 1;

    // Customization fields
    private ImageView ivIconPreview;
    private LinearLayout llIcon, llColor;
    private View viewColor;
    /**
     * A goal of 0 means the goal is off. Together with the unit "minutes", any positive goal means
     * Duration mode; any other unit means a Count goal.
     */
    private int selectedGoal = 1;
    private String selectedUnit = "times";

    private int selectedIcon;
    private int selectedColor;
    
    /**
     * Drawable ids offered by the icon sheet; index 1 is the default icon.
     */
    private int[] icons = {
            R.drawable.ic_book, R.drawable.ic_fitness_center, R.drawable.ic_run,
            R.drawable.ic_meditation, R.drawable.ic_yoga, R.drawable.ic_swimming, R.drawable.ic_walking,
            R.drawable.explore_self, R.drawable.ic_weightlifting, R.drawable.ic_workout, R.drawable.ic_water_glass,
            R.drawable.ic_glass_of_water, R.drawable.ic_have_breakfast, R.drawable.ic_restaurant,
            R.drawable.ic_take_greens_and_fruits, R.drawable.ic_supplement, R.drawable.ic_sleep,
            R.drawable.ic_sleep_over_8h, R.drawable.ic_reading, R.drawable.ic_school, R.drawable.ic_monitor,
            R.drawable.ic_music_note, R.drawable.ic_palette, R.drawable.ic_local_hospital, R.drawable.ic_shopping_cart,
            R.drawable.ic_fire, R.drawable.ic_star, R.drawable.ic_check_box, R.drawable.ic_block,
            R.drawable.ic_track_spending
    };
    /**
     * Opaque ARGB colors offered by the color sheet; index 0 is the default.
     */
    private int[] colors = {
            0xFF6200EE, 0xFF03DAC5, 0xFFFF5722, 0xFFFFC107, 0xFF4CAF50, 0xFF2196F3,
            0xFFE91E63, 0xFFF44336, 0xFF9C27B0, 0xFF3F51B5, 0xFF00BCD4, 0xFF8BC34A,
            0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF607D8B, 0xFF000000
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever the theme manager sets is in place when the
        // layout inflates.
        ThemeManager.getInstance(this).applyTheme(this);
        setContentView(R.layout.activity_create_challenge);

        // Must come before initializeViews, which subscribes to the view model's friends list.
        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        initializeViews();
        setupListeners();

        // Set only after initializeViews, because applyTheme writes to views that must already be
        // bound. A loaded challenge later overrides these defaults in populateUi.
        selectedIcon = icons[1]; // Default to fitness center
        selectedColor = colors[0]; // Default to purple
        
        if (ivIconPreview != null) {
            ivIconPreview.setImageResource(selectedIcon);
        }
        if (ivChallengeIconLarge != null) {
            ivChallengeIconLarge.setImageResource(selectedIcon);
        }
        applyTheme(selectedColor);
        
        if (getIntent().hasExtra(EXTRA_CHALLENGE_ID)) {
            challengeId = getIntent().getIntExtra(EXTRA_CHALLENGE_ID, -1);
            if (challengeId != -1) {
                btnCreateChallenge.setText("Update Challenge");
                loadChallengeData(challengeId);
            }
        }
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Back navigation closes the screen without saving.
        toolbar.setNavigationOnClickListener(v -> finish());

        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        ivChallengeIconLarge = findViewById(R.id.ivChallengeIconLarge);
        ivIconPreview = findViewById(R.id.ivIconPreview);
        
        etTitle = findViewById(R.id.etTitle);
        etDescription = findViewById(R.id.etDescription);
        tvGoal = findViewById(R.id.tvGoal);
        llIcon = findViewById(R.id.llIcon);
        llColor = findViewById(R.id.llColor);
        viewColor = findViewById(R.id.viewColor);
        rlHabitDays = findViewById(R.id.rlHabitDays);
        rlDailyGoal = findViewById(R.id.rlDailyGoal);
        tvHabitDaysSummary = findViewById(R.id.tvHabitDaysSummary);
        cgDoItAt = findViewById(R.id.cgDoItAt);
        btnCreateChallenge = findViewById(R.id.btnCreateChallenge);

        rgParticipantType = findViewById(R.id.rgParticipantType);
        layoutFriendSelection = findViewById(R.id.layoutFriendSelection);
        spinnerFriends = findViewById(R.id.spinnerFriends);
        rbLone = findViewById(R.id.rbLone);
        rbWithFriend = findViewById(R.id.rbWithFriend);

        // Observe friends list to populate the dropdown
        habitViewModel.getAllFriends().observe(this, friends -> {
            // Names are built in the same order as friendsList, so a dropdown position indexes
            // friendsList directly; the item click listener relies on this.
            friendsList = friends;
            List<String> friendNames = new ArrayList<>();
            for (Friend f : friends) {
                friendNames.add(f.getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_dropdown_item_1line, friendNames);
            spinnerFriends.setAdapter(adapter);
            // An edited challenge that came before the friends list gets its friend now
            if (currentChallenge != null && selectedFriend == null && rbWithFriend.isChecked()) {
                for (Friend f : friends) {
                    if (f.getId() == currentChallenge.getFriendId()) {
                        selectedFriend = f;
                        spinnerFriends.setText(f.getName(), false);
                    }
                }
            }
        });
    }

    private void setupListeners() {
        // Leaving WithFriend clears both the chosen friend and the dropdown text, so a later save
        // cannot carry a stale friend.
        rgParticipantType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbWithFriend) {
                layoutFriendSelection.setVisibility(View.VISIBLE);
            } else {
                layoutFriendSelection.setVisibility(View.GONE);
                selectedFriend = null;
                spinnerFriends.setText("", false);
            }
        });

        spinnerFriends.setOnItemClickListener((parent, view, position, id) -> {
            selectedFriend = friendsList.get(position);
        });

        if (rlDailyGoal != null) {
            rlDailyGoal.setOnClickListener(v -> showGoalSelectionSheet());
        }

        if (llIcon != null) {
            llIcon.setOnClickListener(v -> {
                IconSelectionSheetFragment bottomSheet = new IconSelectionSheetFragment(icons, this);
                bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
            });
        }

        if (llColor != null) {
            llColor.setOnClickListener(v -> {
                ColorSelectionSheetFragment bottomSheet = new ColorSelectionSheetFragment(colors, this);
                bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
            });
        }

        if (rlHabitDays != null) {
            rlHabitDays.setOnClickListener(v -> {
                // Sends the current summary and frequency settings so HabitDaysActivity opens on
                // them; the reply is handled in onActivityResult under HABIT_DAYS_REQUEST.
                Intent intent = new Intent(this, HabitDaysActivity.class);
                intent.putExtra("summary", tvHabitDaysSummary.getText().toString());
                intent.putExtra("frequencyType", frequencyType);
                intent.putExtra("specificDays", specificDays);
                intent.putExtra("frequencyCount", frequencyCount);
                startActivityForResult(intent, HABIT_DAYS_REQUEST);
            });
        }

        btnCreateChallenge.setOnClickListener(v -> saveChallenge());
    }

    private void loadChallengeData(int id) {
        // The observer stays attached, so every emission scans the list again. Only the first
        // match fills the form; later emissions just refresh currentChallenge and leave the user's
        // unsaved edits alone.
        habitViewModel.getAllChallenges().observe(this, challengeList -> {
            for (com.lornetor.habitify.data.model.Challenge c : challengeList) {
                if (c.getId() == id) {
                    if (currentChallenge == null) populateUi(c); // later changes keep the user's edits
                    currentChallenge = c;
                    break;
                }
            }
        });
    }

    private void populateUi(com.lornetor.habitify.data.model.Challenge challenge) {
        etTitle.setText(challenge.getTitle());
        etDescription.setText(challenge.getDescription());
        
        // Any participant type other than exactly "Lone" is shown as a challenge with a friend.
        boolean isLone = "Lone".equals(challenge.getParticipantType());
        if (isLone) {
            rgParticipantType.check(R.id.rbLone);
        } else {
            rgParticipantType.check(R.id.rbWithFriend);
            // friendsList may still be empty here; in that case the friends observer in
            // initializeViews selects the friend once the list arrives.
            for (Friend f : friendsList) {
                if (f.getId() == challenge.getFriendId()) {
                    selectedFriend = f;
                    spinnerFriends.setText(f.getName(), false);
                    break;
                }
            }
        }
        
        selectedIcon = challenge.getIcon();
        selectedColor = challenge.getColor();
        selectedGoal = challenge.getGoal();
        selectedUnit = challenge.getUnit();
        // A missing or empty unit falls back to "times", the same default a new challenge starts
        // with.
        if (selectedUnit == null || selectedUnit.isEmpty()) selectedUnit = "times";
        
        // Goal 0 shows "Off". The minutes unit shows the word "Duration", since no duration text
        // is stored. Otherwise the label is goal plus unit: goal 3 with unit "glasses" shows "3
        // glasses".
        if (selectedGoal <= 0) {
            tvGoal.setText("Off");
        } else if ("minutes".equals(selectedUnit)) {
            tvGoal.setText("Duration");
        } else {
            tvGoal.setText(selectedGoal + " " + selectedUnit);
        }
        
        tvHabitDaysSummary.setText(challenge.getFrequency());
        // The emoji field holds the time-of-day label. A value matching none of the three chips
        // leaves the chip group as it is.
        if ("Morning".equals(challenge.getEmoji())) cgDoItAt.check(R.id.chipMorning);
        else if ("Afternoon".equals(challenge.getEmoji())) cgDoItAt.check(R.id.chipAfternoon);
        else if ("Evening".equals(challenge.getEmoji())) cgDoItAt.check(R.id.chipEvening);
        
        if (ivChallengeIconLarge != null) ivChallengeIconLarge.setImageResource(selectedIcon);
        if (ivIconPreview != null) ivIconPreview.setImageResource(selectedIcon);
        applyTheme(selectedColor);
    }

    private void showGoalSelectionSheet() {
        // Converts the stored goal and unit back into the sheet's three modes (Off, Duration,
        // Count) so it opens on the current choice.
        String currentGoalType = "Off";
        String currentValue = "";
        String currentUnit = "";
        
        if (selectedGoal > 0) {
            if ("minutes".equals(selectedUnit)) {
                currentGoalType = "Duration";
                // Duration has no numeric value kept in the fields, so the label text is passed:
                // either what the sheet last returned, or "Duration" after loading.
                currentValue = tvGoal.getText().toString();
            } else {
                currentGoalType = "Count";
                currentValue = String.valueOf(selectedGoal);
                currentUnit = selectedUnit;
            }
        }

        // Off sets the goal to 0 and keeps the previous unit. Duration stores goal 1 with unit
        // "minutes" and shows the returned text. Count parses the value: "5" with unit "pages"
        // gives goal 5, while unparsable text falls back to 1.
        GoalSelectionSheetFragment bottomSheet = new GoalSelectionSheetFragment(selectedColor, currentGoalType, currentValue, currentUnit, (goalType, value, unit) -> {
            if ("Off".equals(goalType)) {
                tvGoal.setText("Off");
                selectedGoal = 0;
            } else if ("Duration".equals(goalType)) {
                tvGoal.setText(value);
                selectedGoal = 1; 
                selectedUnit = "minutes";
            } else if ("Count".equals(goalType)) {
                tvGoal.setText(value + " " + unit);
                try {
                    selectedGoal = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    selectedGoal = 1;
                }
                selectedUnit = unit;
            }
        });
        bottomSheet.show(getSupportFragmentManager(), "GoalSelectionSheet");
    }

    private void saveChallenge() {
        // Both title and description are trimmed, so input made only of spaces counts as empty and
        // blocks the save.
        String title = etTitle.getText().toString().trim();
        String description = etDescription.getText().toString().trim();
        boolean isLone = rbLone.isChecked();

        if (title.isEmpty() || description.isEmpty()) {
            Toast.makeText(this, "Please fill in all details.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isLone && selectedFriend == null) {
            // The message tells apart having no friends at all from simply not having picked one.
            Toast.makeText(this, friendsList.isEmpty() ? "You have no friends to invite." : "Please select a friend for this challenge.", Toast.LENGTH_SHORT).show();
            return;
        }

        String type = isLone ? "Lone" : "WithFriend";
        // Lone challenges store -1 as the friend id; the earlier check ensures selectedFriend is
        // non-null on the other branch.
        int friendId = isLone ? -1 : selectedFriend.getId();
        
        String frequency = tvHabitDaysSummary.getText().toString();
        
        // Stays "Anytime" when no chip is checked, because then the checked id matches none of the
        // three chips.
        String timeOfDay = "Anytime";
        if (cgDoItAt != null) {
            int checkedChipId = cgDoItAt.getCheckedChipId();
            if (checkedChipId == R.id.chipMorning) timeOfDay = "Morning";
            else if (checkedChipId == R.id.chipAfternoon) timeOfDay = "Afternoon";
            else if (checkedChipId == R.id.chipEvening) timeOfDay = "Evening";
        }

        // Edit mode changes the same object the observer supplied and writes it back through the
        // view model.
        if (currentChallenge != null) {
            // Update existing
            currentChallenge.setTitle(title);
            currentChallenge.setDescription(description);
            currentChallenge.setParticipantType(type);
            currentChallenge.setFriendId(friendId);
            currentChallenge.setFrequency(frequency);
            currentChallenge.setUnit(selectedUnit);
            currentChallenge.setGoal(selectedGoal);
            currentChallenge.setEmoji(timeOfDay);
            currentChallenge.setIcon(selectedIcon);
            currentChallenge.setColor(selectedColor);
            
            habitViewModel.updateChallenge(currentChallenge);
            Toast.makeText(this, "Challenge updated successfully!", Toast.LENGTH_SHORT).show();
        } else {
            // Create new
            com.lornetor.habitify.data.model.Challenge challenge = new com.lornetor.habitify.data.model.Challenge(
                    title, description, type, friendId, false, "", true);
            
            challenge.setFrequency(frequency);
            challenge.setUnit(selectedUnit);
            challenge.setGoal(selectedGoal);
            // New challenges always get habit type "good", and their end-date type is set to
            // "OFF".
            challenge.setHabitType("good");
            challenge.setEmoji(timeOfDay);
            challenge.setIcon(selectedIcon);
            challenge.setColor(selectedColor);

            // End date is OFF
            challenge.setEndDateType("OFF");
            habitViewModel.insertChallenge(challenge);
            
            // Sync with server
            String firebaseUid = "";
            // With no signed-in user, an empty uid is passed to the server call.
            com.google.firebase.auth.FirebaseUser firebaseUser = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) firebaseUid = firebaseUser.getUid();
            habitViewModel.createChallengeOnServer(challenge, firebaseUid, serverId -> {
                // A null server id leaves the local challenge without one. On success the id is
                // stored and the challenge is written again.
                if (serverId != null) {
                    challenge.setServerId(serverId);
                    habitViewModel.updateChallenge(challenge);
                    android.util.Log.d("CreateChallenge", "Challenge synced to server with ID: " + serverId);
                }
            });
            
            Toast.makeText(this, "Challenge created successfully!", Toast.LENGTH_SHORT).show();
        }
        // Closes straight away without waiting for the server reply; the callback only touches the
        // challenge object and the view model.
        finish();
    }

    /**
     * Recolors the app bar, color swatch, button, summary and goal text, and chips with the chosen
     * color. The large icon always gets the same translucent white backdrop, whatever color is
     * chosen.
     */
    private void applyTheme(int color) {
        collapsingToolbar.setContentScrimColor(color);
        collapsingToolbar.setBackgroundColor(color);
        appBarLayout.setBackgroundColor(color);
        
        ivChallengeIconLarge.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#33FFFFFF")));
        if (viewColor != null) {
            // Assumes the swatch's background is a GradientDrawable; any other drawable type would
            // fail this cast.
            GradientDrawable background = (GradientDrawable) viewColor.getBackground();
            background.setColor(color);
        }
        
        if (btnCreateChallenge != null) {
            btnCreateChallenge.setBackgroundTintList(android.content.res.ColorStateList.valueOf(color));
        }

        if (tvHabitDaysSummary != null) {
            tvHabitDaysSummary.setTextColor(color);
        }
        
        if (tvGoal != null) {
            tvGoal.setTextColor(color);
        }

        if (cgDoItAt != null) {
            for (int i = 0; i < cgDoItAt.getChildCount(); i++) {
                // Assumes every child of the chip group is a Chip.
                Chip chip = (Chip) cgDoItAt.getChildAt(i);
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_checked },
                        new int[] { -android.R.attr.state_checked }
                };
                // Checked chips take the theme color and unchecked ones light gray; this local
                // array hides the colors field inside the loop.
                int[] colors = new int[] { color, Color.LTGRAY };
                chip.setChipBackgroundColor(new android.content.res.ColorStateList(states, colors));
                chip.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or ones with no data, leave the summary and frequency settings
        // untouched.
        if (requestCode == HABIT_DAYS_REQUEST && resultCode == RESULT_OK && data != null) {
            String summary = data.getStringExtra("summary");
            if (tvHabitDaysSummary != null) {
                tvHabitDaysSummary.setText(summary);
            }
            frequencyType = data.getIntExtra("frequencyType", 0);
            specificDays = data.getBooleanArrayExtra("specificDays");
            frequencyCount = data.getIntExtra("frequencyCount", 1);
            // A reply without the days array restores the all-days default, so specificDays is
            // never null when it is sent again.
            if (specificDays == null) specificDays = new boolean[]{true, true, true, true, true, true, true};
        }
    }

    @Override
    public void onIconClick(int iconResId) {
        selectedIcon = iconResId;
        if (ivIconPreview != null) {
            ivIconPreview.setImageResource(selectedIcon);
        }
        // Unlike the preview, the large icon is used without a null check.
        ivChallengeIconLarge.setImageResource(selectedIcon);
    }

    @Override
    public void onColorClick(int color) {
        // A color pick recolors the whole screen through applyTheme and becomes the color saved
        // with the challenge.
        selectedColor = color;
        applyTheme(selectedColor);
    }
}
