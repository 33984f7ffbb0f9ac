/*
 * Renders a single A4 PDF page that summarizes habits and completions for a weekly or monthly
 * period, writes it into a "reports" folder under the app cache directory, and returns that file.
 * Drawing runs top to bottom with one running baseline y that each section moves down. Habit rows
 * stop once y passes 60 points above the page bottom, so long lists are cut off rather than
 * continued on another page. Completions are counted exactly as passed in; nothing here filters
 * them by date.
 */
package com.lornetor.habitify.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReportGenerator {

    private static final int PAGE_WIDTH = 595; // A4 Width in points
    private static final int PAGE_HEIGHT = 842; // A4 Height in points

    /**
     * Only the exact string "weekly" selects the weekly title and a 7-day period; any other value,
     * null included, gives the monthly layout. The period string also goes into the file name
     * unchanged. IOException comes from opening or writing the output file.
     */
    public static File generateReport(Context context, List<Habit> habits, List<CompletionEntry> completions, String period) 
            throws IOException {
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        Canvas canvas = page.getCanvas();
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(24);
        titlePaint.setFakeBoldText(true);

        Paint headerPaint = new Paint();
        headerPaint.setColor(Color.DKGRAY);
        headerPaint.setTextSize(16);
        headerPaint.setFakeBoldText(true);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12);

        Paint subtextPaint = new Paint();
        subtextPaint.setColor(Color.GRAY);
        subtextPaint.setTextSize(10);

        // y is the text baseline passed to drawText, and margin is the left x; sub-items are
        // indented 10 points past it.
        float y = 50;
        float margin = 40;

        // Title
        canvas.drawText(("weekly".equals(period) ? "Weekly" : "Monthly") + " Habit Report", margin, y, titlePaint);
        y += 30;

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        canvas.drawText("Generated: " + sdf.format(new Date()), margin, y, subtextPaint);
        y += 40;

        // Summary Section
        canvas.drawText("Summary", margin, y, headerPaint);
        y += 25;

        int totalHabits = habits != null ? habits.size() : 0;
        int totalCompletions = completions != null ? completions.size() : 0;
        
        canvas.drawText("• Total Active Habits: " + totalHabits, margin + 10, y, textPaint);
        y += 20;
        canvas.drawText("• Total Completions: " + totalCompletions, margin + 10, y, textPaint);
        y += 20;

        // Calculate completion rate
        Calendar cal = Calendar.getInstance();
        // The monthly length is the current calendar month's length, so 28 or 29 in February and
        // 31 in January.
        int daysInPeriod = "weekly".equals(period) ? 7 : cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int possibleCompletions = totalHabits * daysInPeriod;
        // Integer division truncates. For example, 3 habits weekly gives 21 possible; 10
        // completions give 1000 / 21 = 47%. The result can exceed 100 when more entries are passed
        // than habits times days.
        int rate = possibleCompletions > 0 ? (totalCompletions * 100) / possibleCompletions : 0;
        
        canvas.drawText("• Completion Rate: " + rate + "%", margin + 10, y, textPaint);
        y += 40;

        // Habit Breakdown
        canvas.drawText("Habit Breakdown", margin, y, headerPaint);
        y += 25;

        if (habits != null) {
            // Seeding every habit id with 0 means only completions for listed habits are counted,
            // and entries for other ids are dropped. Duplicate habit ids collapse into one key.
            // Insertion order follows the habit list.
            Map<String, Integer> habitCounts = new LinkedHashMap<>();
            for (Habit h : habits) {
                habitCounts.put(h.getId(), 0);
            }
            if (completions != null) {
                for (CompletionEntry e : completions) {
                    Integer count = habitCounts.get(e.getHabitId());
                    if (count != null) {
                        habitCounts.put(e.getHabitId(), count + 1);
                    }
                }
            }

            for (Habit h : habits) {
                // The breakdown starts at y = 250, so rows are drawn at 250, 270, … up to 770.
                // That is 27 habits at most, because y = 790 exceeds 782.
                if (y > PAGE_HEIGHT - 60) break;
                int count = habitCounts.getOrDefault(h.getId(), 0);
                String name = h.getName() != null ? h.getName() : "Unknown";
                canvas.drawText("• " + name + ": " + count + "/" + daysInPeriod, margin + 10, y, textPaint);
                y += 20;
            }
        }

        // Footer
        canvas.drawText("Generated by Habitify", margin, PAGE_HEIGHT - 30, subtextPaint);

        // The page must be finished before writeTo, or it is not part of the written document.
        document.finishPage(page);

        File cacheDir = new File(context.getCacheDir(), "reports");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        
        // The name uses a yyyyMMdd date stamp, so a second report for the same period on the same
        // day replaces the first.
        String fileName = "habitify_" + period + "_report_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".pdf";
        File file = new File(cacheDir, fileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            document.writeTo(fos);
        } finally {
            document.close();
        }

        return file;
    }
}
