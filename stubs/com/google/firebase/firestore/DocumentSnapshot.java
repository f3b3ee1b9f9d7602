// Part of the Firestore stand-in (see FirebaseFirestore): a document as read, or the absence of one.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    /**
     * This is private in the stub. Firestore's get is public, and Firestore also offers getData,
     * getId and toObject, which are missing here.
     */
    private Object get(String field) {
        return fields == null ? null : fields.get(field);
    }

    public String getString(String field) {
        return (String) typed(field, String.class);
    }

    public Long getLong(String field) {
        Number number = (Number) typed(field, Number.class);
        return number == null ? null : number.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) typed(field, Boolean.class);
    }

    private Object typed(String field, Class<?> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return value;
    }
}
