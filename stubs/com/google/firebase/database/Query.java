// Stand-in for Firebase Realtime Database's Query: a location with an optional orderByChild and
// startAt/endAt/equalTo range, read from the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String[] path;
    private String[] orderBy;
    private boolean hasStart, hasEnd;
    private Object start, end;

    Query(String[] path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        return q;
    }

    /**
     * Calling orderByChild again here just replaces the earlier key, whereas Firebase throws when
     * a query is given more than one orderBy.
     */
    public Query orderByChild(String key) {
        Query q = copy();
        q.orderBy = DatabaseReference.split(key);
        return q;
    }

    /**
     * A second start or end simply overwrites the first here; Firebase throws when startAt or
     * equalTo, or endAt or equalTo, is called twice on one query.
     */
    private Query range(boolean setStart, boolean setEnd, Object value) {
        Query q = copy();
        if (setStart) { q.hasStart = true; q.start = value; }
        if (setEnd) { q.hasEnd = true; q.end = value; }
        return q;
    }

    public Query startAt(String value) { return range(true, false, value); }
    public Query startAt(double value) { return range(true, false, value); }
    public Query startAt(boolean value) { return range(true, false, value); }
    public Query endAt(String value) { return range(false, true, value); }
    public Query endAt(double value) { return range(false, true, value); }
    public Query endAt(boolean value) { return range(false, true, value); }
    public Query equalTo(String value) { return range(true, true, value); }
    public Query equalTo(double value) { return range(true, true, value); }
    public Query equalTo(boolean value) { return range(true, true, value); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        if (FirebaseDatabase.isDenied(path)) FirebaseDatabase.post(() -> listener.onCancelled(DatabaseError.PERMISSION_DENIED));
        else FirebaseDatabase.register(new FirebaseDatabase.Registration(this, listener));
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        if (FirebaseDatabase.isDenied(path)) FirebaseDatabase.post(() -> listener.onCancelled(DatabaseError.PERMISSION_DENIED));
        else FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(ref(), node())));
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unregister(listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(path);
    }

    // The data this query selects; with orderByChild, the children kept by the range, in Firebase order.
    Object node() {
        Object node = FirebaseDatabase.get(path);
        // Without orderByChild the start and end values are ignored and the whole node comes back,
        // whereas Firebase then filters and orders the children by priority.
        if (orderBy == null || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.cast(node).entrySet()) {
            Object v = FirebaseDatabase.child(e.getValue(), orderBy, 0);
            if ((!hasStart || FirebaseDatabase.compareValues(v, start) >= 0) && (!hasEnd || FirebaseDatabase.compareValues(v, end) <= 0))
                kept.add(e);
        }
        kept.sort((a, b) -> {
            int c = FirebaseDatabase.compareValues(FirebaseDatabase.child(a.getValue(), orderBy, 0), FirebaseDatabase.child(b.getValue(), orderBy, 0));
            return c != 0 ? c : FirebaseDatabase.KEYS.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }
}
