// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served): an in-memory
// document store. A document is the object's bean properties (getters/setters, @PropertyName
// renames, @Exclude skips); toObject rebuilds the object through its setters. Snapshot listeners
// get the collection's current documents on the main thread when added and after every write.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, List<EventListener<QuerySnapshot>>> listeners = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized void write(String path, String id, Object bean) {
        collections.computeIfAbsent(path, k -> new TreeMap<>()).put(id, toMap(bean));
        QuerySnapshot snapshot = snapshot(path);
        for (EventListener<QuerySnapshot> l : listeners(path)) deliver(l, snapshot);
    }

    synchronized QuerySnapshot snapshot(String path) {
        List<DocumentSnapshot> docs = new ArrayList<>();
        Map<String, Map<String, Object>> coll = collections.get(path);
        if (coll != null) for (Map<String, Object> data : coll.values()) docs.add(new DocumentSnapshot(new HashMap<>(data)));
        return new QuerySnapshot(docs);
    }

    synchronized List<EventListener<QuerySnapshot>> listeners(String path) {
        return listeners.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    static void deliver(EventListener<QuerySnapshot> l, QuerySnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> l.onEvent(snapshot, null));
    }

    private static String property(Method m, String prefix) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.isAnnotationPresent(Exclude.class)
                || !n.startsWith(prefix) || n.length() == prefix.length() || m.getDeclaringClass() == Object.class
                || (prefix.equals("is") && m.getReturnType() != boolean.class)) return null;
        PropertyName pn = m.getAnnotation(PropertyName.class);
        return pn != null ? pn.value() : Character.toLowerCase(n.charAt(prefix.length())) + n.substring(prefix.length() + 1);
    }

    /**
     * Only public getters and is-methods are read, and nested objects are stored as they are,
     * whereas Firestore also reads public fields and turns nested objects into maps.
     */
    static Map<String, Object> toMap(Object bean) {
        Map<String, Object> data = new TreeMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                String name = property(m, "get");
                if (name == null) name = property(m, "is");
                if (name == null) continue;
                Object v = m.invoke(bean);
                data.put(name, v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return data;
    }

    /**
     * Values go to the setters unconverted, so each stored value must already match its setter's
     * type, whereas Firestore converts values and also fills public fields.
     */
    static <T> T toObject(Map<String, Object> data, Class<T> cls) {
        try {
            T obj = cls.getDeclaredConstructor().newInstance();
            Map<String, Method> setters = new HashMap<>();
            for (Method m : cls.getMethods()) {
                String name = m.getParameterCount() == 1 ? property(m, "set") : null;
                if (name != null) setters.put(name, m);
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Method setter = setters.get(e.getKey());
                if (setter != null) setter.invoke(obj, e.getValue());
                else if (!cls.isAnnotationPresent(IgnoreExtraProperties.class))
                    Log.w("Firestore", "No setter for " + e.getKey() + " on " + cls.getName());
            }
            // A setter may touch another property (e.g. a timestamp): those are set once more.
            Map<String, Object> now = toMap(obj);
            for (Map.Entry<String, Object> e : data.entrySet()) {
                if (setters.containsKey(e.getKey()) && !Objects.equals(now.get(e.getKey()), e.getValue()))
                    setters.get(e.getKey()).invoke(obj, e.getValue());
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
