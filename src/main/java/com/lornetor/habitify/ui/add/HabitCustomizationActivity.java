/*
 * Runs the screen for creating or editing a single habit. onCreate picks one of three layouts from
 * the HABIT_TYPE extra and looks up views; any view the chosen layout lacks stays null, which is
 * why most uses are guarded. It then wires listeners and, when a HABIT_ID extra is present, loads
 * the stored habit into the activity's fields. Pickers, dialogs, bottom sheets and child
 * activities each write one piece of that shared state, and applyTheme repaints every colored
 * control from selectedColor whenever it changes. saveHabit copies all the state into a Habit,
 * inserts or updates it through HabitViewModel, and schedules its friction alarm.
 */
package com.lornetor.habitify.ui.add;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.permission.HealthPermission;
import androidx.health.connect.client.records.DistanceRecord;
import androidx.health.connect.client.records.HydrationRecord;
import androidx.health.connect.client.records.SleepSessionRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lornetor.habitify.R;
import com.lornetor.habitify.accountability.PledgeManager;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.focus.AppPickerActivity;
import com.lornetor.habitify.ui.focus.TimerSetupDialog;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.JvmClassMappingKt;

/**
 * Acts as the callback target for the color and emoji bottom sheets. They call onColorClick and
 * onEmojiClick on this instance, which update selectedColor and selectedEmoji.
 */
