// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;

/** An app's cache, one per app name. */
public class HRAppCache {
    private static final Map<String, HRAppCache> APPS = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized HRAppCache get(String app) {
        return APPS.computeIfAbsent(app, name -> new HRAppCache());
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }
}
