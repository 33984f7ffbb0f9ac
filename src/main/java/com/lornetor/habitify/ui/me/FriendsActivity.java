/*
 * Friends screen with three lists: incoming requests, sent requests and accepted friends. Each
 * list is fed by a LiveData query on the view model, filtered by a status string. Every observer
 * stores its latest list in a field, hands it to its adapter and calls updateVisibility, which
 * reads all three fields to show or hide the sections and the empty state. Remote sync runs on
 * create and on each resume. Row actions call the view model's remote methods and then change
 * local rows, and the observers redraw from the local data. Every action needs a signed-in user
 * and silently does nothing without one.
 */
package com.lornetor.habitify.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Friend;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends AppCompatActivity {

    private HabitViewModel habitViewModel;

    /**
     * These adapters are created in setupRecyclerViews, which must run before observeLocalData
     * because the observers call them.
     */
    private FriendRequestAdapter requestAdapter;
    private FriendPendingAdapter pendingAdapter;
    private FriendAdapter acceptedAdapter;

    private View layoutRequestsSection, layoutPendingSection, layoutFriendsSection, layoutEmptyFriends;
    private TextView tvFriendCount;

    /**
     * These start as empty lists rather than null. updateVisibility reads all three, and the first
     * observer to fire runs before the other two have delivered.
     */
    private List<Friend> currentAccepted = new ArrayList<>();
    private List<Friend> currentPending = new ArrayList<>();
    private List<Friend> currentRequests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeManager.getInstance(this).applyTheme(this);
        setContentView(R.layout.activity_friends);

        // The view model is scoped to this activity, and the observers below are tied to its
        // lifecycle.
        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        layoutRequestsSection = findViewById(R.id.layoutRequestsSection);
        layoutPendingSection = findViewById(R.id.layoutPendingSection);
        layoutFriendsSection = findViewById(R.id.layoutFriendsSection);
        layoutEmptyFriends = findViewById(R.id.layoutEmptyFriends);
        tvFriendCount = findViewById(R.id.tvFriendCount);

        setupRecyclerViews();
        observeLocalData();
        
        // Sync friends for the signed-in user right away
        fetchRemoteRequests();

        // Opens the contact invite screen. Returning from it triggers onResume, which syncs again.
        findViewById(R.id.btnInviteFriend).setOnClickListener(v -> {
            Intent intent = new Intent(this, InviteContactsActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchRemoteRequests();
    }

    private void setupRecyclerViews() {
        RecyclerView rvRequests = findViewById(R.id.rvRequests);
        rvRequests.setLayoutManager(new LinearLayoutManager(this));
        // Accept and decline route to the methods below. The pending list uses a method reference
        // for its single cancel callback.
        requestAdapter = new FriendRequestAdapter(new FriendRequestAdapter.OnRequestListener() {
            @Override
            public void onAccept(Friend friend) {
                acceptRequest(friend);
            }

            @Override
            public void onDecline(Friend friend) {
                declineRequest(friend);
            }
        });
        rvRequests.setAdapter(requestAdapter);

        RecyclerView rvPending = findViewById(R.id.rvPending);
        rvPending.setLayoutManager(new LinearLayoutManager(this));
        pendingAdapter = new FriendPendingAdapter(this::cancelPendingRequest);
        rvPending.setAdapter(pendingAdapter);

        RecyclerView rvFriends = findViewById(R.id.rvFriends);
        rvFriends.setLayoutManager(new LinearLayoutManager(this));
        acceptedAdapter = new FriendAdapter();
        rvFriends.setAdapter(acceptedAdapter);
    }

    private void observeLocalData() {
        // The status strings select the rows: "accepted" fills the friends list and the count
        // label, "pending_sent" fills the sent list, and "pending_received" fills the incoming
        // requests.
        habitViewModel.getFriendsByStatus("accepted").observe(this, friends -> {
            // A null emission is treated as an empty list, so neither the adapters nor
            // updateVisibility ever see null.
            currentAccepted = friends != null ? friends : new ArrayList<>();
            acceptedAdapter.setFriends(currentAccepted);
            tvFriendCount.setText(String.valueOf(currentAccepted.size()));
            updateVisibility();
        });

        habitViewModel.getFriendsByStatus("pending_sent").observe(this, friends -> {
            currentPending = friends != null ? friends : new ArrayList<>();
            pendingAdapter.setFriends(currentPending);
            updateVisibility();
        });

        habitViewModel.getFriendsByStatus("pending_received").observe(this, friends -> {
            currentRequests = friends != null ? friends : new ArrayList<>();
            requestAdapter.setFriends(currentRequests);
            updateVisibility();
        });
    }

    private void fetchRemoteRequests() {
        // With no signed-in user there is no sync, and the observers keep showing whatever local
        // data exists.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) return;
        
        habitViewModel.syncFriends(currentUser.getUid(), success -> {
            // UI updated via LiveData observed in observeLocalData
        });
    }

    /**
     * The remote accept is keyed by the user's uid and the friend's contact info. Only on success
     * is the local row, found by id, changed to "accepted", which moves it from the requests list
     * to the friends list through the observers. A failure leaves the row where it was and shows a
     * toast.
     */
    private void acceptRequest(Friend friend) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;

        habitViewModel.acceptFriendRequest(user.getUid(), friend.getContactInfo(), success -> {
            // runOnUiThread starts the toast and status update from the main thread, whichever
            // thread the callback uses.
            runOnUiThread(() -> {
                if (success) {
                    habitViewModel.updateFriendStatus(friend.getId(), "accepted");
                    Toast.makeText(this, "Friend request accepted", Toast.LENGTH_SHORT).show();
                    // Data will refresh automatically via observeLocalData
                } else {
                    Toast.makeText(this, "Failed to accept request", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Uses the same remote-then-local order as accept, but success deletes the local row instead
     * of changing its status.
     */
    private void declineRequest(Friend friend) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;

        habitViewModel.declineFriendRequest(user.getUid(), friend.getContactInfo(), success -> {
            runOnUiThread(() -> {
                if (success) {
                    habitViewModel.deleteFriend(friend);
                    Toast.makeText(this, "Friend request declined", Toast.LENGTH_SHORT).show();
                    // Data will refresh automatically via observeLocalData
                } else {
                    Toast.makeText(this, "Failed to decline request", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Unlike decline, the local row is removed and the toast shown before the remote call. That
     * call's result is ignored, so the row is gone even if the remote withdrawal fails.
     */
    private void cancelPendingRequest(Friend friend) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        // Remove pending friend locally
        habitViewModel.deleteFriend(friend);
        Toast.makeText(this, "Invitation cancelled", Toast.LENGTH_SHORT).show();
        // Also withdraw the request remotely
        habitViewModel.declineFriendRequest(user.getUid(), friend.getContactInfo(), success -> {});
    }

    /**
     * Each section shows only when its list is non-empty, and the empty view shows only when all
     * three are empty. For example, with one sent request and nothing else, only the pending
     * section is visible.
     */
    private void updateVisibility() {
        boolean hasRequests = !currentRequests.isEmpty();
        boolean hasPending = !currentPending.isEmpty();
        boolean hasAccepted = !currentAccepted.isEmpty();

        layoutRequestsSection.setVisibility(hasRequests ? View.VISIBLE : View.GONE);
        layoutPendingSection.setVisibility(hasPending ? View.VISIBLE : View.GONE);
        layoutFriendsSection.setVisibility(hasAccepted ? View.VISIBLE : View.GONE);

        if (!hasRequests && !hasPending && !hasAccepted) {
            layoutEmptyFriends.setVisibility(View.VISIBLE);
        } else {
            layoutEmptyFriends.setVisibility(View.GONE);
        }
    }
}
