/*
 * RecyclerView adapter that lists habits by name. For "good" habits with a positive goal it also
 * shows a progress bar and a "0 / goal unit" label. Tapping a row opens HabitCustomizationActivity
 * for that habit with its id and a numeric type code. Rows fade in only the first time a position
 * beyond any earlier one is bound, and setHabits replaces the whole list.
 */
package com.lornetor.habitify.ui.add;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.ArrayList;
import java.util.List;

public class HabitAdapter extends RecyclerView.Adapter<HabitAdapter.HabitViewHolder> {

    private List<Habit> habits = new ArrayList<>();
    private Context context;
    private HabitViewModel viewModel;
    /**
     * The highest position animated so far. It starts at -1, so position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;

    public HabitAdapter(Context context, HabitViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    public HabitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_habit, parent, false);
        return new HabitViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HabitViewHolder holder, int position) {
        Habit currentHabit = habits.get(position);

        holder.tvHabitName.setText(currentHabit.getName());

        // Show progress for 'good' habits if goal > 0
        if ("good".equals(currentHabit.getHabitType())) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.tvProgress.setVisibility(View.VISIBLE);
            int goal = currentHabit.getGoal();
            if (goal > 0) {
                // Progress always starts at 0 here. For example, goal 5 with unit "km" shows "0 /
                // 5 km".
                holder.progressBar.setProgress(0);
                holder.tvProgress.setText("0 / " + goal + " " + currentHabit.getUnit());
            } else {
                // A "good" habit with goal 0 or less hides both views, the same as every other
                // type.
                holder.progressBar.setVisibility(View.GONE);
                holder.tvProgress.setVisibility(View.GONE);
            }
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, HabitCustomizationActivity.class);
            // The id is sent as a String extra, not as a number.
            intent.putExtra("HABIT_ID", String.valueOf(currentHabit.getId()));
            
            // Type codes: 0 for "good" and for any unrecognised type, 1 for "restricted", 2 for
            // "onetime". A "restricted" habit therefore sends HABIT_TYPE 1.
            int type = 0; // Default 'good'
            if ("restricted".equals(currentHabit.getHabitType())) type = 1;
            else if ("onetime".equals(currentHabit.getHabitType())) type = 2;
            
            intent.putExtra("HABIT_TYPE", type);
            context.startActivity(intent);
        });

        setAnimation(holder.itemView, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Binding a lower position again, for example when scrolling back up, does not animate.
        // setHabits does not reset lastPosition, so after a list is replaced only rows beyond the
        // old maximum fade in.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return habits.size();
    }

    public void setHabits(List<Habit> habits) {
        // The caller's list is stored by reference. notifyDataSetChanged then rebinds every row.
        this.habits = habits;
        notifyDataSetChanged();
    }

    static class HabitViewHolder extends RecyclerView.ViewHolder {
        TextView tvHabitName;
        TextView tvProgress;
        TextView tvHabitIcon;
        ProgressBar progressBar;
        ImageButton btnMore;

        public HabitViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHabitName = itemView.findViewById(R.id.tvHabitName);
            tvProgress = itemView.findViewById(R.id.tvProgress);
            tvHabitIcon = itemView.findViewById(R.id.tvHabitIcon);
            progressBar = itemView.findViewById(R.id.progressBar);
            btnMore = itemView.findViewById(R.id.btnMore);
        }
    }
}
