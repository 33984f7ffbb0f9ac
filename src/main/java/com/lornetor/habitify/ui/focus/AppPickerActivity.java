/*
 * Lets the user pick which launcher apps to block for one habit, then passes the full picked set
 * to the view model in one call. A background thread lists the launcher apps, and the UI thread
 * copies them into allApps and filteredApps; the search box rebuilds filteredApps from allApps on
 * every keystroke. checkedPackages is a single set shared by the activity and its adapter: the
 * habit's stored blocked apps fill it, row taps toggle it, and saveAndFinish turns it into
 * BlockedApp rows. The adapter holds filteredApps and checkedPackages by reference, so every
 * change to them must be followed by notifyDataSetChanged.
 */
package com.lornetor.habitify.ui.focus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.BlockedApp;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppPickerActivity extends AppCompatActivity {

    /**
     * Intent extra keys. Without EXTRA_HABIT_ID the activity closes at once; EXTRA_HABIT_NAME only
     * fills the title.
     */
    public static final String EXTRA_HABIT_ID = "habit_id";
    public static final String EXTRA_HABIT_NAME = "habit_name";

    private String habitId;
    private HabitViewModel viewModel;
    private AppPickerAdapter adapter;
    /**
     * Ticked packages. The adapter reads this set to draw checkboxes and changes it only through
     * the toggle callback.
     */
    private final Set<String> checkedPackages = new HashSet<>();
    /**
     * Full sorted result of the launcher query. filteredApps is the shown subset and is the same
     * list object the adapter renders.
     */
    private final List<AppInfo> allApps = new ArrayList<>();
    private final List<AppInfo> filteredApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_picker);

        habitId = getIntent().getStringExtra(EXTRA_HABIT_ID);
        String habitName = getIntent().getStringExtra(EXTRA_HABIT_NAME);

        // Without a habit id nothing can be saved, so the screen closes before any views or the
        // view model are set up.
        if (habitId == null) {
            finish();
            return;
        }

        viewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        ImageButton btnBack = findViewById(R.id.btnAppPickerBack);
        if (btnBack != null) btnBack.setOnClickListener(v -> finish());

        TextView tvTitle = findViewById(R.id.tvAppPickerTitle);
        if (tvTitle != null && habitName != null)
            tvTitle.setText("Block Apps — " + habitName);

        RecyclerView recycler = findViewById(R.id.rvApps);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The toggle callback flips membership: a package already in the set is removed, any other
        // is added.
        adapter = new AppPickerAdapter(filteredApps, checkedPackages,
                pkg -> {
                    if (checkedPackages.contains(pkg)) checkedPackages.remove(pkg);
                    else checkedPackages.add(pkg);
                });
        recycler.setAdapter(adapter);

        EditText etSearch = findViewById(R.id.etAppSearch);
        etSearch.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }
            @Override public void afterTextChanged(android.text.Editable s) {}
        });

        View btnSave = findViewById(R.id.btnSaveBlocked);
        btnSave.setOnClickListener(v -> saveAndFinish());

        // Pre-select previously blocked
        viewModel.getBlockedAppsForHabit(habitId).observe(this, existing -> {
            // Stored packages are only added, never removed, so ticks made before this data
            // arrives are kept and a later emission cannot untick anything.
            if (existing != null) {
                for (BlockedApp ba : existing) checkedPackages.add(ba.getPackageName());
                adapter.notifyDataSetChanged();
            }
        });

        // Load installed launcher apps
        ExecutorService loader = Executors.newSingleThreadExecutor();
        loader.execute(() -> {
            // The query and the label and icon loading run off the main thread; the executor is
            // used for this one task.
            List<AppInfo> installed = getInstalledApps();
            Log.d("AppPickerActivity", "Found " + installed.size() + " launcher apps");
            // The shared lists are only changed on the UI thread, where the adapter also reads
            // them.
            runOnUiThread(() -> {
                // Both lists are reset to the full set, so a search typed before loading finished
                // is not applied until the text changes again.
                allApps.clear();
                allApps.addAll(installed);
                filteredApps.clear();
                filteredApps.addAll(installed);
                adapter.notifyDataSetChanged();
            });
        });
        loader.shutdown(); // its thread ends once the task is done
    }

    /**
     * Case-insensitive substring match on label or package name, e.g. "map" keeps an app labelled
     * "Maps". An empty query restores every app. Matches are kept in allApps order, so results
     * stay sorted.
     */
    private void filter(String query) {
        filteredApps.clear();
        if (query.isEmpty()) {
            filteredApps.addAll(allApps);
        } else {
            String lower = query.toLowerCase();
            for (AppInfo a : allApps) {
                if (a.name.toLowerCase().contains(lower) || a.packageName.toLowerCase().contains(lower))
                    filteredApps.add(a);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a list from the whole set, so an app the user unticked is left out of what is saved.
     */
    private void saveAndFinish() {
        java.util.List<BlockedApp> newList = new java.util.ArrayList<>();
        for (String pkg : checkedPackages) {
            // Checked packages with no entry in allApps, including those saved before loading
            // finished, are stored with an empty name.
            String appName = "";
            for (AppInfo ai : allApps) {
                if (ai.packageName.equals(pkg)) {
                    appName = ai.name;
                    break;
                }
            }
            newList.add(new BlockedApp(habitId, pkg, appName));
        }
        // Every checked package goes over in a single call together with the habit id. An empty
        // set sends an empty list.
        viewModel.replaceBlockedAppsForHabit(habitId, newList);
        Toast.makeText(this, checkedPackages.size() + " app(s) blocked", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Returns one entry per package that has a launcher activity, leaving out this app, sorted by
     * label ignoring case. It runs on the background thread.
     */
    private List<AppInfo> getInstalledApps() {
        List<AppInfo> list = new ArrayList<>();
        PackageManager pm = getPackageManager();

        // Use MAIN/LAUNCHER intent to get only user-launchable apps
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MAIN, null);
        intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        // A package can expose several launcher activities. The set keeps only the first one, so
        // each app appears once and its checkbox maps to exactly one package.
        java.util.Set<String> seenPackages = new java.util.HashSet<>();

        for (ResolveInfo ri : resolveInfos) {
            String pkgName = ri.activityInfo.packageName;
            // Skip this app itself and duplicates
            if (pkgName.equals(getPackageName()) || seenPackages.contains(pkgName)) continue;
            seenPackages.add(pkgName);
            
            AppInfo info = new AppInfo();
            info.packageName = pkgName;
            info.name = ri.loadLabel(pm).toString();
            info.icon = ri.loadIcon(pm);
            list.add(info);
        }

        // Sort alphabetically
        list.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return list;
    }

    // ─── Data class ───────────────────────────────────────────────────────────
    static class AppInfo {
        String name;
        String packageName;
        Drawable icon;
    }

    // ─── Adapter ──────────────────────────────────────────────────────────────
    interface OnToggleListener { void onToggle(String pkg); }

    /**
     * Binds rows from the activity's own list and set, and reports taps through the listener
     * rather than changing the set itself.
     */
    static class AppPickerAdapter extends RecyclerView.Adapter<AppPickerAdapter.VH> {

        private final List<AppInfo> apps;
        private final Set<String> checked;
        private final OnToggleListener listener;

        AppPickerAdapter(List<AppInfo> apps, Set<String> checked, OnToggleListener listener) {
            this.apps = apps;
            this.checked = checked;
            this.listener = listener;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_picker, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(VH h, int pos) {
            AppInfo app = apps.get(pos);
            h.icon.setImageDrawable(app.icon);
            h.name.setText(app.name);
            h.pkg.setText(app.packageName);
            // Detach the listener of a recycled row so it does not toggle its previous app
            h.check.setOnCheckedChangeListener(null);
            // The checkbox state is set while no listener is attached, so restoring it does not
            // call onToggle.
            h.check.setChecked(checked.contains(app.packageName));

            // A row tap flips the set first, then re-reads it. The checkbox listener then sees
            // that isChecked already matches the set, so it does not toggle a second time.
            h.itemView.setOnClickListener(v -> {
                listener.onToggle(app.packageName);
                // refresh checkbox state directly
                h.check.setChecked(checked.contains(app.packageName));
            });
            h.check.setOnCheckedChangeListener((btn, isChecked) -> {
                // Toggles only when the box and the set disagree. A direct tick flips the set
                // once, and a state that already matches does nothing.
                if (isChecked != checked.contains(app.packageName)) {
                    listener.onToggle(app.packageName);
                }
            });
        }

        @Override public int getItemCount() { return apps.size(); }

        static class VH extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name, pkg;
            CheckBox check;
            VH(View v) {
                super(v);
                icon = v.findViewById(R.id.ivAppIcon);
                name = v.findViewById(R.id.tvAppName);
                pkg  = v.findViewById(R.id.tvAppPackage);
                check = v.findViewById(R.id.cbBlockApp);
            }
        }
    }
}
