// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served here): an in-memory
// document store, one per process, with the calls the app makes. Documents live in collections by id;
// get, set and update behave as Firestore's do and report through play-services-tasks Tasks,
// whose listeners run on the main thread. Nothing is kept when the process ends.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** collection path -> document id -> fields */
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
