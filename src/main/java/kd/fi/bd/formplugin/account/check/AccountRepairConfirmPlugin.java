/*
 * Confirmation dialog that repairs account data found by the health check. Both buttons call
 * AccountRepairCommonService.doRepair with a context built from the dialog's custom params.
 * download_detail does a dry run and downloads an Excel file of the planned results. continue_save
 * does the real repair: it saves one health log per organization, re-runs the check on the
 * repaired organizations, shows a yes/no summary and writes operation logs. The result list is
 * kept in a field between steps. The page cache carries the request id and repair type to
 * confirmCallBack, which opens the log list filtered by that request or just refreshes the calling
 * list.
 */
package kd.fi.bd.formplugin.account.check;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.fi.bd.accounthealth.AccountCheckService;
import kd.fi.bd.accounthealth.CheckContext;
import kd.fi.bd.accounthealth.accountrepair.repair.AccountRepairContext;
import kd.fi.bd.accounthealth.impl.AccountCheckServiceImpl;
import kd.fi.bd.accounthealth.util.SXSSFWorkbookUtils;
import kd.fi.bd.accounthealth.vo.AccountRepairResVO;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.accountrepair.AccountRepairCommonService;
import kd.fi.bd.business.vo.AccountHealthLogEntryVO;
import kd.fi.bd.business.vo.AccountHealthLogVO;
import kd.fi.bd.consts.BDCommonResource;
import kd.fi.bd.enums.AccountPropCategory;
import kd.fi.bd.enums.ExeState;
import kd.fi.bd.formplugin.consts.FormpluginResource;
import kd.fi.bd.interfaces.service.AccountHealthLogService;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.util.ContextUtil;
import kd.fi.bd.util.POIUtils;
import kd.fi.bd.vo.OrgVO;

public class AccountRepairConfirmPlugin extends AbstractFormPlugin {
    private static final String DOWN_LOAD_DETAIL = "download_detail";
    private static final String CONTINUE_SAVE = "continue_save";
    private static final String KEY_LABELAP = "labelap";
    /**
     * Results of the latest doRepair call. click and downloadDetail share them, and click clears
     * them after a real repair's summary is shown.
     */
    private List<AccountRepairResVO> workOuterToExcelInfoList = new ArrayList<>(8);
    /**
     * Operation type written into every saved log, and used again in confirmCallBack to filter the
     * log list.
     */
    private static final String TYPE_REPAIR = "1";
    private AccountHealthLogService accountHealthLogService = (AccountHealthLogService) BDGLServiceFactory.getService(AccountHealthLogService.class);

    @Override
    public void initialize() {
        super.initialize();
        // btncancel is registered here, but click returns at once for any key other than the two
        // repair buttons.
        this.addClickListeners(DOWN_LOAD_DETAIL, CONTINUE_SAVE, "btncancel");
    }


    @Override
    public void afterCreateNewData(EventObject evt) {
        Label labelap = this.getControl(KEY_LABELAP);
        String repairType = this.getView().getFormShowParameter().getCustomParam("repair_type");
        // For the ASST repair type, the label is replaced with the versioned-modification warning,
        // continue_save is hidden, and the parent view is closed. The button only reappears after
        // a detail download that produced a file.
        if (StringUtils.isNotBlank(repairType) && repairType.equals(AccountPropCategory.ASST.getType())) {
            labelap.setText(ResManager.loadKDString("版本化修改会全量修改所选科目及其所有下级组织、下级科目。此操作影响极大且不可逆，" +
                    "请先下载明细查看详情，再进行确认。", "AccountRepairConfirmPlugin_5",
                    "fi-bd-formplugin", new Object[0]));
            this.getView().setVisible(false, CONTINUE_SAVE);
            this.getView().getParentView().close();
        }
    }

