/*
 * Drives the add and edit screens the way taps would. It builds activities, clicks views, answers
 * dialogs and bottom sheets, and passes results between the editor and HabitDaysActivity by hand,
 * then reads the saved habit back from the database. Repository writes are asynchronous: flush
 * queues a read behind them on the repository's executor, and database reads run on the BG thread,
 * off the main thread. Habit names carry a random UUID so rows left by other tests in the same
 * database never match.
 */
package com.lornetor.habitify.ui.add;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.utils.HabitDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.*;

/** Adding and editing habits through the add screens, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class AddHabitTest {
    /**
     * A single thread shared by all tests. It keeps DAO calls off the main thread, and
     * submit().get() makes them synchronous for the test.
     */
    private static final ExecutorService BG = Executors.newSingleThreadExecutor();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Ten rounds of draining the paused main looper with short real sleeps, so results that
     * background threads post back to the main thread get handled.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the repository's queued writes (its executor runs tasks in order). */
    private void flush() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Any queued call will do; its callback can only run after every write queued before it.
        // The 5-second limit turns a stuck queue into a test failure.
        HabitRepository.getInstance(app).getFriendByContactInfo("", f -> done.countDown());
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Returns the first saved habit with this exact name, or null if there is none.
     */
    private Habit saved(String name) throws Exception {
        flush();
        List<Habit> all = BG.submit(() -> HabitDatabase.getInstance(app).habitDao().getAllHabitsSync()).get();
        return all.stream().filter(h -> name.equals(h.getName())).findFirst().orElse(null);
    }

    private HabitCustomizationActivity editor(Intent i) {
        return Robolectric.buildActivity(HabitCustomizationActivity.class, i).setup().get();
    }

    private Intent ofType(int type) {
        return new Intent(app, HabitCustomizationActivity.class).putExtra("HABIT_TYPE", type);
    }

    /**
     * Sets the text directly, without key events, which is enough for the screens that read the
     * field on save.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lays a list out so its rows exist, then taps row i. */
    private static void tapRow(RecyclerView rv, int i) {
        // Without a measure and layout pass, a RecyclerView has no view holders and
        // findViewHolderForAdapterPosition returns null. Width 1080 and up to 5000 high gives room
        // for the rows the tests tap.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 5000);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    private static View sheet(AppCompatActivity a, String tag) throws InterruptedException {
        // The click only queues the fragment transaction; idling commits it so the fragment and
        // its view exist for requireView.
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    @Test
    public void createYourOwnHabitKeepsEverythingChosen() throws Exception {
        HabitCustomizationActivity a = editor(ofType(0));
        String name = "Water " + UUID.randomUUID();
        type(a, R.id.etHabitName, name);
        type(a, R.id.etHabitDescription, "Stay hydrated");
        a.findViewById(R.id.llIcon).performClick();
        tapRow(sheet(a, "emoji_picker").findViewById(R.id.rvEmojis), 9); // 💧
        a.findViewById(R.id.llColor).performClick();
        tapRow(sheet(a, "color_picker").findViewById(R.id.rvColors), 5); // 0xFF2196F3

        a.findViewById(R.id.rlHabitDays).performClick();
        Intent toDays = shadowOf(a).getNextStartedActivityForResult().intent;
        HabitDaysActivity days = Robolectric.buildActivity(HabitDaysActivity.class, toDays).setup().get();
        days.findViewById(R.id.cardXDaysPerWeek).performClick();
        ((NumberPicker) days.findViewById(R.id.npWeek)).setValue(3);
        shadowOf(days).clickMenuItem(R.id.action_save);
        shadowOf(a).receiveResult(toDays, Activity.RESULT_OK, shadowOf(days).getResultIntent());

        a.findViewById(R.id.rlDailyGoal).performClick();
        View goal = sheet(a, "goal_setting");
        // Chooses the count goal, which saves as goal 8 with unit "glasses".
        goal.findViewById(R.id.tvOptionCount).performClick();
        ((EditText) goal.findViewById(R.id.etCount)).setText("8");
        ((EditText) goal.findViewById(R.id.etUnit)).setText("glasses");
        goal.findViewById(R.id.btnSaveCount).performClick();

        a.findViewById(R.id.chipMorning).performClick();
        // Turns reminders on. Each pass of the loop then adds one time through the time picker,
        // giving the two-time JSON list and two reminder rows checked below.
        a.findViewById(R.id.switchReminder).performClick();
        for (int hour : new int[] { 8, 20 }) {
            a.findViewById(R.id.btnAddTime).performClick();
            TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
            tp.updateTime(hour, 0);
            tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        a.findViewById(R.id.rlSoundEffect).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        type(a, R.id.etEncouragement, "You got this");
        a.findViewById(R.id.btnSave).performClick();

        Habit h = saved(name);
        assertEquals("Stay hydrated", h.getDescription());
        assertEquals("💧", h.getEmoji());
        assertEquals(0xFF2196F3, h.getColor());
        assertEquals("3 days per week", h.getFrequency());
        assertEquals(8, h.getGoal());
        assertEquals("glasses", h.getUnit());
        assertEquals("Morning", h.getTimeOfDay());
        assertEquals("[\"08:00\",\"20:00\"]", h.getReminderTime());
        assertTrue(h.getReminderSound().endsWith("chime"));
        assertEquals("You got this", h.getEncouragement());
        assertEquals(2, BG.submit(() -> HabitDatabase.getInstance(app).habitReminderDao()
                .getRemindersForHabitSync(h.getId())).get().size());
        // With no completions, a habit created just now shows on today's list.
        assertTrue(HabitDateUtils.isHabitVisibleOnDate(h, Calendar.getInstance(), java.util.Collections.emptyList()));
        // Saving a new habit opens MainActivity with the from_habit_creation flag, rather than
        // only finishing.
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("from_habit_creation", false));
    }

    @Test
    public void templateKeepsNameIconAndCategoryColourAndSearchFindsWater() throws Exception {
        // The path goes from a preset category to a template and then to the editor, and each
        // step's started intent feeds the next.
        HabitTypeSelectionActivity types = Robolectric.buildActivity(HabitTypeSelectionActivity.class).setup().get();
        RecyclerView presets = types.findViewById(R.id.rvPresets);
        tapRow(presets, 1); // Eat & drink healthily
        HabitCategoryDetailActivity cat = Robolectric.buildActivity(HabitCategoryDetailActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        tapRow(cat.findViewById(R.id.rvCategoryTemplates), 7); // Drink 8 cups of water
        HabitCustomizationActivity a = editor(shadowOf(cat).getNextStartedActivity());
        String name = "Drink 8 cups of water";
        // Saved without edits, the habit keeps the template's icon and its category's colour.
        a.findViewById(R.id.btnSave).performClick();
        Habit h = saved(name);
        assertEquals(R.drawable.ic_water_glass, h.getIcon());
        assertEquals(0xFF29B6F6, h.getColor());

        // Typing a search replaces the presets list's adapter with HabitTemplateAdapter results,
        // and tapping the first result passes its name on as HABIT_NAME.
        type(types, R.id.etSearchPresets, "water");
        RecyclerView.Adapter<?> found = presets.getAdapter();
        assertTrue(found instanceof HabitTemplateAdapter && found.getItemCount() > 0);
        tapRow(presets, 0);
        assertTrue(shadowOf(types).getNextStartedActivity().getStringExtra("HABIT_NAME").toLowerCase().contains("water"));
    }

    @Test
    public void oneTimeHabitIsDueOnItsDateOnlyAndRestrictedKeepsItsTypeAndEmptyNameIsRefused() throws Exception {
        // Type 2 opens the one-time editor, so the habit is due only on the date picked here, 5
        // days ahead.
        HabitCustomizationActivity a = editor(ofType(2));
        String name = "Dentist " + UUID.randomUUID();
        type(a, R.id.etHabitName, name);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, 5);
        a.findViewById(R.id.llDate).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a.findViewById(R.id.btnSave).performClick();
        Habit h = saved(name);
        assertTrue(HabitDateUtils.isHabitScheduledForDate(h, date));
        date.add(Calendar.DAY_OF_YEAR, 1);
        // Not due the day after or today, only on its own date.
        assertFalse(HabitDateUtils.isHabitScheduledForDate(h, date));
        assertFalse(HabitDateUtils.isHabitScheduledForDate(h, Calendar.getInstance()));

        // Type 1 saves as "restricted". With an empty name, the save is refused with a toast and
        // the editor stays open.
        HabitCustomizationActivity r = editor(ofType(1));
        r.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        name = "No sugar " + UUID.randomUUID();
        type(r, R.id.etHabitName, name);
        r.findViewById(R.id.btnSave).performClick();
        assertEquals("restricted", saved(name).getHabitType());
    }

    @Test
    public void editingChangesTheNameAndKeepsGoalUnitAndTimeOfDay() throws Exception {
        Habit h = new Habit("Read " + UUID.randomUUID(), "", "Everyday", "pages", 20, "regular", "📖", 0, 0xFF4CAF50);
        h.setTimeOfDay("Evening");
        HabitRepository.getInstance(app).insertHabit(h);
        // Waits until the insert has landed before the editor tries to load the habit.
        saved(h.getName());
        HabitCustomizationActivity a = editor(ofType(0).putExtra("HABIT_ID", h.getId()));
        // The editor loads the habit asynchronously. The test waits up to 50 idle rounds for the
        // name to appear, because typing earlier could be overwritten when the load arrives.
        for (int i = 0; i < 50 && a.<EditText>findViewById(R.id.etHabitName).length() == 0; i++)
            idle();
        type(a, R.id.etHabitName, "Read more");
        a.findViewById(R.id.btnSave).performClick();
        Habit e = saved("Read more");
        assertEquals("Read more", e.getName());
        assertEquals(20, e.getGoal());
        assertEquals("pages", e.getUnit());
        assertEquals("Evening", e.getTimeOfDay());
        // Editing finishes the editor after saving, whereas creating opens MainActivity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void sheetsOutliveTheEditorsRecreation() throws Exception {
        ActivityController<HabitCustomizationActivity> c = Robolectric.buildActivity(HabitCustomizationActivity.class, ofType(0)).setup();
        c.get().findViewById(R.id.llColor).performClick();
        idle();
        // The colour sheet must survive recreation and still apply to the new activity: a tap
        // after recreation tints the new save button.
        c.recreate();
        tapRow(sheet(c.get(), "color_picker").findViewById(R.id.rvColors), 5); // 0xFF2196F3
        assertEquals(0xFF2196F3, c.get().<Button>findViewById(R.id.btnSave).getBackgroundTintList().getDefaultColor());
        c.get().findViewById(R.id.llIcon).performClick();
        idle();
        c.recreate();
        tapRow(sheet(c.get(), "emoji_picker").findViewById(R.id.rvEmojis), 9);
        assertEquals("💧", c.get().<TextView>findViewById(R.id.tvHabitIconLarge).getText().toString());
        c.get().findViewById(R.id.rlDailyGoal).performClick();
        idle();
        // The goal sheet is gone after recreation, which is what the existing comment below
        // explains.
        c.recreate();
        idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("goal_setting")); // its caller's callback is gone
    }

    @Test
    public void quickAddSavesATypedNameAsADailyHabit() throws Exception {
        AddHabitActivity a = Robolectric.buildActivity(AddHabitActivity.class).setup().get();
        // The quick-add screen offers five templates.
        assertEquals(5, a.<RecyclerView>findViewById(R.id.rvTemplates).getAdapter().getItemCount());
        String name = "Stretch " + UUID.randomUUID();
        type(a, R.id.etHabitName, name);
        a.findViewById(R.id.fabSaveHabit).performClick();
        Habit h = saved(name);
        // Quick add saves as "Daily", and the habit is due today.
        assertEquals("Daily", h.getFrequency());
        assertTrue(HabitDateUtils.isHabitScheduledForDate(h, Calendar.getInstance()));
    }
}
