// Part of the Firestore stand-in (see FirebaseFirestore): one document. set() writes the whole document,
// update() changes the given fields of an existing one (and fails when there is none).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> fields = documents().get(id);
            return Tasks.forResult(new DocumentSnapshot(fields == null ? null : new HashMap<>(fields)));
        }
    }

    public Task<Void> set(Object data) {
        synchronized (firestore) {
            // Only a Map works here and any other value throws ClassCastException, where the
            // library also turns a plain object's properties into fields.
            documents().put(id, copy((Map<?, ?>) data));
            return Tasks.forResult(null);
        }
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> fields = documents().get(id);
            if (fields == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + collection + "/" + id));
            }
            // Each key is kept as one field, so "a.b" is not a nested path as in the library's
            // update.
            fields.putAll(copy(data));
            return Tasks.forResult(null);
        }
    }

    private Map<String, Map<String, Object>> documents() {
        Map<String, Map<String, Object>> documents = firestore.collections.get(collection);
        if (documents == null) {
            documents = new HashMap<>();
            firestore.collections.put(collection, documents);
        }
        return documents;
    }

    /** Numbers are kept as Firestore keeps them: whole numbers as Long, others as Double. */
    private static Map<String, Object> copy(Map<?, ?> data) {
        Map<String, Object> fields = new HashMap<>();
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) value = ((Number) value).longValue();
            else if (value instanceof Float) value = ((Number) value).doubleValue();
            fields.put(String.valueOf(entry.getKey()), value);
        }
        return fields;
    }
}
