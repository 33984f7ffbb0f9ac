/*
 * Writes habits and completions to two CSV files in the app cache and opens a share chooser for
 * both. exportAndShare creates the exports folder, writes the habit file with streaks derived per
 * habit from the completion list, then writes the completion file, then builds content URIs
 * through FileProvider and starts a multi-file send intent. An IOException at any step is reported
 * with a toast and stops the export before sharing.
 */
package com.lornetor.habitify.ui.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.HabitDateUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CsvExporter {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static void exportAndShare(Context context, List<Habit> habits, List<CompletionEntry> completions) {
        try {
            // The file names are fixed under cache/exports, so each export overwrites the previous
            // one.
            File exportDir = new File(context.getCacheDir(), "exports");
            if (!exportDir.exists()) exportDir.mkdirs();

            File habitsFile = new File(exportDir, "habits_export.csv");
            writeHabitsCsv(habitsFile, habits, completions);

            File completionsFile = new File(exportDir, "completions_export.csv");
            writeCompletionsCsv(completionsFile, completions);

            shareFiles(context, habitsFile, completionsFile);

        } catch (IOException e) {
            Toast.makeText(context, "Export failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes one row per habit in header column order. Text fields go through escapeCsv, the
     * creation date uses DATE_FORMAT or stays empty when null, and current and best streak come
     * from HabitDateUtils applied to that habit's completion dates.
     */
    private static void writeHabitsCsv(File file, List<Habit> habits, List<CompletionEntry> completions) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.append("ID,Name,Description,Frequency,Type,Created Date,Current Streak,Best Streak,Goal,Unit,Color\n");

        for (Habit h : habits) {
            writer.append(escapeCsv(h.getId())).append(",");
            writer.append(escapeCsv(h.getName())).append(",");
            writer.append(escapeCsv(h.getDescription())).append(",");
            writer.append(escapeCsv(h.getFrequency())).append(",");
            writer.append(escapeCsv(h.getHabitType())).append(",");
            writer.append(h.getCreatedDate() != null ? DATE_FORMAT.format(h.getCreatedDate()) : "").append(",");
            List<java.util.Date> doneDates = HabitDateUtils.getCompletedDates(h, completions);
            writer.append(String.valueOf(HabitDateUtils.calculateCurrentStreak(h, doneDates))).append(",");
            writer.append(String.valueOf(HabitDateUtils.calculateBestStreak(h, doneDates))).append(",");
            writer.append(String.valueOf(h.getGoal())).append(",");
            writer.append(escapeCsv(h.getUnit())).append(",");
            writer.append(String.valueOf(h.getColor())).append("\n");
        }
        writer.flush();
        writer.close();
    }

    private static void writeCompletionsCsv(File file, List<CompletionEntry> completions) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.append("ID,HabitID,Completion Date\n");

        for (CompletionEntry c : completions) {
            writer.append(escapeCsv(c.getId())).append(",");
            writer.append(escapeCsv(c.getHabitId())).append(",");
            writer.append(c.getCompletionDate() != null ? DATE_FORMAT.format(c.getCompletionDate()) : "").append("\n");
        }
        writer.flush();
        writer.close();
    }

    /**
     * Quotes a value only when it holds a comma, a double quote or a newline, doubling any inner
     * quotes per CSV rules; null becomes an empty field. Example: a, "b" becomes "a, ""b""", while
     * plain text is returned unchanged.
     */
    private static String escapeCsv(String value) {
        if (value == null) return "";
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    private static void shareFiles(Context context, File... files) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("text/csv");

        ArrayList<Uri> uris = new ArrayList<>();
        // The authority must match a FileProvider declared in the manifest, and the files must sit
        // in one of its configured paths, or getUriForFile throws IllegalArgumentException.
        String authority = context.getPackageName() + ".fileprovider";

        for (File file : files) {
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            uris.add(uri);
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Habit Loop Data Export");
        // Lets the receiving app read the content URIs without holding a storage permission
        // itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(shareIntent, "Export Habit Data"));
    }
}
