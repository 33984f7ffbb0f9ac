/*
 * Binds ChallengeParticipant rows to a list. Each row shows the participant's rank on a badge
 * colored by place, their name, and a progress bar filled relative to goal times duration in days.
 * Goal and duration are plain fields read during binding, and their setters do not refresh rows.
 * Set them before setParticipants so the bound rows use them.
 */
package com.lornetor.habitify.ui.badges;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.ChallengeParticipant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for displaying challenge participants with progress bars.
 * Shows ranked list with progress relative to challenge goal × duration.
 */
public class ParticipantProgressAdapter extends RecyclerView.Adapter<ParticipantProgressAdapter.ViewHolder> {

    /**
     * Badge tints for ranks 1 to 3 and for every other rank; the rank comes from the participant,
     * not from the list position.
     */
    private static final int COLOR_GOLD = 0xFFFFD700;
    private static final int COLOR_SILVER = 0xFFC0C0C0;
    private static final int COLOR_BRONZE = 0xFFCD7F32;
    private static final int COLOR_DEFAULT = 0xFF3A3B4A;
    
    /**
     * Progress bar and value colors, chosen by the same rank switch as the badge tints.
     */
    private static final int PROGRESS_1ST = 0xFFFFD700;
    private static final int PROGRESS_2ND = 0xFF4CAF50;
    private static final int PROGRESS_3RD = 0xFF2196F3;
    private static final int PROGRESS_OTHER = 0xFF9E9E9E;

    private List<ChallengeParticipant> participants = new ArrayList<>();
    /**
     * Both setters clamp to at least 1, so the product used as a divisor in binding is always 1 or
     * more.
     */
    private int challengeGoal = 1;
    private int durationDays = 7;

    public void setParticipants(List<ChallengeParticipant> participants) {
        // Keeps the caller's list reference and redraws every row.
        this.participants = participants;
        notifyDataSetChanged();
    }

    public void setChallengeGoal(int goal) {
        this.challengeGoal = Math.max(goal, 1);
    }

    public void setDurationDays(int days) {
        this.durationDays = Math.max(days, 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_participant_progress, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChallengeParticipant participant = participants.get(position);
        
        // Set rank with medal color
        holder.tvRank.setText(String.valueOf(participant.getRank()));
        
        int rankColor;
        int progressColor;
        switch (participant.getRank()) {
            case 1:
                rankColor = COLOR_GOLD;
                progressColor = PROGRESS_1ST;
                break;
            case 2:
                rankColor = COLOR_SILVER;
                progressColor = PROGRESS_2ND;
                break;
            case 3:
                rankColor = COLOR_BRONZE;
                progressColor = PROGRESS_3RD;
                break;
            default:
                rankColor = COLOR_DEFAULT;
                progressColor = PROGRESS_OTHER;
                break;
        }
        holder.tvRank.setBackgroundTintList(android.content.res.ColorStateList.valueOf(rankColor));
        
        // Set name
        holder.tvParticipantName.setText(participant.getDisplayName());
        
        // Calculate progress percentage relative to goal × duration
        double totalGoal = (double) challengeGoal * durationDays;
        // Progress divided by goal times days, scaled to percent and truncated. With goal 2 and 7
        // days, a progress of 10.5 gives 10.5 / 14 * 100 = 75; anything above the total is capped
        // at 100.
        int progressPercent = totalGoal > 0 ? (int)((participant.getTotalProgress() / totalGoal) * 100) : 0;
        progressPercent = Math.min(progressPercent, 100);
        
        holder.progressBar.setProgress(progressPercent);
        holder.progressBar.setProgressTintList(android.content.res.ColorStateList.valueOf(progressColor));
        
        // Show progress value
        String progressText;
        // From 1000 upward the value gets locale grouping separators; both formats round to whole
        // numbers, so 1234.6 shows as 1,235 where the comma groups digits.
        if (participant.getTotalProgress() >= 1000) {
            progressText = String.format(Locale.getDefault(), "%,.0f", participant.getTotalProgress());
        } else {
            progressText = String.format(Locale.getDefault(), "%.0f", participant.getTotalProgress());
        }
        holder.tvProgressValue.setText(progressText);
        holder.tvProgressValue.setTextColor(progressColor);
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRank;
        TextView tvParticipantName;
        TextView tvProgressValue;
        ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRank = itemView.findViewById(R.id.tvRank);
            tvParticipantName = itemView.findViewById(R.id.tvParticipantName);
            tvProgressValue = itemView.findViewById(R.id.tvProgressValue);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
