/*
 * Performs the save stage of adding accounting dimensions to one account in one org, reusing the
 * lookups of the validate task it extends. getOperationData finds the account for the context's
 * org and reloads it. It then merges the context's dimension list into its checkitementry rows and
 * sets the use org and start date. executeOperation then runs the bd_accountview "save" with the
 * versioning and adding-assist option flags. Each execute adds the account id to the shared
 * operation log and records a log entry whose success flag and text are changed when the save
 * fails. batchExecute passes contexts to BatchProcessHelper, which maps them through execute.
 */
package kd.fi.bd.formplugin.ext;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.bd.accversion.AccountAddingAssistValidateTaskImpl;
import kd.fi.bd.accversion.AssistAddingContext;
import kd.fi.bd.consts.AccountOperationType;
import kd.fi.bd.consts.OperationLogEntry;
import kd.fi.bd.enhance.treetask.AccountContext;
import kd.fi.bd.formplugin.consts.FormpluginResource;
import kd.fi.bd.util.AccountOperationLogUtil;
import kd.fi.bd.util.AccountVersionOpVars;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.BatchProcessHelper;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.util.TaskExecutionResult;
import kd.fi.bd.vo.AccountOrgPairVO;
import kd.fi.bd.vo.AccountVO;
import kd.fi.bd.vo.AssistEntryVO;
import kd.fi.bd.vo.OrgVO;

/**
 * 批量添加维度保存任务（基于校验）
 */
public class AccountAddingAssistTaskImpl extends AccountAddingAssistValidateTaskImpl {
    private static final Log LOG = LogFactory.getLog(AccountAddingAssistTaskImpl.class);

    /**
     * A null or empty input returns an empty list at once, without the batch call or the timing
     * log.
     */
    public List<TaskExecutionResult<AccountOrgPairVO>> batchExecute(List<AccountContext> taskContexts) {
        if (CollectionUtils.isEmpty(taskContexts)) {
            return Collections.emptyList();
        }
        long tick = System.currentTimeMillis();
        // The lambda maps each context of the list that BatchProcessHelper passes to it through
        // execute, one at a time.
        List<TaskExecutionResult<AccountOrgPairVO>> results = BatchProcessHelper.batchHandle(TaskType.FIBD_ACCOUNT_ADDING_ASSIST_TASK, taskContexts, x -> x.stream().map(this::execute).collect(Collectors.toList()));
        LOG.info("adding_assist_batch size: " + taskContexts.size() + " cost: " + (System.currentTimeMillis() - tick));

        return results;
    }

    @Override
    public TaskExecutionResult<AccountOrgPairVO> execute(AccountContext taskContext) {
        long oneTick = System.currentTimeMillis();
        DynamicObject operationData = getOperationData(taskContext);
        // The account id is added to the operation log before saving, so it is recorded whether or
        // not the save succeeds.
        AccountOperationLogUtil.setOperationLog(operationLog -> operationLog.getAccountIds().add(operationData.getLong("id")));
        // The result key is the account number plus the use-org id, with the account id attached.
        AccountOrgPairVO accountOrgPairVo = new AccountOrgPairVO(operationData.getString("number"), operationData.getLong("useorg_id")).setAccountId(operationData.getLong("id"));
        OperateOption option = OperateOption.create();
        OperationResult executeResult = executeOperation(option, operationData);

        LOG.info("adding_assist_one cost: " + (System.currentTimeMillis() - oneTick));
        // 保存科目添加维度的日志
        OperationLogEntry entry = new OperationLogEntry(operationData.getLong("useorg_id"), operationData.getLong("id"), AccountOperationType.VERSION_ADD_ASSIST, Boolean.TRUE);
        AccountOperationLogUtil.addLogEntryRow(entry);

        if (!executeResult.isSuccess()) {
            String failedMsg = BDUtil.buildOperationResultFailedMsg(executeResult, false);
            LOG.info(String.format("adding_assist_one node is : %s, execute failed msg is : %s", accountOrgPairVo.toString(), failedMsg));
            entry.setSuccess(Boolean.FALSE);
            entry.setLog(failedMsg);
            return TaskExecutionResult.failed(accountOrgPairVo, failedMsg);
        }
        LOG.info(String.format("adding_assist_one node is : %s, execute success",
                accountOrgPairVo.toString()));
        return TaskExecutionResult.succeed(accountOrgPairVo, FormpluginResource.getExecuteSuccessText());
    }

    /**
     * The three flags mark the save as a versioned, adding-assist, batch adding-assist operation.
     * Varargs allows several accounts, but execute passes exactly one.
     */
    private OperationResult executeOperation(OperateOption option, DynamicObject... accDynArray) {
        AccountVersionOpVars.setVersioning(option, true);

        AccountVersionOpVars.setAddingAssist(option, true);

        AccountVersionOpVars.setIsBatchAddingAssist(option, true);

        return OperationServiceHelper.executeOperate("save", "bd_accountview", accDynArray, option);
    }

