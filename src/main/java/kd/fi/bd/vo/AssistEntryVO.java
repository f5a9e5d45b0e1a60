package kd.fi.bd.vo;

/**
 * One dimension to add to accounts: its id and the entry flags (enaccheck, isrequire, isdetail).
 */
public class AssistEntryVO {
    private long id;
    private boolean ac;
    private boolean mustInput;
    private boolean leaf;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isAc() {
        return ac;
    }

    public void setAc(boolean ac) {
        this.ac = ac;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
