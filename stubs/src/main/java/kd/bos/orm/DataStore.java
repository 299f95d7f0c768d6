// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.orm;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one in-memory store behind every entity: per entity its rows by id, in the order they were
 * first saved. A stored row is a map of field to value (a reference as its id, an entry as a list
 * of row maps) and is never changed in place, so a copy of the tables is a snapshot of the store.
 */
public final class DataStore {
    private static Map<String, Map<Long, Map<String, Object>>> tables = new HashMap<>();
    private static long lastId = 1_000_000L;

    private DataStore() {
    }

    public static synchronized long newId() {
        return ++lastId;
    }

    public static synchronized Map<Long, Map<String, Object>> table(String entity) {
        return tables.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    public static synchronized Object snapshot() {
        Map<String, Map<Long, Map<String, Object>>> copy = new HashMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, Map<Long, Map<String, Object>>>) snapshot;
    }
}
