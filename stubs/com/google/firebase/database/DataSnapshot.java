// Stand-in for DataSnapshot of Firebase Realtime Database (com.google.firebase.database).
// A copy of the data at one location, taken when it was read; later writes do not change it.
// getValue() hands out fresh objects: maps as Map, lists (children keyed "0","1",...) as
// ArrayList, leaves as stored (String, Long, Double, Boolean).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node; // inner nodes are maps nobody else holds; never changed

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return key;
    }

    /** The data at the given path ("a" or "a/b/c") below this one; it may not exist. */
    public DataSnapshot child(String path) {
        List<String> keys = FirebaseDatabase.segments(path);
        String childKey = keys.isEmpty() ? key : keys.get(keys.size() - 1);
        return new DataSnapshot(childKey, FirebaseDatabase.nodeAt(node, keys));
    }

    public Object getValue() {
        return plain(node);
    }

    /** The children in order; none for a leaf or missing data. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /** A deep copy of a tree node, keeping the order of children. */
    static Object freeze(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) e.getKey(), freeze(e.getValue()));
        }
        return copy;
    }

    /**
     * A map whose keys are all non-negative integers comes back as a list when at least half of
     * the places up to the largest key are filled (the gaps are null); any other map as a Map.
     */
    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean list = true;
        for (Object k : map.keySet()) {
            Integer i = FirebaseDatabase.index((String) k);
            if (i == null || i < 0) {
                list = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (list && max < 2 * map.size()) {
            ArrayList<Object> out = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.set(FirebaseDatabase.index((String) e.getKey()), plain(e.getValue()));
            }
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), plain(e.getValue()));
        }
        return out;
    }
}
