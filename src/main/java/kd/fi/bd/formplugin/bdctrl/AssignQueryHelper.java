/*
 * Cancels the assignment of chart-of-accounts entries, selected in a form grid, from the
 * organizations that use them. btnUnassign runs a fixed series of gates before it starts any work:
 * permission, a non-empty selection, a distributed lock per account table, checkSubAccts,
 * checkSubOrgDis and an optional version check. It then runs the unassignment on a pool thread and
 * reports back only through the page cache. checkSubOrgDis uses getOrgSubOrgsMap,
 * buildAcctSubOrgsMap, buildAcctNumMasterIDMap and queryAcctDisRecordInSubOrgs to find child
 * organizations that still hold the same account. Every instance method reads the view field.
 */
package kd.fi.bd.formplugin.bdctrl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataService;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.bd.assign.AssignResult;
import kd.fi.bd.assign.OpLogHelper;
import kd.fi.bd.assign.unassign.OrgAccountInfo;
import kd.fi.bd.assign.unassign.UnAssignCtx;
import kd.fi.bd.assign.unassign.UnAssignHandle;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.consts.AccountOperationType;
import kd.fi.bd.interfaces.service.IAccountAssignService;
import kd.fi.bd.util.AccountOperationLogUtil;
import kd.fi.bd.util.AccountUtils;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.bd.util.BillParamUtil;

/**
 * Stateless apart from the view, so each call re-reads the grid selection and the model instead of
 * sharing results between the checks.
 */
public class AssignQueryHelper {

    private static final Log logger = LogFactory.getLog(AssignQueryHelper.class);

    /**
     * The form whose grid, model, controls and page cache all the methods use; only the
     * one-argument constructor sets it.
     */
    private IFormView view;

    /**
     * Leaves view unset, and every method here reads view, so a helper built this way cannot run
     * them.
     */
    public AssignQueryHelper(){

    }

    public AssignQueryHelper(IFormView view){
        this.view = view;
    }

