/*
 * Binds a list of HabitCategory objects to rows inflated from item_habit_category and passes the
 * tapped category to the listener given at construction. Rows are recycled through
 * CategoryViewHolder, which looks up its three views once, so onBindViewHolder only sets their
 * content for the position.
 */
package com.lornetor.habitify.ui.add;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.HabitCategory;

import java.util.List;

/**
 * Adapter for the habit categories: icon tinted by the category, name and description
 */
public class HabitCategoryAdapter extends RecyclerView.Adapter<HabitCategoryAdapter.CategoryViewHolder> {

    /**
     * Used to inflate each row, so its theme shapes the row.
     */
    private Context context;
    /**
     * Held by reference; the adapter never copies or changes it.
     */
    private List<HabitCategory> categories;
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(HabitCategory category);
    }

    public HabitCategoryAdapter(Context context, List<HabitCategory> categories, OnCategoryClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_habit_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        HabitCategory category = categories.get(position);
        holder.ivCategoryIcon.setImageResource(category.getIcon());
        // getIconTint is used as a colour value, not a resource id, and one tint applies to every
        // state.
        holder.ivCategoryIcon.setImageTintList(ColorStateList.valueOf(category.getIconTint()));
        holder.tvCategoryName.setText(category.getName());
        holder.tvCategoryDescription.setText(category.getDescription());
        // The lambda captures this position's category, so a recycled row reports whichever
        // category it was last bound to.
        holder.itemView.setOnClickListener(v -> listener.onCategoryClick(category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCategoryIcon;
        TextView tvCategoryName;
        TextView tvCategoryDescription;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCategoryIcon = itemView.findViewById(R.id.ivCategoryIcon);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            tvCategoryDescription = itemView.findViewById(R.id.tvCategoryDescription);
        }
    }
}
