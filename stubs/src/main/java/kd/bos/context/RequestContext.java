// Stand-in of the host platform's API: not part of the product.
package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The current request's user, org, language and request id, set by the run per thread.
 */
public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String userId;
    private String userName;
    private long orgId;
    private Lang lang = Lang.zh_CN;
    private String requestId;
    private String loginIP;
    private String client;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext getOrCreate() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext();
            CURRENT.set(context);
        }
        return context;
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return userId == null || userId.isEmpty() ? 0L : Long.parseLong(userId);
    }

    /**
     * The name the run set, else the current user's name in bos_user.
     */
    public String getUserName() {
        if (userName == null && getCurrUserId() != 0L) {
            DynamicObject user = QueryServiceHelper.queryOne("bos_user", "name",
                    new QFilter("id", "=", getCurrUserId()).toArray());
            return user == null ? null : user.getString("name");
        }
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * This stub has no setter for the login IP or the client, so both stay null, whereas the
     * platform fills them for a logged-in request.
     */
    public String getLoginIP() {
        return loginIP;
    }

    public String getClient() {
        return client;
    }
}
