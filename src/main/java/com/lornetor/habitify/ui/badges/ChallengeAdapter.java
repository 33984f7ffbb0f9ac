/*
 * Holds a list of Challenge objects set from outside and shows each in an item_challenge row
 * through ViewHolder, which finds its four views once. setChallenges swaps the whole list and
 * redraws every row, and a tap packs the challenge's fields into extras for
 * ChallengeDetailActivity.
 */
package com.lornetor.habitify.ui.badges;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Challenge;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Challenges tab: icon in the challenge's colour, title, description and whether it is
 * a system, created or invited challenge. A tap opens the challenge's detail screen.
 */
public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ViewHolder> {

    /**
     * Starts empty so the list can be drawn before the first setChallenges call.
     */
    private List<Challenge> challenges = new ArrayList<>();

    public void setChallenges(List<Challenge> challenges) {
        // The list is kept by reference, and notifyDataSetChanged rebinds all rows since no finer
        // change is known.
        this.challenges = challenges;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_challenge, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Challenge challenge = challenges.get(position);

        holder.tvChallengeTitle.setText(challenge.getTitle());
        holder.tvChallengeDesc.setText(challenge.getDescription());
        // Prebuilt wins over creator: a prebuilt challenge reads System even when isCreator is
        // true.
        holder.tvChallengeType.setText(challenge.isPrebuilt() ? "System" : (challenge.isCreator() ? "Created" : "Invited"));
        // An icon of 0 sets no image resource for this row.
        if (challenge.getIcon() != 0) {
            holder.ivChallengeIcon.setImageResource(challenge.getIcon());
        }
        // The colour goes on the icon's background, as a colour value rather than a resource id.
        holder.ivChallengeIcon.setBackgroundTintList(ColorStateList.valueOf(challenge.getColor()));

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), ChallengeDetailActivity.class);
            // Keys come from ChallengeDetailActivity, so the detail screen reads them under the
            // same names; it is started from the row's own context.
            intent.putExtra(ChallengeDetailActivity.EXTRA_CHALLENGE_TITLE, challenge.getTitle());
            intent.putExtra(ChallengeDetailActivity.EXTRA_CHALLENGE_DESC, challenge.getDescription());
            intent.putExtra(ChallengeDetailActivity.EXTRA_CHALLENGE_ID, challenge.getId());
            intent.putExtra(ChallengeDetailActivity.EXTRA_IS_PREBUILT, challenge.isPrebuilt());
            intent.putExtra(ChallengeDetailActivity.EXTRA_PREBUILT_ID, challenge.getPrebuiltId());
            intent.putExtra(ChallengeDetailActivity.EXTRA_IS_CREATOR, challenge.isCreator());
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setChallenges(null) shows no rows.
        return challenges == null ? 0 : challenges.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivChallengeIcon;
        TextView tvChallengeTitle;
        TextView tvChallengeDesc;
        TextView tvChallengeType;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivChallengeIcon = itemView.findViewById(R.id.ivChallengeIcon);
            tvChallengeTitle = itemView.findViewById(R.id.tvChallengeTitle);
            tvChallengeDesc = itemView.findViewById(R.id.tvChallengeDesc);
            tvChallengeType = itemView.findViewById(R.id.tvChallengeType);
        }
    }
}
