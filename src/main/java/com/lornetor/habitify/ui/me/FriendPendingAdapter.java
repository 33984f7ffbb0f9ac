/*
 * Lists friend requests the user has sent, each with a gradient avatar and a cancel button that
 * hands the Friend to a listener. setFriends replaces the list and redraws all rows.
 * onBindViewHolder delegates to the holder's bind, which fills the text, builds the avatar and
 * wires the button. Avatar colours follow the row position, not the name, so a row's colours can
 * change when rows above it are removed.
 */
package com.lornetor.habitify.ui.me;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendPendingAdapter extends RecyclerView.Adapter<FriendPendingAdapter.FriendViewHolder> {

    public interface OnCancelPendingClickListener {
        void onCancelClick(Friend friend);
    }

    private List<Friend> friends = new ArrayList<>();
    private final OnCancelPendingClickListener listener;

    /**
     * Parallel arrays of five gradient start and end colours. Entries at the same index form one
     * avatar's pair, so both arrays must stay the same length.
     */
    private final int[] startColors = {0xFFFFB347, 0xFF43CEA2, 0xFF8E2DE2, 0xFFFF512F, 0xFF00C9FF};
    private final int[] endColors = {0xFFFFD194, 0xFF185A9D, 0xFF4A00E0, 0xFFDD2476, 0xFF92FE9D};

    public FriendPendingAdapter(OnCancelPendingClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list by reference and rebinds every row.
     */
    public void setFriends(List<Friend> newFriends) {
        this.friends = newFriends;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend_pending, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        Friend friend = friends.get(position);
        holder.bind(friend, position);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Non-static, so bind can read the adapter's colour arrays and listener.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName, tvPhone, tvInitial;
        private final android.view.View layoutAvatar;
        private final android.view.View btnCancelPending;

        public FriendViewHolder(@NonNull android.view.View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvInitial = itemView.findViewById(R.id.tvInitial);
            layoutAvatar = itemView.findViewById(R.id.layoutAvatar);
            btnCancelPending = itemView.findViewById(R.id.btnCancelPending);
        }

        public void bind(Friend friend, int position) {
            // A null or empty name shows "Unknown", and a null contact shows blank.
            tvName.setText(friend.getName() != null && !friend.getName().isEmpty() ? friend.getName() : "Unknown");
            tvPhone.setText(friend.getContactInfo() != null ? friend.getContactInfo() : "");

            if (friend.getName() != null && !friend.getName().isEmpty()) {
                tvInitial.setText(String.valueOf(friend.getName().charAt(0)).toUpperCase());
            } else {
                tvInitial.setText("?");
            }

            // Position cycles through the five pairs; for example, row 7 uses index 7 % 5 = 2.
            int colorIndex = position % startColors.length;
            // A new drawable is built per bind, so rows never share one mutable background.
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{startColors[colorIndex], endColors[colorIndex]}
            );
            gradient.setShape(GradientDrawable.OVAL);
            layoutAvatar.setBackground(gradient);

            // The lambda captures the Friend bound now. Rebinding replaces the listener, so a
            // recycled row reports its new friend.
            btnCancelPending.setOnClickListener(v -> {
                if (listener != null) listener.onCancelClick(friend);
            });
        }
    }
}
