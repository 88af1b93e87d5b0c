// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree of
// FirebaseDatabase; writes apply at once and their Task completes on the main looper (or fails
// where the rules refuse the path).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(String[] path) {
        super(path);
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) parts.add(s);
        return parts.toArray(new String[0]);
    }

    public DatabaseReference child(String pathString) {
        List<String> parts = new ArrayList<>(Arrays.asList(path));
        parts.addAll(Arrays.asList(split(pathString)));
        return new DatabaseReference(parts.toArray(new String[0]));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public Task<Void> setValue(Object value) {
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        if (FirebaseDatabase.isDenied(path)) {
            FirebaseDatabase.post(() -> done.setException(new RuntimeException(DatabaseError.PERMISSION_DENIED.getMessage())));
            return done.getTask();
        }
        FirebaseDatabase.set(path, value);
        FirebaseDatabase.post(() -> done.setResult(null));
        return done.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
