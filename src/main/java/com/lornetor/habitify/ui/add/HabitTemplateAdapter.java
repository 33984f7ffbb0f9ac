/*
 * Fills a RecyclerView with habit templates, one row per list entry, each showing an icon, name
 * and description. The list is kept by reference, so getItemCount and binding read its current
 * contents. A row tap hands that row's template to the supplied listener, which must not be null.
 */
package com.lornetor.habitify.ui.add;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.HabitTemplate;

import java.util.List;

/**
 * Adapter for displaying habit templates in RecyclerView
 */
public class HabitTemplateAdapter extends RecyclerView.Adapter<HabitTemplateAdapter.TemplateViewHolder> {

    private Context context;
    private List<HabitTemplate> templates;
    private OnTemplateClickListener listener;
    /**
     * A value of 0 means no tint is applied and icons keep their drawable colors. Any other value
     * tints every row's icon.
     */
    private int categoryColor;

    public interface OnTemplateClickListener {
        void onTemplateClick(HabitTemplate template);
    }

    public HabitTemplateAdapter(Context context, List<HabitTemplate> templates, int categoryColor, OnTemplateClickListener listener) {
        this.context = context;
        this.templates = templates;
        this.categoryColor = categoryColor;
        this.listener = listener;
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_habit_template, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        // The click lambda set below captures this template. Each bind replaces the listener on a
        // recycled holder, so it always reports the row the holder currently shows.
        HabitTemplate template = templates.get(position);

        // Set icon
        holder.ivTemplateIcon.setImageResource(template.getIcon());
        // Every row in one adapter shares the same categoryColor, so a recycled holder never
        // carries a tint that differs from what this row needs.
        if (categoryColor != 0) {
            holder.ivTemplateIcon.setImageTintList(ColorStateList.valueOf(categoryColor));
        }

        // Set name
        holder.tvTemplateName.setText(template.getName());

        // Set description
        holder.tvTemplateDescription.setText(template.getDescription());

        // Click listener
        holder.itemView.setOnClickListener(v -> listener.onTemplateClick(template));
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * Looks up the three child views once per inflated row so that binding does not repeat
     * findViewById.
     */
    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTemplateIcon;
        TextView tvTemplateName;
        TextView tvTemplateDescription;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            ivTemplateIcon = itemView.findViewById(R.id.ivTemplateIcon);
            tvTemplateName = itemView.findViewById(R.id.tvTemplateName);
            tvTemplateDescription = itemView.findViewById(R.id.tvTemplateDescription);
        }
    }
}
