/*
 * Plays a one-shot confetti burst over a container: eighty small coloured circles or squares are
 * added just above its top centre and animated down past its bottom edge with sideways drift, spin
 * and increasing speed. Each piece removes itself from the container when its animation ends. No
 * state is kept between calls, so every call adds its own set of pieces.
 */
package com.lornetor.habitify.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * ConfettiManager — Shoots confetti pieces from the top center of the container.
 * Spawns small oval and rectangle views and animates them falling
 * with spread and rotation, removing each piece when it finishes.
 */
public class ConfettiManager {

    private static final int[] COLORS = {
            Color.parseColor("#FFC107"), // Yellow
            Color.parseColor("#E91E63"), // Pink
            Color.parseColor("#00BCD4"), // Cyan
            Color.parseColor("#4CAF50"), // Green
            Color.parseColor("#9C27B0")  // Purple
    };

    public static void shootConfetti(Context context, ViewGroup container) {
        if (container == null) return;

        Random random = new Random();
        
        // A container that has not been laid out yet reports 0 width or height, so the screen size
        // in pixels is used instead.
        int containerWidth = container.getWidth() > 0 ? container.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int containerHeight = container.getHeight() > 0 ? container.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        
        // Spawn 80 pieces from the center-top
        for (int i = 0; i < 80; i++) {
            ImageView confetti = new ImageView(context);
            
            // Randomize shape & color
            int shapeType = random.nextInt(2);
            ShapeDrawable shape;
            if (shapeType == 0) {
                shape = new ShapeDrawable(new OvalShape());
            } else {
                shape = new ShapeDrawable(new RectShape());
            }
            shape.getPaint().setColor(COLORS[random.nextInt(COLORS.length)]);
            // Side length is 8 to 15 dp converted to pixels; for example 12 dp at density 2 gives
            // 24 px.
            int size = (int) (context.getResources().getDisplayMetrics().density * (8 + random.nextInt(8)));
            shape.setIntrinsicWidth(size);
            shape.setIntrinsicHeight(size);
            
            confetti.setImageDrawable(shape);
            
            // Set layout params
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            confetti.setLayoutParams(params);

            // Start position (center X, top Y)
            float startX = containerWidth / 2f + (random.nextFloat() * 200 - 100);
            // Starting one piece-height above the top keeps each piece out of sight until it falls
            // in; startX lies within 100 px either side of the centre.
            float startY = -size;
            
            confetti.setX(startX);
            confetti.setY(startY);
            
            container.addView(confetti);

            // Randomize animation
            float endY = containerHeight + size;
            // The end point lands up to 300 px left or right of the start and one piece-height
            // below the bottom, so every piece leaves the view completely.
            float endX = startX + (random.nextFloat() * 600 - 300);
            // Durations of 1500 to 2999 ms and start delays of 0 to 399 ms spread the pieces out
            // instead of moving them as one block.
            int duration = 1500 + random.nextInt(1500);
            int delay = random.nextInt(400);
            
            confetti.animate()
                    .x(endX)
                    .y(endY)
                    .rotation(random.nextInt(720))
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removing each finished piece stops the container from keeping eighty
                            // extra views after every burst.
                            container.removeView(confetti);
                        }
                    })
                    .start();
        }
    }
}
