package kd.fi.bd.enhance.treetask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import kd.fi.bd.accversion.AccountAddingAssistValidateTaskImpl;
import kd.fi.bd.accversion.AssistAddingContext;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.util.TaskExecutionResult;
import kd.fi.bd.vo.AccountOrgPairVO;

/**
 * Runs a task over a dependency tree depth-first: children and dependencies before the node, a node
 * whose children or dependencies failed is fast_failed, and each node keeps its result and
 * schedule order.
 * <p>
 * The nodes are scheduled in rounds: each round takes, in post-order, every node whose children and
 * dependencies are done, and hands the runnable ones to the task's batchExecute. A node whose org
 * has no account of that number is not run either (fast_failed, without failing the nodes that
 * wait on it).
 */
public class TreeDepthFirstScheduleExecutor {
    private final DependBiTreeNode<AccountContext> root;

    public TreeDepthFirstScheduleExecutor(DependBiTreeNode<AccountContext> root) {
        this.root = root;
    }

    public void execute(AccountAddingAssistValidateTaskImpl task) {
        List<DependBiTreeNode<AccountContext>> pending = new ArrayList<>();
        root.deepFirstTravel(x -> pending.add((DependBiTreeNode<AccountContext>) x));
        Set<DependBiTreeNode<AccountContext>> done = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<DependBiTreeNode<AccountContext>> blocked = Collections.newSetFromMap(new IdentityHashMap<>());
        int seq = 0;
        while (!pending.isEmpty()) {
            List<DependBiTreeNode<AccountContext>> ready = new ArrayList<>();
            for (DependBiTreeNode<AccountContext> node : pending) {
                if (prerequisites(node).stream().allMatch(done::contains)) {
                    ready.add(node);
                }
            }
            if (ready.isEmpty()) {
                throw new IllegalStateException("cyclic task dependencies under " + root.getId());
            }
            List<DependBiTreeNode<AccountContext>> runnable = new ArrayList<>();
            for (DependBiTreeNode<AccountContext> node : ready) {
                node.setScheduleSeq(++seq);
                AccountContext ctx = node.getData();
                if (prerequisites(node).stream().anyMatch(blocked::contains)) {
                    ctx.setExecutionResult(fastFailed(ctx));
                    blocked.add(node);
                } else if (!hasAccount(ctx)) {
                    ctx.setExecutionResult(fastFailed(ctx));
                } else {
                    runnable.add(node);
                }
            }
            List<AccountContext> contexts = new ArrayList<>();
            runnable.forEach(x -> contexts.add(x.getData()));
            List<TaskExecutionResult<AccountOrgPairVO>> results = task.batchExecute(contexts);
            for (int i = 0; i < runnable.size(); i++) {
                TaskExecutionResult<AccountOrgPairVO> result = results.get(i);
                runnable.get(i).getData().setExecutionResult(result);
                if (result.getStatus() == TaskExecutionResult.Status.failed) {
                    blocked.add(runnable.get(i));
                }
            }
            done.addAll(ready);
            pending.removeAll(ready);
        }
    }

    private static List<DependBiTreeNode<AccountContext>> prerequisites(DependBiTreeNode<AccountContext> node) {
        List<DependBiTreeNode<AccountContext>> nodes = new ArrayList<>();
        for (BiTreeNode<String, AccountContext> child : node.getChild()) {
            nodes.add((DependBiTreeNode<AccountContext>) child);
        }
        nodes.addAll(node.getDependencies());
        return nodes;
    }

    private static boolean hasAccount(AccountContext ctx) {
        return ctx.getAssistAddingContext().tryGetAccountIdByOrgAndAccNum(ctx.getOrgId(), ctx.getAccountNumber()).isPresent();
    }

    private static TaskExecutionResult<AccountOrgPairVO> fastFailed(AccountContext ctx) {
        AssistAddingContext assistCtx = ctx.getAssistAddingContext();
        AccountOrgPairVO pair = new AccountOrgPairVO(ctx.getAccountNumber(), ctx.getOrgId());
        assistCtx.tryGetAccountIdByOrgAndAccNum(ctx.getOrgId(), ctx.getAccountNumber()).ifPresent(pair::setAccountId);
        return new TaskExecutionResult<>(TaskExecutionResult.Status.fast_failed, pair, null);
    }
}
