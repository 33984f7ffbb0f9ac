/*
 * Binds a list of day dates to cells in the month grid, showing the day number, a selection or
 * today highlight, and a ring for the share of that day's scheduled habits that were completed.
 * The fragment supplies dates through setDays and habits and completions through setData; each
 * setter, like setSelectedDate, triggers a full rebind. Every bind recomputes its ring from
 * scratch by scanning all habits and, for each scheduled habit, the completions. Taps report the
 * cell's date back through OnDayClickListener.
 */
package com.lornetor.habitify.ui.calendar;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.utils.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MonthCalendarAdapter extends RecyclerView.Adapter<MonthCalendarAdapter.DayViewHolder> {

    private List<Date> days = new ArrayList<>();
    private List<Habit> habits = new ArrayList<>();
    private List<com.lornetor.habitify.data.model.CompletionEntry> completions = new ArrayList<>();
    /**
     * Private copy of the highlighted day; only its year and day of year are compared.
     */
    private Calendar selectedDate = Calendar.getInstance();

    public interface OnDayClickListener {
        void onDayClick(Calendar date);
    }

    private OnDayClickListener listener;

    public void setListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    public void setDays(List<Date> days) {
        this.days = days;
        notifyDataSetChanged();
    }

    public void setData(List<Habit> habits,
            List<com.lornetor.habitify.data.model.CompletionEntry> completions) {
        // Stores the caller's list references rather than copies; the fragment refills those same
        // lists in place.
        this.habits = habits;
        this.completions = completions;
        notifyDataSetChanged();
    }

    public void setSelectedDate(Calendar date) {
        // Cloned so later changes to the caller's calendar do not move the highlight.
        this.selectedDate = (Calendar) date.clone();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_month_day, parent, false);
        return new DayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        Date date = days.get(position);
        // A new Calendar on every bind, also captured by this cell's click listener, so each cell
        // reports its own date.
        Calendar dayCal = Calendar.getInstance();
        dayCal.setTime(date);

        // Theme Colors
        ThemeManager.ThemeColors colors = ThemeManager.getInstance(holder.itemView.getContext()).getColors();

        holder.tvDay.setText(String.valueOf(dayCal.get(Calendar.DAY_OF_MONTH)));

        // 1. Check Selection
        boolean isSelected = isSameDay(dayCal, selectedDate);

        if (isSelected) {
            // Selected Style: Selection background, White Text
            holder.selectedBackground.setVisibility(View.VISIBLE);
            holder.tvDay.setTextColor(Color.WHITE);
        } else {
            // Unselected Style / Today Style
            holder.selectedBackground.setVisibility(View.INVISIBLE); // Use INVISIBLE to keep layout

            Calendar today = Calendar.getInstance();
            if (isSameDay(dayCal, today)) {
                // Today Style: Accent Text
                holder.tvDay.setTextColor(colors.accent);
            } else {
                // Normal Style
                holder.tvDay.setTextColor(colors.textPrimary);
            }
        }

        // 2. Progress / Consistency Logic
        // Calculate completion % for this day
        int totalHabitsForDay = 0;
        int completedHabitsForDay = 0;

        // The day's yyyy-MM-dd string, matched against each completion formatted the same way, so
        // completions count by local calendar day.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);

        for (Habit h : habits) {
            // Check if habit is active on this date (created before/on this date, not
            // paused)
            if (h.getCreatedDate() != null && new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(h.getCreatedDate()).compareTo(dateStr) > 0)
                continue;
            if (h.isPaused())
                continue; // Skip paused habits

            // One-Time Logic: Only show on the specific date
            boolean isScheduledForDay = true;
            // A "onetime" habit counts only on the day parsed from its frequency text; a missing
            // prefix or a parse failure leaves it unscheduled on every day.
            if ("onetime".equalsIgnoreCase(h.getHabitType())) {
                isScheduledForDay = false;
                try {
                    // Frequency is "One-time: MMM dd, yyyy"
                    if (h.getFrequency() != null && h.getFrequency().startsWith("One-time: ")) {
                        String dateStrStored = h.getFrequency().substring("One-time: ".length());
                        SimpleDateFormat oneTimeSdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                        // Parse the habit date and compare year and day of year
                        Date habitDate = oneTimeSdf.parse(dateStrStored);
                        Calendar habitCal = Calendar.getInstance();
                        habitCal.setTime(habitDate);
                        if (isSameDay(habitCal, dayCal)) {
                            isScheduledForDay = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!isScheduledForDay)
                continue;

            totalHabitsForDay++;

            // Check if completed
            for (com.lornetor.habitify.data.model.CompletionEntry c : completions) {
                // After the first completion of this habit on this day, the loop stops, so extra
                // completions never push the count above the number of scheduled habits.
                if (c.getHabitId().equals(h.getId())) {
                    String cDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            .format(c.getCompletionDate());
                    if (cDate.equals(dateStr)) {
                        completedHabitsForDay++;
                        break;
                    }
                }
            }
        }

        // Time Travel: Check if date is in future -> No Progress
        if (!timeTravelCheck(date)) {
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else if (totalHabitsForDay > 0 && !isSelected) {
            // Zero Completions check
            if (completedHabitsForDay == 0) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                // E.g. 2 of 3 gives (2 / 3) * 100 = 66.67, truncated to 66 and drawn blue; only 3
                // of 3 reaches 100 and turns green.
                int percentage = (int) (((float) completedHabitsForDay / totalHabitsForDay) * 100);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percentage);

                // Color Logic: 100% Green, else Blue
                if (percentage >= 100) {
                    holder.progressBar.setProgressDrawable(
                            holder.itemView.getContext().getDrawable(R.drawable.circular_progress_green));
                } else {
                    holder.progressBar.setProgressDrawable(
                            holder.itemView.getContext().getDrawable(R.drawable.circular_progress_blue));
                }
            }
        } else {
            // Reached when nothing is scheduled or the cell is selected, so a selected cell shows
            // its background without a ring.
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDayClick(dayCal);
            }
        });
    }

    /**
     * The fragment's grid dates are midnights, so today's cell is not after now and keeps its
     * ring, while tomorrow's and later cells return false.
     */
    private boolean timeTravelCheck(Date date) {
        Date now = new Date();
        // False if date is after the current moment (Future)
        return !date.after(now);
    }

    /**
     * Time of day is ignored; e.g. 00:01 and 23:59 on the same date match.
     */
    private boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public int getItemCount() {
        // One cell per supplied date; the fragment always supplies 42.
        return days.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        TextView tvDay;
        ProgressBar progressBar;
        View selectedBackground;

        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tvDay);
            progressBar = itemView.findViewById(R.id.progressBar);
            selectedBackground = itemView.findViewById(R.id.selectedBackground);
        }
    }
}
