/*
 * Shows the habit analytics screen: a heatmap of daily completions, a consistency score with a
 * proportional bar, total counts, and a CSV export. onCreate binds the views and calls
 * observeData, whose LiveData observers fill the views and keep the latest habit and completion
 * lists in fields. exportData reads only those cached lists, so export works only after both the
 * habits observer and the completions observer have delivered at least once.
 */
package com.lornetor.habitify.ui.analytics;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AnalyticsActivity extends AppCompatActivity {

    private HeatmapView heatmapView;
    private TextView tvConsistencyScore, tvCompletedDays, tvActiveDays;
    private TextView tvTotalHabits, tvTotalCompletions;
    private View viewProgressBar;

    private HabitViewModel habitViewModel;
    /**
     * Last lists delivered by the observers; each stays null until its first non-null emission,
     * which exportData checks.
     */
    private List<Habit> cachedHabits;
    private List<CompletionEntry> cachedCompletions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);

        // Apply theme
        ThemeManager.getInstance(this).applyTheme(this);

        // ViewModel
        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        // Bind views
        heatmapView = findViewById(R.id.heatmapView);
        tvConsistencyScore = findViewById(R.id.tvConsistencyScore);
        tvCompletedDays = findViewById(R.id.tvCompletedDays);
        tvActiveDays = findViewById(R.id.tvActiveDays);
        tvTotalHabits = findViewById(R.id.tvTotalHabits);
        tvTotalCompletions = findViewById(R.id.tvTotalCompletions);
        viewProgressBar = findViewById(R.id.viewProgressBar);

        // Back button
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // Export button
        findViewById(R.id.btnExport).setOnClickListener(v -> exportData());
        findViewById(R.id.cardExport).setOnClickListener(v -> exportData());

        // Runs after every view field is assigned, since the observers write to those fields.
        observeData();
    }

    private void observeData() {
        // Observe completions for heatmap
        habitViewModel.getAllCompletions().observe(this, completions -> {
            if (completions == null) return;
            cachedCompletions = completions;

            // Group completions by date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Counts completions per day; the yyyy-MM-dd key must match the format HeatmapView
            // uses for its lookups. Example: three entries on the same date give that key the
            // value 3, because merge adds 1 each time.
            Map<String, Integer> dateMap = new HashMap<>();

            for (CompletionEntry entry : completions) {
                // Entries without a date are skipped, so they count toward no day.
                if (entry.getCompletionDate() != null) {
                    String dateKey = sdf.format(entry.getCompletionDate());
                    dateMap.merge(dateKey, 1, Integer::sum);
                }
            }

            heatmapView.setCompletionData(dateMap);

            // Update consistency score
            float score = heatmapView.getConsistencyScore();
            tvConsistencyScore.setText(String.format(Locale.getDefault(), "%.0f%%", score));
            tvCompletedDays.setText(heatmapView.getTotalCompletedDays() + " days completed");
            tvActiveDays.setText("out of " + heatmapView.getTotalActiveDays() + " active days");

            // Set progress bar width
            viewProgressBar.post(() -> {
                ViewGroup.LayoutParams params = viewProgressBar.getLayoutParams();
                View parent = (View) viewProgressBar.getParent();
                int maxWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                params.width = (int) (maxWidth * (score / 100f));
                viewProgressBar.setLayoutParams(params);
            });
        });

        // Observe stats
        habitViewModel.getTotalHabitsCount().observe(this, count -> {
            if (count != null) tvTotalHabits.setText(String.valueOf(count));
        });

        habitViewModel.getTotalCompletionsCount().observe(this, count -> {
            if (count != null) tvTotalCompletions.setText(String.valueOf(count));
        });

        // Observe habits for export
        habitViewModel.getAllHabits().observe(this, habits -> {
            if (habits != null) cachedHabits = habits;
        });
    }

    private void exportData() {
        // Both lists must have arrived from their observers; otherwise the user is told to wait
        // and nothing is written.
        if (cachedHabits == null || cachedCompletions == null) {
            Toast.makeText(this, "Data is still loading...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (cachedHabits.isEmpty()) {
            Toast.makeText(this, "No habits to export!", Toast.LENGTH_SHORT).show();
            return;
        }
        CsvExporter.exportAndShare(this, cachedHabits, cachedCompletions);
    }
}
