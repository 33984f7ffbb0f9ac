/*
 * Lists the device's phone contacts so the signed-in user can invite them by SMS. onCreate builds
 * the views and then checks the READ_CONTACTS permission. If it is granted, loadContacts fills the
 * adapter. If not, a request panel is shown and the system dialog opens. Tapping a row calls
 * inviteContact, which marks the row, saves a pending Friend, asks HabitViewModel to send the
 * invite, and then opens the SMS app with a prefilled message.
 */
package com.lornetor.habitify.ui.me;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity to let users invite existing phone contacts to Habit Loop.
 *
 * Permission: READ_CONTACTS
 */
public class InviteContactsActivity extends AppCompatActivity {

    /**
     * Owns the displayed list: loadContacts replaces its contents, the search field filters it,
     * and inviteContact marks rows in it by position.
     */
    private ContactAdapter contactAdapter;
    private HabitViewModel habitViewModel;
    private TextView tvContactCount;
    private View layoutContactsSection;
    private View layoutPermissionRequest;

    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the activity starts. The callback only runs after onCreate has assigned the layout fields it
     * touches.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    onContactsPermissionGranted();
                } else {
                    // Denial shows the same request panel as the ungranted branch of
                    // checkContactsPermission, so the grant button can ask again.
                    layoutPermissionRequest.setVisibility(View.VISIBLE);
                    layoutContactsSection.setVisibility(View.GONE);
                    Toast.makeText(this, "Contacts permission is required to invite friends", Toast.LENGTH_SHORT).show();
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance(this).applyTheme(this);
        setContentView(R.layout.activity_invite_contacts);

        // Scoped to this activity, so the ViewModel lives as long as this screen and is not shared
        // with other activities.
        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        layoutContactsSection = findViewById(R.id.layoutContactsSection);
        layoutPermissionRequest = findViewById(R.id.layoutPermissionRequest);
        tvContactCount = findViewById(R.id.tvContactCount);

        RecyclerView rvContacts = findViewById(R.id.rvContacts);
        rvContacts.setLayoutManager(new LinearLayoutManager(this));
        // The callback receives both the item and its adapter position, and inviteContact uses the
        // position to mark that row as invited.
        contactAdapter = new ContactAdapter((contact, position) -> inviteContact(contact, position));
        rvContacts.setAdapter(contactAdapter);

        // Search
        EditText etSearch = findViewById(R.id.etSearchContacts);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters with the whole current query on every change, not only the characters
                // that changed.
                contactAdapter.filter(s.toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // Grant permission button
        findViewById(R.id.btnGrantPermission).setOnClickListener(v ->
                permissionLauncher.launch(Manifest.permission.READ_CONTACTS));

        // Called last because both branches use the panels and the adapter, which must already be
        // set up.
        checkContactsPermission();
    }

    /**
     * Granted: contacts load at once. Otherwise the request panel shows and the permission is
     * requested right away.
     */
    private void checkContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            onContactsPermissionGranted();
        } else {
            layoutPermissionRequest.setVisibility(View.VISIBLE);
            layoutContactsSection.setVisibility(View.GONE);
            permissionLauncher.launch(Manifest.permission.READ_CONTACTS);
        }
    }

    private void onContactsPermissionGranted() {
        layoutPermissionRequest.setVisibility(View.GONE);
        layoutContactsSection.setVisibility(View.VISIBLE);
        loadContacts();
    }

    /**
     * Reads all phone rows and keeps one item per normalized number, skipping rows with no number
     * or no name. It then hands the list to the adapter and updates the count label.
     */
    private void loadContacts() {
        List<ContactAdapter.ContactItem> contacts = new ArrayList<>();
        Set<String> seen = new HashSet<>(); // Deduplicate by phone number

        ContentResolver resolver = getContentResolver();
        // The Phone table has one row per phone number, so a contact with two numbers gives two
        // rows. Sorting by display name means the first name met for a duplicate number is the one
        // kept.
        Cursor cursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
        );

        if (cursor != null) {
            int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 for a missing column, and that case is read as null.
                String name = nameIdx >= 0 ? cursor.getString(nameIdx) : null;
                String phone = phoneIdx >= 0 ? cursor.getString(phoneIdx) : null;

                if (phone == null) continue;
                // Normalize phone for deduplication
                String normalizedPhone = phone.replaceAll("[^+\\d]", "");
                // The name test comes after the seen test but before add, so a nameless row does
                // not reserve its number. A later named row with the same number is still kept.
                if (seen.contains(normalizedPhone) || name == null || name.isEmpty()) continue;

                seen.add(normalizedPhone);
                // The item keeps the number as stored in contacts. The stripped form is used only
                // as the duplicate key.
                contacts.add(new ContactAdapter.ContactItem(name, phone));
            }
            cursor.close();
        }

        contactAdapter.setContacts(contacts);
        // The count is taken after duplicates are removed and before any search filter, so typing
        // in search does not change it.
        tvContactCount.setText(contacts.size() + " contacts");
    }

    /**
     * Stores a friend request with pending_sent status, sends the invite and
     * opens the SMS app with an invite message.
     */
    private void inviteContact(ContactAdapter.ContactItem contact, int position) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // When no user is signed in, nothing is marked, saved or sent.
        if (user == null) {
            Toast.makeText(this, "Please sign in first", Toast.LENGTH_SHORT).show();
            return;
        }

        // Mark as invited in the adapter
        contactAdapter.markInvited(position);

        // Save locally with "pending_sent" status
        Friend newFriend = new Friend(contact.name, contact.phone);
        newFriend.setStatus("pending_sent");
        // The local insert happens before the server call and does not depend on its outcome, so
        // the pending friend exists even if sending fails.
        habitViewModel.insertFriend(newFriend);

        // Send the invite; the SMS app is opened either way
        habitViewModel.inviteFriendOffline(user.getUid(), contact.phone, success -> {
            // Toasts and starting an activity must run on the main thread, so the callback's
            // result is handed to it here.
            runOnUiThread(() -> {
                // Both branches open the SMS app; only the toast text differs.
                if (success) {
                    Toast.makeText(this, contact.name + " invited! 🎉", Toast.LENGTH_SHORT).show();
                    sendSmsIntent(contact.phone);
                } else {
                    Toast.makeText(this, "Invite sent locally. Server sync pending.", Toast.LENGTH_SHORT).show();
                    sendSmsIntent(contact.phone);
                }
            });
        });
    }

    private void sendSmsIntent(String phoneNumber) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The signed-in user's uid is appended to the invite link inside the message body.
        String uid = (user != null) ? user.getUid() : "";
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
            // An "sms:" URI with the number prefills the recipient, and the "sms_body" extra
            // prefills the text.
            intent.setData(Uri.parse("sms:" + phoneNumber));
            intent.putExtra("sms_body", "Let's be a better version of ourselves together on HabitLoop! Join my friend circle here: https://app-site.example/invite?uid=" + uid);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open SMS app", Toast.LENGTH_SHORT).show();
        }
    }
}
