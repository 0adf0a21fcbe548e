// Stand-in for DatabaseReference of Firebase Realtime Database (com.google.firebase.database).
// A location in the in-memory tree: reads come from Query; writes change the tree at once.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, false, null);
    }

    /** The location at the given path ("a" or "a/b/c") below this one. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(db, below(path));
    }

    /** The last key of this location; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the data here; null removes it. */
    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, FirebaseDatabase.toNode(value));
        db.write(writes);
        return Tasks.forResult(null);
    }

    /** Sets each given child path (may contain "/") to its value, all at once; null removes it. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(below(e.getKey()), FirebaseDatabase.toNode(e.getValue()));
        }
        db.write(writes);
        return Tasks.forResult(null);
    }

    private List<String> below(String childPath) {
        List<String> full = new ArrayList<>(path);
        full.addAll(FirebaseDatabase.segments(childPath));
        return List.copyOf(full);
    }
}
