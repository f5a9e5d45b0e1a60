package kd.fi.bd.enhance.treetask;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.fi.bd.accversion.AssistAddingContext;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.vo.AccountVO;
import kd.fi.bd.vo.OrgVO;

/**
 * Crosses the org tree with the account tree into the dependency tree of (account, org) tasks, and
 * stores its root in the context.
 * <p>
 * Each pair gets one node, id "accountNumber@orgId". A pair waits for the same account in the
 * subordinate orgs and for the sub-accounts in the same org. In the root org the sub-accounts are
 * its tree children (listed first) and the subordinate orgs follow; in every other org the
 * subordinate orgs are its tree children and the sub-accounts are dependencies, so every
 * dependency lies in a subtree traversed before the node.
 */
public class AccountAddingAssistAdapter {

    public DependBiTreeNode<AccountContext> buildAccOrgTree(BiTreeNode<Long, OrgVO> orgRoot,
                                                            BiTreeNode<String, AccountVO> accRoot,
                                                            AssistAddingContext ctx) {
        Map<String, DependBiTreeNode<AccountContext>> nodes = new HashMap<>();
        accRoot.preTravel(acc -> orgRoot.preTravel(org -> {
            DependBiTreeNode<AccountContext> node = new DependBiTreeNode<>(key(acc, org),
                    new AccountContext(new Tuple<>(acc, org), ctx));
            nodes.put(node.getId(), node);
        }));
        accRoot.preTravel(acc -> orgRoot.preTravel(org -> {
            DependBiTreeNode<AccountContext> node = nodes.get(key(acc, org));
            for (BiTreeNode<String, AccountVO> subAcc : acc.getChild()) {
                DependBiTreeNode<AccountContext> subAccNode = nodes.get(key(subAcc, org));
                if (org == orgRoot) {
                    node.addChild(subAccNode);
                } else {
                    node.getDependencies().add(subAccNode);
                }
            }
            for (BiTreeNode<Long, OrgVO> subOrg : org.getChild()) {
                node.addChild(nodes.get(key(acc, subOrg)));
            }
        }));
        DependBiTreeNode<AccountContext> root = nodes.get(key(accRoot, orgRoot));
        ctx.setRootTask(root);
        return root;
    }

    private static String key(BiTreeNode<String, AccountVO> acc, BiTreeNode<Long, OrgVO> org) {
        return acc.getData().getNumber() + "@" + org.getId();
    }
}
