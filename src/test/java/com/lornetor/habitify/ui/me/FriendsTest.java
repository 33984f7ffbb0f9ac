/*
 * Runs the friend screens against a local AppServer stub that is started before each test and
 * stopped after it. Teardown also clears AppServer.PROPERTY and signs out of Firebase. Users are
 * signed in and their phone numbers registered through the repository. await turns each callback
 * call into a blocking wait of at most ten seconds. The first test has users invite a phone number
 * before its owner registers, then works the requests in FriendsActivity. The second invites a
 * contact from a fake contacts provider and checks the SMS intent and the invitee's sync. Each
 * test ends by clearing the local database and syncing again, so the checks reflect the server's
 * state.
 */
package com.lornetor.habitify.ui.me;

import static com.lornetor.habitify.ui.me.MeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Friend;
import com.lornetor.habitify.data.repository.HabitRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private AppServer server;

    /** The phone's contacts, as the contacts provider would list them. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"Dan", "+555"});
            c.addRow(new Object[]{"Eve", "+666"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(AppServer.PROPERTY);
        FirebaseAuth.getInstance().signOut();
    }

    private static HabitRepository repo() {
        return HabitRepository.getInstance(app());
    }

    private static void await(Consumer<Consumer<Boolean>> call) throws Exception {
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        // The callback completes the future. A false result fails the assertion, and no call
        // within ten seconds makes get throw.
        call.accept(done::complete);
        assertTrue(done.get(10, TimeUnit.SECONDS));
    }

    /** Signs in and registers the user's phone number on the server, as the phone step does. */
    private static FirebaseUser register(String name, String phone) throws Exception {
        // signIn leaves this user signed in, so the last register call decides whose screens and
        // syncs follow.
        FirebaseUser u = signIn(name);
        await(cb -> repo().linkAccount(u.getUid(), u.getEmail(), phone, cb));
        return u;
    }

    private static View button(RecyclerView rv, int position, int id) {
        // Returns a holder only for rows already laid out, so callers settle first.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void requestsFromTheServerAreAcceptedDeclinedAndCancelled() throws Exception {
        FirebaseUser bob = register("bob", "+222");
        await(cb -> repo().inviteFriendOffline(bob.getUid(), "+111", cb));
        FirebaseUser cara = register("cara", "+333");
        await(cb -> repo().inviteFriendOffline(cara.getUid(), "+111", cb));
        // Ann registers last and is the current user. Bob's and Cara's invitations to her number
        // make 2 incoming requests, and her invitation to +444 makes 1 pending.
        FirebaseUser ann = register("ann", "+111");
        await(cb -> repo().inviteFriendOffline(ann.getUid(), "+444", cb));

        FriendsActivity a = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        settle();
        RecyclerView requests = a.findViewById(R.id.rvRequests);
        RecyclerView pending = a.findViewById(R.id.rvPending);
        assertEquals(2, requests.getAdapter().getItemCount());
        assertEquals(1, pending.getAdapter().getItemCount());

        // Accepting the first request makes one friend. The declined request then sits at position
        // 0 in its place. The final sync shows the accepted one was Bob.
        button(requests, 0, R.id.btnAccept).performClick();
        settle();
        assertEquals("1", text(a, R.id.tvFriendCount));
        button(requests, 0, R.id.btnDecline).performClick();
        button(pending, 0, R.id.btnCancelPending).performClick();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.layoutRequestsSection).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layoutPendingSection).getVisibility());

        // The server agrees: synced afresh, only Bob is left, as a friend.
        clearDb();
        await(cb -> repo().syncFriends(ann.getUid(), cb));
        List<Friend> friends = db(d -> d.friendDao().getAllFriendsSync());
        assertEquals(1, friends.size());
        assertEquals("+222", friends.get(0).getContactInfo());
        assertEquals("accepted", friends.get(0).getStatus());
    }

    @Test
    public void invitingAContactReachesTheServerAndOpensSms() throws Exception {
        FirebaseUser dan = register("dan", "+555");
        FirebaseUser ann = register("ann", "+111");
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        InviteContactsActivity a = Robolectric.buildActivity(InviteContactsActivity.class).setup().get();

        // The activity asks for READ_CONTACTS when it starts. A denial shows the permission panel
        // and hides the contact list.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutPermissionRequest).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layoutContactsSection).getVisibility());

        // The permission is granted on the shadow application before the button is clicked, so the
        // recheck and the granted result both see it.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        a.findViewById(R.id.btnGrantPermission).performClick();
        asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("2 contacts", text(a, R.id.tvContactCount));

        ((EditText) a.findViewById(R.id.etSearchContacts)).setText("dan");
        settle();
        RecyclerView contacts = a.findViewById(R.id.rvContacts);
        assertEquals(1, contacts.getAdapter().getItemCount());
        button(contacts, 0, R.id.btnInviteContact).performClick();
        settle();
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals("sms:+555", sms.getDataString());
        // The SMS link carries the sender's uid, and Ann is the current user because she
        // registered last.
        assertTrue(sms.getStringExtra("sms_body").endsWith("/invite?uid=" + ann.getUid()));

        // Dan's sync from the server lists Ann's request.
        signIn("dan");
        clearDb();
        await(cb -> repo().syncFriends(dan.getUid(), cb));
        Friend request = db(d -> d.friendDao().getAllFriendsSync()).get(0);
        assertEquals("+111", request.getContactInfo());
        assertEquals("pending_received", request.getStatus());
    }
}
