// Stand-in of the host platform's API: not part of the product.
package kd.bos.org.model;

public class OrgTreeParam {

    private long orgViewId;
    private String orgViewNumber;

    public long getOrgViewId() {
        return orgViewId;
    }

    public void setOrgViewId(long orgViewId) {
        this.orgViewId = orgViewId;
    }

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }

    /** The stand-in's org trees are built one way only, from the structure rows. */
    public void setTreeBuildType(OrgTreeBuildType treeBuildType) {
    }
}
