/*
 * Supplies the seven days of the current calendar week to a RecyclerView and tracks one selected
 * day. The constructor fills the list once through buildWeek and preselects today.
 * onBindViewHolder draws the selected day with a filled circle. A tap moves the selection, rebinds
 * the old and new rows, and reports the tapped date to the listener.
 */
package com.lornetor.habitify.ui.main;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeekDaysAdapter extends RecyclerView.Adapter<WeekDaysAdapter.DayViewHolder> {

    /**
     * Both formats are built once with the locale current when the class loads, and are shared by
     * every adapter. "EEE" gives the short day name and "d" the unpadded day of the month.
     */
    private static final SimpleDateFormat DAY_NAME = new SimpleDateFormat("EEE", Locale.getDefault());
    private static final SimpleDateFormat DAY_NUM = new SimpleDateFormat("d", Locale.getDefault());

    private final List<Date> days = new ArrayList<>();
    /**
     * Index into days, which buildWeek always leaves between 0 and 6.
     */
    private int selectedPosition = -1;
    private OnDaySelectedListener listener;

    public WeekDaysAdapter() {
        buildWeek();
    }

    /**
     * Builds the current calendar week, starting on the locale's first day of the week.
     * Sets selectedPosition to the index of today.
     */
    private void buildWeek() {
        days.clear();
        Calendar cal = Calendar.getInstance();
        // Moving DAY_OF_WEEK keeps the calendar in the current week, so the list starts on the
        // locale's first weekday.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek()); // locale's first day of week
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Determine today's cal for comparison
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        for (int i = 0; i < 7; i++) {
            days.add(cal.getTime());
            // Both calendars sit at local midnight, so an exact millisecond match finds today.
            // With weeks starting Monday and today a Wednesday, selectedPosition becomes 2.
            if (cal.getTimeInMillis() == today.getTimeInMillis()) {
                selectedPosition = i;
            }
            // add rolls over month and year ends, so a week spanning 31 December still yields
            // seven consecutive dates.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Falls back to the first day when no entry matched today.
        if (selectedPosition < 0) selectedPosition = 0;
    }

    public void setOnDaySelectedListener(OnDaySelectedListener l) {
        this.listener = l;
    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_week_day, parent, false);
        return new DayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder h, int position) {
        Date date = days.get(position);
        // Day names are upper-cased in the default locale, giving "MON" in English.
        h.tvDayName.setText(DAY_NAME.format(date).toUpperCase(Locale.getDefault()));
        h.tvDayNumber.setText(DAY_NUM.format(date));

        boolean isSelected = (position == selectedPosition);

        if (isSelected) {
            h.tvDayName.setTextColor(0xFFFFFFFF);           // always white
            h.tvDayNumber.setTextColor(0xFFFFFFFF);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xFF448AFF);
            h.tvDayNumber.setBackground(circle);
        } else {
            h.tvDayName.setTextColor(0xFF757575);
            h.tvDayNumber.setTextColor(0xFFB0BEC5);
            h.tvDayNumber.setBackground(null);
        }

        // The position is read at tap time, because the holder may have been rebound since this
        // bind. Notifying both rows redraws the old one plain and the new one highlighted. The
        // listener fires only on taps, never for the initial selection of today.
        h.itemView.setOnClickListener(v -> {
            int old = selectedPosition;
            selectedPosition = h.getAdapterPosition();
            notifyItemChanged(old);
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                listener.onDaySelected(days.get(selectedPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    // ─────────── Inner VH ───────────
    static class DayViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled once in the constructor, so binding only sets text, colours and backgrounds.
         */
        TextView tvDayName, tvDayNumber;

        DayViewHolder(@NonNull View v) {
            super(v);
            tvDayName = v.findViewById(R.id.tvDayName);
            tvDayNumber = v.findViewById(R.id.tvDayNumber);
        }
    }

    // ─────────── Callback ───────────
    public interface OnDaySelectedListener {
        void onDaySelected(Date date);
    }
}
