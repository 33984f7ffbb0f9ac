/*
 * Stores the chosen theme name in preferences, maps it to six fixed colors, and pushes those
 * colors onto a window and its view tree by walking views and recoloring them by widget type. A
 * single process-wide instance holds preferences bound to the application context. getColors reads
 * the stored name on every call, so a setTheme only shows after the next applyTheme or
 * applyThemeToView. Views already on screen are not repainted on their own.
 */
package com.lornetor.habitify.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

public class ThemeManager {
    private static final String PREF_NAME = "theme_prefs";
    private static final String KEY_THEME = "current_theme";

    /**
     * These are the values stored under KEY_THEME and matched by the switch in getColors.
     */
    public static final String THEME_DARK = "dark";
    public static final String THEME_LIGHT = "light";
    public static final String THEME_OLED = "oled";
    public static final String THEME_SERENITY = "serenity";

    private static ThemeManager instance;
    private SharedPreferences prefs;

    private ThemeManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call still create only one instance. After
     * that, the context argument is ignored.
     */
    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        }
        return instance;
    }

    public String getCurrentTheme() {
        return prefs.getString(KEY_THEME, THEME_DARK);
    }

    public void setTheme(String theme) {
        // Any string is accepted. Names the switch does not know render with the dark colors.
        prefs.edit().putString(KEY_THEME, theme).apply();
    }

    public ThemeColors getColors() {
        String theme = getCurrentTheme();
        switch (theme) {
            case THEME_LIGHT:
                return new ThemeColors(
                        0xFFFAFAFA, // background
                        0xFFFFFFFF, // surface
                        0xFF212121, // textPrimary
                        0xFF757575, // textSecondary
                        0xFF6200EE, // accent
                        0xFFE0E0E0  // divider
                );
            case THEME_OLED:
                return new ThemeColors(
                        0xFF000000, // background
                        0xFF0A0A0A, // surface
                        0xFFFFFFFF, // textPrimary
                        0xFF888888, // textSecondary
                        0xFFBB86FC, // accent
                        0xFF1A1A1A  // divider
                );
            case THEME_SERENITY:
                return new ThemeColors(
                        0xFF0A1628, // background
                        0xFF142238, // surface
                        0xFFE1E8F0, // textPrimary
                        0xFF8899AA, // textSecondary
                        0xFF64B5F6, // accent
                        0xFF1E3350  // divider
                );
            // The default branch catches every unknown stored value, so getColors never returns
            // null.
            case THEME_DARK:
            default:
                return new ThemeColors(
                        0xFF121212, // background
                        0xFF1E1E1E, // surface
                        0xFFFFFFFF, // textPrimary
                        0xFF888888, // textSecondary
                        0xFFBB86FC, // accent
                        0xFF2C2C2C  // divider
                );
        }
    }

    public void applyTheme(Activity activity) {
        ThemeColors colors = getColors();
        
        // 1. Status bar + Navigation bar
        android.view.Window window = activity.getWindow();
        window.setStatusBarColor(colors.background);
        window.setNavigationBarColor(colors.background);
        
        // The light flags switch system bar icons to dark so they show against the light
        // background. Passing 0 for other themes also clears any other system UI visibility flags
        // set earlier.
        if (getCurrentTheme().equals(THEME_LIGHT)) {
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            );
        } else {
            window.getDecorView().setSystemUiVisibility(0);
        }

        // 2. The root view
        View rootView = activity.findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.setBackgroundColor(colors.background);
        }

        // 3. Force apply to the first child if it exists
        if (rootView instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) rootView;
            if (content.getChildCount() > 0) {
                // applyToViewTree sets backgrounds only on specific widget types and 1-pixel
                // views. This step is therefore what recolors the inflated layout root itself.
                content.getChildAt(0).setBackgroundColor(colors.background);
            }
        }

        // 4. Recursive apply to whole decor view
        View decorView = activity.getWindow().getDecorView();
        // The walk starts at the decor view, so it reaches the action bar area as well as the
        // content.
        applyToViewTree(decorView, colors);
    }

    public void applyThemeToView(View root) {
        if (root == null) return;
        ThemeColors colors = getColors();
        // Only a ViewGroup root is walked. A single non-group view, such as a lone TextView, gets
        // just this background and keeps its text color.
        root.setBackgroundColor(colors.background);

        // Recursive apply to all children
        if (root instanceof ViewGroup) {
            applyToViewTree(root, colors);
        }
    }

    private void applyToViewTree(View view, ThemeColors colors) {
        if (view == null) return;

        // Skip views explicitly tagged to ignore theme
        if ("ignore_theme".equals(view.getTag())) return;

        // MaterialCardView — cards
        if (view instanceof MaterialCardView) {
            // The checks below are separate ifs, so a view matching several types gets every
            // matching change. MaterialToolbar also counts as a Toolbar, which is why the Toolbar
            // branch excludes it.
            MaterialCardView card = (MaterialCardView) view;
            card.setCardBackgroundColor(colors.surface);
            card.setStrokeColor(colors.divider);
            card.setStrokeWidth(0);
        }

        // TextView — update text color
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Every TextView subclass, such as Button or EditText, gets textPrimary, which
            // replaces any color set in the layout.
            tv.setTextColor(colors.textPrimary);
        }

        // TabLayout — tabs
        if (view instanceof TabLayout) {
            TabLayout tab = (TabLayout) view;
            tab.setBackgroundColor(colors.background);
            // The first argument is the unselected tab text color; the second is the selected one.
            tab.setTabTextColors(colors.textSecondary, colors.accent);
            tab.setSelectedTabIndicatorColor(colors.accent);
        }

        // MaterialToolbar
        if (view instanceof MaterialToolbar) {
            MaterialToolbar toolbar = (MaterialToolbar) view;
            toolbar.setBackgroundColor(colors.background);
            toolbar.setTitleTextColor(colors.textPrimary);
        }

        if (view instanceof AppBarLayout) {
            ((AppBarLayout) view).setBackgroundColor(colors.background);
        }

        // Fallback for standard Toolbar
        if (view instanceof androidx.appcompat.widget.Toolbar && !(view instanceof MaterialToolbar)) {
            androidx.appcompat.widget.Toolbar tb = (androidx.appcompat.widget.Toolbar) view;
            tb.setBackgroundColor(colors.background);
            tb.setTitleTextColor(colors.textPrimary);
            // Update nav icon color
            android.graphics.drawable.Drawable navIcon = tb.getNavigationIcon();
            if (navIcon != null) {
                // SRC_IN keeps the icon's shape and alpha but paints it fully in textPrimary.
                navIcon.setColorFilter(colors.textPrimary,
                    android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }

        // ScrollView
        if (view instanceof ScrollView) {
            view.setBackgroundColor(colors.background);
        }

        // View — divider lines (1px height views)
        if (view.getLayoutParams() != null &&
                view.getLayoutParams().height == 1 &&
                !(view instanceof TextView)) {
            view.setBackgroundColor(colors.divider);
        }

        // Recurse into children
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // Traversal is depth-first with the parent first, so a child's changes can override
            // what was set on its parent.
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyToViewTree(vg.getChildAt(i), colors);
            }
        }
    }

    /**
     * Holds six immutable ARGB color ints for one theme.
     */
    public static class ThemeColors {
        public final int background;
        public final int surface;
        public final int textPrimary;
        public final int textSecondary;
        public final int accent;
        public final int divider;

        public ThemeColors(int bg, int surf, int text1, int text2, int accent, int div) {
            this.background = bg;
            this.surface = surf;
            this.textPrimary = text1;
            this.textSecondary = text2;
            this.accent = accent;
            this.divider = div;
        }
    }
}
