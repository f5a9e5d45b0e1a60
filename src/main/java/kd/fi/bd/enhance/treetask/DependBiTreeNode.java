package kd.fi.bd.enhance.treetask;

import java.util.ArrayList;
import java.util.List;

import kd.fi.bd.util.BiTreeNode;

/**
 * A task tree node that also waits on other nodes (its dependencies), may have its execution stood
 * in for by a proxy node, and records the order in which it was scheduled.
 */
public class DependBiTreeNode<T> extends BiTreeNode<String, T> {
    private final List<DependBiTreeNode<T>> dependencies = new ArrayList<>();
    private DependBiTreeNode<T> proxyNode;
    private int scheduleSeq;

    public DependBiTreeNode(String id, T data) {
        super(id, data);
    }

    public List<DependBiTreeNode<T>> getDependencies() {
        return dependencies;
    }

    public DependBiTreeNode<T> getProxyNode() {
        return proxyNode;
    }

    public void setProxyNode(DependBiTreeNode<T> proxyNode) {
        this.proxyNode = proxyNode;
    }

    public int getScheduleSeq() {
        return scheduleSeq;
    }

    public void setScheduleSeq(int scheduleSeq) {
        this.scheduleSeq = scheduleSeq;
    }
}
