/*
 * Shows a searchable list of phone contacts, each with a letter avatar and an invite button, and
 * reports invite taps to a listener. setContacts stores the full list and copies it into a
 * filtered list, and filter rebuilds the filtered list from the full one. Binding, the item count
 * and markInvited all index the filtered list. Both lists hold the same ContactItem objects, so an
 * invited flag set through markInvited survives later filtering. onInvite hands out the
 * filtered-list position, which is the index markInvited expects.
 */
package com.lornetor.habitify.ui.me;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.lornetor.habitify.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    public interface OnInviteClickListener {
        void onInvite(ContactItem contact, int position);
    }

    /**
     * Eight avatar colours. A contact's name hash picks one, so the same name keeps the same
     * colour across rebinds.
     */
    private static final int[] AVATAR_COLORS = {
            0xFF6C63FF, 0xFF00BFA5, 0xFFFF6B6B, 0xFF4FC3F7,
            0xFFFFB74D, 0xFFE040FB, 0xFF69F0AE, 0xFFFF8A65
    };

    /**
     * Mutable row model. invited starts false, and in this adapter only markInvited sets it to
     * true.
     */
    public static class ContactItem {
        public String name;
        public String phone;
        public boolean invited;

        public ContactItem(String name, String phone) {
            this.name = name;
            this.phone = phone;
            this.invited = false;
        }
    }

    /**
     * allContacts is the source for every filter pass, while filteredContacts is what the
     * RecyclerView shows.
     */
    private List<ContactItem> allContacts = new ArrayList<>();
    private List<ContactItem> filteredContacts = new ArrayList<>();
    private OnInviteClickListener listener;

    public ContactAdapter(OnInviteClickListener listener) {
        this.listener = listener;
    }

    public void setContacts(List<ContactItem> contacts) {
        // The caller's list is kept as is. The filtered list is a fresh copy, so clearing it in
        // filter never empties the source.
        this.allContacts = contacts;
        this.filteredContacts = new ArrayList<>(contacts);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the visible rows from all contacts. A null or empty query shows everything.
     * Otherwise a contact is kept when its lower-cased name contains the lower-cased query, or
     * when its phone contains the query exactly as typed. For example, "an" keeps "Ann", and "555"
     * keeps a phone of "555-0100".
     */
    public void filter(String query) {
        filteredContacts.clear();
        if (query == null || query.isEmpty()) {
            filteredContacts.addAll(allContacts);
        } else {
            String lower = query.toLowerCase();
            for (ContactItem c : allContacts) {
                if ((c.name != null && c.name.toLowerCase().contains(lower)) ||
                    (c.phone != null && c.phone.contains(query))) {
                    filteredContacts.add(c);
                }
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position indexes the filtered list, not the full one.
        ContactItem contact = filteredContacts.get(position);

        String initial = (contact.name != null && !contact.name.isEmpty())
                ? contact.name.substring(0, 1).toUpperCase() : "?";
        holder.tvContactInitial.setText(initial);

        // The name hash picks a palette slot, falling back to the row position when the name is
        // null. For "Ann" the hash is 65985, and 65985 % 8 = 1, the second colour.
        int colorIndex = Math.abs(contact.name != null ? contact.name.hashCode() : position)
                % AVATAR_COLORS.length;
        holder.viewAvatarBg.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(AVATAR_COLORS[colorIndex]));

        holder.tvContactName.setText(contact.name != null ? contact.name : "Unknown");
        holder.tvContactPhone.setText(contact.phone != null ? contact.phone : "");

        // Both branches set text, tint, text colour and enabled state, because a recycled holder
        // keeps whatever the previous row left on the button.
        if (contact.invited) {
            holder.btnInvite.setText("Invited ✓");
            holder.btnInvite.setBackgroundTintList(
                    android.content.res.ColorStateList.valueOf(0xFF2E2E3A));
            holder.btnInvite.setTextColor(0xFF8E8E93);
            holder.btnInvite.setEnabled(false);
        } else {
            holder.btnInvite.setText("Invite");
            holder.btnInvite.setBackgroundTintList(
                    android.content.res.ColorStateList.valueOf(0xFF4CAF50));
            holder.btnInvite.setTextColor(0xFFFFFFFF);
            holder.btnInvite.setEnabled(true);
        }

        // The position is read at tap time rather than captured at bind time, so it reflects any
        // shifts since binding. The invited check repeats the disabled state as a guard against
        // reporting an already invited contact.
        holder.btnInvite.setOnClickListener(v -> {
            if (!contact.invited && listener != null) {
                listener.onInvite(contact, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    /**
     * Ignores out-of-range positions, including the -1 that getAdapterPosition returns for a
     * holder no longer in the adapter. Otherwise it flags the row and rebinds only that item, so
     * its button switches to the invited look.
     */
    public void markInvited(int position) {
        if (position >= 0 && position < filteredContacts.size()) {
            filteredContacts.get(position).invited = true;
            notifyItemChanged(position);
        }
    }

    /**
     * Looks up the row's views once at creation, so binding avoids repeated lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View viewAvatarBg;
        TextView tvContactInitial, tvContactName, tvContactPhone;
        MaterialButton btnInvite;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            viewAvatarBg = itemView.findViewById(R.id.viewAvatarBg);
            tvContactInitial = itemView.findViewById(R.id.tvContactInitial);
            tvContactName = itemView.findViewById(R.id.tvContactName);
            tvContactPhone = itemView.findViewById(R.id.tvContactPhone);
            btnInvite = itemView.findViewById(R.id.btnInviteContact);
        }
    }
}
