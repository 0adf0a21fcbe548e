// Stand-in for Query of Firebase Realtime Database (com.google.firebase.database).
// A read of one location of the in-memory tree, optionally ordered by a child of each child
// (orderByChild) and narrowed to the children whose that child equals a string (equalTo).
// Listeners get a copy of the data, posted to the main thread, never called inside the call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final List<String> orderBy; // child path the children are ordered by, or null
    private final boolean filtered;     // whether equalTo was called
    private final String equalTo;

    Query(FirebaseDatabase db, List<String> path, List<String> orderBy, boolean filtered, String equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        if (orderBy != null) {
            throw new IllegalArgumentException("orderByChild was already called on this query");
        }
        List<String> by = FirebaseDatabase.segments(key);
        if (by.isEmpty()) {
            throw new IllegalArgumentException("orderByChild needs a child key");
        }
        return new Query(db, path, by, false, null);
    }

    public Query equalTo(String value) {
        if (orderBy == null) {
            throw new IllegalArgumentException("equalTo needs orderByChild first");
        }
        if (filtered) {
            throw new IllegalArgumentException("equalTo was already called on this query");
        }
        return new Query(db, path, orderBy, true, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Objects.requireNonNull(listener, "listener");
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot()));
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot() {
        Object node = db.read(path);
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (orderBy == null) {
            return new DataSnapshot(key, node);
        }
        if (!(node instanceof Map)) {
            return new DataSnapshot(key, null);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (filtered) {
            children.removeIf(e -> !Objects.equals(FirebaseDatabase.nodeAt(e.getValue(), orderBy), equalTo));
        }
        // Stable sort: children with equal values stay in key order.
        children.sort(Comparator.comparing(
                (Map.Entry<String, Object> e) -> FirebaseDatabase.nodeAt(e.getValue(), orderBy),
                Query::compareValues));
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), e.getValue());
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    /** Order of child values: missing, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int byKind = Integer.compare(rank(a), rank(b));
        if (byKind != 0) {
            return byKind;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
