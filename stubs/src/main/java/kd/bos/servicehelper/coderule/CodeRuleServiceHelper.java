// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    public static String getNumber(String entityNumber, DynamicObject dataObject, String orgId) {
        return kd.bos.servicehelper.CodeRuleServiceHelper.getNumber(entityNumber, dataObject, orgId);
    }
}
