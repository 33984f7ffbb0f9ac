/*
 * RecyclerView adapter that shows one swatch for each entry of an int colour array and reports the
 * tapped colour through OnColorClickListener. The array is held by reference, and its length is
 * the item count.
 */
package com.lornetor.habitify.ui.add;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private int[] colors;
    private OnColorClickListener onColorClickListener;

    public ColorAdapter(int[] colors, OnColorClickListener onColorClickListener) {
        this.colors = colors;
        this.onColorClickListener = onColorClickListener;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // Each entry is used directly as a packed ARGB colour for the swatch background.
        holder.colorView.setBackgroundColor(colors[position]);

        // Reports the colour value rather than the position, so the listener needs no access to
        // the array.
        holder.itemView.setOnClickListener(v -> onColorClickListener.onColorClick(colors[position]));
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public interface OnColorClickListener {
        void onColorClick(int color);
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {

        View colorView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.colorView);
        }
    }
}
