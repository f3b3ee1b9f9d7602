// Part of the Firestore stand-in (see FirebaseFirestore): the failure a write reports.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
