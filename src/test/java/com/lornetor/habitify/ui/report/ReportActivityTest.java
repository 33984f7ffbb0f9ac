/*
 * Tests the report screen and the correlation engine behind it. The first test stores three habits
 * with completions at fixed numbers of days back, all at 08:00. It then checks the best day and
 * time, the top correlation card, and the text of the weekly and monthly PDFs shared through the
 * file provider. The second test calls HabitCorrelationEngine directly and checks that its score
 * is the phi coefficient of the days each pair of habits was done or not done, with the arithmetic
 * written out beside each case.
 */
package com.lornetor.habitify.ui.report;

import static com.lornetor.habitify.ui.me.MeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.HabitCorrelationEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void insightsCorrelationsAndWeeklyPdf() throws Exception {
        // Every habit has a goal of 1, so each single entry completes its day.
        Habit run = habit("Run", 1), stretch = habit("Stretch", 1), read = habit("Read", 1);
        // Run and Stretch are done together on days 1, 2 and 3 back.
        for (int d = 1; d <= 3; d++) {
            complete(run, d, 8);
            complete(stretch, d, 8);
        }
        // Read is done on days 1, 4 and 20 back.
        complete(read, 1, 8);
        complete(read, 4, 8);
        complete(read, 20, 8);
        settle();
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        settle();
        // Yesterday has three completions, more than any other day, so its weekday is the best
        // day. Locale.US gives the English weekday name.
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(day(1, 8)), ((TextView) a.findViewById(R.id.tvBestDay)).getText().toString());
        // All entries are at 08:00, before noon.
        assertEquals("Morning (before 12pm)", ((TextView) a.findViewById(R.id.tvBestTime)).getText().toString());
        LinearLayout cards = a.findViewById(R.id.correlationsContainer);
        // Walks into the first card, its first child group, then that group's second child.
        TextView top = (TextView) ((ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(0)).getChildAt(1);
        // Run and Stretch were always done on the same days.
        assertTrue(top.getText().toString().contains("100% more likely"));

        a.findViewById(R.id.btnWeeklyReport).performClick();
        settle();
        // The started activity is a chooser wrapping the share intent in EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://com.lornetor.habitify.fileprovider/reports/"));
        // Only the last 7 days count: Read's entry of 20 days ago is left out.
        File pdf = new File(new File(a.getCacheDir(), "reports"), uri.getLastPathSegment());
        // windows-1252 decodes each byte to one character, so the PDF's literal strings, written
        // between parentheses, can be searched as text.
        String text = new String(Files.readAllBytes(pdf.toPath()), "windows-1252");
        assertTrue(text.contains("(Weekly Habit Report)"));
        // Run 3 + Stretch 3 + Read 2 (days 1 and 4) = 8.
        assertTrue(text.contains("Total Completions: 8)"));
        assertTrue(text.contains("Read: 2/7)"));
        assertTrue(text.contains("Run: 3/7)"));

        // A second report in the same run: the month's days, Read's entry of 20 days ago included.
        a.findViewById(R.id.btnMonthlyReport).performClick();
        settle();
        // The monthly report is unwrapped from the chooser in the same way.
        uri = ((Intent) shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        text = new String(Files.readAllBytes(new File(new File(a.getCacheDir(), "reports"), uri.getLastPathSegment()).toPath()), "windows-1252");
        assertTrue(text.contains("(Monthly Habit Report)"));
        // The denominator is the number of days in the current month.
        assertTrue(text.contains("Read: 3/" + java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + ")"));
    }

    private static CompletionEntry done(String habitId, int daysAgo) {
        // Entries are made at 20:00 on the given day.
        return new CompletionEntry(habitId, day(daysAgo, 20), 1.0);
    }

    @Test
    public void correlationIsThePhiOfDaysDoneTogether() {
        // Only names are set. The engine is called directly, so no database is involved.
        Habit a = new Habit(), b = new Habit();
        a.setName("A");
        b.setName("B");
        // A mutable list, because B's entries are added to it later. Its first two entries are A's
        // days 1 and 2.
        List<CompletionEntry> c = new ArrayList<>(Arrays.asList(done(a.getId(), 1), done(a.getId(), 2), done(b.getId(), 3)));
        // Only two days with entries: too little data.
        assertTrue(HabitCorrelationEngine.analyzeCorrelations(Arrays.asList(a, b), c.subList(0, 2)).isEmpty());
        // Never on the same day: perfectly opposed.
        assertEquals(-1.0, HabitCorrelationEngine.analyzeCorrelations(Arrays.asList(a, b), c).get(0).correlationScore, 1e-9);
        // B on days 1 and 4 widens the span to four days. A is done on 2 of them and not on 2; B
        // is done on 3 and not on 1, which gives the denominator 2*2*3*1.
        c.add(done(b.getId(), 1));
        c.add(done(b.getId(), 4));
        // Both on day 1, A alone on 2, B alone on 3 and 4: (1*0 - 1*2) / sqrt(2*2*3*1).
        assertEquals(-2 / Math.sqrt(12), HabitCorrelationEngine.analyzeCorrelations(Arrays.asList(a, b), c).get(0).correlationScore, 1e-9);
        // Both on days 1 and 4, A alone on 7, B alone on 10, neither on the six days between:
        // (2*6 - 1*1) / sqrt(3*7*3*7).
        List<CompletionEntry> apart = Arrays.asList(done(a.getId(), 1), done(b.getId(), 1), done(a.getId(), 4),
                done(b.getId(), 4), done(a.getId(), 7), done(b.getId(), 10));
        // The ten days from first to last entry split as 2 both, 6 neither, 1 A alone and 1 B
        // alone, so the score is 11/21, about 0.524.
        assertEquals(11 / 21.0, HabitCorrelationEngine.analyzeCorrelations(Arrays.asList(a, b), apart).get(0).correlationScore, 1e-9);
    }
}
