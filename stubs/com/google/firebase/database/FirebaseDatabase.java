// Stand-in for FirebaseDatabase of Firebase Realtime Database (com.google.firebase.database).
// An in-memory JSON tree, one per process. On first getInstance() it is seeded from the JSON file
// that the system property "firebase.data" names (default stubs/firebase-data.json, relative to
// the working directory); a missing file gives an empty tree. reset() drops the instance so the
// next getInstance() reads the file anew.
// In the tree an inner node is a map ordered by key the way the database orders keys; a list is
// kept as a map keyed "0","1",...; a leaf is a String, Long, Double or Boolean. An empty map is
// no node at all, and writing null removes a node.
package com.google.firebase.database;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseDatabase {

    /** Keys that are 32-bit integers come first, in numeric order; then the rest, as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = index(a);
        Integer ib = index(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private Object root;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(load());
        }
        return instance;
    }

    /** Drops the instance: the next getInstance() starts again from the seed file. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, List.of());
    }

    /** A copy of the node at the path (null if there is none) that later writes leave alone. */
    synchronized Object read(List<String> path) {
        return DataSnapshot.freeze(nodeAt(root, path));
    }

    /** Puts each node (already made by toNode; null removes) at its path, all in one step. */
    synchronized void write(Map<List<String>, Object> nodes) {
        for (Map.Entry<List<String>, Object> e : nodes.entrySet()) {
            root = put(root, e.getKey(), 0, e.getValue());
        }
    }

    private static Object load() {
        Path file = Paths.get(System.getProperty("firebase.data", "stubs/firebase-data.json"));
        if (!Files.exists(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Object json = new GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
                    .create()
                    .fromJson(reader, Object.class);
            return toNode(json);
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("Cannot read database seed " + file.toAbsolutePath(), e);
        }
    }

    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        if (!(node instanceof Map)) {
            if (value == null) {
                return node; // nothing to remove below a leaf or a missing node
            }
            node = new TreeMap<String, Object>(KEY_ORDER);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) node;
        String key = path.get(depth);
        Object child = put(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Turns a value to write (Map, List, String, Number, Boolean or null) into a tree node. */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Map || value instanceof List) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    putChild(map, singleKey(e.getKey()), toNode(e.getValue()));
                }
            } else {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    putChild(map, String.valueOf(i), toNode(list.get(i)));
                }
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException(
                "Cannot store a " + value.getClass().getName() + "; use Map, List, String, Number or Boolean");
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child != null) {
            map.put(key, child);
        }
    }

    /** Whole numbers become Long, others Double. */
    private static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return n.longValue();
        }
        if ((n instanceof Double || n instanceof Float) && !Double.isFinite(n.doubleValue())) {
            throw new IllegalArgumentException("Cannot store the number " + n);
        }
        BigDecimal d = new BigDecimal(n.toString());
        try {
            return d.longValueExact();
        } catch (ArithmeticException notWholeOrTooBig) {
            return d.doubleValue();
        }
    }

    private static String singleKey(Object key) {
        if (!(key instanceof String) || ((String) key).contains("/") || segments((String) key).size() != 1) {
            throw new IllegalArgumentException("Invalid key in written map: " + key);
        }
        return (String) key;
    }

    /** Splits "a/b/c" into its keys; empty parts are skipped. */
    static List<String> segments(String path) {
        if (path == null) {
            throw new NullPointerException("path");
        }
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (key.matches(".*[.#$\\[\\]].*")) {
                throw new IllegalArgumentException(
                        "Invalid path \"" + path + "\": keys may not contain . # $ [ or ]");
            }
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** The node at the path below the given node, or null. */
    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** The key as a 32-bit integer if it is written as one ("0", "12", "-3"; not "012"), else null. */
    static Integer index(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException tooBig) {
            return null;
        }
    }
}