public class HabitCustomizationActivity extends AppCompatActivity
        implements ColorAdapter.OnColorClickListener, EmojiSelectionSheetFragment.OnEmojiClickListener {

    /**
     * tvIconPreview is null-checked at every use because some layouts may not have it.
     * tvHabitIconLarge is used without a check in onCreate, onEmojiClick and applyTheme, so every
     * layout must contain it.
     */
    private TextView tvIconPreview, tvHabitIconLarge;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private EditText etHabitName, etHabitDescription;
    private TextView tvHabitDaysSummary, tvDate, tvGoal;
    private LinearLayout llIcon, llColor, llAdvancedSettings, llDate;
    private View viewColor;
    private ChipGroup cgDoItAt;
    private Button btnSave;
    private RelativeLayout rlHabitDays, rlDailyGoal;
    /**
     * Each card matches the panel container at the same position in the next group (reminders,
     * health sync, focus, timer, accountability, friction). Tapping a card passes its container to
     * togglePlugin.
     */
    private MaterialCardView cardPluginReminders, cardPluginVitals, cardPluginFocus, cardPluginTimer,
            cardPluginPledge, cardPluginFriction;
    private LinearLayout llPluginReminders, llPluginHealthSync, llPluginFocusMode, llPluginTimerDetails,
            llPluginAccountability, llPluginFrictionAlarms;
    /**
     * The three end-condition buttons act as a single choice, which updateEndDateStyles draws from
     * endDateType. They are dereferenced without null checks there.
     */
    private MaterialButton btnEndOff, btnEndDate, btnEndDays;
    private TextView tvEndDateSummary;
    private TextView tvWalletBalance;
    private MaterialButton btnAddFunds;
    private MaterialButton btnConfigureTimer;

    // Reminders
    private SwitchMaterial switchReminder;
    private LinearLayout llReminderDetails;
    private RadioGroup rgReminderMode;
    private RadioButton rbSpecificTimes, rbInterval;
    private LinearLayout llSpecificTimesContainer, llIntervalContainer;
    private ChipGroup cgReminderTimes;
    private MaterialButton btnAddTime;
    private EditText etIntervalHours;
    private RelativeLayout rlSoundEffect;
    private TextView tvSoundName;
    private EditText etEncouragement;
    private String selectedSoundUri;
    /**
     * Holds zero-padded 24-hour "HH:mm" strings with no duplicates, kept sorted by showTimePicker.
     * saveHabit writes the list as a JSON array unless reminderMode is INTERVAL.
     */
    private List<String> specificTimesList = new ArrayList<>();
    /**
     * Only the radio group listener changes this, to "SPECIFIC" or "INTERVAL". It decides which
     * reminderTime format saveHabit writes.
     */
    private String reminderMode = "SPECIFIC";

    // Apps
    private SwitchMaterial switchAppBlocking;
    private RelativeLayout rlAppBlocking;
    private TextView tvBlockedAppsSummary;

    // Health Sync
    private MaterialCardView[] healthSyncCards;
    /**
     * Parallel to healthSyncCardIds: the card at index i selects the metric at index i. "none" at
     * index 0 turns health sync off without asking for any permission.
     */
    private final String[] healthSyncMetrics = { "none", "steps", "water", "sleep", "calories", "distance" };
    private final int[] healthSyncCardIds = {
            R.id.cardSyncNone, R.id.cardSyncSteps, R.id.cardSyncWater,
            R.id.cardSyncSleep, R.id.cardSyncCalories, R.id.cardSyncDistance
    };

    /**
     * Defaults to 30. Shown in the summary only when endDateType is "DAYS", but saveHabit stores
     * it for every end type.
     */
    private int endDays = 30;

    // Pledge
    private SwitchMaterial switchPledge;
    private LinearLayout llPledgeDetails;
    /**
     * Copied onto the habit only when the pledge switch is on and a wallet has loaded. Nothing in
     * this class changes it.
     */
    private String selectedCharity = "Global Fund for Children";

    // Friction Controls
    private com.google.android.material.button.MaterialButtonToggleGroup toggleFrictionType;
    private LinearLayout llBarcodeSection;
    private MaterialButton btnSetBarcode;
    private TextView tvBarcodeStatus;
    /**
     * Written by the toggle group listener and by setupEditMode. updatePluginStyles pushes the
     * value back into the toggle group.
     */
    private int frictionType = 0; // 0=None, 1=Math, 2=Barcode
    /**
     * Stays empty until a barcode scan returns through onActivityResult or edit mode loads a
     * stored value.
     */
    private String barcodeValue = "";
    private MaterialButton btnFrictionAlarmTime, btnFrictionAlarmTone;
    /**
     * frictionAlarmTime uses the same zero-padded "HH:mm" form as reminder times. Both fields stay
     * empty until set, and updatePluginStyles skips empty values when labelling the buttons.
     */
    private String frictionAlarmTime = "", frictionAlarmTone = "";

    // State
    private int habitType = 0; // 0 = Positive, 1 = Restricted, 2 = One-Time
    private boolean syncEnabled = true;
    private int frequencyType = 0; // 0: Weekly, 1: Weekly Count, 2: Monthly, 3: Yearly
    /**
     * Must always hold exactly seven entries, because updateHabitDaysSummary and parseFrequency
     * index it from 0 to 6. HabitDaysActivity returns a replacement array.
     */
    private boolean[] specificDays = { true, true, true, true, true, true, true }; // 0: Sun, 1: Mon...
    /**
     * Only matters when frequencyType is 1, 2 or 3, where it becomes the leading number of a
     * summary such as "3 days per week".
     */
    private int frequencyCount = 1;
    /**
     * The defaults of four 25-minute sessions hold until the timer setup dialog returns a result
     * or a stored habit is loaded.
     */
    private int focusTimerSessions = 4;
    private int focusTimerDuration = 25;
    /**
     * Becomes true only when a timer_config_result arrives or a loaded habit has the timer
     * enabled. Opening the dialog alone does not set it.
     */
    private boolean focusTimerEnabled = false;
    /**
     * Taken from the HABIT_ICON extra of a template launch, and 0 when that extra is absent.
     * saveHabit writes it only on new habits.
     */
    private int templateIcon;
    /**
     * Cached by observeWallet and null until the first emission. saveHabit copies the pledge
     * fields only when it is non-null.
     */
    private com.lornetor.habitify.data.model.Wallet wallet;
    private HabitViewModel habitViewModel;
    private String habitId;
    /**
     * Starts at the current moment. It is used only for one-time habits, where saveHabit writes it
     * into the frequency string.
     */
    private Calendar oneTimeDate = Calendar.getInstance();
    /**
     * 0 means the goal is off. For the "km" unit the value is in metres, so 2500 means 2.5 km.
     */
    private int selectedGoal = 1;
    private String selectedUnit = "count";
    private String selectedEmoji;
    /**
     * An ARGB color that applyTheme spreads across the toolbar, buttons, chips, switches and
     * cards.
     */
    private int selectedColor;

    /**
     * The first entry is the default emoji for a new regular habit. The whole list is passed to
     * the emoji selection sheet.
     */
    private List<String> emojis = java.util.Arrays.asList(
            // Fitness & Health
            "🏃", "💪", "🏋️", "🧘", "🏊", "🚴", "🧗", "🤸", "🚶",
            // Diet & Nutrition
            "💧", "🥗",
            "🍎", "🥑", "🍵", "💊", "🚭", "🩺", "🚿",
            // Sleep & Routine
            "🌅", "🌙", "😴",
            // Learning & Work
            "📖", "📚", "🖊️", "🎓", "🧠", "💻", "💼", "📈",
            // Productivity
            "🎯", "⏳", "⏰", "📅", "📝", "💡", "💰", "🏦",
            // Hobbies
            "🎨", "🎵", "🎸", "🎧", "📸", "🎮", "🧩", "🪴", "🌱",
            // Travel
            "✈️", "🗺️", "🚀",
            // Home
            "🧹", "🧺", "🧼", "🛒", "🛍️", "🚗",
            // Tools
            "🔨", "🔧", "🪛",
            // Spiritual & Social
            "🙏", "❤️", "🫂", "🤝", "👨‍👩‍👧‍👦",
            // Pets
            "🐶", "🐱", "🐾",
            // Fun
            "🎉", "🔥", "⭐", "🏆");

    /**
     * Palette shown by the color sheet. A new habit with no template color starts with a random
     * entry from it.
     */
    private int[] colors = {
            0xFF6200EE, 0xFF03DAC5, 0xFFFF5722, 0xFFFFC107, 0xFF4CAF50,
            0xFF2196F3, 0xFFE91E63, 0xFFF44336, 0xFF9C27B0, 0xFF3F51B5,
            0xFF00BCD4, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800,
            0xFF795548, 0xFF607D8B, 0xFF000000
    };

    /**
     * Set to true in onCreate exactly when a HABIT_ID extra is present. It decides whether
     * saveHabit updates or inserts, and whether creation-only fields are set.
     */
    private boolean isEditMode = false;

    /**
     * Registered in a field initializer so the Activity Result registration happens before the
     * activity is started, as that API requires. The callback receives the set of permissions
     * actually granted.
     */
    private final ActivityResultLauncher<Set<String>> healthPermissionLauncher = registerForActivityResult(
            PermissionController.createRequestPermissionResultContract(),
            granted -> {
                // Each metric requests a single read permission, so a non-empty set means the
                // chosen metric's permission was granted and the card already selected by
                // checkHealthPermissions stays selected.
                if (!granted.isEmpty()) {
                    Toast.makeText(this, "Health Connect permissions granted", Toast.LENGTH_SHORT).show();
                    updateHealthCardStyles();
                } else {
                    Toast.makeText(this, "Permissions required for health sync", Toast.LENGTH_SHORT).show();
                    // This resets only the metric and the card styles. The goal and unit that
                    // selectHealthCard set for the refused metric keep their values.
                    selectHealthCard("none"); // Reset on failure
                    updateHealthCardStyles();
                }
            });

    /**
     * Always one of the healthSyncMetrics strings. checkHealthPermissions, the permission callback
     * and setupEditMode set it through selectHealthCard or directly.
     */
    private String selectedHealthMetric = "none";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presence of HABIT_ID switches the activity into edit mode further down.
        habitId = getIntent().getStringExtra("HABIT_ID");
        habitType = getIntent().getIntExtra("HABIT_TYPE", 0);
        // Read from the intent but not consulted anywhere in this class.
        syncEnabled = getIntent().getBooleanExtra("SYNC_ENABLED", true);

        // Dynamically select layout based on type
        if (habitType == 1) { // Restricted
            setContentView(R.layout.activity_habit_customization_negative);
            ThemeManager.getInstance(this).applyTheme(this);
        } else if (habitType == 2) { // One-Time
            setContentView(R.layout.activity_habit_customization_onetime);
            ThemeManager.getInstance(this).applyTheme(this);
        } else {
            setContentView(R.layout.activity_habit_customization);
            ThemeManager.getInstance(this).applyTheme(this);
        }

        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        // The order matters. Listeners capture and null-check the fields filled by
        // initializeViews, and observeWallet writes to tvWalletBalance, so the views must be
        // looked up first.
        initializeViews();
        setupListeners();
        observeWallet();

        // Listen for Timer Setup results
        getSupportFragmentManager().setFragmentResultListener("timer_config_result", this, (key, bundle) -> {
            focusTimerSessions = bundle.getInt("sessions", 4);
            focusTimerDuration = bundle.getInt("duration", 25);
            focusTimerEnabled = true;
            if (btnConfigureTimer != null) {
                btnConfigureTimer.setText(
                        String.format(java.util.Locale.US, "Duration: %d min (%d sessions)", focusTimerDuration, focusTimerSessions));
            }
        });

        // setupEditMode only starts observing the stored habit. Its callback can run after the
        // rest of onCreate, and it then overwrites the color, emoji and other defaults set below.
        if (habitId != null) {
            isEditMode = true;
            setupEditMode();
        }

        // In edit mode colors[0] is a placeholder until the loaded habit's color replaces it. New
        // habits get a random index from 0 to colors.length - 1.
        selectedColor = isEditMode ? colors[0] : colors[new java.util.Random().nextInt(colors.length)];

        Bundle extras = getIntent().getExtras();
        // A template launch carries HABIT_NAME and takes precedence over the per-type defaults in
        // the else branch. A missing HABIT_EMOJI falls back to the sparkle emoji.
        if (extras != null && extras.containsKey("HABIT_NAME")) {
            String name = extras.getString("HABIT_NAME");
            String emoji = extras.getString("HABIT_EMOJI");
            if (emoji == null)
                emoji = "✨";
            etHabitName.setText(name);
            tvHabitIconLarge.setText(emoji);
            if (tvIconPreview != null)
                tvIconPreview.setText(emoji);
            selectedEmoji = emoji;
            templateIcon = extras.getInt("HABIT_ICON");
            // getInt returns 0 for a missing key, so 0 is read as "no template color" and the
            // random color is kept.
            if (extras.getInt("HABIT_COLOR") != 0)
                selectedColor = extras.getInt("HABIT_COLOR");
        } else {
            // Defaults are applied only to new habits. In edit mode the fields are left for
            // setupEditMode's callback to fill.
            if (!isEditMode) {
                if (habitType == 1) {
                    selectedEmoji = "🚫";
                    etHabitName.setHint("Name your restricted habit");
                    etHabitDescription.setHint("Why do you want to quit?");
                } else if (habitType == 2) {
                    selectedEmoji = "✅";
                    etHabitName.setHint("Name your task");
                    etHabitDescription.setHint("Add notes...");
                } else {
                    selectedEmoji = emojis.get(0);
                    etHabitName.setHint("Name your habit");
                    etHabitDescription.setHint("Add a description...");
                }

                if (tvIconPreview != null)
                    tvIconPreview.setText(selectedEmoji);
                tvHabitIconLarge.setText(selectedEmoji);
            }
        }
        // Runs once at startup so the random or template color takes effect. It dereferences
        // collapsingToolbar, appBarLayout and tvHabitIconLarge directly, so every layout needs
        // them.
        applyTheme(selectedColor);

        // Only the one-time layout provides tvDate, so this shows the initial date only for that
        // habit type.
        if (tvDate != null)
            updateDateText();
    }

    /**
     * Looks up every view that any of the three layouts might contain. IDs missing from the chosen
     * layout leave their field null.
     */
    private void initializeViews() {
        tvIconPreview = findViewById(R.id.tvIconPreview);
        tvHabitIconLarge = findViewById(R.id.tvHabitIconLarge);
        toolbar = findViewById(R.id.toolbar);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        etHabitName = findViewById(R.id.etHabitName);
        etHabitDescription = findViewById(R.id.etHabitDescription);
        tvGoal = findViewById(R.id.tvGoal);
        llIcon = findViewById(R.id.llIcon);
        llColor = findViewById(R.id.llColor);
        viewColor = findViewById(R.id.viewColor);
        llAdvancedSettings = findViewById(R.id.llAdvancedSettings);
        rlHabitDays = findViewById(R.id.rlHabitDays);
        rlDailyGoal = findViewById(R.id.rlDailyGoal);
        tvHabitDaysSummary = findViewById(R.id.tvHabitDaysSummary);
        cgDoItAt = findViewById(R.id.cgDoItAt);

        btnSave = findViewById(R.id.btnSave);

        // llDate and tvDate are looked up only for one-time habits. For other types they stay
        // null, which skips the date listener and updateDateText.
        if (habitType == 2) { // One-Time
            llDate = findViewById(R.id.llDate);
            tvDate = findViewById(R.id.tvDate);
        }

        // --- Plugin Mode Wiring ---
        // 1. Card Identification (Must be done BEFORE listeners)
        cardPluginReminders = findViewById(R.id.cardPluginReminders);
        cardPluginVitals = findViewById(R.id.cardPluginVitals);
        cardPluginFocus = findViewById(R.id.cardPluginFocus); // General Focus Card
        cardPluginTimer = findViewById(R.id.cardPluginTimer); // Timer specific card
        cardPluginPledge = findViewById(R.id.cardPluginPledge);
        cardPluginFriction = findViewById(R.id.cardPluginFriction);

        // 2. Content Containers (Must be done BEFORE listeners)
        llPluginReminders = findViewById(R.id.llPluginReminders);
        llPluginHealthSync = findViewById(R.id.llPluginHealthSync);
        llPluginFocusMode = findViewById(R.id.llPluginFocusMode);
        llPluginTimerDetails = findViewById(R.id.llPluginTimerDetails);
        llPluginAccountability = findViewById(R.id.llPluginAccountability);
        llPluginFrictionAlarms = findViewById(R.id.llPluginFrictionAlarms);

        btnEndOff = findViewById(R.id.btnEndOff);
        btnEndDate = findViewById(R.id.btnEndDate);
        btnEndDays = findViewById(R.id.btnEndDays);
        tvEndDateSummary = findViewById(R.id.tvEndDateSummary);

        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        btnAddFunds = findViewById(R.id.btnAddFunds);
        btnConfigureTimer = findViewById(R.id.btnConfigureTimer);

        // Reminders Wiring
        switchReminder = findViewById(R.id.switchReminder);
        llReminderDetails = findViewById(R.id.llReminderDetails);
        rgReminderMode = findViewById(R.id.rgReminderMode);
        rbSpecificTimes = findViewById(R.id.rbSpecificTimes);
        rbInterval = findViewById(R.id.rbInterval);
        llSpecificTimesContainer = findViewById(R.id.llSpecificTimesContainer);
        llIntervalContainer = findViewById(R.id.llIntervalContainer);
        cgReminderTimes = findViewById(R.id.cgReminderTimes);
        btnAddTime = findViewById(R.id.btnAddTime);
        etIntervalHours = findViewById(R.id.etIntervalHours);
        rlSoundEffect = findViewById(R.id.rlSoundEffect);
        tvSoundName = findViewById(R.id.tvSoundName);
        etEncouragement = findViewById(R.id.etEncouragement);

        switchAppBlocking = findViewById(R.id.switchAppBlocking);
        rlAppBlocking = findViewById(R.id.rlAppBlocking);
        tvBlockedAppsSummary = findViewById(R.id.tvBlockedAppsSummary);

        // Health Sync Cards
        healthSyncCards = new MaterialCardView[healthSyncCardIds.length];
        // Fills the card array by index so healthSyncCards[i] pairs with healthSyncMetrics[i].
        // Cards the layout lacks become null entries that later loops skip.
        for (int i = 0; i < healthSyncCardIds.length; i++) {
            healthSyncCards[i] = findViewById(healthSyncCardIds[i]);
        }

        // Pledge Wiring
        switchPledge = findViewById(R.id.switchPledge);
        llPledgeDetails = findViewById(R.id.llPledgeDetails);

        // Friction Wiring
        toggleFrictionType = findViewById(R.id.toggleFrictionType);
        llBarcodeSection = findViewById(R.id.llBarcodeSection);
        btnSetBarcode = findViewById(R.id.btnSetBarcode);
        tvBarcodeStatus = findViewById(R.id.tvBarcodeStatus);
        btnFrictionAlarmTime = findViewById(R.id.btnFrictionAlarmTime);
        btnFrictionAlarmTone = findViewById(R.id.btnFrictionAlarmTone);

        // Uses the toolbar as the action bar with its title hidden and the up arrow shown. The
        // arrow's click handler in setupListeners finishes the activity.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Attaches handlers only to views that exist in the current layout. Each handler forwards to a
     * picker or dialog method that writes shared state.
     */
    private void setupListeners() {
        if (llIcon != null)
            llIcon.setOnClickListener(v -> showEmojiPicker());
        if (tvHabitIconLarge != null)
            tvHabitIconLarge.setOnClickListener(v -> showEmojiPicker());
        if (llColor != null)
            llColor.setOnClickListener(v -> showColorPicker());
        if (btnSave != null)
            btnSave.setOnClickListener(v -> saveHabit());
        if (toolbar != null)
            toolbar.setNavigationOnClickListener(v -> finish());

        if (rlHabitDays != null) {
            // Sends the current frequency state and color to HabitDaysActivity. onActivityResult
            // reads the edited values back under HABIT_DAYS_REQUEST.
            rlHabitDays.setOnClickListener(v -> {
                Intent intent = new Intent(this, HabitDaysActivity.class);
                intent.putExtra("frequencyType", frequencyType);
                intent.putExtra("specificDays", specificDays);
                intent.putExtra("frequencyCount", frequencyCount);
                intent.putExtra("COLOR", selectedColor);
                startActivityForResult(intent, HABIT_DAYS_REQUEST);
            });
        }
        if (rlDailyGoal != null)
            rlDailyGoal.setOnClickListener(v -> showGoalDialog());

        if (llDate != null)
            llDate.setOnClickListener(v -> showDatePicker());

        // Plugin cards expand their panel
        if (cardPluginReminders != null)
            cardPluginReminders.setOnClickListener(v -> togglePlugin(llPluginReminders));
        if (cardPluginVitals != null)
            cardPluginVitals.setOnClickListener(v -> togglePlugin(llPluginHealthSync));
        if (cardPluginFocus != null)
            cardPluginFocus.setOnClickListener(v -> togglePlugin(llPluginFocusMode));
        if (cardPluginTimer != null)
            cardPluginTimer.setOnClickListener(v -> togglePlugin(llPluginTimerDetails));
        if (cardPluginPledge != null)
            cardPluginPledge.setOnClickListener(v -> togglePlugin(llPluginAccountability));
        if (cardPluginFriction != null)
            cardPluginFriction.setOnClickListener(v -> togglePlugin(llPluginFrictionAlarms));

        // Plugin panel controls
        if (switchReminder != null)
            switchReminder.setOnCheckedChangeListener(
                    (btn, checked) -> llReminderDetails.setVisibility(checked ? View.VISIBLE : View.GONE));

        // reminderMode changes only through this listener. When setupEditMode checks rbInterval,
        // this listener runs too, so a loaded interval reminder also switches reminderMode to
        // INTERVAL.
        if (rgReminderMode != null)
            rgReminderMode.setOnCheckedChangeListener((group, id) -> {
                reminderMode = (id == R.id.rbSpecificTimes) ? "SPECIFIC" : "INTERVAL";
                llSpecificTimesContainer.setVisibility(id == R.id.rbSpecificTimes ? View.VISIBLE : View.GONE);
                llIntervalContainer.setVisibility(id == R.id.rbInterval ? View.VISIBLE : View.GONE);
            });

        if (btnAddTime != null)
            btnAddTime.setOnClickListener(v -> showTimePicker());

        if (rlSoundEffect != null)
            rlSoundEffect.setOnClickListener(v -> showSoundPicker());

        // Choosing "OFF" applies immediately. The date and days choices go through dialogs and set
        // their type only when the user confirms.
        if (btnEndOff != null)
            btnEndOff.setOnClickListener(v -> setEndDateType("OFF"));
        if (btnEndDate != null)
            btnEndDate.setOnClickListener(v -> showEndDatePicker());
        if (btnEndDays != null)
            btnEndDays.setOnClickListener(v -> showEndDaysDialog());

        if (switchAppBlocking != null)
            switchAppBlocking
                    .setOnCheckedChangeListener((btn, checked) -> rlAppBlocking.setVisibility(checked ? View.VISIBLE
                            : View.GONE));
        // Clicking the app-blocking row opens the app picker. That picker requires a saved habit
        // id, which showAppBlockingSelector checks.
        if (rlAppBlocking != null)
            rlAppBlocking.setOnClickListener(v -> showAppBlockingSelector());

        // Health Sync Card Clicks
        for (int i = 0; i < healthSyncCardIds.length; i++) {
            // Copying the loop variable into a final local lets the lambda capture it. A real
            // metric goes through the permission request first, while "none" is applied directly.
            final int index = i;
            if (healthSyncCards[i] != null) {
                healthSyncCards[i].setOnClickListener(v -> {
                    String metric = healthSyncMetrics[index];
                    if (!"none".equals(metric)) {
                        checkHealthPermissions(metric);
                    } else {
                        selectHealthCard(metric);
                    }
                });
            }
        }

        if (switchPledge != null)
            switchPledge.setOnCheckedChangeListener(
                    (btn, checked) -> llPledgeDetails.setVisibility(checked ? View.VISIBLE : View.GONE));
        // Add Funds opens the payment screen
        if (btnAddFunds != null)
            btnAddFunds.setOnClickListener(v -> openPaymentScreen());

        // Friction Listeners
        if (toggleFrictionType != null) {
            // Only the newly checked button is handled, so the unchecked event that comes with a
            // switch is ignored. The barcode section is visible only when frictionType is 2. This
            // listener also runs when updatePluginStyles checks a button in code.
            toggleFrictionType.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                if (isChecked) {
                    if (checkedId == R.id.btnFrictionMath)
                        frictionType = 1;
                    else if (checkedId == R.id.btnFrictionBarcode)
                        frictionType = 2;
                    else
                        frictionType = 0;

                    llBarcodeSection.setVisibility(frictionType == 2 ? View.VISIBLE : View.GONE);
                }
            });
        }

        if (btnSetBarcode != null)
            btnSetBarcode.setOnClickListener(v -> startBarcodeScanner());

        if (btnFrictionAlarmTime != null)
            btnFrictionAlarmTime.setOnClickListener(v -> showFrictionTimePicker());
        if (btnFrictionAlarmTone != null)
            btnFrictionAlarmTone.setOnClickListener(v -> showFrictionSoundPicker());

        if (btnConfigureTimer != null) {
            // TimerSetupDialog takes a Habit, so a temporary one is built from the current name,
            // unit, color and timer settings. It uses the id "new" before the habit is saved. The
            // dialog reports back through timer_config_result.
            btnConfigureTimer.setOnClickListener(v -> {
                com.lornetor.habitify.data.model.Habit dummy = new com.lornetor.habitify.data.model.Habit();
                dummy.setId(habitId != null ? habitId : "new");
                dummy.setName(etHabitName.getText().toString());
                dummy.setUnit(selectedUnit);
                dummy.setIcon(0);
                dummy.setColor(selectedColor);
                dummy.setFocusTimerSessions(focusTimerSessions);
                dummy.setFocusTimerDuration(focusTimerDuration);
                TimerSetupDialog dialog = TimerSetupDialog.newInstance(dummy, true);
                dialog.show(getSupportFragmentManager(), "timer_setup_config");
            });
        }
    }

    /**
     * Keeps the wallet field current and shows its balance as US-locale currency. When no wallet
     * exists it shows zero formatted the same way, "$0.00".
     */
    private void observeWallet() {
        PledgeManager.getInstance(this).getWallet().observe(this, wallet -> {
            this.wallet = wallet;
            if (wallet != null && tvWalletBalance != null) {
                java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US);
                tvWalletBalance.setText(format.format(wallet.getBalance()));
            } else if (tvWalletBalance != null) {
                tvWalletBalance.setText(java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US).format(0));
            }
        });
    }

    /**
     * Works like an accordion: tapping an open panel closes it, and opening a panel first hides
     * all six. It dereferences every panel container, so all six must exist once any card can be
     * tapped.
     */
    private void togglePlugin(LinearLayout container) {
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
        } else {
            // Close others for "accordion" feel
            llPluginReminders.setVisibility(View.GONE);
            llPluginHealthSync.setVisibility(View.GONE);
            llPluginFocusMode.setVisibility(View.GONE);
            llPluginTimerDetails.setVisibility(View.GONE);
            llPluginAccountability.setVisibility(View.GONE);
            llPluginFrictionAlarms.setVisibility(View.GONE);

            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds "OFF", "DATE" or "DAYS". endDateCal is meaningful only for "DATE", and saveHabit
     * stores its milliseconds only in that case.
     */
    private String endDateType = "OFF";
    private Calendar endDateCal = Calendar.getInstance();

    private void setEndDateType(String type) {
        this.endDateType = type;
        updateEndDateStyles();
    }

    /**
     * The active button gets a stroke width of 4 and a selectedColor fill; the others get a dark
     * fill. Active text follows isColorBright, giving dark text on bright colors and white
     * otherwise. The summary line below reports the chosen end condition.
     */
    private void updateEndDateStyles() {
        btnEndOff.setStrokeWidth(endDateType.equals("OFF") ? 4 : 0);
        btnEndDate.setStrokeWidth(endDateType.equals("DATE") ? 4 : 0);
        btnEndDays.setStrokeWidth(endDateType.equals("DAYS") ? 4 : 0);

        // Apply Themed Colors
        btnEndOff.setBackgroundTintList(android.content.res.ColorStateList
                .valueOf(endDateType.equals("OFF") ? selectedColor : android.graphics.Color.parseColor("#2C2C2E")));
        btnEndDate.setBackgroundTintList(android.content.res.ColorStateList
                .valueOf(endDateType.equals("DATE") ? selectedColor : android.graphics.Color.parseColor("#2C2C2E")));
        btnEndDays.setBackgroundTintList(android.content.res.ColorStateList
                .valueOf(endDateType.equals("DAYS") ? selectedColor : android.graphics.Color.parseColor("#2C2C2E")));

        // Text Contrast
        boolean isBright = isColorBright(selectedColor);
        int activeText = isBright ? 0xFF1A1A2E : 0xFFFFFFFF;
        btnEndOff.setTextColor(endDateType.equals("OFF") ? activeText : 0xFFFFFFFF);
        btnEndDate.setTextColor(endDateType.equals("DATE") ? activeText : 0xFFFFFFFF);
        btnEndDays.setTextColor(endDateType.equals("DAYS") ? activeText : 0xFFFFFFFF);

        if (endDateType.equals("OFF")) {
            tvEndDateSummary.setText("No end date set");
        } else if (endDateType.equals("DATE")) {
            // The date is formatted in the device locale with a "MMM dd, yyyy" pattern.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.getDefault());
            tvEndDateSummary.setText("Ends on " + sdf.format(endDateCal.getTime()));
        } else {
            tvEndDateSummary.setText("Ends after " + endDays + " days");
        }
    }

    /**
     * The picker opens on the last chosen end date, or today. Confirming switches the type to
     * DATE; cancelling leaves both the type and the date as they were.
     */
    private void showEndDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this,
                (view, year, month, day) -> {
                    endDateCal.set(year, month, day);
                    setEndDateType("DATE");
                },
                endDateCal.get(Calendar.YEAR), endDateCal.get(Calendar.MONTH), endDateCal.get(Calendar.DAY_OF_MONTH));
        // The dialog's buttons exist only once it is shown, so they are tinted in the show
        // listener rather than before show().
        dialog.setOnShowListener(d -> {
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(selectedColor);
            dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(selectedColor);
        });
        dialog.show();
    }

    /**
     * An unparseable entry, such as an empty field, throws and is swallowed, leaving endDays and
     * endDateType unchanged. The number-only input type keeps minus signs out, but 0 is accepted
     * and shown as "Ends after 0 days".
     */
    private void showEndDaysDialog() {
        final EditText et = new EditText(this);
        et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        et.setText(String.valueOf(endDays));
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Number of Days")
                .setView(et)
                .setPositiveButton("Set", (d, w) -> {
                    try {
                        this.endDays = Integer.parseInt(et.getText().toString());
                        setEndDateType("DAYS");
                    } catch (Exception e) {
                    }
                })
                .show();
    }

    private void showSoundPicker() {
        String[] sounds = { "App Default", "Chime", "Ding", "Gong", "Tada" }; // the app's sounds in res/raw
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Select Sound")
                .setItems(sounds, (d, index) -> {
                    selectedSoundUri = (index == 0) ? null : "app://" + sounds[index].toLowerCase().replace(" ", "_");
                    tvSoundName.setText(sounds[index]);
                })
                .setNeutralButton("System Sound...", (d, w) -> {
                    android.content.Intent intent = new android.content.Intent(
                            android.media.RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_TYPE,
                            android.media.RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Reminder Sound");
                    // Passing a null existing URI opens the picker with no sound preselected.
                    intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    startActivityForResult(intent, 999);
                })
                .create();
        dialog.setOnShowListener(d -> {
            dialog
                    .getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL)
                    .setTextColor(selectedColor);
        });
        dialog.show();
    }

    /**
     * The sheet always opens preset to "Off" with empty value and unit, whatever the current goal
     * is. Goal types other than "Off" and "Count" are ignored by this callback.
     */
    private void showGoalDialog() {
        GoalSelectionSheetFragment sheet = new GoalSelectionSheetFragment(selectedColor, "Off", "", "",
                (goalType, value, unit) -> {
                    if ("Off".equals(goalType)) {
                        tvGoal.setText("Off");
                        // Turning the goal off leaves selectedUnit as it was, so the old unit is
                        // saved together with goal 0.
                        selectedGoal = 0;
                    } else if ("Count".equals(goalType)) {
                        tvGoal.setText(value + " " + unit);
                        // For example "2.5" km becomes Math.round(2500.0) = 2500. An integer unit
                        // such as "8" hours becomes 8. A value that does not parse falls back to a
                        // goal of 1.
                        try {
                            // Habit.resolvedGoal reads a "km" goal in metres
                            selectedGoal = "km".equals(unit) ? (int) Math.round(Double.parseDouble(value) * 1000)
                                    : Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            selectedGoal = 1;
                        }
                        selectedUnit = unit;
                    }
                });
        sheet.show(getSupportFragmentManager(), "goal_setting");
    }

    /**
     * Reverses the metre scaling for display only: goal 2500 in km reads "Goal: 2.5 km", and goal
     * 8 in hours reads "Goal: 8 hours".
     */
    private void updateGoalText() {
        if (tvGoal != null) {
            tvGoal.setText(String.format(java.util.Locale.US, "Goal: %s %s",
                    "km".equals(selectedUnit) ? String.valueOf(selectedGoal / 1000.0) : String.valueOf(selectedGoal), selectedUnit));
        }
    }

    /**
     * The dialog shows a 12-hour clock, but hourOfDay comes back as 0–23. Zero-padding makes the
     * string sort chronological, so "09:05" sorts before "13:30". A time already in the list is
     * ignored.
     */
    private void showTimePicker() {
        Calendar c = Calendar.getInstance();
        new TimePickerDialog(this,
                (view, hourOfDay, minute) -> {
                    String timeStr = String.format(java.util.Locale.US, "%02d:%02d", hourOfDay, minute);
                    if (!specificTimesList.contains(timeStr)) {
                        specificTimesList.add(timeStr);
                        java.util.Collections.sort(specificTimesList);
                        renderTimeChips();
                    }
                },
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false)
                .show();
    }

    /**
     * Rebuilds every chip from specificTimesList, so it must run after any change to the list or
     * to selectedColor. applyTheme calls it without a check, so every layout needs
     * cgReminderTimes.
     */
    private void renderTimeChips() {
        cgReminderTimes.removeAllViews();
        for (String time : specificTimesList) {
            Chip chip = new Chip(this);
            chip.setText(time);
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(v -> {
                // remove(Object) deletes by string equality rather than index, which stays correct
                // after the list has been re-sorted.
                specificTimesList.remove(time);
                renderTimeChips();
            });
            // Theme
            chip.setChipBackgroundColor(
                    android.content.res.ColorStateList.valueOf(selectedColor));
            boolean isBright = isColorBright(selectedColor);
            chip.setTextColor(isBright ? 0xFF1A1A2E : 0xFFFFFFFF);
            chip.setCloseIconTint(
                    android.content.res.ColorStateList.valueOf(isColorBright(selectedColor) ? 0xFF1A1A2E : 0xFFFFFFFF));
            cgReminderTimes.addView(chip);
        }
    }

    /**
     * AppPickerActivity is keyed by habit id, so blocking cannot be configured before the first
     * save assigns one. A new habit only gets this message.
     */
    private void showAppBlockingSelector() {
        if (habitId == null) {
            Toast.makeText(this, "Save the habit first, then edit to add app blocks", Toast.LENGTH_SHORT).show();
            return;
        }
        android.content.Intent intent = new android.content.Intent(this, AppPickerActivity.class);
        intent.putExtra("habit_id", habitId);
        intent.putExtra("habit_name", etHabitName.getText() != null ? etHabitName.getText().toString() : "");
        startActivity(intent);
    }
    /**
     * Each metric maps to a single Health Connect read permission. getKotlinClass turns the Java
     * record class into the Kotlin class that getReadPermission expects.
     */
    private void checkHealthPermissions(String metric) {
        Set<String> permissions = new HashSet<>();

        if ("steps".equals(metric)) {
            permissions.add(HealthPermission.getReadPermission(
                    JvmClassMappingKt.getKotlinClass(StepsRecord.class)));
        }
        if ("water".equals(metric)) {
            permissions.add(HealthPermission.getReadPermission(
                    JvmClassMappingKt.getKotlinClass(HydrationRecord.class)));
        }
        if ("sleep".equals(metric)) {
            // Use SleepSessionRecord for sleep tracking
            permissions.add(HealthPermission.getReadPermission(
                    JvmClassMappingKt.getKotlinClass(SleepSessionRecord.class)));
        }
        if ("calories".equals(metric)) {
            permissions.add(HealthPermission.getReadPermission(
                    JvmClassMappingKt.getKotlinClass(TotalCaloriesBurnedRecord.class)));
        }
        if ("distance".equals(metric)) {
            permissions.add(HealthPermission.getReadPermission(
                    JvmClassMappingKt.getKotlinClass(DistanceRecord.class)));
        }

        // The card is selected immediately after the request is launched. The launcher callback
        // later keeps that choice or resets it to "none" if nothing was granted.
        healthPermissionLauncher.launch(permissions);
        selectHealthCard(metric);
    }

    private void openPaymentScreen() {
        Intent intent = new Intent(this, com.lornetor.habitify.ui.accountability.PaymentSimulationActivity.class);
        startActivity(intent);
    }

    /**
     * The scanner result comes back through the final branch of onActivityResult, which stores it
     * in barcodeValue.
     */
    private void startBarcodeScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("Scan a barcode to link this alarm");
        integrator.initiateScan();
    }

    /**
     * Stores the friction alarm time as zero-padded 24-hour "HH:mm" and shows it on the button.
     * saveHabit passes it on to the alarm scheduler through the habit.
     */
    private void showFrictionTimePicker() {
        Calendar c = Calendar.getInstance();
        new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            frictionAlarmTime = String.format(java.util.Locale.US, "%02d:%02d", hourOfDay, minute);
            btnFrictionAlarmTime.setText(frictionAlarmTime);
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
    }

    private void showFrictionSoundPicker() {
        Toast.makeText(this, "Opening sound picker...", Toast.LENGTH_SHORT).show();
        frictionAlarmTone = "default_alarm.mp3";
        btnFrictionAlarmTone.setText("Tone Selected");
    }

    /**
     * Copies every stored field of the habit into this activity's state and views, then repaints
     * with applyTheme. currentHabit is kept so saveHabit updates that same instance instead of
     * creating a new one.
     */
    private void setupEditMode() {
        habitViewModel.getHabitById(habitId).observe(this, habit -> {
            if (habit != null) {
                currentHabit = habit;
                etHabitName.setText(habit.getName());
                etHabitDescription.setText(habit.getDescription());
                selectedEmoji = habit.getEmoji();
                selectedColor = habit.getColor();
                if (tvIconPreview != null)
                    tvIconPreview.setText(selectedEmoji);
                tvHabitIconLarge.setText(selectedEmoji);
                if (habit.isReminderEnabled())
                    switchReminder.setChecked(true);
                selectedGoal = habit.getGoal();
                selectedUnit = habit.getUnit();
                updateGoalText();
                // Null stored values fall back to "none" for the metric and "OFF" for the end
                // type, keeping the invariants the styling code relies on.
                selectedHealthMetric = habit.getHealthMetricType() != null ? habit.getHealthMetricType() : "none";
                endDateType = habit.getEndDateType() != null ? habit.getEndDateType() : "OFF";
                if (habit.getEndDate() != null)
                    endDateCal.setTimeInMillis(habit.getEndDate());
                // A stored value of 0 or less keeps the default of 30 days.
                endDays = habit.getEndDays() > 0 ? habit.getEndDays() : endDays;
                frictionType = habit.getFrictionType();
                barcodeValue = habit.getBarcodeValue();
                frictionAlarmTime = habit.getFrictionAlarmTime();
                frictionAlarmTone = habit.getFrictionAlarmTone();
                focusTimerEnabled = habit.isFocusTimerEnabled();
                focusTimerSessions = habit.getFocusTimerSessions();
                focusTimerDuration = habit.getFocusTimerDuration();
                // setChecked triggers the switch listener, so a blocking-enabled habit also shows
                // the app-blocking row.
                switchAppBlocking.setChecked(habit.isAppBlockingEnabled());
                selectedSoundUri = habit.getReminderSound();
                etEncouragement.setText(habit.getEncouragement());
                String rt = habit.getReminderTime() != null ? habit.getReminderTime() : "";
                // reminderTime is either "INTERVAL:" plus the hours text, whose 9-character prefix
                // is stripped (so "INTERVAL:3" gives "3"), or a JSON array of times. Malformed
                // JSON is swallowed, leaving whatever entries were read before the error.
                if (rt.startsWith("INTERVAL:")) {
                    rbInterval.setChecked(true);
                    etIntervalHours.setText(rt.substring(9));
                } else if (rt.startsWith("[")) {
                    specificTimesList.clear();
                    try {
                        org.json.JSONArray arr = new org.json.JSONArray(rt);
                        for (int i = 0; i < arr.length(); i++)
                            specificTimesList.add(arr.getString(i));
                    } catch (org.json.JSONException e) {
                    }
                }
                // Matches the stored time of day against each chip's label text. Every child of
                // cgDoItAt is cast to Chip.
                for (int i = 0; i < cgDoItAt.getChildCount(); i++)
                    if (((Chip) cgDoItAt.getChildAt(i)).getText().toString().equals(habit.getTimeOfDay()))
                        cgDoItAt.check(cgDoItAt.getChildAt(i).getId());
                String freq = habit.getFrequency();
                // The prefix "One-time: " is 10 characters long, and the rest is parsed with the
                // same locale pattern saveHabit uses. A date that fails to parse leaves
                // oneTimeDate at the current moment.
                if (freq != null && freq.startsWith("One-time: ")) {
                    try {
                        oneTimeDate.setTime(new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.getDefault())
                                .parse(freq.substring(10)));
                    } catch (java.text.ParseException e) {
                    }
                    updateDateText();
                }
                // Repaints with the loaded color. This also renders the time chips just read and
                // checks the toggle button that matches the loaded frictionType.
                applyTheme(selectedColor);

                // Parse existing frequency
                parseFrequency(habit.getFrequency());
                // Turns the parsed frequency state back into the summary text, which saveHabit
                // later stores as the frequency.
                updateHabitDaysSummary();
            }
        });
    }

    /**
     * Reverses updateHabitDaysSummary. The fixed labels are checked first, then the "N days per
     * ..." forms, and any other text is read as a list of day names.
     */
    private void parseFrequency(String freq) {
        if (freq == null || freq.isEmpty() || freq.equals("Everyday")) {
            frequencyType = 0;
            specificDays = new boolean[] { true, true, true, true, true, true, true };
            frequencyCount = 1;
            return;
        }

        if (freq.equals("Weekends")) {
            frequencyType = 0;
            specificDays = new boolean[] { true, false, false, false, false, false, true };
            return;
        }
        if (freq.equals("Weekdays")) {
            frequencyType = 0;
            specificDays = new boolean[] { false, true, true, true, true, true, false };
            return;
        }

        // The count is the first space-separated token, so "3 days per week" gives 3. A
        // non-numeric token gives 1. specificDays is left as it was.
        if (freq.contains("days per week")) {
            frequencyType = 1;
            try {
                frequencyCount = Integer.parseInt(freq.split(" ")[0]);
            } catch (Exception e) {
                frequencyCount = 1;
            }
            return;
        }
        if (freq.contains("days per month")) {
            frequencyType = 2;
            try {
                frequencyCount = Integer.parseInt(freq.split(" ")[0]);
            } catch (Exception e) {
                frequencyCount = 1;
            }
            return;
        }
        if (freq.contains("days per year")) {
            frequencyType = 3;
            try {
                frequencyCount = Integer.parseInt(freq.split(" ")[0]);
            } catch (Exception e) {
                frequencyCount = 1;
            }
            return;
        }

        // Default to specific days parsing
        frequencyType = 0;
        // Every day starts unselected, and each day abbreviation found in the text is switched on.
        // "Mon, Wed, Fri" sets indices 1, 3 and 5, while "No days selected" matches none.
        specificDays = new boolean[7]; // Reset
        String[] parts = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
        for (int i = 0; i < 7; i++) {
            if (freq.contains(parts[i]))
                specificDays[i] = true;
        }
    }

    private void showEmojiPicker() {
        EmojiSelectionSheetFragment emojiSheet = new EmojiSelectionSheetFragment(emojis, this);
        emojiSheet.show(getSupportFragmentManager(), "emoji_picker");
    }

    /**
     * Called by the emoji sheet. It updates selectedEmoji and both icon views; saveHabit reads the
     * field.
     */
    @Override
    public void onEmojiClick(String emoji) {
        selectedEmoji = emoji;
        if (tvIconPreview != null)
            tvIconPreview.setText(selectedEmoji);
        tvHabitIconLarge.setText(selectedEmoji);
    }

    private void showColorPicker() {
        ColorSelectionSheetFragment colorSheet = new ColorSelectionSheetFragment(colors, this);
        colorSheet.show(getSupportFragmentManager(), "color_picker");
    }

    /**
     * Called by the color sheet. Every colored control depends on selectedColor, so the whole
     * theme is re-applied.
     */
    @Override
    public void onColorClick(int color) {
        selectedColor = color;
        applyTheme(color);
    }

    /**
     * Null until setupEditMode's callback delivers the stored habit. In edit mode saveHabit
     * returns silently while it is still null.
     */
    private Habit currentHabit; // For holding source data if editing

    /**
     * Rejects a name that is blank after trimming. It then builds or reuses a Habit, copies all
     * the activity's state into it, and saves it. Type, creation date and template icon are set
     * only when creating.
     */
    private void saveHabit() {
        String name = etHabitName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter a name", Toast.LENGTH_SHORT).show();
            return;
        }

        Habit habit;
        if (isEditMode) {
            // Modify the loaded instance
            habit = currentHabit;
            if (habit == null)
                return; // not loaded (yet)
        } else {
            habit = new Habit();
        }

        // Common Fields
        if (!isEditMode) {
            habit.setCreatedDate(new Date());
            String typeStr = "regular";
            if (habitType == 1)
                typeStr = "restricted";
            else if (habitType == 2)
                typeStr = "onetime";

            habit.setHabitType(typeStr);
            habit.setIcon(templateIcon);
        }
        // getCheckedChipId returns View.NO_ID when no chip is checked, findViewById then returns
        // null, and the time of day defaults to "Anytime".
        Chip timeChip = findViewById(cgDoItAt.getCheckedChipId());
        habit.setTimeOfDay(timeChip != null ? timeChip.getText().toString() : "Anytime");
        habit.setName(name);
        habit.setDescription(etHabitDescription.getText().toString());
        habit.setEmoji(selectedEmoji);
        habit.setColor(selectedColor);
        // The visible summary text is stored as the frequency so parseFrequency can read it back
        // in edit mode. One-time habits overwrite it with "One-time: " plus the formatted date.
        if (tvHabitDaysSummary != null)
            habit.setFrequency(tvHabitDaysSummary.getText().toString());
        if (habitType == 2)
            habit.setFrequency("One-time: " + new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.getDefault())
                    .format(oneTimeDate.getTime()));
        habit.setGoal(selectedGoal);
        habit.setUnit(selectedUnit);

        // Handle Plugins
        habit.setReminderEnabled(switchReminder != null && switchReminder.isChecked());
        // The interval form stores the raw text, for example "INTERVAL:3". The specific form
        // stores a JSON array such as ["07:30","21:00"]. etIntervalHours, etEncouragement,
        // switchAppBlocking and switchPledge are used without null checks here, so every layout
        // must contain them.
        habit.setReminderTime("INTERVAL".equals(reminderMode) ? "INTERVAL:" + etIntervalHours.getText()
                : new org.json.JSONArray(specificTimesList).toString());
        habit.setReminderSound(selectedSoundUri);
        habit.setEncouragement(etEncouragement.getText().toString());
        habit.setHealthMetricType(selectedHealthMetric);
        habit.setEndDateType(endDateType);
        // The end date in milliseconds is stored only for DATE. Other end types store null, while
        // endDays is always written.
        habit.setEndDate("DATE".equals(endDateType) ? endDateCal.getTimeInMillis() : null);
        habit.setEndDays(endDays);
        habit.setAppBlockingEnabled(switchAppBlocking.isChecked());
        habit.setFocusTimerEnabled(focusTimerEnabled);
        habit.setFocusTimerSessions(focusTimerSessions);
        habit.setFocusTimerDuration(focusTimerDuration);
        // The pledge amount is the wallet's whole current balance in its currency. Without a
        // loaded wallet, the pledge fields are left as they were.
        if (switchPledge.isChecked() && wallet != null) {
            habit.setPledgeAmount(wallet.getBalance());
            habit.setPledgeCurrency(wallet.getCurrency());
            habit.setPledgeCharity(selectedCharity);
        }
        habit.setFrictionType(frictionType);
        habit.setBarcodeValue(barcodeValue);
        habit.setFrictionAlarmTime(frictionAlarmTime);
        habit.setFrictionAlarmTone(frictionAlarmTone);

        // Save or Update
        if (isEditMode) {
            // An edit updates the loaded habit, reschedules its friction alarm, and returns to
            // whatever screen opened this one.
            habitViewModel.update(habit);
            com.lornetor.habitify.ui.focus.FrictionAlarmScheduler.scheduleAlarm(this, habit);
            finish(); // Just close for edit
        } else {
            // A new habit returns to MainActivity with a flag telling it that it came from habit
            // creation. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of
            // stacking a new one.
            habitViewModel.insert(habit);
            com.lornetor.habitify.ui.focus.FrictionAlarmScheduler.scheduleAlarm(this, habit);
            // Return to MainActivity after adding
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from_habit_creation", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Request code for HabitDaysActivity. The ringtone picker uses 999, and the barcode scanner's
     * code is recognised by IntentIntegrator.
     */
    private static final int HABIT_DAYS_REQUEST = 1;

    /**
     * Handles three kinds of result: the frequency editor, the system ringtone picker, and the
     * barcode scanner. parseActivityResult returns null for request codes that are not the
     * scanner's, so other results fall through without effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HABIT_DAYS_REQUEST && resultCode == RESULT_OK && data != null) {
            frequencyType = data.getIntExtra("frequencyType", 0);
            specificDays = data.getBooleanArrayExtra("specificDays");
            // The days array is replaced wholesale by the one HabitDaysActivity returns, then the
            // summary text is rebuilt from it.
            frequencyCount = data.getIntExtra("frequencyCount", 1);
            updateHabitDaysSummary();
        } else if (requestCode == 999 && resultCode == RESULT_OK && data != null) {
            android.net.Uri uri = data.getParcelableExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                selectedSoundUri = uri.toString();
                android.media.Ringtone ringtone = android.media.RingtoneManager.getRingtone(this, uri);
                // The picker returns a URI, and the label shows that sound's title as provided by
                // RingtoneManager.
                tvSoundName.setText(ringtone.getTitle(this));
            }
        } else {
            // Check for Barcode Result
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // Only a scan that returned contents updates the stored barcode. A cancelled scan
            // leaves the previous value.
            if (result != null && result.getContents() != null) {
                barcodeValue = result.getContents();
                tvBarcodeStatus.setText("Target: " + barcodeValue);
            }
        }
    }

    /**
     * Builds the frequency label that saveHabit stores and parseFrequency reads back, so the exact
     * wording of each label must match those checks. For example, days Mon, Wed and Fri give "Mon,
     * Wed, Fri".
     */
    private void updateHabitDaysSummary() {
        if (tvHabitDaysSummary == null)
            return;
        if (frequencyType == 0) { // Weekly
            StringBuilder sb = new StringBuilder();
            String[] dayNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
            int count = 0;
            for (int i = 0; i < 7; i++) {
                if (specificDays[i]) {
                    if (count > 0)
                        sb.append(", ");
                    sb.append(dayNames[i]);
                    count++;
                }
            }
            // The special labels are checked by count and end days: all 7 gives "Everyday", only
            // Sun and Sat gives "Weekends", and the 5 days Mon–Fri give "Weekdays".
            if (count == 7)
                tvHabitDaysSummary.setText("Everyday");
            else if (count == 0)
                tvHabitDaysSummary.setText("No days selected");
            else if (count == 2 && specificDays[0] && specificDays[6])
                tvHabitDaysSummary.setText("Weekends");
            else if (count == 5 && !specificDays[0] && !specificDays[6])
                tvHabitDaysSummary.setText("Weekdays");
            else
                tvHabitDaysSummary.setText(sb.toString());
        } else if (frequencyType == 1) { // Times a week
            tvHabitDaysSummary.setText(frequencyCount + " days per week");
        } else if (frequencyType == 2) { // Times a month
            tvHabitDaysSummary.setText(frequencyCount + " days per month");
        } else { // Times a year
            tvHabitDaysSummary.setText(frequencyCount + " days per year");
        }
    }

    /**
     * Shows oneTimeDate with the same locale pattern saveHabit and setupEditMode use, so the date
     * round-trips through the frequency string.
     */
    private void updateDateText() {
        if (tvDate != null) {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.getDefault());
            tvDate.setText(sdf.format(oneTimeDate.getTime()));
        }
    }

    /**
     * The picker opens on the current one-time date, and confirming updates both the field and its
     * label. Buttons are tinted on show, as in showEndDatePicker.
     */
    private void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    oneTimeDate.set(year, month, dayOfMonth);
                    updateDateText();
                },
                oneTimeDate.get(Calendar.YEAR), oneTimeDate.get(Calendar.MONTH), oneTimeDate.get(Calendar.DAY_OF_MONTH));
        dialog.setOnShowListener(d -> {
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(selectedColor);
            dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(selectedColor);
        });
        dialog.show();
    }

    /**
     * Uses weighted luminance: the color is bright when darkness is below 0.5. For 0xFF6200EE the
     * sum is 98×0.299 + 0×0.587 + 238×0.114 ≈ 56.4, giving darkness 1 − 56.4/255 ≈ 0.78, so it is
     * dark and gets white text. 0xFFFFC107 gives darkness ≈ 0.25, so it is bright and gets
     * 0xFF1A1A2E text.
     */
    private boolean isColorBright(int color) {
        double darkness = 1
                - (0.299 * android.graphics.Color.red(color) + 0.587 * android.graphics.Color.green(color)
                + 0.114 * android.graphics.Color.blue(color)) / 255;
        return darkness < 0.5;
    }

    /**
     * Marks each plugin card whose feature is switched on with a stroke width of 4 in
     * selectedColor, whether or not its panel is open, and restores friction labels from loaded
     * values.
     */
    private void updatePluginStyles() {
        // Visual indicator for panels that are ACTIVE (have settings enabled)
        // regardless of the panel being open or closed.

        if (cardPluginReminders != null) {
            boolean active = switchReminder != null && switchReminder.isChecked();
            cardPluginReminders.setStrokeWidth(active ? 4 : 0);
            cardPluginReminders.setStrokeColor(selectedColor);
        }

        if (cardPluginVitals != null) {
            boolean active = !"none".equals(selectedHealthMetric);
            cardPluginVitals.setStrokeWidth(active ? 4 : 0);
            cardPluginVitals.setStrokeColor(selectedColor);
        }

        if (cardPluginPledge != null) {
            boolean active = switchPledge != null && switchPledge.isChecked();
            cardPluginPledge.setStrokeWidth(active ? 4 : 0);
            cardPluginPledge.setStrokeColor(selectedColor);
        }

        if (cardPluginFriction != null) {
            boolean active = frictionType != 0;
            cardPluginFriction.setStrokeWidth(active ? 4 : 0);
            cardPluginFriction.setStrokeColor(selectedColor);
        }

        // Apply theme to action buttons
        if (btnAddFunds != null)
            btnAddFunds.setTextColor(selectedColor);

        // These text colors are replaced later in applyTheme by updateEndDateStyles, which runs
        // after this method and sets contrast-based text on the end-date buttons.
        if (btnEndOff != null) {
            btnEndOff.setStrokeColor(android.content.res.ColorStateList.valueOf(selectedColor));
            btnEndOff.setTextColor(selectedColor);
        }
        if (btnEndDate != null) {
            btnEndDate.setStrokeColor(android.content.res.ColorStateList.valueOf(selectedColor));
            btnEndDate.setTextColor(selectedColor);
        }
        if (btnEndDays != null) {
            btnEndDays.setStrokeColor(android.content.res.ColorStateList.valueOf(selectedColor));
            btnEndDays.setTextColor(selectedColor);
        }

        // Sync Toggle Group Visual
        if (frictionType == 1)
            toggleFrictionType.check(R.id.btnFrictionMath);
        else if (frictionType == 2)
            toggleFrictionType.check(R.id.btnFrictionBarcode);
        else
            toggleFrictionType.check(R.id.btnFrictionNone);

        // Update Friction Barcode/Time/Tone UI text if loaded
        if (tvBarcodeStatus != null && barcodeValue != null && !barcodeValue.isEmpty()) {
            tvBarcodeStatus.setText("Target: " + barcodeValue);
        }
        if (btnFrictionAlarmTime != null && frictionAlarmTime != null && !frictionAlarmTime.isEmpty()) {
            btnFrictionAlarmTime.setText(frictionAlarmTime);
        }
        if (btnFrictionAlarmTone != null && frictionAlarmTone != null && !frictionAlarmTone.isEmpty()) {
            btnFrictionAlarmTone.setText("Tone Selected");
        }
    }

    /**
     * Repaints every color-dependent view from one color. Text color comes from isColorBright so
     * it contrasts with the background. It also calls updateHealthCardStyles, updatePluginStyles,
     * renderTimeChips and updateEndDateStyles, so those must tolerate being called on every color
     * change.
     */
    private void applyTheme(int color) {
        boolean isBright = isColorBright(color);
        int textColor = isBright ? 0xFF1A1A2E : 0xFFFFFFFF;

        collapsingToolbar.setContentScrimColor(color);
        collapsingToolbar.setStatusBarScrimColor(color);
        collapsingToolbar.setBackgroundColor(color);

        // Also update AppBarLayout background
        appBarLayout.setBackgroundColor(color);

        // Force status bar color to match
        Window window = getWindow();
        // This flag must be set for setStatusBarColor to take effect.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        // Set status bar text color to ensure visibility
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window,
                window.getDecorView());
        // A bright color requests dark status-bar icons, and a dark color requests light ones.
        windowInsetsController.setAppearanceLightStatusBars(isBright);

        collapsingToolbar.setCollapsedTitleTextColor(textColor);
        collapsingToolbar.setExpandedTitleColor(textColor);

        if (toolbar != null) {
            // Transparent toolbar over the collapsing toolbar background
            toolbar.setBackgroundColor(android.graphics.Color.TRANSPARENT);

            toolbar.setTitleTextColor(textColor);
            // The arrow drawable is set again and tinted on each call, so its tint always follows
            // the current contrast color.
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setTint(textColor);
            }
        }

        if (etHabitName != null) {
            etHabitName.setTextColor(textColor);
            // The mask halves the alpha and keeps the RGB. White 0xFFFFFFFF becomes 0x80FFFFFF,
            // and 0xFF1A1A2E becomes 0x801A1A2E.
            etHabitName.setHintTextColor(textColor & 0x80FFFFFF);
        }
        if (etHabitDescription != null) {
            etHabitDescription.setTextColor(textColor);
            etHabitDescription.setHintTextColor(textColor & 0x80FFFFFF);
        }

        tvHabitIconLarge.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#33FFFFFF")));
        tvHabitIconLarge.setTextColor(textColor);

        if (viewColor != null) {
            // The cast requires viewColor's background to be a GradientDrawable.
            android.graphics.drawable.GradientDrawable bg = (android.graphics.drawable.GradientDrawable) viewColor
                    .getBackground();
            bg.setColor(color);
        }

        if (btnSave != null) {
            btnSave.setBackgroundTintList(android.content.res.ColorStateList.valueOf(color));
            btnSave.setTextColor(textColor);
        }

        if (tvHabitDaysSummary != null)
            tvHabitDaysSummary.setTextColor(color);
        if (tvGoal != null)
            tvGoal.setTextColor(color);

        if (cgDoItAt != null) {
            for (int i = 0; i < cgDoItAt.getChildCount(); i++) {
                com.google.android.material.chip.Chip chip = (com.google.android.material.chip.Chip) cgDoItAt
                        .getChildAt(i);
                // Checked chips take the habit color with contrast text; unchecked chips use a
                // fixed dark gray with white text. The local colors array shadows the palette
                // field inside this loop.
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_checked },
                        new int[] { -android.R.attr.state_checked }
                };
                int[] colors = new int[] {
                        color,
                        android.graphics.Color.parseColor("#3A3A3C")
                };
                chip.setChipBackgroundColor(new android.content.res.ColorStateList(states, colors));

                int[][] textStates = new int[][] {
                        new int[] { android.R.attr.state_checked },
                        new int[] { -android.R.attr.state_checked }
                };
                int[] textColors = new int[] {
                        textColor,
                        android.graphics.Color.WHITE
                };
                chip.setTextColor(new android.content.res.ColorStateList(textStates, textColors));
            }
        }

        // Apply theme to Health Sync dynamic cards
        if (healthSyncCards != null) {
            updateHealthCardStyles();
        }

        // The health cards, plugin strokes and time chips are restyled here because each of them
        // reads selectedColor.
        updatePluginStyles();
        renderTimeChips();

        // Update Switches
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked },
                new int[] { -android.R.attr.state_checked }
        };
        int[] thumbColors = new int[] {
                color,
                android.graphics.Color.parseColor("#bdbdbd")
        };
        // A checked track is the habit color at alpha 77 (about 30% opacity). An unchecked track
        // is a fixed dark gray.
        int[] trackColors = new int[] {
                android.graphics.Color.argb(77, android.graphics.Color.red(color), android.graphics.Color.green(color),
                        android.graphics.Color.blue(color)),
                android.graphics.Color.parseColor("#333333")
        };

        if (switchReminder != null) {
            switchReminder.setThumbTintList(new android.content.res.ColorStateList(states, thumbColors));
            switchReminder.setTrackTintList(new android.content.res.ColorStateList(states, trackColors));
        }
        if (switchAppBlocking != null) {
            switchAppBlocking.setThumbTintList(new android.content.res.ColorStateList(states, thumbColors));
            switchAppBlocking.setTrackTintList(new android.content.res.ColorStateList(states, trackColors));
        }
        if (switchPledge != null) {
            switchPledge.setThumbTintList(new android.content.res.ColorStateList(states, thumbColors));
            switchPledge.setTrackTintList(new android.content.res.ColorStateList(states, trackColors));
        }
        if (rbSpecificTimes != null)
            rbSpecificTimes.setButtonTintList(android.content.res.ColorStateList.valueOf(color));
        if (rbInterval != null)
            rbInterval.setButtonTintList(android.content.res.ColorStateList.valueOf(color));

        // endDateType is never null here, so this always runs. Because it runs after
        // updatePluginStyles, the end-date buttons keep their contrast-based text colors.
        if (endDateType != null)
            updateEndDateStyles();

        if (btnAddTime != null) {
            btnAddTime.setStrokeColor(android.content.res.ColorStateList.valueOf(color));
            btnAddTime.setTextColor(color);
        }

        if (btnConfigureTimer != null) {
            btnConfigureTimer.setTextColor(color);
            btnConfigureTimer.setIconTint(android.content.res.ColorStateList.valueOf(color));
        }

        // Apply Friction Mode Theme
        if (btnSetBarcode != null) {
            btnSetBarcode.setStrokeColor(android.content.res.ColorStateList.valueOf(color));
            btnSetBarcode.setTextColor(color);
            btnSetBarcode.setIconTint(android.content.res.ColorStateList.valueOf(color));
        }

        if (toggleFrictionType != null) {
            // A checked toggle button gets the habit color at alpha 51 (about 20%) behind text in
            // the full color. An unchecked one is transparent with half-transparent white text.
            int[][] st = new int[][] { { android.R.attr.state_checked }, { -android.R.attr.state_checked } };
            // Checked: tinted background, colored text
            // Unchecked: transparent background, half-transparent white text
            int[] bg = new int[] { android.graphics.Color.argb(51, android.graphics.Color.red(color),
                    android.graphics.Color.green(color), android.graphics.Color.blue(color)), android.graphics.Color.TRANSPARENT };
            int[] txt = new int[] { color, android.graphics.Color.parseColor("#80FFFFFF") };
            for (int i = 0; i < toggleFrictionType.getChildCount(); i++) {
                android.view.View child = toggleFrictionType.getChildAt(i);
                if (child instanceof MaterialButton) {
                    MaterialButton btn = (MaterialButton) child;
                    btn.setBackgroundTintList(new android.content.res.ColorStateList(st, bg));
                    btn.setTextColor(new android.content.res.ColorStateList(st, txt));
                    btn.setStrokeColor(android.content.res.ColorStateList.valueOf(color));
                }
            }
        }
    }

    /**
     * Picking a real metric raises the goal to at least that metric's minimum and sets its unit.
     * For example, a goal of 0 with "steps" becomes 1000 steps, and "distance" becomes 1000, which
     * is 1 km in metres. A larger existing goal is kept, but the unit is still replaced.
     */
    private void selectHealthCard(String metric) {
        selectedHealthMetric = metric;
        if (!"none".equals(metric)) {
            // Default values when enabling
            selectedGoal = Math.max(1, selectedGoal);
            if ("distance".equals(metric)) {
                selectedUnit = "km";
                selectedGoal = Math.max(1000, selectedGoal);
            } else if ("steps".equals(metric)) {
                selectedUnit = "steps";
                selectedGoal = Math.max(1000, selectedGoal);
            } else if ("water".equals(metric)) {
                selectedUnit = "ml";
                selectedGoal = Math.max(250, selectedGoal);
            } else if ("sleep".equals(metric)) {
                selectedUnit = "hours";
                selectedGoal = Math.max(1, selectedGoal);
            } else if ("calories".equals(metric)) {
                selectedUnit = "kcal";
                selectedGoal = Math.max(100, selectedGoal);
            }
            updateGoalText();
        }
        updateHealthCardStyles();
    }

    /**
     * The selected card gets a stroke width of 6 and a faint tint of the habit color; the others
     * get a plain dark background.
     */
    private void updateHealthCardStyles() {
        for (int i = 0; i < healthSyncCardIds.length; i++) {
            if (healthSyncCards[i] != null) {
                boolean selected = healthSyncMetrics[i].equals(selectedHealthMetric);
                healthSyncCards[i].setStrokeWidth(selected ? 6 : 0);
                healthSyncCards[i].setStrokeColor(selectedColor);
                // The mask keeps the RGB and reduces the alpha to at most 0x22, so the opaque
                // 0xFF4CAF50 becomes 0x224CAF50, about 13% opacity.
                healthSyncCards[i].setCardBackgroundColor(selected ? (selectedColor & 0x22FFFFFF) : 0xFF2C2C2E);
            }
        }
    }
}
