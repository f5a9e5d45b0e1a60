/*
 * Lists, for a chosen set of account numbers, the organizations those account records are assigned
 * to under the organization passed in the useOrgId custom parameter, and reports the outcome of an
 * unassign run started from the same form. reflesh gathers rows from two queries (child
 * organizations' use records and the registration table of records created by that organization),
 * merges them per number and use organization, resolves organization names, and fills the
 * entryentity grid, capped at MAX_ROW rows. The unassign button hands the work to
 * AssignQueryHelper. The progress bar's ticks then read the page cache's "mark" value to show the
 * result, write an operation log and reload the grid once.
 */
package kd.fi.bd.formplugin.bdctrl;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.assign.OpLogHelper;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.DebugTrace;

/**
 * Implements ProgresssListener so that the progress bar registered in initialize calls back into
 * onProgress on every tick.
 */
public class AssignQueryPlugin extends AbstractFormPlugin implements ProgresssListener{

    /**
     * log信息
     */
    private static final Log logger = LogFactory.getLog(AssignQueryPlugin.class);

    /**
     * 进度条标识
     */
    public static final String PROGRESSBARAP = "progressbarap";

    /**
     * 使用登记表后缀
     */
    public static final String baseDataUseRegSuffix = "UseReg";
    /**
     * 异常表后缀
     */
    public static final String baseDataExcSuffix = "Exc";
    /**
     * 组织结构实体标识
     */
    public static final String entityID_org_structure = "bos_org_structure";

    /**
     * 取消分配权限
     */
    public static final String UNASSIGN_PERM = "80513209000000ac";
    /**
     * 查询数量限制
     */
    private static final int MAX_ROW = BillParamUtil.getIntegerValue("P9H6JC5EVP1","fi.bd.account.query.assign.limitsiz",100000);


    @Override
    public void initialize() {
        super.initialize();
        // Without registering this plugin on the progress bar, onProgress would never run and the
        // unassign result would never be shown.
        addClickListeners(new String[] { "btnunassign" });
        ProgressBar bar = getControl(PROGRESSBARAP);
        bar.addProgressListener(this);

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The F7 filter for the account field is attached here so it is in place before the user
        // can open the selector.
        fillAccount();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (control.getKey().equals("btnunassign")) {
            // Each click builds a new helper on the current view; this plugin only reacts
            // afterwards through the page cache values it reads in onProgress.
            new AssignQueryHelper(getView()).btnUnassign();
        }
    }

