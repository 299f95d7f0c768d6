// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.mutex;

import java.util.HashMap;
import java.util.Map;

/** Locks on bills, by entity, lock group and bill id. */
public class DataMutex {
    private static final Map<String, String> LOCKS = new HashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    /** The holder as a map with "userid", or an empty map. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        Map<String, String> info = new HashMap<>();
        synchronized (LOCKS) {
            String userId = LOCKS.get(entityKey + "/" + groupId + "/" + dataObjId);
            if (userId != null) {
                info.put("userid", userId);
            }
        }
        return info;
    }

    /** Host side: the user takes the lock, as when opening the bill to edit it; false when another holds it. */
    public boolean require(String dataObjId, String groupId, String entityKey, String userId) {
        synchronized (LOCKS) {
            String holder = LOCKS.putIfAbsent(entityKey + "/" + groupId + "/" + dataObjId, userId);
            return holder == null || holder.equals(userId);
        }
    }
}
