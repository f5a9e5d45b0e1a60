package kd.fi.bd.enhance.treetask;

import kd.fi.bd.accversion.AssistAddingContext;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.vo.AccountVO;
import kd.fi.bd.vo.OrgVO;

/**
 * Crosses the org tree with the account tree into the dependency tree of (account, org) tasks, and
 * stores its root in the context.
 */
public class AccountAddingAssistAdapter {

    public DependBiTreeNode<AccountContext> buildAccOrgTree(BiTreeNode<Long, OrgVO> orgRoot,
                                                            BiTreeNode<String, AccountVO> accRoot,
                                                            AssistAddingContext ctx) {
        throw new UnsupportedOperationException("task tree building is written later");
    }
}
