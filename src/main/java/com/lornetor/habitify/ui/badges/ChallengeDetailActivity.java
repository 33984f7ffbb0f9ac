/*
 * Shows one challenge, either a prebuilt one chosen by a fixed id string or a user challenge found
 * by its integer id in the view model's challenge list, and lets the user start it, leave,
 * decline, delete, edit it or invite friends. onCreate reads the intent extras and then nests
 * LiveData observers. The challenge list fills the card and sets serverId, and a habit looked up
 * by the challenge title decides whether the user has joined and which buttons show. serverId and
 * joinedHabit are written inside those observers and read later by the leaderboard refresh, the
 * invite dialog and the leave/delete handler.
 */
package com.lornetor.habitify.ui.badges;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Challenge;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Friend;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChallengeDetailActivity extends AppCompatActivity {

    // Intent extras
    public static final String EXTRA_CHALLENGE_TITLE  = "extra_challenge_title";
    public static final String EXTRA_CHALLENGE_DESC   = "extra_challenge_desc";
    public static final String EXTRA_CHALLENGE_ID     = "extra_challenge_id";
    public static final String EXTRA_IS_PREBUILT      = "extra_is_prebuilt";
    public static final String EXTRA_PREBUILT_ID      = "extra_prebuilt_id";
    public static final String EXTRA_IS_CREATOR       = "extra_is_creator";

    private HabitViewModel habitViewModel;
    private boolean isPrebuilt     = false;
    private String prebuiltId      = "";
    /**
     * Null means the user has not joined; set from the habit observer, it picks leave versus
     * decline and stops the progress upload from running twice.
     */
    private Habit joinedHabit      = null;
    /**
     * Null or empty means the challenge is not on the server yet, which hides the leaderboard and
     * blocks invites.
     */
    private String serverId        = null; // server-side challenge id

    // Leaderboard views
    private View layoutLeaderboard;
    private SwipeRefreshLayout swipeRefresh;
    private ParticipantProgressAdapter leaderboardAdapter;
    private TextView tvParticipantCount;
    private TextView tvLeaderboardEmpty;
    private Button btnInviteFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_detail);

        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // ── Read intent extras ──────────────────────────────────────────
        String title = getIntent().getStringExtra(EXTRA_CHALLENGE_TITLE);
        String desc = getIntent().getStringExtra(EXTRA_CHALLENGE_DESC);
        // Defaults to -1 when the extra is missing, and the lookup below then compares every
        // challenge id against -1.
        int challengeId = getIntent().getIntExtra(EXTRA_CHALLENGE_ID, -1);
        isPrebuilt = getIntent().getBooleanExtra(EXTRA_IS_PREBUILT, false);
        // May be null when the extra is absent, which is why every comparison with it puts the
        // string literal first.
        prebuiltId = getIntent().getStringExtra(EXTRA_PREBUILT_ID);
        // Defaults to true, so a caller that omits this extra gets the creator buttons for a user
        // challenge.
        boolean isCreator = getIntent().getBooleanExtra(EXTRA_IS_CREATOR, true);

        // ── Get UI Components ───────────────────────────────────────────
        TextView tvTitle = findViewById(R.id.tvChallengeTitle);
        TextView tvDesc = findViewById(R.id.tvChallengeDesc);
        View layoutPrebuiltWalk = findViewById(R.id.layoutPrebuiltWalk);
        View layoutPrebuiltSugar15 = findViewById(R.id.layoutPrebuiltSugar15);
        View layoutPrebuiltSugar30 = findViewById(R.id.layoutPrebuiltSugar30);
        View layoutGenericChallenge = findViewById(R.id.layoutGenericChallenge);

        Button btnStartChallenge = findViewById(R.id.btnStartChallenge);
        Button btnLeaveDelete = findViewById(R.id.btnLeaveDelete);
        Button btnEditChallenge = findViewById(R.id.btnEditChallenge);
        Button btnStartJourney = findViewById(R.id.btnStartJourney);

        tvTitle.setText(title);
        tvDesc.setText(desc);

        // Hide all block views initially
        layoutPrebuiltWalk.setVisibility(View.GONE);
        layoutPrebuiltSugar15.setVisibility(View.GONE);
        layoutPrebuiltSugar30.setVisibility(View.GONE);
        layoutGenericChallenge.setVisibility(View.GONE);

        // For prebuilt — show the appropriate specific design
        if (isPrebuilt) {
            if ("walk_health".equals(prebuiltId)) {
                layoutPrebuiltWalk.setVisibility(View.VISIBLE);
            } else if ("no_sugar_15".equals(prebuiltId)) {
                layoutPrebuiltSugar15.setVisibility(View.VISIBLE);
            } else if ("no_sugar_30".equals(prebuiltId)) {
                layoutPrebuiltSugar30.setVisibility(View.VISIBLE);
            }
        }

        // Leaderboard views
        layoutLeaderboard   = findViewById(R.id.layoutLeaderboard);
        tvParticipantCount  = findViewById(R.id.tvParticipantCount);
        tvLeaderboardEmpty  = findViewById(R.id.tvLeaderboardEmpty);
        btnInviteFriends    = findViewById(R.id.btnInviteFriends);
        swipeRefresh        = findViewById(R.id.swipeRefresh);

        // Setup leaderboard recycler
        RecyclerView rvLeaderboard = findViewById(R.id.rvLeaderboard);
        rvLeaderboard.setLayoutManager(new LinearLayoutManager(this));
        leaderboardAdapter = new ParticipantProgressAdapter();
        rvLeaderboard.setAdapter(leaderboardAdapter);

        // Pull-to-refresh
        swipeRefresh.setColorSchemeColors(0xFF4CAF50, 0xFF4285F4, 0xFFFFD700);
        swipeRefresh.setOnRefreshListener(this::refreshLeaderboard);

        // The start action is btnStartJourney instead; this button is never shown from this
        // screen.
        btnStartChallenge.setVisibility(View.GONE);
        // Invites only make sense for a user challenge opened by its creator; prebuilt challenges
        // never show the button.
        btnInviteFriends.setVisibility(!isPrebuilt && isCreator ? View.VISIBLE : View.GONE);

        btnInviteFriends.setOnClickListener(v -> showInviteFriendsDialog());

        // ── Observe challenge details ───────────────────────────────────
        habitViewModel.getAllChallenges().observe(this, challenges -> {
            Challenge currentChallenge = null;
            // Linear scan that keeps the first id match; if none matches the challenge stays null
            // and the generic card and leaderboard stay hidden.
            for (Challenge c : challenges) {
                if (c.getId() == challengeId) {
                    currentChallenge = c;
                    break;
                }
            }

            // A final copy is needed so the click lambdas below can capture it.
            final Challenge finalChallenge = currentChallenge;

            if (!isPrebuilt && finalChallenge != null) {
                // Generic user challenge card
                layoutGenericChallenge.setVisibility(View.VISIBLE);
                ImageView ivChallengeIcon = findViewById(R.id.ivChallengeIcon);
                TextView tvChallengeColorName = findViewById(R.id.tvChallengeColorName);
                TextView tvChallengeFrequency = findViewById(R.id.tvChallengeFrequency);
                TextView tvChallengeGoal = findViewById(R.id.tvChallengeGoal);

                // An icon of 0 means none is set, so the layout's default image stays.
                if (finalChallenge.getIcon() != 0) {
                    ivChallengeIcon.setImageResource(finalChallenge.getIcon());
                }
                int color = finalChallenge.getColor();
                if (color != 0) {
                    ivChallengeIcon.setBackgroundTintList(ColorStateList.valueOf(color));
                    tvChallengeColorName.setTextColor(color);
                }
                // Masking with 0xFFFFFF drops the alpha byte, so 0xFF4285F4 prints as "#4285F4"; a
                // color of 0 still prints "#000000" but applies no tint.
                String hex = String.format("#%06X", (0xFFFFFF & color));
                tvChallengeColorName.setText("Color " + hex);

                tvChallengeFrequency.setText(finalChallenge.getFrequency() != null ? finalChallenge.getFrequency() : "Daily");
                tvChallengeGoal.setText(finalChallenge.getGoal() + " " +
                        (finalChallenge.getUnit() != null ? finalChallenge.getUnit() : "times"));

                // Leaderboard setup from the challenge
                serverId = finalChallenge.getServerId();
                leaderboardAdapter.setChallengeGoal(finalChallenge.getGoal());
                // Set duration from challenge's endDays (default to 7 if not set)
                int duration = finalChallenge.getEndDays() > 0 ? finalChallenge.getEndDays() : 7;
                leaderboardAdapter.setDurationDays(duration);

                // Show leaderboard section if challenge is on the server
                if (serverId != null && !serverId.isEmpty()) {
                    layoutLeaderboard.setVisibility(View.VISIBLE);
                    refreshLeaderboard();
                }
            }

            // Joining is detected by a habit whose name equals the challenge title, which is the
            // name Start Journey gives the habit it creates.
            habitViewModel.getHabitByName(title).observe(this, habit -> {
                // The joined habit's daily totals go to the server, then the leaderboard is read again
                if (habit != null && joinedHabit == null && serverId != null && !serverId.isEmpty()) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    // With no signed-in user the uid sent is an empty string.
                    String uid = user != null ? user.getUid() : "";
                    habitViewModel.getCompletionsForHabit(habit.getId()).observe(this, entries -> {
                        // Sums completion values per calendar day, so entries of 2.0 and 3.0 on
                        // the same day become one submission of 5.0 under that day's key.
                        Map<String, Double> dayTotals = new HashMap<>();
                        // Locale.US keeps the digits of the yyyy-MM-dd key plain ASCII whatever
                        // the device locale is; the date is formatted in the default time zone.
                        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        for (CompletionEntry entry : entries) {
                            dayTotals.merge(dayFormat.format(entry.getCompletionDate()), entry.getValue(), Double::sum);
                        }
                        for (Map.Entry<String, Double> day : dayTotals.entrySet()) {
                            // Sends one request per day with no result callback; the leaderboard
                            // refresh below is started right after the requests are issued.
                            habitViewModel.submitChallengeProgress(serverId, uid, day.getKey(), day.getValue(), null);
                        }
                        refreshLeaderboard();
                    });
                }
                boolean isJoined = (habit != null);
                joinedHabit = habit;

                // Once a habit exists the user is in the challenge, so Start Journey hides.
                btnStartJourney.setVisibility(isJoined ? View.GONE : View.VISIBLE);

                // Prebuilt challenges have no edit, and a leave button only when joined. For user
                // challenges the creator gets edit plus delete. An invited user gets leave if
                // joined, else decline.
                if (isPrebuilt) {
                    btnEditChallenge.setVisibility(View.GONE);
                    if (isJoined) {
                        btnLeaveDelete.setVisibility(View.VISIBLE);
                        btnLeaveDelete.setText("LEAVE CHALLENGE");
                    } else {
                        btnLeaveDelete.setVisibility(View.GONE);
                    }
                } else {
                    if (isCreator) {
                        btnEditChallenge.setVisibility(View.VISIBLE);
                        btnLeaveDelete.setVisibility(View.VISIBLE);
                        btnLeaveDelete.setText("DELETE CHALLENGE");
                    } else {
                        btnEditChallenge.setVisibility(View.GONE);
                        btnLeaveDelete.setVisibility(View.VISIBLE);
                        btnLeaveDelete.setText(isJoined ? "LEAVE CHALLENGE" : "DECLINE CHALLENGE");
                    }
                }
            });

            // Builds a new habit named after the challenge so the title lookup above finds it
            // later; the screen then closes.
            btnStartJourney.setOnClickListener(v -> {
                Habit challengeHabit = new Habit();
                challengeHabit.setName(title);
                challengeHabit.setDescription(desc);

                // User challenges copy their own settings into the habit, the challenge's emoji
                // going into timeOfDay.
                if (finalChallenge != null && !isPrebuilt) {
                    challengeHabit.setHabitType(finalChallenge.getHabitType());
                    challengeHabit.setFrequency(finalChallenge.getFrequency());
                    challengeHabit.setGoal(finalChallenge.getGoal());
                    challengeHabit.setUnit(finalChallenge.getUnit());
                    challengeHabit.setTimeOfDay(finalChallenge.getEmoji());
                    challengeHabit.setIcon(finalChallenge.getIcon());
                    challengeHabit.setColor(finalChallenge.getColor());
                    challengeHabit.setEndDateType(finalChallenge.getEndDateType());
                    challengeHabit.setEndDays(finalChallenge.getEndDays());
                } else {
                    challengeHabit.setHabitType("good");
                    challengeHabit.setFrequency("Daily");
                    challengeHabit.setGoal(1);
                    challengeHabit.setUnit("times");

                    if ("no_sugar_15".equals(prebuiltId)) {
                        challengeHabit.setEndDateType("DAYS");
                        challengeHabit.setEndDays(15);
                        challengeHabit.setIcon(R.drawable.ic_flame);
                    } else if ("no_sugar_30".equals(prebuiltId)) {
                        challengeHabit.setEndDateType("DAYS");
                        challengeHabit.setEndDays(30);
                        challengeHabit.setIcon(R.drawable.ic_flame);
                    } else {
                        challengeHabit.setIcon(R.drawable.ic_favorite);
                    }
                    challengeHabit.setColor(Color.parseColor("#4285F4"));
                }

                challengeHabit.setCreatedDate(new Date());
                challengeHabit.setChallenge(true);

                habitViewModel.insert(challengeHabit);
                Toast.makeText(this, "Journey started! Added to your Home tab.", Toast.LENGTH_SHORT).show();
                finish();
            });

            btnEditChallenge.setOnClickListener(v -> {
                Intent intent = new Intent(this, CreateChallengeActivity.class);
                // Passes the local integer id under the literal key "EXTRA_CHALLENGE_ID".
                intent.putExtra("EXTRA_CHALLENGE_ID", challengeId);
                startActivity(intent);
            });
        });

        // Registered once, outside the observers, so it reads joinedHabit at click time.
        btnLeaveDelete.setOnClickListener(v -> {
            // Delete applies to a creator's user challenge, decline to an invited user who has not
            // joined, and leave to everything else (any prebuilt challenge, or an invited user who
            // has joined).
            boolean isDelete = !isPrebuilt && isCreator;
            boolean isDecline = !isPrebuilt && !isCreator && joinedHabit == null;
            String dialogTitle = isDelete ? "Delete Challenge?" : (isDecline ? "Decline Challenge?" : "Leave Challenge?");
            String dialogMessage = isDelete ? "This will remove the challenge for everyone and delete your associated habit." 
                                           : (isDecline ? "You will decline this invitation and it will be removed from your list."
                                                       : "You will leave this challenge and its habit will be deleted from your Home feed.");

            new MaterialAlertDialogBuilder(this)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton("Confirm", (dialog, which) -> {
                    // Removes the local joined habit in every mode when one exists, including
                    // delete.
                    if (joinedHabit != null) {
                        habitViewModel.delete(joinedHabit);
                    }
                    
                    if (isDelete || isDecline) {
                        // Rebuilt from the extras with the real id set, so deleteChallenge
                        // receives an object carrying this challenge's id; leave only deletes the
                        // habit.
                        Challenge tempChallenge = new Challenge(title, desc, "Lone", -1, isPrebuilt, prebuiltId, isCreator);
                        tempChallenge.setId(challengeId);
                        habitViewModel.deleteChallenge(tempChallenge);
                    }
                    
                    // Strips the question mark from the title, so "Delete Challenge?" becomes
                    // "Delete Challenge successful".
                    Toast.makeText(this, dialogTitle.replace("?", "") + " successful", Toast.LENGTH_SHORT).show();
                    finish();
                })
                .setNegativeButton("Cancel", null)
                .show();
        });
    }

    /** Fetch leaderboard data from server and push to adapter */
    private void refreshLeaderboard() {
        // Turning the spinner off here matters when a pull-to-refresh started it on an unsynced
        // challenge.
        if (serverId == null || serverId.isEmpty()) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        swipeRefresh.setRefreshing(true);

        // View updates go through runOnUiThread, which runs them at once if already on the main
        // thread and posts them otherwise.
        habitViewModel.fetchLeaderboard(serverId, participants -> {
            runOnUiThread(() -> {
                swipeRefresh.setRefreshing(false);
                // A null or empty result clears the list and shows the empty-state text with "0
                // joined".
                if (participants != null && !participants.isEmpty()) {
                    leaderboardAdapter.setParticipants(participants);
                    tvParticipantCount.setText(participants.size() + " joined");
                    tvLeaderboardEmpty.setVisibility(View.GONE);
                } else {
                    leaderboardAdapter.setParticipants(new java.util.ArrayList<>());
                    tvParticipantCount.setText("0 joined");
                    tvLeaderboardEmpty.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    /** Show friend-selection dialog and invite each chosen friend */
    private void showInviteFriendsDialog() {
        if (serverId == null || serverId.isEmpty()) {
            Toast.makeText(this, "Challenge not synced to server yet", Toast.LENGTH_SHORT).show();
            return;
        }

        androidx.lifecycle.LiveData<java.util.List<Friend>> friendsData = habitViewModel.getAllFriends();
        friendsData.observe(this, friends -> {
            // Removing the observer after the first delivery means one dialog per tap instead of a
            // new dialog each time the friends list changes.
            friendsData.removeObservers(this); // one dialog for each tap
            if (friends == null || friends.isEmpty()) {
                Toast.makeText(this, "No friends found. Add friends first!", Toast.LENGTH_SHORT).show();
                return;
            }

            String[] friendNames = new String[friends.size()];
            // Starts all false; the multi-choice listener updates it and the Invite handler reads
            // it by index.
            boolean[] checkedItems = new boolean[friends.size()];
            for (int i = 0; i < friends.size(); i++) {
                Friend f = friends.get(i);
                friendNames[i] = f.getName() + " (" + f.getContactInfo() + ")";
            }

            new MaterialAlertDialogBuilder(this)
                .setTitle("Invite Friends")
                .setMultiChoiceItems(friendNames, checkedItems, (dialog, which, isChecked) ->
                    checkedItems[which] = isChecked)
                .setPositiveButton("Invite", (dialog, which) -> {
                    int invitedCount = 0;
                    for (int i = 0; i < friends.size(); i++) {
                        if (checkedItems[i]) {
                            Friend f = friends.get(i);
                            // Each checked friend is invited by contact info as a separate
                            // request, and only failures produce a toast.
                            habitViewModel.inviteFriendToChallenge(serverId, f.getContactInfo(), success -> {
                                if (!success) runOnUiThread(() ->
                                        Toast.makeText(this, "Could not invite " + f.getName(), Toast.LENGTH_SHORT).show());
                            });
                            // Counts requests sent, not successful invites, so the toast below may
                            // include friends whose invite later fails.
                            invitedCount++;
                        }
                    }
                    if (invitedCount > 0) {
                        Toast.makeText(this, invitedCount + " friend(s) invited!", Toast.LENGTH_SHORT).show();
                        // Refresh leaderboard after a short delay
                        findViewById(R.id.rvLeaderboard).postDelayed(this::refreshLeaderboard, 1500);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        });
    }
}
