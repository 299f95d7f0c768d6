// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.context;

/** The current request's user, org and locale; the host sets user and org. */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private String userId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getLang() {
        return "zh_CN";
    }
}
