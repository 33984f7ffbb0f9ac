/*
 * Shows a list of drawable resource IDs as image cells in a RecyclerView and reports the ID of a
 * tapped cell to the listener given at construction. onCreateViewHolder inflates item_icon, each
 * holder looks up its ImageView once, and onBindViewHolder sets the image and a click handler for
 * that row's position.
 */
package com.lornetor.habitify.ui.add;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

    /**
     * Drawable resource IDs, one per cell; the array length is the item count and the array index
     * equals the adapter position.
     */
    private int[] icons;
    private OnIconClickListener onIconClickListener;

    public IconAdapter(int[] icons, OnIconClickListener onIconClickListener) {
        this.icons = icons;
        this.onIconClickListener = onIconClickListener;
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        holder.ivIcon.setImageResource(icons[position]);
        holder.itemView.setOnClickListener(v -> {
            onIconClickListener.onIconClick(icons[position]);
        });
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    public interface OnIconClickListener {
        void onIconClick(int iconResId);
    }

    static class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder so that rebinding a recycled row reuses the same
            // ImageView.
            ivIcon = itemView.findViewById(R.id.ivIcon);
        }
    }
}
