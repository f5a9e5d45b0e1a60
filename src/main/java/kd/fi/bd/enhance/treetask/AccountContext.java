/*
 * Carries one (account, org) pair of an assist-adding run along with the run's shared context, and
 * receives the pair's result once its task is executed. The account number and org id are read
 * straight from the pair's tree nodes, so callers need not unpack the tuple.
 */
package kd.fi.bd.enhance.treetask;

import kd.bos.dataentity.Tuple;
import kd.fi.bd.accversion.AssistAddingContext;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.util.TaskExecutionResult;
import kd.fi.bd.vo.AccountOrgPairVO;
import kd.fi.bd.vo.AccountVO;
import kd.fi.bd.vo.OrgVO;

/**
 * The payload of one task node: an (account, org) pair of the run, and its result once executed.
 */
public class AccountContext {
    /**
     * item1 is the account tree node, item2 the org tree node.
     */
    private final Tuple<BiTreeNode<String, AccountVO>, BiTreeNode<Long, OrgVO>> data;
    private final AssistAddingContext assistAddingContext;
    /**
     * Null until TreeDepthFirstScheduleExecutor stores either the batch result or a fast_failed
     * result.
     */
    private TaskExecutionResult<AccountOrgPairVO> executionResult;

    public AccountContext(Tuple<BiTreeNode<String, AccountVO>, BiTreeNode<Long, OrgVO>> data,
                          AssistAddingContext assistAddingContext) {
        this.data = data;
        this.assistAddingContext = assistAddingContext;
    }

    public Tuple<BiTreeNode<String, AccountVO>, BiTreeNode<Long, OrgVO>> getData() {
        return data;
    }

    public AssistAddingContext getAssistAddingContext() {
        return assistAddingContext;
    }

    public String getAccountNumber() {
        return data.item1.getData().getNumber();
    }

    public long getOrgId() {
        // The org tree node's id is the org id.
        return data.item2.getId();
    }

    public TaskExecutionResult<AccountOrgPairVO> getExecutionResult() {
        return executionResult;
    }

    public void setExecutionResult(TaskExecutionResult<AccountOrgPairVO> executionResult) {
        this.executionResult = executionResult;
    }
}
