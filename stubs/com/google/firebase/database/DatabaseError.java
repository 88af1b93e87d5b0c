// Stand-in for Firebase Realtime Database's DatabaseError: the one error the in-memory database
// gives, when its rules (FirebaseDatabase.denyForTests) refuse a read or a write.
package com.google.firebase.database;

public class DatabaseError {
    static final DatabaseError PERMISSION_DENIED = new DatabaseError("Permission denied");

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
