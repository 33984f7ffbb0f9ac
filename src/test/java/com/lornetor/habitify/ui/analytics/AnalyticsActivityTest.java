/*
 * Robolectric tests for the analytics screen. The first test seeds one habit with two completions
 * through the shared test helpers and lets the background work settle. It then opens the activity,
 * checks its summary figures, exports, and reads the CSV files back from the cache directory. The
 * second test gives the heatmap view one day's count directly and probes its private level method
 * by reflection.
 */
package com.lornetor.habitify.ui.analytics;

import static com.lornetor.habitify.ui.me.MeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Habit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsActivityTest {

    @Test
    public void showsConsistencyAndExportsCsvRows() throws Exception {
        // The name holds a comma and quotes, so the export has to wrap the field in quotes and
        // double the inner ones, as the habits row check below asserts.
        Habit read = habit("Read, \"daily\"", 1);
        complete(read, 0, 9);
        complete(read, 1, 9);
        // Lets the stored completions land before the activity is built, so its first load already
        // sees them.
        settle();
        AnalyticsActivity a = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
        settle();
        int active = ((HeatmapView) a.findViewById(R.id.heatmapView)).getTotalActiveDays();
        // The test accepts a span of active-day counts rather than one fixed value.
        assertTrue(active >= 176 && active <= 182);
        assertEquals("2 days completed", ((TextView) a.findViewById(R.id.tvCompletedDays)).getText().toString());
        // Consistency is the two completed days over the active days, as a rounded percent. With
        // 180 active days, 200 / 180 is about 1.11, which rounds to 1 and gives "1%".
        assertEquals(Math.round(200f / active) + "%", ((TextView) a.findViewById(R.id.tvConsistencyScore)).getText().toString());
        assertEquals("2", ((TextView) a.findViewById(R.id.tvTotalCompletions)).getText().toString());

        a.findViewById(R.id.btnExport).performClick();
        // The started activity is a chooser, and the actual share intent is carried in its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One stream per exported file: habits and completions.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        File dir = new File(a.getCacheDir(), "exports");
        List<String> habits = Files.readAllLines(new File(dir, "habits_export.csv").toPath());
        // A header line plus one row for the single habit.
        assertEquals(2, habits.size());
        assertTrue(habits.get(1).startsWith(read.getId() + ",\"Read, \"\"daily\"\"\",,Daily,good,"));
        assertTrue(habits.get(1).contains(",1,1,1,times,")); // streaks from the completions: made today, done today
        List<String> completions = Files.readAllLines(new File(dir, "completions_export.csv").toPath());
        // A header line plus one row for each of the two completions.
        assertEquals(3, completions.size());
        // Completion rows begin with the owning habit's id followed by an underscore.
        assertTrue(completions.get(1).startsWith(read.getId() + "_"));
    }

    @Test
    public void heatmapLevelsAreQuartersOfTheBusiestDay() throws Exception {
        HeatmapView view = new HeatmapView(app());
        Map<String, Integer> data = new HashMap<>();
        // Keys the count by the day's date in yyyy-MM-dd form, the shape the view's map expects,
        // making 8 the busiest and only day.
        data.put(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day(0, 12)), 8);
        view.setCompletionData(data);
        assertEquals(1, view.getTotalCompletedDays());
        // getLevel is private and takes a boxed Integer, so it is found with Integer.class and
        // made accessible before invoking.
        Method level = HeatmapView.class.getDeclaredMethod("getLevel", Integer.class);
        level.setAccessible(true);
        // With a busiest day of 8, each quarter spans 2. For example, 3 exceeds one quarter and
        // gives level 2, 6 gives 3 and 7 gives 4. Null and 0 both stay at 0.
        Integer[] counts = {null, 0, 2, 3, 4, 6, 7, 8};
        int[] levels = {0, 0, 1, 2, 2, 3, 4, 4};
        for (int i = 0; i < counts.length; i++) {
            assertEquals("count " + counts[i], levels[i], level.invoke(view, counts[i]));
        }
    }
}
