/*
 * Drives the validate and save runs of adding dimensions over a tree of account-org tasks and
 * turns the task tree into a result list. executeValidateAssistOp builds a DependBiTreeNode tree
 * from the context's org and account trees, runs the validate task on it depth-first and collects
 * the results. executeAddAssistOp runs the save task on the task tree already held by the context
 * and returns that tree. collectResults gathers failed nodes upward into a node property, rewrites
 * fast_failed results as failure messages or skips, and then flattens the tree, copying schedule
 * order and proxy status.
 */
package kd.fi.bd.formplugin.ext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.bd.accversion.AccountAddingAssistValidateTaskImpl;
import kd.fi.bd.accversion.AssistAddingContext;
import kd.fi.bd.consts.BDCommonResource;
import kd.fi.bd.enhance.treetask.AccountAddingAssistAdapter;
import kd.fi.bd.enhance.treetask.AccountContext;
import kd.fi.bd.enhance.treetask.DependBiTreeNode;
import kd.fi.bd.enhance.treetask.TreeDepthFirstScheduleExecutor;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.TaskExecutionResult;
import kd.fi.bd.vo.AccountOrgPairVO;
import kd.fi.bd.vo.AccountVO;
import kd.fi.bd.vo.OrgVO;

public class AccountVersionSaveExtension {
    private static final Log LOG = LogFactory.getLog(AccountVersionSaveExtension.class);
    /**
     * This is the node property key under which collectResults stores the set of failed nodes
     * reachable through a node's children and dependencies.
     */
    public static final String PROP_FULL_CHILD = "_fullDependNodes";
    /**
     * This uses the context's existing root task instead of building one, so the context must
     * already carry a task tree. Results stay on the nodes until collectResults reads them.
     */
    public static DependBiTreeNode<AccountContext> executeAddAssistOp(AssistAddingContext assistAddingContext) {
        DependBiTreeNode<AccountContext> taskTreeNode = assistAddingContext.getRootTask();
        TreeDepthFirstScheduleExecutor executor = new TreeDepthFirstScheduleExecutor(taskTreeNode);
        executor.execute(new AccountAddingAssistTaskImpl());
        return taskTreeNode;
    }

    public static List<TaskExecutionResult<AccountOrgPairVO>> executeValidateAssistOp(AssistAddingContext assistAddingContext) {
        BiTreeNode<Long, OrgVO> orgTreeNode = assistAddingContext.getRootOrg();
        LOG.info("org_tree_for_validate as:" + orgTreeNode.showFormatTree("\n"));
        BiTreeNode<String, AccountVO> accTreeNode = assistAddingContext.getRootAccount();
        LOG.info("account_tree_for_validate as:" + accTreeNode.showFormatTree("\n"));
        AccountAddingAssistAdapter adapter = new AccountAddingAssistAdapter();
        // The adapter combines the org tree and the account tree into one task tree whose nodes
        // carry an AccountContext.
        DependBiTreeNode<AccountContext> taskTreeNode = adapter.buildAccOrgTree(orgTreeNode, accTreeNode, assistAddingContext);
        TreeDepthFirstScheduleExecutor executor = new TreeDepthFirstScheduleExecutor(taskTreeNode);
        executor.execute(new AccountAddingAssistValidateTaskImpl());

        return collectResults(taskTreeNode, true);
    }

