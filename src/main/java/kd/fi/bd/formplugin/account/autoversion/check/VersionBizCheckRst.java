/*
 * Carries the outcome and message of a versioning business check, plus two flags a check may set.
 */
package kd.fi.bd.formplugin.account.autoversion.check;

/**
 * Result of a versioning business check; successful until a check sets it false.
 */
public class VersionBizCheckRst {
    /**
     * Starts true, so a result that no check has touched reports success; a failing check has to
     * set it false.
     */
    private boolean success = true;
    private String msg;
    private boolean needAssign;
    private boolean versionAddLeaf;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isNeedAssign() {
        return needAssign;
    }

    public void setNeedAssign(boolean needAssign) {
        this.needAssign = needAssign;
    }

    public boolean isVersionAddLeaf() {
        return versionAddLeaf;
    }

    public void setVersionAddLeaf(boolean versionAddLeaf) {
        this.versionAddLeaf = versionAddLeaf;
    }
}
