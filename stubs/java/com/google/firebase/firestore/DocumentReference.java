// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(db, path + "/" + id);
    }

    /**
     * A Map is stored by its getters, not its entries as in Firestore.
     */
    public Task<Void> set(Object data) {
        int slash = path.lastIndexOf('/');
        db.write(path.substring(0, slash), path.substring(slash + 1), data);
        return Tasks.forResult(null);
    }
}