    public static List<TaskExecutionResult<AccountOrgPairVO>> collectResults(DependBiTreeNode<AccountContext> taskTreeNode,
                                                                             boolean isValidate) {
        long tick = System.currentTimeMillis();
        Set<DependBiTreeNode<AccountContext>> nodeSet = new HashSet<>(8);
        taskTreeNode.preTravel(x -> nodeSet.add((DependBiTreeNode<AccountContext>) x));
        // Each node's set holds its failed direct children and dependencies, plus failed nodes
        // from their own sets when those were already stored. A missing property counts as empty.
        // For example, leaf C failed under fast_failed B under root A: B gets {C}, and A, visited
        // after B, also gets {C}. B itself is left out because only the failed status is added.
        taskTreeNode.deepFirstTravel(x -> {
            Set<DependBiTreeNode<AccountContext>> fullDependNodes = new HashSet<>(8);
            // A node with no children and no dependencies skips this block and gets an empty set.
            if (!CollectionUtils.isEmpty(x.getChild()) || !((DependBiTreeNode<AccountContext>) x).getDependencies().isEmpty()) {
                DependBiTreeNode<AccountContext> curNode = (DependBiTreeNode<AccountContext>) x;
                Stream.concat(curNode.getChild().stream(), curNode.getDependencies().stream()).forEach(c -> {
                    if (TaskExecutionResult.Status.failed == c.getData().getExecutionResult().getStatus()) {
                        fullDependNodes.add((DependBiTreeNode<AccountContext>) c);
                    }

                    if (!CollectionUtils.isEmpty((Set<DependBiTreeNode<AccountContext>>) c.getPropValue(PROP_FULL_CHILD))) {
                        ((Set<DependBiTreeNode<AccountContext>>) c.getPropValue(PROP_FULL_CHILD)).stream().forEach(y -> {
                            if (TaskExecutionResult.Status.failed == y.getData().getExecutionResult().getStatus()) {
                                fullDependNodes.add(y);
                            }
                        });
                    }
                });
            }

            // Every visited node receives a set, even an empty one, which the fast_failed branch
            // below streams without a null check.
            x.setPropValue(PROP_FULL_CHILD, fullDependNodes);
        });

        LOG.info("tttt collectResults :" + taskTreeNode.showFormatTree("\n",
                x -> String.valueOf(x.getId()) + ((DependBiTreeNode<AccountContext>) x).getData().getExecutionResult().getStatus()));

        // This first pass only updates results in place, and the list it returns is discarded.
        taskTreeNode.collect(x -> {
            DependBiTreeNode<AccountContext> curNode = (DependBiTreeNode<AccountContext>) x;
            TaskExecutionResult<AccountOrgPairVO> curResult = x.getData().getExecutionResult();

            AssistAddingContext assistAddingContext = x.getData().getAssistAddingContext();
            String accountNumber = x.getData().getAccountNumber();
            long orgId = x.getData().getOrgId();
            DynamicObject orgDyn = assistAddingContext.getOrgIdDynObjMap().get(orgId);

            // A node whose org is missing from the context map keeps its result unchanged.
            if (Objects.isNull(orgDyn)) {
                LOG.info(String.format("currOrgId: %s, accountNumber: %s", orgId, accountNumber));
                return curResult;
            }

            // For a fast_failed node whose account exists in that org, the message lists the
            // failed nodes as "orgName:accountNumber" joined by commas, such as "A:1001,B:1002".
            // The validate or versioning template is chosen by isValidate. If the account does not
            // exist, the status becomes skip with code S001 and an S001 message naming the org and
            // account number.
            if (TaskExecutionResult.Status.fast_failed == curNode.getData().getExecutionResult().getStatus()) {
                if (assistAddingContext.tryGetAccountIdByOrgAndAccNum(orgId, accountNumber).isPresent()) {
                    List<DependBiTreeNode<AccountContext>> dependFailedNodes = ((Set<DependBiTreeNode<AccountContext>>) x.getPropValue(PROP_FULL_CHILD)).stream()
                            .filter(c -> TaskExecutionResult.Status.failed == c.getData().getExecutionResult().getStatus())
                            .collect(Collectors.toList());

                    String refineMsg = String.join(",", dependFailedNodes.stream().map(c -> {
                        Tuple<BiTreeNode<String, AccountVO>, BiTreeNode<Long, OrgVO>> info = c.getData().getData();
                        return String.format("%s:%s", info.item2.getData().getName(), info.item1.getData().getNumber());
                    }).collect(Collectors.toList()));
                    String msgTemplate = isValidate ? ResManager.loadKDString("由于下级组织科目“%s”校验失败，当前组织科目失败，请检查校验失败的组织以及科目。", "MeesageConstants_E005",
                            "fi-bd-common") : ResManager.loadKDString("由于下级组织或下级科目（%s）版本化科目失败，当前组织科目版本化失败，请检查版本化失败的组织以及科目。", "MeesageConstants_E004",
                            "fi-bd-common");
                    curResult.setFailedMsg(String.format(msgTemplate, refineMsg));
                }
                else {
                    curResult.setStatus(TaskExecutionResult.Status.skip);
                    curResult.setMsgCode("S001");
                    if (DebugTrace.enable()) {
                        LOG.info(String.format("currAccId: %s, orgDyn is null: %s, accountNumber: %s", orgId, Objects.isNull(orgDyn), accountNumber));
                    }
                    curResult.setFailedMsg(String.format(BDCommonResource.getMessageConstantsS001Text(), orgDyn.getString("name"), accountNumber));
                }
            }

            return curResult;
        });

        // The finally block logs the elapsed time even when collection throws.
        try {
            List<TaskExecutionResult<AccountOrgPairVO>> results = new ArrayList<>(
                    taskTreeNode.collect(x -> {
                        DependBiTreeNode<AccountContext> curNode = (DependBiTreeNode<AccountContext>) x;
                        TaskExecutionResult<AccountOrgPairVO> curResult = x.getData().getExecutionResult();
                        // Each result takes the schedule sequence of its node, so callers can
                        // order results as they ran.
                        curResult.setScheduleSeq(curNode.getScheduleSeq());
                        // A node with a proxy takes the proxy's status, overriding anything set in
                        // the first pass, including skip. Its message is not copied.
                        if (Objects.nonNull(curNode.getProxyNode())) {
                            curResult.setStatus(curNode.getProxyNode().getData().getExecutionResult().getStatus());
                        }

                        return curResult;
                    })
            );

            return results;
        }
        finally {
            LOG.info(String.format("%s collect results cost: %s", AccountVersionSaveExtension.class.getName(), System.currentTimeMillis() - tick));
        }
    }
}