    /**
     * 取消分配
     */
    public void btnUnassign() {

        // The custom param must be present and numeric, because both toString and Long.parseLong
        // are applied to it directly.
        String useOrgId = this.view.getFormShowParameter().getCustomParam("useOrgId").toString();
        // Starts the operation log for this run with empty org and account sets; the later
        // persistLog calls write this log, so it has to be created before any gate that persists.
        AccountOperationLogUtil.initRawOperationLog(Long.parseLong(useOrgId), AccountOperationType.UNASSIGN, 0L, new HashSet<>(8));
        AccountOperationLogUtil.setOperationLog(operationLog -> operationLog.setOrgIds(new HashSet<>(8)));
        // The permission service returns an int, and any non-zero value is taken as granted.
        boolean hasAssignPerm = PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()),
                Long.valueOf(Long.parseLong(useOrgId)), "fibd", "bd_accountview", "80513209000000ac") != 0;
        if (!hasAssignPerm) {
            String message = ResManager.loadKDString("用户无取消分配权限。", "AssignQueryHelper_0",
                    "fi-bd-formplugin", new Object[0]);
            this.view.showTipNotification(message);
            // A refusal is written to the operation log before returning, so denied attempts are
            // recorded too.
            AccountOperationLogUtil.persistLog(message);
            return;
        }

        EntryGrid billList = this.view.getControl("entryentity");
        int[] selectRows = billList.getSelectRows();
        // With no rows selected the method returns without persisting the log that was started
        // above.
        if (selectRows.length == 0) {
            this.view.showTipNotification(ResManager.loadKDString("请选择要取消分配的数据。",
                    "AssignQueryHelper_1", "fi-bd-formplugin", new Object[0]));
            return;
        }

        // The account table comes from the first selected row alone; the lock key, the log and the
        // context all use it for the whole selection.
        DynamicObject accountObj = BusinessDataServiceHelper.loadSingle((Long)this.view.getModel().getValue("dataid", selectRows[0]), "bd_accountview");
        final long accountTableId = accountObj.getLong("accounttable_id");
        HashSet<Long> accountIds = new HashSet<>(8);
        for (int row : selectRows) {
            Long accId = (Long)this.view.getModel().getValue("dataid", row);
            accountIds.add(accId);
        }
        AccountOperationLogUtil.setOperationLog(operationLog -> {
            operationLog.setAccountTableId(accountTableId);
            operationLog.setAccountIds(accountIds);
        });
        // The lock is scoped per account table, so any assign or unassign on the same table blocks
        // this one, whatever the org.
        final String lockKey = "assignlock" + accountTableId;
        // A non-null lock info means another run holds the key; its description is the lockMsg
        // text that run built, naming its user.
        DLockInfo lockInfo = DLock.getLockInfo(lockKey);
        if (lockInfo != null) {
            this.view.showTipNotification(lockInfo.getDesc());
            AccountOperationLogUtil.persistLog(lockInfo.getDesc());
            return;
        }

        // Each check shows its own message and persists the log when it fails, so the caller only
        // has to stop.
        if (!checkSubAccts()) {
            return;
        }
        if (!checkSubOrgDis()) {
            return;
        }

        MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("取消分配", "AssignQueryHelper_2", "fi-bd-formplugin");
        // The parameter defaults to "false", and in that case the version check below runs; any
        // other value skips it.
        String allowUnassignVersionAdd = BillParamUtil.getStringValue("P9H6JC5EVP1", "fi.bd.account.unassign.allowunassignversionadd", "false");
        if (allowUnassignVersionAdd.equals("false")) {
            // The self-join on fmasterid finds a selected account whose master also has a row at a
            // different level. For example, selected id 10 with master M at level 1, plus another
            // row of M at level 2, yields one row and blocks the whole run.
            SqlBuilder versionSql = new SqlBuilder();
            versionSql.append("select top 1 a.fid from t_bd_account as a ");
            versionSql.append("inner join t_bd_account as b on a.fmasterid =b.fmasterid ");
            versionSql.append("where a.flevel <> b.flevel ");
            versionSql.appendIn("and a.fid ", new ArrayList(accountIds));
            try (DataSet dataSet = DB.queryDataSet(AssignQueryHelper.class.getName(), DBRoute.of("gl"), versionSql)) {
                if (dataSet.hasNext()) {
                    String description = ResManager.loadKDString("不允许取消已做账版本化新增的第一个科目。", "AssignQueryHelper_8", "fi-bd-formplugin", new Object[0]);
                    MultiLangEnumBridge opDescBridge =
                        new MultiLangEnumBridge("不允许取消已做账版本化新增的第一个科目。", "AssignQueryHelper_8", "fi-bd-formplugin");
                    new OpLogHelper().addOperateLog(this.view,
                        Long.parseLong(this.view.getFormShowParameter().getCustomParam("useOrgId").toString()),
                        "", "unAssign", opNameBridge, opDescBridge, new String[] {""});
                    this.view.showTipNotification(description);
                    return;
                }
            }
        }

        // The start entry is logged only after every gate has passed, so refused runs never log a
        // start.
        MultiLangEnumBridge opDescBridge =
            new MultiLangEnumBridge("开始取消分配", "AssignQueryHelper_3", "fi-bd-formplugin");
        new OpLogHelper().addOperateLog(this.view,
            Long.parseLong(this.view.getFormShowParameter().getCustomParam("useOrgId").toString()),
            "", "unAssign", opNameBridge, opDescBridge, new String[] {""});

        ((ProgressBar)this.view.getControl("progressbarap")).start();

        this.view.showLoading(new LocaleString(ResManager.loadKDString("取消分配中，请稍等。",
                "AssignQueryHelper_5", "fi-bd-formplugin", new Object[0])));

        // "start" here and "finish" in the worker's finally block let the page tell whether the
        // background run has ended.
        this.view.getPageCache().put("mark", "start");

        // The context is filled from the model here, on the calling thread, so the worker needs no
        // access to the grid.
        final UnAssignCtx ctx = new UnAssignCtx();
        ctx.setUseOrgid(Long.parseLong(useOrgId));
        ctx.setAccountTableId(accountTableId);

        for (int i : selectRows) {
            String number = (String)this.view.getModel().getValue("number", i);
            String orgName = (String)this.view.getModel().getValue("useorg", i);
            Long dataid = (Long)this.view.getModel().getValue("dataid", i);
            Long orgId = (Long)this.view.getModel().getValue("useorgid", i);
            OrgAccountInfo orgAccountInfo = new OrgAccountInfo(orgId, orgName, number);
            orgAccountInfo.getAccountIds().add(dataid);
            // orgAndDatas maps org id to account number to info. A second row with the same org
            // and number replaces the first info, so only its data id is kept.
            ctx.getOrgAndDatas().computeIfAbsent(orgId, k -> new HashMap<>()).put(number, orgAccountInfo);
            ctx.getAccountNumberIds().put(dataid, number);
            // putIfAbsent keeps the first name seen for an org.
            ctx.getUseOrgs().putIfAbsent(orgId, orgName);
            ctx.getOrgIds().add(orgId);
            ctx.getDataIDs().add(dataid);
        }

        // The request id is captured here and set again on the pool thread, so the background work
        // carries the same id as this request.
        final String requestId = RequestContext.getOrCreate().getRequestId();
        ThreadService.execute(() -> {

            RequestContext.getOrCreate().setRequestId(requestId);
            Set<Long> orgIds = new HashSet<>(10);
            Set<String> acctCheckErrMsg = new HashSet<>(10);
            List<Object> successPkIds = new ArrayList<>(10);
            Map<Object, String> successInfoMap = new HashMap<>(10);

            // The message names the current user and becomes the lock description that a
            // concurrent caller sees at the lock-info check.
            final String lockMsg = String.format(
                    ResManager.loadKDString("%s正在分配或取消分配中，请等待操作结束再进行分配。", "AssignQueryHelper_4",
                            "fi-bd-formplugin", new Object[0]),
                    RequestContext.get().getUserName());
            try {
                // try-with-resources releases the lock on close. If tryLock fails, nothing is
                // unassigned, yet the log is still persisted and finally still writes "finish"
                // with empty results.
                try (DLock dLock = DLock.create(lockKey, lockMsg);) {
                    if (dLock.tryLock()) {
                        // A system property chooses the service path. That path groups the account
                        // numbers per org and calls doUnAssign, and any result other than success
                        // adds the service messages to the errors.
                        if (AccountVersionUtil.isUseNewAssignMethodSystemProperty()) {
                            Map<Long, Set<String>> unAssignOrgAndAccountNum = new HashMap<>(16);
                            Map<Long, Map<String, OrgAccountInfo>> orgAndDatas = ctx.getOrgAndDatas();
                            for (Map.Entry<Long, Map<String, OrgAccountInfo>> orgAndDatasMapEntry : orgAndDatas.entrySet()) {
                                unAssignOrgAndAccountNum.computeIfAbsent(orgAndDatasMapEntry.getKey(), k -> new HashSet<>())
                                        .addAll(orgAndDatasMapEntry.getValue().keySet());
                            }
                            IAccountAssignService accountAssignService = (IAccountAssignService) BDGLServiceFactory.getService("IAccountAssignService");
                            AssignResult assignResult = accountAssignService.doUnAssign(ctx.getUseOrgid(), ctx.getAccountTableId(), unAssignOrgAndAccountNum);
                            if (AssignResult.ResultType.success != assignResult.getResultType()) {
                                acctCheckErrMsg.addAll(assignResult.getMsgs());
                            }
                        } else {
                            // The legacy handler works from the context and the view and fills the
                            // context's error and success collections.
                            new UnAssignHandle(ctx,this.view).handle();
                        }
                        // ctx.getOrgIds was filled during setup, so the cache refresh in finally
                        // covers every selected org on both paths.
                        orgIds.addAll(ctx.getOrgIds());
                        acctCheckErrMsg.addAll(ctx.getAcctCheckErrMsg());
                        successPkIds.addAll(ctx.getSuccessPkIds());
                        successInfoMap.putAll(ctx.getSuccessInfoMap());
                    }
                    AccountOperationLogUtil.persistLog();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    AccountOperationLogUtil.persistLog(ExceptionUtils.getExceptionStackTraceMessage(e));
                }
            } finally {
                try {
                    // When enabled, the filter cache is cleared and the use range rebuilt one org
                    // at a time, reusing the same one-element list for each call.
                    if (AccountVersionUtil.isRebuildDataUseRangeSystemProperty()) {
                        List<Long> singletonList = new ArrayList<>(1);
                        BaseDataService baseDataService = new BaseDataService();
                        for (Long orgId : orgIds) {
                            singletonList.clear();
                            singletonList.add(orgId);
                            baseDataService.clearBaseDataFilterCache("bd_accountview", orgId);
                            BaseDataServiceHelper.refreshBaseDataUseRange("bd_accountview", singletonList);
                        }
                    }
                    // "finish" is written even after a failure or a missed lock.
                    this.view.getPageCache().put("mark", "finish");
                    // "msg" holds the error messages as a JSON array, or null when there are none.
                    this.view.getPageCache().put("msg", acctCheckErrMsg.size() > 0 ? JSONObject.toJSONString(acctCheckErrMsg) : null);
                    // Success keys are prefixed with the page id, which keeps them apart from
                    // other pages' entries.
                    this.view.getPageCache().put(this.view.getPageId() + "success",
                            successPkIds.size() > 0 ? JSONObject.toJSONString(successPkIds) : null);
                    this.view.getPageCache().put(this.view.getPageId() + "successInfo",
                            CollectionUtils.isEmpty(successInfoMap) ? null : JSONObject.toJSONString(successInfoMap));
                } catch (Exception e) {
                    // Errors while publishing are only logged, so the page may never see "finish".
                    logger.error(e.getMessage(), e);
                }
            }
        }, TaskType.FIBD_ACCOUNT_UNASSIGN_ASYNC_TASK);
    }

    /**
     * 检查下级科目是否有分配 下级组织的下级科目可以不选择，但是不能存在下级组织
     */
    private boolean checkSubAccts() {
        // Blocks the run when a selected account has a longer-numbered descendant still in use by
        // the same org and not selected. For example, org A uses 1001, 100101 and 100102;
        // selecting only 1001 and 100101 reports 1001 with 100102.
        EntryGrid billList = this.view.getControl("entryentity");
        int[] selectRows = billList.getSelectRows();
        // 是否校验通过标识位
        boolean checkResult = true;
        // selectOrgAccts holds the selected numbers per org, while selectdAccts is the union over
        // all orgs. A child number selected under any org therefore counts as selected here.
        Map<Long, HashSet<String>> selectOrgAccts = new HashMap<>(50);
        Set<Long> userOrgIds = new HashSet<>(50);
        Set<String> selectdAccts = new HashSet<>(50);
        Map<Long, String> orgNameMap = new HashMap<>(50);
        Set<Long> accountIds = new HashSet<>(50);
        for (int i : selectRows) {
            String number = (String)this.view.getModel().getValue("number", i);
            Long orgId = (Long)this.view.getModel().getValue("useorgid", i);
            Long dataId = (Long)this.view.getModel().getValue("dataid", i);
            selectOrgAccts.computeIfAbsent(orgId, k -> new HashSet<>(50)).add(number);
            userOrgIds.add(orgId);
            selectdAccts.add(number);
            accountIds.add(dataId);
        }
        QFilter selectOrgIdFilter =
            new QFilter("id", "in", userOrgIds);
        // Names of the selected orgs are loaded only for the messages.
        DynamicObject[] selectOrgInfos = BusinessDataServiceHelper.load("bos_org", "id,name",
            new QFilter[] {selectOrgIdFilter});
        for (DynamicObject orgDynObj : selectOrgInfos) {
            orgNameMap.put(orgDynObj.getLong("id"),
                orgDynObj.getString("name"));
        }
        Map<Long, HashSet<String>> orgUseAcctsMap = new HashMap<>();
        // The table comes from whichever id the HashSet yields first, so every selected account is
        // expected to share one table.
        Long accountTableId = BusinessDataServiceHelper
            .loadSingle(accountIds.iterator().next(), "bd_accountview")
            .getLong("accounttable_id");
        for (Long userOrg : userOrgIds) {
            // One query per selected org, collecting the numbers AccountUtils returns for that org
            // and table.
            try (DataSet enabledAccounts = AccountUtils.queryAccountDataSet(userOrg, accountTableId,
                    "number", null)) {
                for (Row row : enabledAccounts) {
                    orgUseAcctsMap.computeIfAbsent(userOrg, k -> new HashSet<>(50))
                            .add(row.getString("number"));
                }
            }
        }
        // orgid:{selectnumber:[subnumber]}; 下级组织选择得科目，存在不在下级组织
        Map<Long, Map<String, HashSet<String>>> disOrgUnDisSubAcctMap = new HashMap<>();
        for (Long userOrg : userOrgIds) {
            Set<String> selectAccts = selectOrgAccts.get(userOrg);
            Set<String> subOrgUseAccts = orgUseAcctsMap.get(userOrg);
            for (String selectAcct : selectAccts) { // 取选中的科目
                for (String subOrgUseAcct : subOrgUseAccts) { // 分配组织使用中的科目
                    // Descendants are found by number prefix. The length test excludes the account
                    // itself, so 1001 matches 100101 but not 1001.
                    if (subOrgUseAcct.startsWith(selectAcct)
                            && subOrgUseAcct.length() > selectAcct.length()
                            && !selectdAccts.contains(subOrgUseAcct)) {
                        disOrgUnDisSubAcctMap.computeIfAbsent(userOrg, k -> new HashMap<>())
                                .computeIfAbsent(selectAcct, k -> new HashSet<>(50))
                                .add(subOrgUseAcct);
                    }
                }
            }
        }
        List<String> tips = new ArrayList<>(100);
        if (!disOrgUnDisSubAcctMap.isEmpty()) {
            Set<Map.Entry<Long, Map<String, HashSet<String>>>> disOrgUnDisSubAcctEntrys =
                disOrgUnDisSubAcctMap.entrySet();
            for (Map.Entry<Long, Map<String, HashSet<String>>> disOrgUnDisSubAcctEntry : disOrgUnDisSubAcctEntrys) {
                Long userOrgId = disOrgUnDisSubAcctEntry.getKey();
                String userOrgName = orgNameMap.get(userOrgId);
                Map<String, HashSet<String>> selectdAcctUndisAcctsMap =
                    disOrgUnDisSubAcctEntry.getValue();
                Set<Map.Entry<String, HashSet<String>>> selectdAcctUndisAcctsEntrys =
                    selectdAcctUndisAcctsMap.entrySet();
                for (Map.Entry<String, HashSet<String>> selectdAcctUndisAcctsEntry : selectdAcctUndisAcctsEntrys) {
                    String selectedAcct = selectdAcctUndisAcctsEntry.getKey();
                    Set<String> unDisSubAccts = selectdAcctUndisAcctsEntry.getValue();
                    StringBuilder undisSubAcctsBuilder = new StringBuilder();
                    for (String unDisSubAcct : unDisSubAccts) {
                        undisSubAcctsBuilder.append(unDisSubAcct).append(",");
                    }
                    // Drops the trailing comma; every set here holds at least one number, because
                    // entries are created only together with an add.
                    undisSubAcctsBuilder.deleteCharAt(undisSubAcctsBuilder.length() - 1);
                    if (undisSubAcctsBuilder.length() > 0) {
                        tips.add(String.format(ResManager.loadKDString(
                                        "%1$s科目不能取消，下级组织 %2$s 存在下级科目 %3$s，请先取消分配下级科目。", "AssignQueryHelper_6",
                                        "fi-bd-formplugin", new Object[0]), selectedAcct, userOrgName,
                                undisSubAcctsBuilder.toString()));
                    }
                }
            }
        }
        // Each tip becomes an Error-level item in one operation result with billCount equal to the
        // number of tips, and all the tips are joined by newlines into the log.
        if (!tips.isEmpty()) {
            checkResult = false;
            OperationResult errorResult = new OperationResult();
            List<OperateErrorInfo> errorInfos = new ArrayList<>(tips.size());
            StringBuilder message = new StringBuilder();
            for (String info : tips) {
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setLevel(ErrorLevel.Error);
                errorInfo.setMessage(info);
                message.append(info).append("\n");
                errorInfos.add(errorInfo);
            }
            errorResult.setAllErrorInfo(errorInfos);
            errorResult.setBillCount(tips.size());
            this.view.showOperationResult(errorResult);

            AccountOperationLogUtil.persistLog(message.toString());
        }
        return checkResult;
    }

    /**
     * 校验下级组织是否同时分配了该科目
     */
    private boolean checkSubOrgDis() {
        // 是否校验通过标识位
        boolean checkResult = true;
        // Blocks the run when an account number already has a use record in a direct child org of
        // a selected org, unless that child was itself selected for the same number. acctUseOrgMap
        // maps each number to its selected orgs.
        Map<String, HashSet<Long>> acctUseOrgMap = new HashMap<>();
        Set<Long> orgIds = new HashSet<>(50);
        Set<Long> accountIds = new HashSet<>(50);
        Map<Long, String> orgNameMap = new HashMap<>(50);
        EntryGrid billList = this.view.getControl("entryentity");
        int[] selectRows = billList.getSelectRows();
        for (int i : selectRows) {
            String number = (String)this.view.getModel().getValue("number", i);
            Long orgId = (Long)this.view.getModel().getValue("useorgid", i);
            Long dataId = (Long)this.view.getModel().getValue("dataid", i);
            accountIds.add(dataId);
            acctUseOrgMap.computeIfAbsent(number, k -> new HashSet<>()).add(orgId);
            orgIds.add(orgId);
        }
        Map<Long, HashSet<Long>> userOrgSubOrgsMap = new HashMap<>();
        // Fills both the parent-to-children map and the child names; a selection whose orgs have
        // no children passes at once.
        getOrgSubOrgsMap(userOrgSubOrgsMap, orgIds, orgNameMap);
        if (userOrgSubOrgsMap.isEmpty()) {
            return checkResult;
        }
        // 根据科目看对应的下级组织
        Map<String, HashSet<Long>> acctSubOrgsMap =
            buildAcctSubOrgsMap(acctUseOrgMap, userOrgSubOrgsMap);
        // The master id per number narrows the query so that only that account's rows match its
        // number.
        Map<String, Long> acctMaseterIDMap = buildAcctNumMasterIDMap(accountIds);
        // 根据科目去查询数据，看有没有下级组织使用
        Map<String, HashSet<Long>> existDisRecordsubOrgsMap =
            queryAcctDisRecordInSubOrgs(accountIds, acctSubOrgsMap, acctMaseterIDMap);
        if (!acctSubOrgsMap.isEmpty()) {
            StringBuilder tipInfo = new StringBuilder();
            StringBuilder subOrgNameStrBuf = new StringBuilder();
            // For example, 1001 is selected for org A, whose children are B and C, and records
            // exist at both. If C was also selected for 1001, only B is named.
            for (Map.Entry<String, HashSet<Long>> existDisRecordsubOrgsEntry : existDisRecordsubOrgsMap
                .entrySet()) {
                subOrgNameStrBuf.setLength(0);
                String acctNum = existDisRecordsubOrgsEntry.getKey();
                Set<Long> existDisRecordsubOrgs = existDisRecordsubOrgsEntry.getValue();
                // Never null: result keys come from the query, which only matches numbers taken
                // from acctUseOrgMap's keys.
                Set<Long> useOrgs = acctUseOrgMap.get(acctNum);
                for (Long existDisRecordsubOrg : existDisRecordsubOrgs) {
                    if (!useOrgs.contains(existDisRecordsubOrg)) {
                        String subOrgName = orgNameMap.get(existDisRecordsubOrg);
                        subOrgNameStrBuf.append(subOrgName).append(",");
                    }
                }
                if (subOrgNameStrBuf.length() > 0) {
                    subOrgNameStrBuf.deleteCharAt(subOrgNameStrBuf.length() - 1);
                    String msg = String.format(
                            ResManager.loadKDString("科目%1$s在下级组织%2$s已存在，请先取消分配或者删除下级组织该科目。", "AssignQueryHelper_7",
                                    "fi-bd-formplugin", new Object[0]), acctNum, subOrgNameStrBuf);
                    // Messages for several accounts are concatenated without a separator into one
                    // notification.
                    tipInfo.append(msg);
                }
            }
            if (tipInfo.length() > 0) {
                checkResult = false;
                this.view.showTipNotification(tipInfo.toString());
                AccountOperationLogUtil.persistLog(tipInfo.toString());
            }
        }
        return checkResult;
    }

    /**
     * Maps account number to master id for the selected ids. If two ids share a number the later
     * one loaded wins, and an empty set skips the query.
     */
    private Map<String, Long> buildAcctNumMasterIDMap(Set<Long> accountIds) {
        Map<String, Long> acctNumMasterIDMap = new HashMap<>();
        if (!accountIds.isEmpty()) {

            QFilter acctIDs = new QFilter("id", "in", accountIds);
            DynamicObject[] accts = BusinessDataServiceHelper.load("bd_accountview",
                "id,number,masterid", new QFilter[] {acctIDs});
            for (DynamicObject acctDyObj : accts) {
                acctNumMasterIDMap.put(acctDyObj.getString("number"),
                    acctDyObj.getLong("masterid"));
            }
        }
        return acctNumMasterIDMap;
    }

    /**
     * For each number, collects the children of all its selected orgs; numbers whose orgs have no
     * children are left out of the result.
     */
    private Map<String, HashSet<Long>> buildAcctSubOrgsMap(Map<String, HashSet<Long>> acctOrgMap,
            Map<Long, HashSet<Long>> orgSubOrgs) {
        Map<String, HashSet<Long>> acctSubOrgsMap = new HashMap<>();
        for (Map.Entry<String, HashSet<Long>> entry : acctOrgMap.entrySet()) {
            String acctNum = entry.getKey();
            HashSet<Long> orgSets = entry.getValue();
            for (Long disOrg : orgSets) {
                Set<Long> subOrgs = orgSubOrgs.get(disOrg);
                if (subOrgs != null && !subOrgs.isEmpty()) {
                    acctSubOrgsMap.computeIfAbsent(acctNum, k -> new HashSet<>()).addAll(subOrgs);
                }
            }
        }
        return acctSubOrgsMap;
    }

    /**
     * Reads only direct children (parent in orgIds) in structure view 10. It fills the caller's
     * map, returns that same instance, and adds the children's names to orgNameMap.
     */
    private Map<Long, HashSet<Long>> getOrgSubOrgsMap(Map<Long, HashSet<Long>> orgSubOrgsMap,
            Set<Long> orgIds, Map<Long, String> orgNameMap) {
        QFilter viewFilter = new QFilter("view", "=", 10);
        QFilter parentFilter = new QFilter("parent", "in", orgIds);
        Set<Long> subOrgs = new HashSet<>();
        try (DataSet dt = QueryServiceHelper.queryDataSet("getUseregParams",
                "bos_org_structure", "org,parent,name,fullname", new QFilter[] {viewFilter, parentFilter}, null);) {
            for (Row row : dt) {
                Long orgId = row.getLong("org");
                subOrgs.add(orgId);
                orgSubOrgsMap.computeIfAbsent(row.getLong("parent"), k -> new HashSet<>())
                        .add(orgId);
            }
        }
        // If no children were found this loads with an empty id list.
        QFilter selectOrgIdFilter =
            new QFilter("id", "in", subOrgs);
        DynamicObject[] selectOrgInfos = BusinessDataServiceHelper.load("bos_org", "id,name",
            new QFilter[] {selectOrgIdFilter});
        for (DynamicObject orgDynObj : selectOrgInfos) {
            orgNameMap.put(orgDynObj.getLong("id"),
                orgDynObj.getString("name"));
        }
        return orgSubOrgsMap;
    }

    private Map<String, HashSet<Long>> queryAcctDisRecordInSubOrgs(Set<Long> accountIds,
            Map<String, HashSet<Long>> acctSubOrgsMap, Map<String, Long> acctMaseterIDMap) {
        // The result maps account number to the child orgs that have a use registration for it.
        Map<String, HashSet<Long>> paramsResultMap = new HashMap<>(8);
        if (accountIds.isEmpty() || acctSubOrgsMap.isEmpty()) {
            return paramsResultMap;
        }
        // The account table again comes from any one selected id.
        Long accountTableId = BusinessDataServiceHelper
            .loadSingle(accountIds.iterator().next(), "bd_accountview")
            .getLong("accounttable_id");
        List<Map.Entry<String, HashSet<Long>>> list = new ArrayList<>(acctSubOrgsMap.entrySet());
        // Batches of 100 numbers per statement bound the number of OR terms and parameters in each
        // SQL statement.
        List<List<Map.Entry<String, HashSet<Long>>>> partition = Lists.partition(list, 100);
        for (List<Map.Entry<String, HashSet<Long>>> acctSubOrgsList : partition) {
            SqlBuilder useRegSqlByNumber = new SqlBuilder();
            useRegSqlByNumber.append(
                " select reg.fdataid fdataid, reg.fuseorgid fuseorgid, acct.fmasterid fmasterid, acct.fnumber ");
            useRegSqlByNumber.append(" from t_bd_accountusereg reg ");
            useRegSqlByNumber.append(" left join t_bd_account acct on reg.fdataid = acct.fid ");
            useRegSqlByNumber.append(" where acct.faccounttableid = ? ", accountTableId);
            // The outer parentheses keep the table filter applied to every term. Two entries give:
            // where table = ? and ((number, master, orgs) or (number, master, orgs)).
            useRegSqlByNumber.append("and (");
            for (int i = 0; i < acctSubOrgsList.size(); i++) {
                if (i > 0) {
                    useRegSqlByNumber.append(" or ");
                }
                Map.Entry<String, HashSet<Long>> acountSubOrgsMapEntry = acctSubOrgsList.get(i);
                String acountNumber = acountSubOrgsMapEntry.getKey();
                Set<Long> orgids = acountSubOrgsMapEntry.getValue();
                useRegSqlByNumber.append("( acct.fnumber = ? ", acountNumber);
                useRegSqlByNumber.append(" and acct.fmasterid= ? ", acctMaseterIDMap.get(acountNumber));
                useRegSqlByNumber.appendIn(" and reg.fuseorgid ", new ArrayList(orgids));
                useRegSqlByNumber.append(")");
            }
            useRegSqlByNumber.append(")");
            try (DataSet dataSet = DB.queryDataSet("queryAcctDisRecordInSubOrgs", DBRoute.of("gl"),
                useRegSqlByNumber)) {
                // Rows from all batches collect into one map, with each org counted once per
                // number.
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Long fuseorgid = row.getLong("fuseorgid");
                    String fnumber = row.getString("fnumber");
                    paramsResultMap.computeIfAbsent(fnumber, k -> new HashSet<>()).add(fuseorgid);
                }
            }
        }
        return paramsResultMap;
    }
}