    private DynamicObject getOperationData(AccountContext taskContext) {
        Tuple<BiTreeNode<String, AccountVO>, BiTreeNode<Long, OrgVO>> data = taskContext.getData();
        BiTreeNode<String, AccountVO> accountNode = data.item1;
        BiTreeNode<Long, OrgVO> orgNode = data.item2;

        AssistAddingContext context = taskContext.getAssistAddingContext();
        Long orgId = orgNode.getId();

        Optional<DynamicObject> accDyn = getCurrentAccountDynObj(accountNode.getData().getNumber(), orgId, context);
        // If no current account matches the number and org, this throws IllegalStateException and
        // the task ends without saving.
        Preconditions.checkState(accDyn.isPresent());

        // The account is reloaded by primary key, so edits are made on a freshly loaded object
        // rather than on the one found above.
        DynamicObject operationAccDyn = BusinessDataServiceHelper.loadSingle(accDyn.get().getPkValue(), "bd_accountview");
        // 获取待新增的核算维度资料
        List<AssistEntryVO> addingAssitList = context.getAddingAssitList();
        // 新增/更新核算维度
        DynamicObjectCollection assistEntryCollection = operationAccDyn.getDynamicObjectCollection("checkitementry");
        // Collectors.toMap throws IllegalStateException if two rows share an asstactitem id.
        Map<Long, DynamicObject> assistIdEntryMap = assistEntryCollection.stream()
                .collect(Collectors.toMap(x -> x.getLong("asstactitem.id"), x -> x));
        boolean isAssist = false;
        boolean isAc = false;
        // New rows continue numbering after the existing ones. With 3 rows present, the first
        // added dimension gets seq 4 and the next gets seq 5.
        int seq = assistEntryCollection.size();
        for (AssistEntryVO assistEntry : addingAssitList) {
            long assistId = assistEntry.getId();

            DynamicObject assistDynObj = context.getAssistIdDynObjMap().get(assistId);
            // A dimension with no entry in the context's id-to-object map is skipped and sets
            // neither header flag.
            if (assistDynObj == null) {
                continue;
            }

            DynamicObject entryDynObj = assistIdEntryMap.get(assistId);
            if (entryDynObj == null) {
                entryDynObj = assistEntryCollection.addNew();
                seq++;
                entryDynObj.set("seq", seq);
                entryDynObj.set("asstactitem", assistDynObj);
                entryDynObj.set("enaccheck", assistEntry.isAc());
                entryDynObj.set("isrequire", assistEntry.isMustInput());
                entryDynObj.set("isdetail", assistEntry.isLeaf());
            } else {
                // On an existing row each flag can only turn true. For example, isrequire false
                // plus incoming true becomes true, while true plus incoming false stays true.
                entryDynObj.set("enaccheck", selectFirst(entryDynObj.getBoolean("enaccheck"), assistEntry.isAc()));
                entryDynObj.set("isrequire", selectFirst(entryDynObj.getBoolean("isrequire"), assistEntry.isMustInput()));
                entryDynObj.set("isdetail", selectFirst(entryDynObj.getBoolean("isdetail"), assistEntry.isLeaf()));
            }

            if (assistEntry.isAc()) {
                isAc = true;
            }

            isAssist = true;
        }

        // The header flags are only ever set to TRUE here and are never cleared. accheck is set if
        // any processed dimension is marked ac, and isassist is set if at least one dimension was
        // processed.
        if (isAc) {
            operationAccDyn.set("accheck", Boolean.TRUE);
        }

        if (isAssist) {
            operationAccDyn.set("isassist", Boolean.TRUE);
        }

        // The use org and start date come from the context's org object and version date, so the
        // save applies to this org at the version date.
        DynamicObject orgDynObj = context.getOrgIdDynObjMap().get(orgId);
        operationAccDyn.set("useorg", orgDynObj);
        operationAccDyn.set("startdate", context.getVersionDate());
        LOG.info(String.format("call_adding_assist on org: %s, account(%s, %s) with: %s",
                orgDynObj.getLong("id"), operationAccDyn.getLong("id"), operationAccDyn.getString("number"),
                StringUtils.join(new DynamicObjectCollection[]{operationAccDyn.getDynamicObjectCollection("checkitementry")})));
        return operationAccDyn;
    }

    /**
     * This returns the logical OR of the two values, so an existing true is never overwritten.
     */
    private boolean selectFirst(boolean originValue, boolean waitingUpdateValue) {
        return originValue ? originValue : waitingUpdateValue;
    }
}
