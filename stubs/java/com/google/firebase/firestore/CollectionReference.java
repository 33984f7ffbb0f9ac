// Stand-in for Cloud Firestore's CollectionReference (firebase-firestore is not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {
    private final FirebaseFirestore db;
    final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path + "/" + id);
    }

    /**
     * The task here is already complete when returned, while Firestore's get() completes later.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(db.snapshot(path));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        db.listeners(path).add(listener);
        FirebaseFirestore.deliver(listener, db.snapshot(path));
        return () -> db.listeners(path).remove(listener);
    }
}
