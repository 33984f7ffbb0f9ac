/*
 * Supplies a horizontal strip of day cells that always runs from a Sunday to a Saturday, each cell
 * showing its weekday, its day number and a progress bar. updateDateRange rebuilds the list of
 * dates and keeps the selected day when it is still in range. Otherwise it falls back to today or
 * to the first day. Progress comes from a map keyed by yyyy-MM-dd strings, and selection changes,
 * whether by tap, by position or by date, repaint the old and new cells and notify an optional
 * listener.
 */
package com.lornetor.habitify.ui.main;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder> {

    /**
     * One Date per day, contiguous and in ascending order, so its size is always a multiple of
     * seven.
     */
    private final List<Date> dates = new ArrayList<>();
    /**
     * Index into dates, or -1 when nothing is selected; indexes are reset on each rebuild because
     * they refer to the old list.
     */
    private int selectedPosition = -1;
    private int todayPosition = -1;
    /**
     * Values are used directly as bar progress and compared with 100 to pick the tint; a day
     * without a key shows 0.
     */
    private Map<String, Integer> progressMap = new HashMap<>();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
    /**
     * Keys passed to setProgressMap must use this same yyyy-MM-dd pattern, or lookups miss and
     * show 0.
     */
    private final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private OnDateSelectedListener onDateSelectedListener;

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    /**
     * Builds the default range at once, so the adapter is never empty after construction.
     */
    public CalendarAdapter() {
        updateDateRange(null, null);
    }

    /**
     * Null arguments select the default range: one month back to three months ahead of now.
     * Example: if today is Wednesday the 15th, the start moves back one month and then back to
     * that week's Sunday. The end moves forward three months and then on to its Saturday.
     */
    public void updateDateRange(Date startDate, Date endDateParam) {
        // Check if we have a specifically selected date to maintain it across refresh
        Date currentSelectedDate = null;
        // The old selected date is captured before dates is cleared, since selectedPosition is
        // meaningless once the list is rebuilt.
        if (selectedPosition >= 0 && selectedPosition < dates.size()) {
            currentSelectedDate = dates.get(selectedPosition);
        }

        dates.clear();
        Calendar calendar = Calendar.getInstance();
        
        // Define the range: start from the given date, or one month back by default
        if (startDate != null) {
            calendar.setTime(startDate);
        } else {
            calendar.add(Calendar.MONTH, -1);
        }

        // Snap to the Sunday of that week
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -1);
        }

        // Define the end of the range: the given date, or three months ahead by default
        Calendar endDate = Calendar.getInstance();
        if (endDateParam != null) {
            endDate.setTime(endDateParam);
        } else {
            endDate.add(Calendar.MONTH, 3);
        }

        // Snap to the Saturday of that week
        while (endDate.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            endDate.add(Calendar.DATE, 1);
        }

        Calendar todayCal = Calendar.getInstance();
        // Both indexes are recomputed below against the new list.
        selectedPosition = -1;
        todayPosition = -1;

        // The end day is included, whatever its time of day. Each Date keeps the time of day of its
        // start, and isSameDay ignores that time.
        while (!calendar.after(endDate) || isSameDay(calendar, endDate)) {
            Date currentDate = calendar.getTime();
            dates.add(currentDate);
            
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(currentDate);

            // Select today when there is no previous selection
            if (isSameDay(currentCal, todayCal)) {
                todayPosition = dates.size() - 1;
                if (currentSelectedDate == null) {
                    selectedPosition = dates.size() - 1;
                }
            }

            // Maintain user's manual selection if it exists in the new range
            if (currentSelectedDate != null) {
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.setTime(currentSelectedDate);
                // This check comes after the today check, so a surviving manual selection
                // overrides the today default within the same pass.
                if (isSameDay(currentCal, selectedCal)) {
                    selectedPosition = dates.size() - 1;
                }
            }
            calendar.add(Calendar.DATE, 1);
        }

        // Reached when the old selection fell outside the new range; today is chosen if present,
        // otherwise the first day.
        if (selectedPosition == -1 && !dates.isEmpty()) {
            selectedPosition = todayPosition != -1 ? todayPosition : 0;
        }

        notifyDataSetChanged();
    }

    public void setProgressMap(Map<String, Integer> progressMap) {
        // Stores the given reference and redraws every cell with the new values.
        this.progressMap = progressMap;
        notifyDataSetChanged();
    }

    /**
     * Compares only year and day of year, so two times on the same calendar day match.
     */
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
               cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The listener fires only for an index inside dates.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
        if (onDateSelectedListener != null && selectedPosition >= 0 && selectedPosition < dates.size()) {
            onDateSelectedListener.onDateSelected(dates.get(selectedPosition));
        }
    }

    public int getTodayPosition() {
        return todayPosition;
    }

    @NonNull
    @Override
    public CalendarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_calendar_day, parent, false);
        
        // Seven days fill the visible width
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width is the parent's measured width divided by seven, e.g. 1050 px gives 150 px cells,
        // so a week fills the strip.
        params.width = parent.getMeasuredWidth() / 7;
        view.setLayoutParams(params);
        
        return new CalendarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CalendarViewHolder holder, int position) {
        Date date = dates.get(position);
        holder.tvDayOfWeek.setText(dayFormat.format(date).toUpperCase());
        holder.tvDayOfMonth.setText(dateFormat.format(date));

        // The selected state lets the item's background drawable style the chosen day.
        holder.itemView.setSelected(selectedPosition == position);

        if (selectedPosition == position) {
            holder.tvDayOfWeek.setTextColor(Color.WHITE);
            holder.tvDayOfMonth.setTextColor(Color.WHITE);
        } else {
            holder.tvDayOfWeek.setTextColor(Color.GRAY);
            holder.tvDayOfMonth.setTextColor(Color.WHITE);
        }

        String dateKey = keyFormat.format(date);
        int progress = progressMap.containsKey(dateKey) ? progressMap.get(dateKey) : 0;
        holder.progressBar.setProgress(progress);

        // Progress of 100 or more gets one tint and anything lower the other.
        int progressColor = Color.parseColor(progress >= 100 ? "#4CAF50" : "#448AFF");
        holder.progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));

        holder.itemView.setOnClickListener(v -> {
            // A cell with no position (being removed or rebound) ignores the tap.
            if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
            int oldPos = selectedPosition;
            // The position is read when the tap happens rather than captured at bind time, because
            // positions can change after a cell was bound.
            selectedPosition = holder.getBindingAdapterPosition();
            notifyItemChanged(oldPos);
            notifyItemChanged(selectedPosition);
            if (onDateSelectedListener != null) {
                onDateSelectedListener.onDateSelected(dates.get(selectedPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    /**
     * A linear scan matching by calendar day; it returns false and leaves the selection unchanged
     * when the date is outside the current range.
     */
    public boolean selectDate(Date date) {
        Calendar target = Calendar.getInstance();
        target.setTime(date);

        for (int i = 0; i < dates.size(); i++) {
            Calendar current = Calendar.getInstance();
            current.setTime(dates.get(i));
            if (isSameDay(target, current)) {
                int oldPos = selectedPosition;
                selectedPosition = i;
                notifyItemChanged(oldPos);
                notifyItemChanged(selectedPosition);
                if (onDateSelectedListener != null) {
                    onDateSelectedListener.onDateSelected(dates.get(selectedPosition));
                }
                return true;
            }
        }
        return false;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    /**
     * Caches the three child views so binding does not repeat findViewById.
     */
    static class CalendarViewHolder extends RecyclerView.ViewHolder {
        TextView tvDayOfWeek;
        TextView tvDayOfMonth;
        ProgressBar progressBar;

        public CalendarViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDayOfWeek = itemView.findViewById(R.id.tvDayOfWeek);
            tvDayOfMonth = itemView.findViewById(R.id.tvDayOfMonth);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
