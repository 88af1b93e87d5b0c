// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON tree per process
// (maps of children, Long/Double/String/Boolean leaves) that stores, orders and notifies listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.CoercionAction;
import com.fasterxml.jackson.databind.cfg.CoercionInputShape;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.type.LogicalType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    // Model objects <-> maps: public getters/is-getters/fields out; setters/public fields in.
    static final ObjectMapper MAPPER = JsonMapper.builder()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(MapperFeature.INFER_PROPERTY_MUTATORS)
            .addMixIn(Parcelable.class, ParcelableMixIn.class)
            .build();

    // Parcelable's default getStability() is not model data.
    @JsonIgnoreProperties("stability")
    private interface ParcelableMixIn {
    }

    static {
        // Like Firebase: numbers and booleans are not turned into strings, nor strings into them.
        MAPPER.coercionConfigFor(LogicalType.Textual).setCoercion(CoercionInputShape.Integer, CoercionAction.Fail)
                .setCoercion(CoercionInputShape.Float, CoercionAction.Fail).setCoercion(CoercionInputShape.Boolean, CoercionAction.Fail);
        for (LogicalType t : new LogicalType[]{LogicalType.Integer, LogicalType.Float, LogicalType.Boolean})
            MAPPER.coercionConfigFor(t).setCoercion(CoercionInputShape.String, CoercionAction.Fail);
    }
    // Keys: 32-bit integer keys first (numerically), then the others as strings.
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    // The security rules: paths where reads and writes are refused, at and below them.
    private static final List<String[]> denied = new ArrayList<>();

    static class Registration {
        final Query query;
        final ValueEventListener listener;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // Clears the tree and every listener.
    public static synchronized void resetForTests() {
        root = null;
        registrations.clear();
        denied.clear();
    }

    // Security rules as a test sets them: reads and writes at and below this path are refused.
    public static synchronized void denyForTests(String path) {
        denied.add(DatabaseReference.split(path));
    }

    static synchronized boolean isDenied(String[] path) {
        for (String[] d : denied)
            if (d.length <= path.length && Arrays.equals(d, Arrays.copyOf(path, d.length))) return true;
        return false;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized Object get(String[] path) {
        return child(root, path, 0);
    }

    static Object child(Object node, String[] path, int from) {
        for (int i = from; i < path.length && node != null; i++)
            node = node instanceof Map ? ((Map<?, ?>) node).get(path[i]) : null;
        return node;
    }

    // Writes a copy of the path down to the new value, so snapshots already handed out keep their data.
    static synchronized void set(String[] path, Object value) {
        root = replace(root, path, 0, normalize(value));
        for (Registration r : new ArrayList<>(registrations)) {
            String[] p = r.query.path;
            boolean related = true;
            for (int i = 0; i < Math.min(p.length, path.length); i++) related &= p[i].equals(path[i]);
            if (related) post(() -> deliver(r));
        }
    }

    private static Object replace(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEYS);
        if (node instanceof Map) copy.putAll(cast(node));
        Object c = replace(copy.get(path[i]), path, i + 1, value);
        if (c == null) copy.remove(path[i]);
        else copy.put(path[i], c);
        return copy.isEmpty() ? null : copy;
    }

    static synchronized void register(Registration r) {
        registrations.add(r);
        post(() -> deliver(r));
    }

    static synchronized void unregister(ValueEventListener l) {
        registrations.removeIf(r -> r.listener == l);
    }

    // Called on the main looper: hands the current data to the listener if it changed since last time.
    private static void deliver(Registration r) {
        Object node;
        synchronized (FirebaseDatabase.class) {
            if (!registrations.contains(r)) return;
            node = r.query.node();
            if (r.delivered && Objects.equals(node, r.last)) return;
            r.delivered = true;
            r.last = node;
        }
        r.listener.onDataChange(new DataSnapshot(r.query.ref(), node));
    }

    // Value in tree form: null, Boolean, String, Long (whole numbers), Double, or a sorted map of children.
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (v instanceof Double || v instanceof Float)
                return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
            return ((Number) v).longValue();
        }
        if (v instanceof Collection) {
            Map<String, Object> m = new HashMap<>();
            int i = 0;
            for (Object o : (Collection<?>) v) m.put(String.valueOf(i++), o);
            v = m;
        }
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(KEYS);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        return normalize(MAPPER.convertValue(v, Object.class));
    }

    // Value as getValue() gives it: maps, Lists for array-like integer keys, Long, Double, String, Boolean.
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = cast(node);
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = intKey(k);
            if (i == null || i < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(m.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    // Firebase order of values: null, false, true, numbers, strings, objects.
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    // Push ids: 8 characters of time then 12 random ones, bumped within the same millisecond, so they sort by creation.
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i > 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            lastRandom[i]++;
        }
        char[] id = new char[20];
        long t = lastPushTime;
        for (int i = 7; i >= 0; i--, t /= 64) id[i] = PUSH_CHARS.charAt((int) (t % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    private static Integer intKey(String k) {
        if (!k.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long l = Long.parseLong(k);
        return l == (int) l ? (int) l : null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object node) {
        return (Map<String, Object>) node;
    }
}
