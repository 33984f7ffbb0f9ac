/*
 * Binds Achievement objects to grid cells inflated from item_achievement, showing each badge's
 * icon, tier number and title. Unlocked badges are drawn in full color with white text and pass
 * taps to the OnAchievementClickListener. Locked ones are grayed out, half transparent and ignore
 * taps. The adapter keeps a reference to the caller's list rather than a copy, so a caller that
 * changes items in that list must call a notify method itself. setAchievements swaps the list and
 * refreshes every row.
 */
package com.lornetor.habitify.ui.badges;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Achievement;

import java.util.List;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.ViewHolder> {

    private List<Achievement> achievements;
    private OnAchievementClickListener listener;

    public interface OnAchievementClickListener {
        void onAchievementClick(Achievement achievement);
    }

    public AchievementAdapter(List<Achievement> achievements, OnAchievementClickListener listener) {
        this.achievements = achievements;
        this.listener = listener;
    }

    /**
     * Replaces the backing list reference and rebinds every visible row; a null list shows an
     * empty grid through getItemCount.
     */
    public void setAchievements(List<Achievement> achievements) {
        this.achievements = achievements;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_achievement, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Achievement achi = achievements.get(position);

        holder.ivBadgeIcon.setImageResource(achi.getIconResId());
        holder.tvBadgeNumber.setText(String.valueOf(achi.getTier()));
        holder.tvBadgeTitle.setText(achi.getTitle());

        // Each branch resets every property the other one sets, because RecyclerView reuses
        // holders: a cell once bound to an unlocked badge must lose its color, alpha and click
        // handler when it is rebound to a locked one, and the reverse.
        if (achi.isUnlocked()) {
            // Full color, full alpha
            holder.ivBadgeIcon.setColorFilter(null);
            holder.ivBadgeIcon.setImageAlpha(255);
            holder.tvBadgeNumber.setTextColor(0xFFFFFFFF);
            holder.tvBadgeTitle.setTextColor(0xFFFFFFFF);
            
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAchievementClick(achi);
                }
            });
        } else {
            // Grayscale & low alpha
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 maps every pixel to its luminance, which turns the icon grayscale.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.ivBadgeIcon.setColorFilter(filter);
            holder.ivBadgeIcon.setImageAlpha(128); // ~50% alpha
            
            holder.tvBadgeNumber.setTextColor(0xFF888888);
            holder.tvBadgeTitle.setTextColor(0xFF888888);
            
            // Clearing the listener stops a recycled cell from keeping the previous badge's click
            // handler.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return achievements == null ? 0 : achievements.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivBadgeIcon;
        TextView tvBadgeNumber;
        TextView tvBadgeTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivBadgeIcon = itemView.findViewById(R.id.ivBadgeIcon);
            tvBadgeNumber = itemView.findViewById(R.id.tvBadgeNumber);
            tvBadgeTitle = itemView.findViewById(R.id.tvBadgeTitle);
        }
    }
}
