/*
 * Shows a horizontal strip of square thumbnails for image file paths, each built in code as a
 * FrameLayout holding a rounded, center-cropped ImageView and, when showRemove is set, a small
 * remove button in the top-end corner. The adapter never changes the path list itself; taps on an
 * image or its remove button are passed to the listener by the position captured at bind, and the
 * caller is expected to change the data and call setImagePaths to rebind.
 */
package com.lornetor.habitify.ui.notes;

import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageThumbnailAdapter extends RecyclerView.Adapter<ImageThumbnailAdapter.ImageViewHolder> {

    public interface OnImageActionListener {
        void onRemoveImage(int position);
        void onImageClick(int position);
    }

    private List<String> imagePaths;
    private OnImageActionListener listener;
    private boolean showRemove;

    public ImageThumbnailAdapter(List<String> imagePaths, OnImageActionListener listener, boolean showRemove) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never read null.
        this.imagePaths = imagePaths != null ? imagePaths : new ArrayList<>();
        this.listener = listener;
        this.showRemove = showRemove;
    }

    public void setImagePaths(List<String> paths) {
        // Same null rule as the constructor; the given list is kept by reference and every row is
        // rebound.
        this.imagePaths = paths != null ? paths : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        // Thumbnails are 80 dp squares with 4 dp margins; at density 3.0 that is 240 px with 12 px
        // margins.
        int size = (int) (80 * parent.getContext().getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        int margin = (int) (4 * parent.getContext().getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        frame.setLayoutParams(lp);
        return new ImageViewHolder(frame);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.bind(imagePaths.get(position), position);
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView;
        }

        void bind(String path, int position) {
            // Holders are recycled, so the previous image and button are cleared before
            // rebuilding.
            frame.removeAllViews();

            // Image view
            ImageView iv = new ImageView(frame.getContext());
            iv.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            File file = new File(path);
            // An existing file is decoded at full size on every bind; a missing file gets a dark
            // grey placeholder background instead of a bitmap.
            if (file.exists()) {
                iv.setImageBitmap(BitmapFactory.decodeFile(path));
            } else {
                iv.setBackgroundColor(0xFF2A2A2A);
            }
            // Clipping to the outline rounds the image corners with an 8 dp radius, computed from
            // the view's size whenever the outline is requested.
            iv.setClipToOutline(true);
            iv.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int radius = (int) (8 * view.getContext().getResources().getDisplayMetrics().density);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            frame.addView(iv);

            // Remove button
            if (showRemove) {
                ImageButton removeBtn = new ImageButton(frame.getContext());
                int btnSize = (int) (24 * frame.getContext().getResources().getDisplayMetrics().density);
                FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(btnSize, btnSize);
                // TOP | END puts the button in the top corner on the trailing side, which follows
                // right-to-left layouts.
                btnLp.gravity = android.view.Gravity.TOP | android.view.Gravity.END;
                removeBtn.setLayoutParams(btnLp);
                removeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                // A half-transparent black background keeps the white icon readable over any
                // image.
                removeBtn.setBackgroundColor(0x88000000);
                removeBtn.setColorFilter(0xFFFFFFFF);
                removeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                removeBtn.setPadding(4, 4, 4, 4);
                // The listener is optional; with none set, taps do nothing.
                removeBtn.setOnClickListener(v -> {
                    if (listener != null) listener.onRemoveImage(position);
                });
                frame.addView(removeBtn);
            }

            // Click to view
            iv.setOnClickListener(v -> {
                if (listener != null) listener.onImageClick(position);
            });
        }
    }
}
