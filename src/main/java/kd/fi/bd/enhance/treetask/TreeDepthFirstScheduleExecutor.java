package kd.fi.bd.enhance.treetask;

import kd.fi.bd.accversion.AccountAddingAssistValidateTaskImpl;

/**
 * Runs a task over a dependency tree depth-first: children and dependencies before the node, a node
 * whose children or dependencies failed is fast_failed, and each node keeps its result and
 * schedule order.
 */
public class TreeDepthFirstScheduleExecutor {
    private final DependBiTreeNode<AccountContext> root;

    public TreeDepthFirstScheduleExecutor(DependBiTreeNode<AccountContext> root) {
        this.root = root;
    }

    public void execute(AccountAddingAssistValidateTaskImpl task) {
        throw new UnsupportedOperationException("tree task scheduling is written later");
    }
}