    @Override
    public void onProgress(ProgressEvent progressEvent) {
        // Works as a small state machine on the page cache key "mark". "finish" shows the outcome,
        // logs it, reloads the grid and moves to "closeview". "closeview" completes and stops the
        // bar. Either step runs only while no lock info comes back for the account table of the
        // selected rows.
        EntryGrid billList = getView().getControl("entryentity");
        int[] selectRows = billList.getSelectRows();
        String mark = getPageCache().get("mark");
        DLockInfo lockInfo = null;

        if (selectRows != null && selectRows.length > 0) {
            List<Long> ids = new ArrayList<>(selectRows.length);
            for (int selectRow : selectRows) {
                // Collects the dataid of every selected row so the account table behind the
                // selection can be looked up.
                ids.add((Long) this.getModel().getValue("dataid", selectRow));
            }
            //选中行的数据ID
            QFilter idFilters = new QFilter("id", "in", ids);
            // queryOne returns a single record, so the lock is checked only for the account table
            // of that record. With no selection or no match, lockInfo stays null and the state
            // step may run.
            DynamicObject accountObj = QueryServiceHelper.queryOne("bd_accountview", "accounttable_id", idFilters.toArray());
            if (accountObj != null) {
                //同一核算表分配锁
                lockInfo = DLock.getLockInfo("assignlock" + accountObj.getLong("accounttable_id"));
            }
        }

        if (lockInfo == null && "finish".equals(mark)) {
            String msg = getPageCache().get("msg");
            Set<String> acctCheckErrMsg = new HashSet<>();
            // The msg entry holds a JSON set of error texts. When it is empty the set stays empty
            // and the success branch is taken.
            if (StringUtils.isNotEmpty(msg)) {
                acctCheckErrMsg = JSONObject.parseObject(msg, Set.class);
            }
            // Success ids and their info are cached under keys prefixed with the page id, so two
            // open pages do not read each other's results.
            String successIds = getPageCache().get(getView().getPageId() + "success");
            //取消分配成功的数据ID
            List<Object> successPkIds = new ArrayList<>(10);
            if (StringUtils.isNotBlank(successIds)) {
                successPkIds = JSONObject.parseObject(successIds, List.class);
            }
            String successInfo = getPageCache().get(getView().getPageId() + "successInfo");
            Map<Object, String> successInfoMap = new HashMap<>(10);
            if (StringUtils.isNotBlank(successInfo)) {
                successInfoMap = JSONObject.parseObject(successInfo, Map.class);
            }

            MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge(
                    "\u53d6\u6d88\u5206\u914d\u5b8c\u6210", "CalLogUtils_1", "fi-cal-common");
            // Any error text turns the result into a failed OperationResult. Its bill count is the
            // number of selected rows, or 0 when nothing is selected. Otherwise a success
            // notification shows for 5000 ms.
            if (acctCheckErrMsg.size() > 0) {
                OperationResult r = new OperationResult();
                r.setSuccess(false);
                int billCount = 0;
                if (selectRows != null) {
                    if (selectRows.length > 0) {
                        billCount = selectRows.length;
                    }
                }
                r.setBillCount(billCount);
                r.setSuccessPkIds(successPkIds);
                r.setBillNos(successInfoMap);
                // Each distinct error text becomes one OperateErrorInfo. The supplier, accumulator
                // and combiner gather them into the ArrayList that setAllErrorInfo needs.
                ArrayList<OperateErrorInfo> errInfos = acctCheckErrMsg.stream().map(m -> {
                    OperateErrorInfo e = new OperateErrorInfo("common", ErrorLevel.Error, "test");
                    e.setMessage(m);
                    return e;
                }).collect(()-> {return new ArrayList<OperateErrorInfo>(10);},
                        (x,y)-> {x.add(y);},
                        (l,f)-> {l.addAll(f);});

                r.setAllErrorInfo(errInfos);
                // Reassigning the description here makes both the dialog message and the operation
                // log below use the failure text instead of the completion text.
                opDescBridge = new MultiLangEnumBridge(
                        "\u53d6\u6d88\u5206\u914d\u5b58\u5728\u5931\u8d25", "CalLogUtils_1",
                        "fi-cal-common");
                r.setMessage(opDescBridge.getDescription());
                this.getView().showOperationResult(r);
            } else {
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("\u64cd\u4f5c\u6210\u529f\u3002", "AssignHandle_0",
                                "fi-bd-formplugin", new Object[0]),
                        Integer.valueOf(5000));
            }
            //取消分配的操作日志
            MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge(
                    "\u53d6\u6d88\u5206\u914d", "AssignQueryHelper_2", "fi-bd-formplugin");
            // The log entry is written in both branches and is tied to the organization from the
            // useOrgId custom parameter.
            new OpLogHelper().addOperateLog(getView(), Long.parseLong(getView().getFormShowParameter().
                            getCustomParam("useOrgId").toString()), "", "unAssign", opNameBridge, opDescBridge,
                    new String[] { "" });
            // "mark" becomes "closeview" before the reload, so the next tick stops the bar instead
            // of showing the result and writing the log a second time.
            getPageCache().put("mark", "closeview");
            getView().getModel().deleteEntryData("entryentity");
            reflesh();
        } else if (lockInfo == null && "closeview".equals(mark)) {
            ProgressBar bar = getControl(PROGRESSBARAP);
            // Forces the bar to 100 percent before stopping it, then removes the loading mask that
            // covered the form during the run.
            bar.setPercent(100);
            bar.stop();
            getView().hideLoading();
        }
    }

    /**
     * 新建数据后刷新分配关系
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The first grid load happens here, once the model has its new data.
        reflesh();
    }

    /**
     * 核算项目变化时刷新分配关系
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first entry of the change set is compared.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        if(newValue == oldValue){
            return;
        }
        switch (key){
            case "accountview":
                // Only a change of the account field reloads the grid; other fields are ignored.
                reflesh();
                break;
        }
    }

    private void reflesh(){
        // useOrgId must be present and numeric, because it is parsed into the organization whose
        // assignments are listed.
        String assignOrgId = this.getView().getFormShowParameter().getCustomParam("useOrgId").toString();
        Long adminOrg = Long.parseLong(assignOrgId);

        DynamicObjectCollection accountViews =  (DynamicObjectCollection)getModel().getValue("accountview");
        // Reads the number of each selected account from the multi-select field's fbasedataid
        // objects.
        List<String> accNunbers = accountViews.stream().map(e1 -> e1.getDynamicObject("fbasedataid").getString("number")).collect(Collectors.toList());
        if(accNunbers == null || accNunbers.size() <= 0){
            // With no account chosen on the form, the numbers passed in the accNumbers custom
            // parameter are used instead.
            accNunbers = getView().getFormShowParameter().getCustomParam("accNumbers");
        }

        logger.info(String.format("AssignQueryPlugin,reflesh():ids.size= %d,idStr= %s", accNunbers.size(),
                accNunbers.stream().collect(Collectors.joining(","))));

        //数据key:FnumberAndUseorgid
        Set<Long> oidSet = new HashSet<>();
        // queryAssignRelation also fills oidSet with every creator, admin and use organization id
        // it meets, so their names can be fetched in one query.
        List<Map<String, String>> result = queryAssignRelation(adminOrg, accNunbers, oidSet);

        Map<String, String[]> orgNameMap = new HashMap<>(16);
        if (oidSet.size() > 0) {
            SqlBuilder orgNameSql = new SqlBuilder();
            // Maps each organization id (as a string) to its name and number in the current
            // request language. Ids with no row for that language are missing from the map and
            // show as empty strings below.
            orgNameSql.append("select o.fid, ol.fname,o.fnumber from t_org_org_l ol INNER JOIN t_org_org o on o.fid = ol.fid"
                    );
            orgNameSql.append("where ol.flocaleid = ?", getLocalLang());
            orgNameSql.appendIn("and ol.fid", oidSet.stream().collect(Collectors.toList()));
            try (DataSet dataSet = DB.queryDataSet("test", DBRoute.basedata, orgNameSql);) {
                for (Row row : dataSet) {
                    orgNameMap.put(row.getString("fid"), new String[] {row.getString("fname"), row.getString("fnumber")});
                }
            }
        }
        IDataModel model = getModel();
        // The grid is cleared before refilling, so rows from an earlier account selection never
        // remain.
        model.deleteEntryData("entryentity");

        //分配关系
        if (result.size() > 0) {
            int index = 0;
            // Creates min(result size, MAX_ROW) rows. With MAX_ROW 100000 and 100001 results,
            // 100000 rows are created and the extra relation only triggers the tip below.
            model.batchCreateNewEntryRow("entryentity", result.size() > MAX_ROW ? MAX_ROW : result.size());
            DynamicObjectCollection doc = model.getEntryEntity("entryentity");
            for (Map<String, String> map : result) {
                // Keeps index within the rows created above when the result exceeds MAX_ROW.
                if (index >= MAX_ROW) {
                    break;
                }
                doc.get(index).set("name", map.get("name"));
                doc.get(index).set("number", map.get("number"));
                String createorgid = map.get("createorgid");
                doc.get(index).set("createorg", orgNameMap.get(createorgid) == null ? "" : orgNameMap.get(createorgid)[0]);
                String adminorgid = map.get("adminorgid");
                doc.get(index).set("adminorg", orgNameMap.get(adminorgid) == null ? "" : orgNameMap.get(adminorgid)[0]);
                String useorgid = map.get("useorgid");
                doc.get(index).set("useorg", orgNameMap.get(useorgid) == null ? "" : orgNameMap.get(useorgid)[0]);
                // The use organization's number comes from slot 1 of the cached array and its name
                // from slot 0.
                doc.get(index).set("useorgnum", orgNameMap.get(useorgid) == null ? "" : orgNameMap.get(useorgid)[1]);
                doc.get(index).set("useorgid", map.get("useorgid"));
                doc.get(index).set("dataid", map.get("dataid"));
                doc.get(index).set("assignorgid", map.get("assignorgid"));
                index++;
            }
            // The entry cache is updated before the grid is refreshed, so the client sees the
            // values set directly on the collection.
            getModel().updateEntryCache(doc);
            getView().updateView("entryentity");
        }

        // The queries can return up to MAX_ROW + 1 relations, so the tip appears only when more than
        // MAX_ROW came back, that is when rows were cut off.
        if(result.size() > MAX_ROW){
            getView().showTipNotification(ResManager.loadKDString("查询数据量超出限制，请缩小查询范围。",
                    "AssignQueryPlugin_6", "fi-bd-formplugin", new Object[0]));
        }
    }


    /**
     * 查询分配关系
     * @param adminOrg 分配组织
     * @param accNumbers 科目编码
     * @param allOrgIds 返回-所有组织id
     * @return
     */
    private List<Map<String, String>> queryAssignRelation(Long adminOrg,List<String> accNumbers, Set<Long> allOrgIds){
        // Merges two sources into a LinkedHashMap keyed by number-useorgid. A key found by both
        // queries keeps the position from the child-organization query, but its values are
        // overwritten by the registration query. The returned list follows insertion order.
        List<Map<String, String>> result = new ArrayList<>(MAX_ROW);
        Map<String, Map<String, String>> assignRelations = new LinkedHashMap<>(MAX_ROW);
        Long accTableId = getView().getFormShowParameter().getCustomParam("accTableId");
        // 当前分配组织的所有下级组织
        Set<Long> childOrgIds =  BDUtil.getAllChildrenOrgIds(adminOrg, false);
        String key;
        Map<String, String> assignRelation;
        // The child-organization query runs only when adminOrg has at least one child; the
        // registration query below runs in every case.
        if(childOrgIds.size() > 0){
            SqlBuilder queryBySupSql = new SqlBuilder();
            // Asking for MAX_ROW + 1 rows lets the caller tell that rows were cut off.
            queryBySupSql.append("SELECT top " + (MAX_ROW + 1));
            queryBySupSql.append("a.fnumber, al.fname, a.fcreateorgid, a.fenddate,");
            queryBySupSql.append("u.fdataid, u.fuseorgid");

            queryBySupSql.append("from t_bd_account_u u ");
            queryBySupSql.append("INNER JOIN t_bd_account a on  a.fid = u.fdataid");
            queryBySupSql.append("left JOIN t_bd_account_l al on a.fid = al.fid and al.flocaleid = ? ", getLocalLang());
            // Passing the numbers through a HashSet removes duplicates from the IN list.
            queryBySupSql.appendIn("where a.fnumber ", new ArrayList(new HashSet(accNumbers)));
            queryBySupSql.append("and a.faccounttableid = ?  ", accTableId);
            queryBySupSql.appendIn("and u.fuseorgid ", new ArrayList(childOrgIds));
            // Only records whose fenddate equals AccountVersionUtil.getEndDate() are listed. The
            // registration query applies the same filter.
            queryBySupSql.append("and a.fenddate = ?  ",AccountVersionUtil.getEndDate());
            queryBySupSql.append("ORDER BY a.fnumber");
            if (DebugTrace.enable()) {
                logger.info(String.format("AssignQueryPlugin,reflesh():queryBySupSql= %s", new Object[] { queryBySupSql.toString() }));
            }
            try (DataSet dataSet = DB.queryDataSet("queryAssignRelation_queryBySupSql", DBRoute.of("fi"), queryBySupSql);) {
                for (Row row : dataSet) {
                    // The check runs before insertion, so the map can hold MAX_ROW + 1 entries,
                    // which is the overflow the caller tests for.
                    if (assignRelations.size() > MAX_ROW) {
                        break;
                    }
                    key = row.getString("fnumber") + "-" + row.getString("fuseorgid");
                    assignRelation = assignRelations.computeIfAbsent(key, k -> new LinkedHashMap<>(16));
                    assignRelation.put("name", row.getString("fname"));
                    assignRelation.put("number", row.getString("fnumber"));
                    assignRelation.put("createorgid", row.getString("fcreateorgid"));
                    // This query reads no admin organization column, so the creator organization
                    // is stored as the admin organization.
                    assignRelation.put("adminorgid", row.getString("fcreateorgid"));
                    assignRelation.put("useorgid", row.getString("fuseorgid"));
                    assignRelation.put("dataid", row.getString("fdataid"));
                    // Every relation records the queried organization as the assigning
                    // organization, whatever table it came from.
                    assignRelation.put("assignorgid", adminOrg.toString());
                    allOrgIds.add(row.getLong("fcreateorgid"));
                    allOrgIds.add(row.getLong("fuseorgid"));
                }
            }
        }

        // Reads the registration table for records created by adminOrg and used by other
        // organizations.
        SqlBuilder queryByCreateSql = new SqlBuilder();
        queryByCreateSql.append("SELECT top " + (MAX_ROW + 1));
        queryByCreateSql.append("a.fnumber, al.fname, a.fcreateorgid, a.fenddate,");
        queryByCreateSql.append("u.fdataid, u.fuseorgid, u.fadminorgid, u.fassignorgid");

        queryByCreateSql.append("from t_bd_accountusereg u");
        queryByCreateSql.append("INNER JOIN t_bd_account a on  a.fid = u.fdataid");
        queryByCreateSql.append("LEFT JOIN t_bd_account_l al on a.fid = al.fid and al.flocaleid = ?", getLocalLang());
        queryByCreateSql.appendIn("where a.fnumber ", new ArrayList(new HashSet(accNumbers)));
        queryByCreateSql.append("and a.faccounttableid = ?", accTableId);
        queryByCreateSql.append("and a.fcreateorgid = ?", adminOrg);
        // Leaves out rows where adminOrg itself is the user, so the organization's own use is
        // never listed.
        queryByCreateSql.append("and u.fuseorgid != ?", adminOrg);
        queryByCreateSql.append("and a.fenddate = ?",AccountVersionUtil.getEndDate());
        queryByCreateSql.append("ORDER BY a.fnumber");
        if (DebugTrace.enable()) {
            logger.info(String.format("AssignQueryPlugin,reflesh():queryByCreateSql= %s", new Object[] { queryByCreateSql.toString() }));
        }
        try (DataSet dataSet =DB.queryDataSet("queryAssignRelation_queryByCreateSql", DBRoute.of("fi"), queryByCreateSql);){
            for (Row row : dataSet) {
                // Shares the limit with the first query. If that query already filled MAX_ROW + 1
                // entries, this loop stops at its first row.
                if (assignRelations.size() > MAX_ROW) {
                    break;
                }
                // 同一编码下每个使用组织只保留一条
                key = row.getString("fnumber") + "-" + row.getString("fuseorgid");
                assignRelation = assignRelations.computeIfAbsent(key, k -> new LinkedHashMap<>(16));
                assignRelation.put("name", row.getString("fname"));
                assignRelation.put("number", row.getString("fnumber"));
                assignRelation.put("createorgid", row.getString("fcreateorgid"));
                // Unlike the first query, the admin organization comes from the registration row.
                assignRelation.put("adminorgid", row.getString("fadminorgid"));
                assignRelation.put("useorgid", row.getString("fuseorgid"));
                assignRelation.put("dataid", row.getString("fdataid"));
                assignRelation.put("assignorgid", adminOrg.toString());
                allOrgIds.add(row.getLong("fcreateorgid"));
                allOrgIds.add(row.getLong("fadminorgid"));
                allOrgIds.add(row.getLong("fuseorgid"));
            }
        }

        result.addAll(assignRelations.values());
        return result;
    }

    /**
     * 获取语言Id
     * @return
     */
    private String getLocalLang(){
        Locale locale = RequestContext.get().getLang().getLocale();
        // Builds the code in language_country form to match flocaleid; for example, a Chinese
        // (China) locale gives zh_CN.
        String langCode = locale.getLanguage()+"_"+locale.getCountry();
        return langCode;
    }


    /**
     * 限定科目F7的可选范围
     * */
    private void fillAccount() {
        BasedataEdit accountview = this.getControl("accountview");
        // The filter is rebuilt each time the selector opens, so it follows the current custom
        // parameters of the form.
        accountview.addBeforeF7SelectListener(e -> {
            List<Long> ids = getView().getFormShowParameter().getCustomParam("ids");
            Long accTableId = this.getView().getFormShowParameter().getCustomParam("accTableId");
            QFilter idFilter = new QFilter("id","in",ids);
            List<QFilter> qFilter = new ArrayList<>(2);
            qFilter.add(idFilter);
            // An account table id of 0 is treated like null, so the selector is then limited by
            // ids only.
            if (accTableId != null && (accTableId != 0 )) {
                QFilter accTableFilter = new QFilter("accounttable.id", "=", accTableId);
                qFilter.add(accTableFilter);
            }
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            // The filters are added to the list's existing filters rather than replacing them.
            showParameter.getListFilterParameter().getQFilters().addAll(qFilter);
        });
    }

}
