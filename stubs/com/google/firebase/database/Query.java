// Stand-in for Query of Firebase Realtime Database (com.google.firebase.database).
// A read of one location of the in-memory tree, optionally narrowed to the children whose child
// named by orderByChild equals a string (equalTo).
// Listeners get a copy of the data, posted to the main thread, never called inside the call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final List<String> orderBy; // child path that equalTo compares, or null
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
        return new Query(db, path, FirebaseDatabase.segments(key), false, null);
    }

    public Query equalTo(String value) {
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
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), e.getValue());
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }
}
