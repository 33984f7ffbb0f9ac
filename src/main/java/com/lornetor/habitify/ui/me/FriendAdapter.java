/*
 * Shows accepted friends as rows with a name, contact info and a coloured initial avatar.
 * setFriends swaps in the given list and redraws everything, and onBindViewHolder reads each row
 * from it by position. The palette and the hash-based colour choice match ContactAdapter, so a
 * given name gets the same avatar colour in both lists.
 */
package com.lornetor.habitify.ui.me;

import android.content.res.ColorStateList;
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

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {

    private static final int[] AVATAR_COLORS = {
            0xFF6C63FF, 0xFF00BFA5, 0xFFFF6B6B, 0xFF4FC3F7,
            0xFFFFB74D, 0xFFE040FB, 0xFF69F0AE, 0xFFFF8A65
    };

    /**
     * Holds the caller's list itself, not a copy, so the rows follow whatever that list holds at
     * bind time.
     */
    private List<Friend> friends = new ArrayList<>();

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        Friend friend = friends.get(position);
        holder.tvName.setText(friend.getName());
        holder.tvContact.setText(friend.getContactInfo());

        // Uses the first character upper-cased, or "?" when the name is null or empty.
        String initial = (friend.getName() != null && !friend.getName().isEmpty())
                ? friend.getName().substring(0, 1).toUpperCase() : "?";
        holder.tvInitial.setText(initial);

        // Same rule as the contact list: the name hash modulo 8 picks the colour, and a null name
        // falls back to the row position.
        int colorIndex = Math.abs(friend.getName() != null ? friend.getName().hashCode() : position) 
                % AVATAR_COLORS.length;
        holder.viewAvatarBg.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(AVATAR_COLORS[colorIndex]));
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Holds the row's views, looked up once at creation.
     */
    static class FriendViewHolder extends RecyclerView.ViewHolder {
        View viewAvatarBg;
        TextView tvInitial, tvName, tvContact;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);
            viewAvatarBg = itemView.findViewById(R.id.viewFriendAvatarBg);
            tvInitial = itemView.findViewById(R.id.tvFriendInitial);
            tvName = itemView.findViewById(R.id.tvFriendName);
            tvContact = itemView.findViewById(R.id.tvFriendContact);
        }
    }
}
