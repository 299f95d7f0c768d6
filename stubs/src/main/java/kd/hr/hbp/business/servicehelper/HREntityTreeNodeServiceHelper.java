// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** The admin-org tree of the stored orgs (bos_adminorg), through each org's parent. */
public class HREntityTreeNodeServiceHelper {

    /** The ids of every admin org below the org, level by level. */
    public static List<Long> queryAdminOrgChildrenNodes(Long orgId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_adminorg");
        List<Long> children = new ArrayList<>();
        List<Long> parents = List.of(orgId);
        while (!parents.isEmpty()) {
            List<Long> level = new ArrayList<>();
            for (DynamicObject org : helper.query("id", new QFilter[]{new QFilter("parent", "in", parents)})) {
                level.add(org.getLong("id"));
            }
            children.addAll(level);
            parents = level;
        }
        return children;
    }
}
