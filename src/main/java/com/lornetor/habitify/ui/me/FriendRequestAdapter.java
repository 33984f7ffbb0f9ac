/*
 * Lists incoming friend requests with accept and decline buttons that pass the row's Friend to a
 * listener. setFriends replaces the list and redraws, and onBindViewHolder hands each Friend and
 * position to the holder. bind sets the name, contact, initial, a position-based gradient avatar
 * and both click handlers. Nothing here changes the list; removing or moving a request depends on
 * the listener and a later setFriends.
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

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.FriendViewHolder> {

    /**
     * Callback for the two row actions. Each receives the Friend shown in the tapped row.
     */
    public interface OnRequestListener {
        void onAccept(Friend friend);
        void onDecline(Friend friend);
    }

    private List<Friend> friends = new ArrayList<>();
    private final OnRequestListener listener;

    /**
     * The same five start/end pairs as FriendPendingAdapter, shifted two places: index i here
     * equals index (i+2)%5 there. As a result, the first request row and the first pending row get
     * different pairs.
     */
    private final int[] startColors = {0xFF8E2DE2, 0xFFFF512F, 0xFF00C9FF, 0xFFFFB347, 0xFF43CEA2};
    private final int[] endColors = {0xFF4A00E0, 0xFFDD2476, 0xFF92FE9D, 0xFFFFD194, 0xFF185A9D};

    public FriendRequestAdapter(OnRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list directly and redraws every row.
     */
    public void setFriends(List<Friend> newFriends) {
        this.friends = newFriends;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend_request, parent, false);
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
     * An inner class, so bind can reach the adapter's listener and colour arrays.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName, tvPhone, tvInitial;
        private final android.view.View layoutAvatar;
        private final android.view.View btnAccept, btnDecline;

        public FriendViewHolder(@NonNull android.view.View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvInitial = itemView.findViewById(R.id.tvInitial);
            layoutAvatar = itemView.findViewById(R.id.layoutAvatar);
            btnAccept = itemView.findViewById(R.id.btnAccept);
            btnDecline = itemView.findViewById(R.id.btnDecline);
        }

        public void bind(Friend friend, int position) {
            // A null or empty name shows "Unknown", and a null contact shows nothing.
            tvName.setText(friend.getName() != null && !friend.getName().isEmpty() ? friend.getName() : "Unknown");
            tvPhone.setText(friend.getContactInfo() != null ? friend.getContactInfo() : "");

            // The initial is the first character upper-cased, or "?" when there is no name.
            if (friend.getName() != null && !friend.getName().isEmpty()) {
                tvInitial.setText(String.valueOf(friend.getName().charAt(0)).toUpperCase());
            } else {
                tvInitial.setText("?");
            }

            // Gradient avatar background
            int colorIndex = position % startColors.length;
            // The oval runs top-left to bottom-right; for example, row 6 picks pair 6 % 5 = 1.
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{startColors[colorIndex], endColors[colorIndex]}
            );
            gradient.setShape(GradientDrawable.OVAL);
            layoutAvatar.setBackground(gradient);

            // Both handlers are reset on every bind, so a recycled row reports the Friend it
            // currently shows. A null listener makes taps do nothing.
            btnAccept.setOnClickListener(v -> {
                if (listener != null) listener.onAccept(friend);
            });

            btnDecline.setOnClickListener(v -> {
                if (listener != null) listener.onDecline(friend);
            });
        }
    }
}
