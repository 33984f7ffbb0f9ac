/*
 * Shows habit insights and shares a PDF report for the past week or month. Two LiveData observers
 * store the latest habits and completions in fields, and each one calls refreshInsights. That
 * method recomputes best day, best time and correlations from whatever both lists hold at that
 * moment, so an early pass can run with one list still empty. The report buttons filter the stored
 * completions to the period, build the file on a background thread with ReportGenerator, and share
 * it through a FileProvider URI on the UI thread.
 */
package com.lornetor.habitify.ui.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.card.MaterialCardView;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.HabitCorrelationEngine;
import com.lornetor.habitify.utils.ReportGenerator;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Report Activity for viewing statistics and generating PDF reports.
 */
public class ReportActivity extends AppCompatActivity {

    private HabitViewModel habitViewModel;

    private TextView tvBestDay;
    private TextView tvBestTime;
    private TextView tvNoCorrelations;
    private LinearLayout correlationsContainer;

    /**
     * Start as empty lists so refreshInsights and report generation can run before either observer
     * has delivered data.
     */
    private List<Habit> currentHabits = new ArrayList<>();
    private List<CompletionEntry> currentCompletions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        ThemeManager.getInstance(this).applyTheme(this);

        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        initViews();
        loadData();
    }

    private void initViews() {
        tvBestDay = findViewById(R.id.tvBestDay);
        tvBestTime = findViewById(R.id.tvBestTime);
        tvNoCorrelations = findViewById(R.id.tvNoCorrelations);
        correlationsContainer = findViewById(R.id.correlationsContainer);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnWeeklyReport).setOnClickListener(v -> generateAndShareReport("weekly"));
        findViewById(R.id.btnMonthlyReport).setOnClickListener(v -> generateAndShareReport("monthly"));
    }

    private void loadData() {
        habitViewModel.getAllHabits().observe(this, habits -> {
            if (habits != null) {
                currentHabits = habits;
                refreshInsights();
            }
        });

        habitViewModel.getAllCompletions().observe(this, completions -> {
            if (completions != null) {
                currentCompletions = completions;
                refreshInsights();
            }
        });
    }

    private void refreshInsights() {
        // Update insights
        tvBestDay.setText(HabitCorrelationEngine.getMostProductiveDay(currentCompletions));
        tvBestTime.setText(HabitCorrelationEngine.getBestTimeOfDay(currentCompletions));

        // Update correlations
        List<HabitCorrelationEngine.Correlation> correlations = HabitCorrelationEngine
                .analyzeCorrelations(currentHabits, currentCompletions);

        // refreshInsights runs after each emission from either observer, so old cards are cleared
        // first; without this the cards would pile up.
        correlationsContainer.removeAllViews();

        if (correlations.isEmpty()) {
            tvNoCorrelations.setVisibility(View.VISIBLE);
        } else {
            tvNoCorrelations.setVisibility(View.GONE);
            // At most five cards are shown, in the order the engine returns them.
            int count = Math.min(correlations.size(), 5);
            for (int i = 0; i < count; i++) {
                HabitCorrelationEngine.Correlation c = correlations.get(i);
                addCorrelationCard(c);
            }
        }
    }

    private void addCorrelationCard(HabitCorrelationEngine.Correlation correlation) {
        MaterialCardView card = new MaterialCardView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margin, radius, stroke and padding values here are raw pixels.
        params.bottomMargin = 12;
        card.setLayoutParams(params);
        card.setCardBackgroundColor(0xFF1E1E1E);
        card.setRadius(32);
        card.setCardElevation(0);
        card.setStrokeColor(0xFF2C2C2C);
        card.setStrokeWidth(2);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(40, 32, 40, 32);

        TextView scoreView = new TextView(this);
        // Uses the absolute value and truncates it, so -0.456 becomes 45 and shows as "↔️ 45%
        // correlation".
        int pct = (int) (Math.abs(correlation.correlationScore) * 100);
        String emoji = correlation.correlationScore > 0 ? "🔗" : "↔️";
        scoreView.setText(emoji + " " + pct + "% correlation");
        // Above 0.3 is green, below -0.3 is red, and everything from -0.3 to 0.3 inclusive is
        // orange.
        scoreView.setTextColor(
                correlation.correlationScore > 0.3 ? 0xFF4CAF50 : correlation.correlationScore < -0.3 ? 0xFFF44336
                        : 0xFFFF9800);
        scoreView.setTextSize(14);

        TextView insightView = new TextView(this);
        insightView.setText(correlation.getInsight());
        insightView.setTextColor(0xFFCCCCCC);
        insightView.setTextSize(13);
        insightView.setPadding(0, 8, 0, 0);

        content.addView(scoreView);
        content.addView(insightView);
        card.addView(content);

        correlationsContainer.addView(card);
    }

    private void generateAndShareReport(String period) {
        Toast.makeText(this, "Generating " + period + " report...", Toast.LENGTH_SHORT).show();

        // Only the period's completions: the last 7 days, or as many days as this month has.
        java.util.Calendar from = java.util.Calendar.getInstance();
        // The month length is read before add runs, because arguments are evaluated first.
        // "weekly" goes back 6 days, so the period covers 7 calendar days including today.
        // Otherwise, in a 30-day month, it goes back 29 days.
        from.add(java.util.Calendar.DAY_OF_YEAR, 1 - ("weekly".equals(period) ? 7 : from.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)));
        // Clearing the time fields moves the start to midnight, so entries from earlier in that
        // first day are kept.
        from.set(java.util.Calendar.HOUR_OF_DAY, 0);
        from.set(java.util.Calendar.MINUTE, 0);
        from.set(java.util.Calendar.SECOND, 0);
        from.set(java.util.Calendar.MILLISECOND, 0);
        List<CompletionEntry> periodCompletions = new ArrayList<>();
        for (CompletionEntry c : currentCompletions) {
            // Entries with a null date are dropped. Using !before keeps an entry stamped exactly
            // at the start time.
            if (c.getCompletionDate() != null && !c.getCompletionDate().before(from.getTime())) periodCompletions.add(c);
        }

        // The report is built off the main thread. Any exception, including a file that fails to
        // write, ends up as a toast instead of a crash.
        new Thread(() -> {
            try {
                File reportFile = ReportGenerator.generateReport(
                        this, currentHabits, periodCompletions, period);

                runOnUiThread(() -> {
                    // The authority must match the provider declared for this package with the
                    // ".fileprovider" suffix, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(
                            this, getPackageName() + ".fileprovider", reportFile);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Grants the chosen receiving app read access to the content URI; without it
                    // the app could not open the PDF.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(shareIntent, "Share Report"));
                });
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this,
                        "Error generating report: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }
}
