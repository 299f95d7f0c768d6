// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** Bill numbers: the next number of a counter per entity. */
public class CodeRuleServiceHelper {
    private static final Map<String, Integer> COUNTERS = new HashMap<>();

    public static synchronized String getNumber(String entityNumber, DynamicObject dataObject, String orgId) {
        int next = COUNTERS.merge(entityNumber, 1, Integer::sum);
        return entityNumber.substring(entityNumber.indexOf('_') + 1).toUpperCase() + String.format("%06d", next);
    }
}