    @Override
    public void click(EventObject evt) {

        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only continue_save is a real repair; download_detail runs the same repair path with the
        // real flag false.
        boolean isRealRepair = key.equals(CONTINUE_SAVE);
        if (!key.equals(DOWN_LOAD_DETAIL) && !key.equals(CONTINUE_SAVE)) {
            return;
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParam = formShowParameter.getCustomParams();
        if (CollectionUtils.isEmpty(customParam)) {
            return;
        }
        Object selectRowIds = customParam.get("select_row_ids");
        Object repairType = customParam.get("repair_type");
        // If the selected rows or the repair type are missing, the click ends silently.
        if (ObjectUtils.isEmpty(selectRowIds) || ObjectUtils.isEmpty(repairType)) {
            return;
        }
        boolean isRepairAssgrp = repairType.equals(AccountPropCategory.ASST.getType());

        Object versionDate = customParam.get("version_date");
        List<Object> selectRowIdList = (List<Object>) selectRowIds;
        RequestContext requestContext = RequestContext.get();
        // The user id from the request context is parsed as a long, so a non-numeric id throws
        // NumberFormatException.
        long userID = Long.parseLong(requestContext.getUserId());

        AccountRepairContext ctx = new AccountRepairContext(selectRowIdList, repairType.toString(), isRealRepair, userID);
        if (Objects.nonNull(versionDate)) {
            // The version date setting form passes a Date; text is parsed as "yyyy-MM-dd".
            ctx.setVersionDate(versionDate instanceof Date ? (Date) versionDate : DateUtils.stringToDate(versionDate.toString(), "yyyy-MM-dd"));
        }

        // 执行修复
        workOuterToExcelInfoList = AccountRepairCommonService.doRepair(ctx);
        // Logs are saved only for a real repair that returned at least one result; a dry run
        // writes none.
        if (!CollectionUtils.isEmpty(workOuterToExcelInfoList) && isRealRepair) {
            // 操作日志的执行结果
            Map<String, Tuple<Integer, Integer>> orgSummaryRes = calculateRes(workOuterToExcelInfoList);
            // 按组织生成操作日志及其执行结果明细条目
            List<AccountHealthLogVO> healthLogVOList = generateLogList(ctx.getAccountTableId(), workOuterToExcelInfoList, orgSummaryRes);
            accountHealthLogService.saveLog(healthLogVOList);
        }


        /* 仅下载明细时生成明细文件，真实修复不生成 */
        Optional<String> url = downloadDetail(ctx.getRealRepair(), repairType.toString());
        if (url.isPresent()) {
            getPageCache().put("afterDownloadUrl", url.get());
            if (!isRealRepair) {
                this.getView().download(url.get());
                // For ASST repairs, the real-repair button becomes visible only after a detail
                // file was downloaded.
                if (isRepairAssgrp) {
                    this.getView().setVisible(true, CONTINUE_SAVE);
                }
            }


        } else if (!isRealRepair) {
            /* 没有修复结果则无需下载，提醒用户重新全量检查。*/
            String notes = ResManager.loadKDString("当前所选科目数据已发生变动，无需进行修改，请点击取消回到列表，重新进行全量检查。", "AccountRepairConfirmPlugin_2", "fi-bd-formplugin", new Object[0]);
            this.getView().showTipNotification(notes);
            return;
        }


        // 如果非真实修复，直接返回
        if (!isRealRepair) {
            return;
        }
        /* 真实修复，再进行一次检查 */
        reCheck(ctx);
        // Counts are taken from the results produced before reCheck. An entry whose status is
        // neither the success nor the failed text is counted in neither; for example, statuses
        // [success, success, failed, other] give successCount 2 and failedCount 1.
        List<AccountRepairResVO> repairFailedAccs = workOuterToExcelInfoList.stream().filter(x -> BDCommonResource.getFailedText().equals(x.getResultStatus())).collect(Collectors.toList());
        int failedCount = CollectionUtils.isEmpty(repairFailedAccs) ? 0 : repairFailedAccs.size();
        List<AccountRepairResVO> repairSuccessAccs = workOuterToExcelInfoList.stream().filter(x -> BDCommonResource.getSuccessText().equals(x.getResultStatus())).collect(Collectors.toList());
        int successCount = CollectionUtils.isEmpty(repairSuccessAccs) ? 0 : repairSuccessAccs.size();

        String resultSummary;
        if (AccountPropCategory.ASST.getType().equals(String.valueOf(repairType))) {
            resultSummary = ResManager.loadKDString("已版本化修改成功%1$s个科目，失败%2$s个科目。", "AccountRepairConfirmPlugin_7", "fi-bd-formplugin", new Object[]{successCount, failedCount});
        } else {
            resultSummary = ResManager.loadKDString("已经修改成功%1$s个科目，失败%2$s个科目。", "AccountRepairConfirmPlugin_0", "fi-bd-formplugin", new Object[]{successCount, failedCount});
        }

        // The confirm's button keys 6 and 7 get the query-log and cancel captions; the result
        // comes back through confirmCallBack under "after_repair_save_confirm".
        MessageBoxOptions options = MessageBoxOptions.YesNo;
        ConfirmTypes confirmTypes = ConfirmTypes.Default;
        ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("after_repair_save_confirm", this);
        Map<Integer, String> btnNameMaps = new HashMap<>(8);
        btnNameMaps.put(6, FormpluginResource.getQueryLog());
        btnNameMaps.put(7, FormpluginResource.getCancelText());

        this.getView().showConfirm(resultSummary, "", options, confirmTypes, callBackListener, btnNameMaps);
        // 用于在确认回调中判断修改类型
        getPageCache().put("repair_type", String.valueOf(repairType));
        // Clearing the list keeps results from carrying over to the next click; the log entries
        // already built from it were saved above.
        workOuterToExcelInfoList.clear();
        /* 写操作日志 */
        writeOpLog(ctx);
    }

    /**
     * 计算执行状态，返回Key:组织id；Value:Tuple<成功条数, 失败条数>
     *
     * @param workOuterToExcelInfoList 执行结果列表
     * @return key：组织id；value：执行结果
     */
    protected Map<String, Tuple<Integer, Integer>> calculateRes(List<AccountRepairResVO> workOuterToExcelInfoList) {
        // 根据组织Id分组
        Map<String, List<AccountRepairResVO>> workInfoMapGroupByOrg = workOuterToExcelInfoList.stream().collect(Collectors.groupingBy(AccountRepairResVO::getUseOrgInfo));

        // key：组织id；value：执行结果
        Map<String, Tuple<Integer, Integer>> orgResCountMap = new HashMap<>(8);
        // 遍历分组后的列表,计算成功失败条数
        for (Map.Entry<String, List<AccountRepairResVO>> entry : workInfoMapGroupByOrg.entrySet()) {
            // 计算每个组织的成功失败个数
            Tuple<Integer, Integer> count = countNum(entry.getValue());
            // Each organization key maps to its (success, failed) pair. For example, org "100"
            // with [success, failed] and org "200" with [success] give {"100": (1,1), "200":
            // (1,0)}. generateLogList later parses these keys as long organization ids.
            orgResCountMap.put(entry.getKey(), count);
        }
        return orgResCountMap;
    }

    /**
     * 根据工作状态计算其中成功失败数量
     *
     * @param workInfos 执行结果集合
     * @return 成功数量以及失败数量
     * item1:成功数量，int类型
     * item2:失败数量，int类型
     */
    protected Tuple<Integer, Integer> countNum(List<AccountRepairResVO> workInfos) {
        // A status that equals neither text adds to neither counter, so item1 + item2 can be less
        // than the list size.
        int success = 0;
        int failed = 0;
        for (AccountRepairResVO workInfo : workInfos) {
            String state = workInfo.getResultStatus();
            if (BDCommonResource.getSuccessText().equals(state)) {
                success++;
            }
            if (BDCommonResource.getFailedText().equals(state)) {
                failed++;
            }
        }
        return new Tuple<>(success, failed);
    }

    /**
     * 获得巡检日志
     *
     * @param accountTableId           科目表ID
     * @param workOuterToExcelInfoList 详细执行日志
     * @param orgSummartRes            摘要执行结果
     * @return 每个组织一条的巡检日志列表
     */
    protected List<AccountHealthLogVO> generateLogList(long accountTableId,
                                                       List<AccountRepairResVO> workOuterToExcelInfoList,
                                                       Map<String, Tuple<Integer, Integer>> orgSummartRes) {
        /* 返回的信息 */
        List<AccountHealthLogVO> logList = new ArrayList<>(8);
        // 用户ID
        long userId = ContextUtil.getUserId();
        // 请求ID
        String requestId = RequestContext.get().getRequestId();
        // The request id is cached so confirmCallBack can filter the log list down to the logs
        // saved in this request.
        this.getPageCache().put("log_request_id", requestId);


        AccountHealthLogVO logVO = null;
        // One log is made per organization key in calculateRes's result; the order follows HashMap
        // iteration.
        for (Map.Entry<String, Tuple<Integer, Integer>> entry : orgSummartRes.entrySet()) {
            logVO = new AccountHealthLogVO();
            // Long.valueOf throws NumberFormatException if a grouping key is not a numeric id.
            logVO.setOrgId(Long.valueOf(entry.getKey()));
            logVO.setAccountTableId(accountTableId);
            logVO.setCreateTime(new Date());
            logVO.setCreater(userId);
            logVO.setRequestId(requestId);
            logVO.setOpType(TYPE_REPAIR);
            logVO.setExeResult(ResManager.loadKDString("成功%1$s条，失败%2$s条", "AccountRepairConfirmPlugin_6",
                    "fi-bd-formplugin", new Object[]{entry.getValue().item1, entry.getValue().item2}));

            // The full result list is filtered again for each organization, so the work grows with
            // organizations times results.
            List<AccountRepairResVO> currentOrgWorkList = workOuterToExcelInfoList.stream().filter(vo -> vo.getUseOrgInfo().equals(entry.getKey())).collect(Collectors.toList());
            // Entry sequence numbers restart at 1 in each organization's log.
            int seq = 1;
            List<AccountHealthLogEntryVO> entryVOList = new ArrayList<>(8);
            for (AccountRepairResVO repairResVO : currentOrgWorkList) {
                AccountHealthLogEntryVO entryVO = new AccountHealthLogEntryVO();
                entryVO.setSeq(seq++);
                entryVO.setAcctNumber(repairResVO.getAccNumber());
                entryVO.setCategories(dealCategories(repairResVO.getRepairAccInfo(), repairResVO.getQty()));
                entryVO.setDescription(repairResVO.getDesc());
                entryVO.setExeState(getStateValue(repairResVO.getResultStatus()));
                entryVO.setRepairAccId(repairResVO.getRepairAccId());
                entryVO.setVersionDate(repairResVO.getVersionDate());
                entryVOList.add(entryVO);
            }
            logVO.setHealthLogEntryVOList(entryVOList);
            logList.add(logVO);
        }

        return logList;
    }


    /**
     * Adds the quantity-accounting text to the repair info. ("A", "2") gives "A\r\n数量核算：2", ("",
     * "2") gives only "数量核算：2", and a null or empty qty returns repairAccInfo unchanged.
     */
    protected String dealCategories(String repairAccInfo, String qty) {
        if (StringUtils.isEmpty(qty)) {
            return repairAccInfo;
        }
        if (StringUtils.isEmpty(repairAccInfo)) {
            return ResManager.loadKDString("数量核算：%s", "AccountRepairConfirmPlugin_8", "fi-bd-formplugin", qty);
        }
        return repairAccInfo + "\r\n" + ResManager.loadKDString("数量核算：%s", "AccountRepairConfirmPlugin_8", "fi-bd-formplugin", qty);
    }


    /**
     * 得到执行状态的值（没有文本值）
     *
     * @param status 执行结果文本
     * @return 执行状态值
     */
    protected String getStateValue(String status) {
        // Any status other than the failed or success text, including null, maps to SKIP.
        if (BDCommonResource.getFailedText().equals(status)) {
            return ExeState.FAIL.getValue();
        }
        if (BDCommonResource.getSuccessText().equals(status)) {
            return ExeState.SUCCESS.getValue();
        }
        return ExeState.SKIP.getValue();
    }

    private void writeOpLog(AccountRepairContext ctx) {

        String opKey = "accountHealthCheck";
        MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("科目健康巡检", "AccountRepairConfirmPlugin_3", "fi-bd-formplugin");
        List<AppLogInfo> appLogInfoList = new ArrayList<>(8);
        // The app id for the log comes from the app that owns the bd_account_checkresult entity's
        // metadata.
        String appNum = EntityMetadataCache.getDataEntityType("bd_account_checkresult").getAppId();
        String appId = AppMetadataCache.getAppInfo(appNum).getId();


        Map<Long, BiTreeNode<Long, OrgVO>> treeNodeMap = BiTreeNode.toMap(ctx.getTreeNode());
        // One operation log is written per organization that needed repair, and all are added in
        // one batch call.
        for (long orgId : ctx.getNeedRepairOrgIds()) {
            // Every repair organization must be present in the context's tree; otherwise get
            // returns null and getData throws NullPointerException.
            String descParam = treeNodeMap.get(orgId).getData().getName();
            MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("操作描述：已修改组织（%s）所选科目及其下级组织下级科目。",
                    "AccountRepairConfirmPlugin_4", "fi-bd-formplugin");
            AppLogInfo appLogInfo = buildLogInfo(opDescBridge, opKey, opNameBridge, orgId, "bd_account_checkresult", appId, descParam);
            appLogInfoList.add(appLogInfo);
        }

        LogServiceHelper.addBatchLog(appLogInfoList);
    }

    /**
     * The check is re-run only for the repaired organizations under the same account table, so
     * their check results reflect the repair.
     */
    private void reCheck(AccountRepairContext ctx) {
        // 对需修复的组织重新检查
        CheckContext context = new CheckContext(ctx.getAccountTableId(), ctx.getNeedRepairOrgIds());
        AccountCheckService accountCheckService = new AccountCheckServiceImpl(context);
        accountCheckService.check();
    }

    /**
     * 下载修复结果
     *
     * @param isRealRepair 是否是真实修复
     * @return 下载文件URL的Optional
     */
    private Optional<String> downloadDetail(boolean isRealRepair, String repairType) {
        // A real repair never produces a file. An empty result list also yields no file, which
        // click reports as "no change needed".
        if (isRealRepair) {
            return Optional.empty();
        }
        if (CollectionUtils.isEmpty(workOuterToExcelInfoList)) {
            return Optional.empty();
        }

        // Any status other than the success text, including failed and skipped, counts as not
        // successful here.
        List<AccountRepairResVO> repairFailedAccs = workOuterToExcelInfoList.stream().filter(x -> !x.getResultStatus().equals(BDCommonResource.getSuccessText())).collect(Collectors.toList());
        boolean isAllSuccess = CollectionUtils.isEmpty(repairFailedAccs);

        if (isRealRepair && isAllSuccess) {
            // 如果是真实的版本化修改，直接返回，无需下载明细
            return Optional.empty();
        }

        // The workbook is built from the whole result list with the real flag and repair type, and
        // it is uploaded to get a download URL.
        String url = POIUtils.getDownloadUrl(SXSSFWorkbookUtils.fillDetailResultWorkbook(workOuterToExcelInfoList, isRealRepair, repairType),
                SXSSFWorkbookUtils.generateFileName());
        return Optional.of(url);
    }

    /**
     * 修改结果确认框的回调，打开日志或刷新列表
     *
     * @param e 确认框关闭事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();

        // Only the callback id set in click is handled; any other confirm returns without action.
        if (callBackId.equals("after_repair_save_confirm")) {

            // Yes opens the health-log list in a new main tab, filtered to this request's id and
            // the repair operation type.
            if (MessageBoxResult.Yes.equals(e.getResult())) {
                ListShowParameter param = new ListShowParameter();
                param.setBillFormId("bd_accounthealth_log");
                param.setFormId("bos_list");
                param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                ListFilterParameter listFilterParameter = new ListFilterParameter();
                // If no request id was cached, the filter uses an empty string.
                String requestId = getPageCache().get("log_request_id") == null ? "" : getPageCache().get("log_request_id");
                List<QFilter> filterList = new ArrayList<>(4);
                filterList.add(new QFilter("requestid", "=", requestId));
                filterList.add(new QFilter("optype", "=", TYPE_REPAIR));

                listFilterParameter.setQFilters(filterList);
                param.setListFilterParameter(listFilterParameter);
                // 打开日志
                if (getPageCache().get("repair_type").equals(AccountPropCategory.ASST.getType())) {
                    this.getView().getParentView().getParentView().showForm(param);
                    this.getView().getParentView().getParentView().invokeOperation("refresh");
                    this.getView().getParentView().close();
                } else {
                    this.getView().getParentView().showForm(param);
                    this.getView().getParentView().invokeOperation("refresh");
                }
                this.getView().close();
            } else {
                // No opens no log but does the same refresh and close as Yes, chosen by repair
                // type.
                if (getPageCache().get("repair_type").equals(AccountPropCategory.ASST.getType())) {
                    this.getView().getParentView().getParentView().invokeOperation("refresh");
                    this.getView().getParentView().close();
                } else {
                    this.getView().getParentView().invokeOperation("refresh");
                }
                this.getView().close();


            }
        } else {
            return;
        }

    }

    /**
     * The operation log's user, IP and client type come from the current request context.
     * descParams fill the %s in the description, and the modify-content tag is the description's
     * untranslated text.
     */
    private AppLogInfo buildLogInfo(MultiLangEnumBridge opDescBridge, String opKey, MultiLangEnumBridge opNameBridge,
                                    long orgId, String entityId, String appId, String... descParams) {
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        appLogInfo.setBizAppID(appId);
        appLogInfo.setBizObjID(entityId);
        appLogInfo.setOpDesc(opDescBridge, descParams);
        appLogInfo.setOpName(opKey, opNameBridge);
        appLogInfo.setOpTime(TimeServiceHelper.now());
        appLogInfo.setOrgID(orgId);
        appLogInfo.setUserID(RequestContext.get().getCurrUserId());
        appLogInfo.setClientIP(RequestContext.get().getLoginIP());
        appLogInfo.setClientType(RequestContext.get().getClient());
        appLogInfo.setModifyContentTag(opDescBridge.getDescription());
        return appLogInfo;
    }
}
