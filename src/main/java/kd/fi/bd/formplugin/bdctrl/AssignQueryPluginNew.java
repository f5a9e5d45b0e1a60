/*
 * Lists accounts that have been assigned to use organizations and lets the user cancel
 * assignments, in a list form with a control-unit tree on the left and an entry grid on the right.
 * On creation the form loads the control view's control-unit organizations into a flat node list
 * kept in the page cache. It builds the tree from that list lazily and may pre-fill the grid from
 * data ids passed in custom parameters. Query and search build SQL over the account
 * use-registration, account and localized-name tables for the checked organizations, read rows
 * into a map keyed by number and use org, resolve organization names and fill the grid. Cancelling
 * is handed to AssignQueryHelper, and progress-bar ticks poll a lock and page-cache keys to report
 * the outcome and re-run the query with the search criteria kept in the page cache.
 */
package kd.fi.bd.formplugin.bdctrl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.org.model.OrgTreeBuildType;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.bd.assign.OpLogHelper;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.BillParamUtil;

/**
 * 科目取消分配查询
 * 1. 左侧树按照控制性业务单元显示
 * 2. 右侧按照左侧树勾选的使用组织显示已分配的科目
 *
 */
public class AssignQueryPluginNew extends AbstractListPlugin implements TreeNodeQueryListener, TreeNodeCheckListener, SearchEnterListener, ProgresssListener {
    /**
     * Progress bar control whose ticks drive the polling in onProgress.
     */
    private static final String PROGRESSBARAP = "progressbarap";
    //业务单元树控件
    public static final String TREEVIEW = "treeviewap";
    public static final String entityID_org_structure = "bos_org_structure";
    public static final String baseDataExcSuffix = "Exc";
    /**
     * Custom-parameter keys carrying JSON lists of account data ids and use-org ids; reloadData
     * needs both to pre-fill the grid.
     */
    private static final String ASIGNEDDATAS = "asignedDatas";
    private static final String ASIGNEDORGS = "asignedOrgs";
    /**
     * Page-cache big-object key holding the JSON flat list of control-unit tree nodes built by
     * getAllOrg; queryTreeNodeChildren and treeNodeCheck read it back.
     */
    private static final String ALLORGLIST_KEY = "allOrgListKey";
    /**
     * Page-cache key where queryDB stores the JSON of the latest query result.
     */
    private static final String CURRENTQUERYRES = "currentQueryResult";
    private static final String ORGNAME = "orgname";
    /**
     * 取消分配权限 id
     */
    public static final String UNASSIGN_PERM = "80513209000000ac";
    /**
     * Row cap for refresh queries, read from a bill parameter with a fallback of 100000;
     * makeSQLBySearchText fetches one row more than this to detect overflow.
     */
    private static final int MAX_ROW = BillParamUtil.getIntegerValue("P9H6JC5EVP1", "fi.bd.account.query.assign.limitsiz", 100000);

    @Override
    public void initialize() {
        super.initialize();
        // Registers this plugin for lazy node loading and check events on the tree, clicks on the
        // two buttons, Enter in the search box and progress-bar ticks; without these registrations
        // the listener methods below are never called.
        TreeView tvLeft = this.getControl(TREEVIEW);
        tvLeft.addTreeNodeQueryListener(this);
        tvLeft.addTreeNodeCheckListener(this);
        this.addClickListeners(new String[] {"btn_query", "btn_assign_cancel"});
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
        ProgressBar bar = this.getControl(PROGRESSBARAP);
        bar.addProgressListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // Query re-runs with the filter cached by the last search, so the grid refreshes without
        // losing the criteria; a blank cached field list means no text filter.
        if (control.getKey().equals("btn_query")) {
            String filedlistStr = this.getPageCache().get("filedList");
            String filedValue = this.getPageCache().get("searchfiled");
            List<String> filedList = null;
            if (StringUtils.isNotBlank(filedlistStr)) {
                filedList = SerializationUtils.fromJsonString(filedlistStr, List.class);
            }
            this.refresh(filedList, filedValue);
        } else if (control.getKey().equals("btn_assign_cancel")) {
            // Cancelling assignment is delegated to the helper; its outcome is reported later by
            // onProgress.
            new AssignQueryHelper(this.getView()).btnUnassign();
        }

    }

    /**
     * Called on each progress-bar tick and acts as a poll: it waits until no assign lock exists
     * for the selected accounts' table, then acts according to the mark stored in the page cache.
     */
    public void onProgress(ProgressEvent progressEvent) {
        String mark = this.getPageCache().get("mark");
        EntryGrid billList = this.getView().getControl("entryentity");
        int[] selectRows = billList.getSelectRows();
        DLockInfo lockInfo = null;
        if (selectRows != null && selectRows.length > 0) {
            List<Long> ids = new ArrayList(selectRows.length);

            for (int selectRow : selectRows) {
                ids.add((Long) this.getModel().getValue("dataid", selectRow));
            }

            // Only one row is read, so the lock key uses the account table of whichever selected
            // account is returned, e.g. table id 42 gives key assignlock42. With no selected rows
            // lockInfo stays null and the lock check passes.
            QFilter idFilters = new QFilter("id", "in", ids);
            DynamicObject accountObj = QueryServiceHelper.queryOne("bd_accountview", "accounttable_id", idFilters.toArray());
            if (accountObj != null) {
                lockInfo = DLock.getLockInfo("assignlock" + accountObj.getLong("accounttable_id"));
            }
        }

        // Finish stage: collects messages, success ids and success info from the page cache, then
        // shows a failure result when any message exists and a success notice otherwise.
        if (lockInfo == null && "finish".equals(mark)) {
            String msg = this.getPageCache().get("msg");
            Set<String> acctCheckErrMsg = new HashSet();
            if (StringUtils.isNotEmpty(msg)) {
                acctCheckErrMsg = JSONObject.parseObject(msg, Set.class);
            }

            String successIds = this.getPageCache().get(this.getView().getPageId() + "success");
            List<Object> successPkIds = new ArrayList(10);
            if (StringUtils.isNotBlank(successIds)) {
                successPkIds = JSONObject.parseObject(successIds, List.class);
            }

            Map<Object, String> successInfoMap = new HashMap(10);
            String successInfo = this.getPageCache().get(this.getView().getPageId() + "successInfo");
            if (StringUtils.isNotBlank(successInfo)) {
                successInfoMap = JSONObject.parseObject(successInfo, Map.class);
            }

            MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("取消分配完成", "CalLogUtils_1", "fi-cal-common");
            OperationResult r;
            // Each cached message becomes one error entry; the bill count is the number of
            // selected grid rows, or 0 when none are selected.
            if (acctCheckErrMsg.size() > 0) {
                r = new OperationResult();
                r.setSuccess(false);
                int billCount = 0;
                if (selectRows != null && selectRows.length > 0) {
                    billCount = selectRows.length;
                }

                r.setBillCount(billCount);
                r.setSuccessPkIds(successPkIds);
                r.setBillNos(successInfoMap);
                ArrayList<OperateErrorInfo> errInfos = (ArrayList) acctCheckErrMsg.stream().map((m) -> {
                    OperateErrorInfo e = new OperateErrorInfo("common", ErrorLevel.Error, "test");
                    e.setMessage(m);
                    return e;
                }).collect(() -> {
                    return new ArrayList(10);
                }, (x, y) -> {
                    x.add(y);
                }, (l, f) -> {
                    l.addAll(f);
                });
                r.setAllErrorInfo(errInfos);
                opDescBridge = new MultiLangEnumBridge("取消分配存在失败", "CalLogUtils_1", "fi-cal-common");
                r.setMessage(opDescBridge.getDescription());
                this.getView().showOperationResult(r);
            } else {
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "AssignHandle_0", "fi-bd-formplugin", new Object[0]), 5000);
            }

            MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("取消分配", "AssignQueryHelper_2", "fi-bd-formplugin");
            OpLogHelper opLogHelper = new OpLogHelper();
            // Requires the useOrgId custom parameter; if it is absent, toString on null throws
            // before the log is written.
            long useOrgId = Long.parseLong(this.getView().getFormShowParameter().getCustomParam("useOrgId").toString());
            opLogHelper.addOperateLog(this.getView(), useOrgId, "", "unAssign", opNameBridge, opDescBridge, new String[] {""});
            // Setting the mark to closeview makes the next tick without a lock stop the bar, so
            // the finish branch runs once per operation.
            this.getPageCache().put("mark", "closeview");
            // The grid is cleared and rebuilt with the cached search filter so rows just
            // unassigned drop out.
            this.getView().getModel().deleteEntryData("entryentity");
            String filedlistStr = this.getPageCache().get("filedList");
            String filedValue = this.getPageCache().get("searchfiled");
            List<String> filedList = null;
            if (StringUtils.isNotBlank(filedlistStr)) {
                filedList = SerializationUtils.fromJsonString(filedlistStr, List.class);
            }

            this.refresh(filedList, filedValue);
        } else if (lockInfo == null && "closeview".equals(mark)) {
            ProgressBar bar = this.getControl(PROGRESSBARAP);
            bar.setPercent(100);
            bar.stop();
            this.getView().hideLoading();
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Sets cpn to false in the tree control's metadata before any nodes are added.
        Map<String, Object> treeParams = new HashMap();
        treeParams.put("cpn", Boolean.FALSE);
        this.getView().updateControlMetadata(TREEVIEW, treeParams);
        String entityNumber = getView().getFormShowParameter().getCustomParam("entityNumber");
        DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(entityNumber);
        // Without a control view for the entity, the tree and the grid are left empty.
        if (null == ctrlview) {
            return;
        }
        List<TreeNode> orgList = this.getAllOrg(ctrlview);
        if (!CollectionUtils.isEmpty(orgList)) {
            // An empty node list is not cached, so the tree expansion and check handlers later
            // return early.
            this.getView().getPageCache().putBigObject(ALLORGLIST_KEY, SerializationUtils.toJsonString(orgList));
        }

        // The tree must be built after the node list is cached, because initCUAssignTree triggers
        // queryTreeNodeChildren, which reads that cache.
        this.initCUAssignTree((Long) ctrlview.getPkValue());
        this.reloadData();

    }


    private void reloadData() {
        String asignDatasStr = getView().getFormShowParameter().getCustomParam(ASIGNEDDATAS);
        String useOrgIdsStrs = getView().getFormShowParameter().getCustomParam(ASIGNEDORGS);

        // The grid is pre-filled only when both JSON parameters are present; otherwise it stays
        // empty until the user queries.
        if (StringUtils.isNotEmpty(asignDatasStr) && StringUtils.isNotEmpty(useOrgIdsStrs)) {
            List<Long> asignDataIds = SerializationUtils.fromJsonString(asignDatasStr, List.class);
            Set<String> useOrgIds = SerializationUtils.fromJsonString(useOrgIdsStrs, Set.class);
            this.queryBillListByDataIds(asignDataIds, useOrgIds);
        }

    }

    /**
     * Lazy loading for a tree node: finds the node with the same id in the cached flat list and
     * adds its children, which getAllOrg already trimmed to control units. A node not in the list
     * gets no children, and the cached list is deserialized again on each call.
     */
    public void queryTreeNodeChildren(final TreeNodeEvent treeNodeEvent) {
        String allOrgStr = this.getView().getPageCache().getBigObject(ALLORGLIST_KEY);
        if (null == allOrgStr) {
            return;
        }

        String currentNodeId = treeNodeEvent.getNodeId().toString();
        TreeView tvLeft = this.getControl(TREEVIEW);
        List<TreeNode> allNodeList = SerializationUtils.fromJsonStringToList(allOrgStr, TreeNode.class);
        Iterator iterator = allNodeList.iterator();

        while (iterator.hasNext()) {
            TreeNode node = (TreeNode) iterator.next();
            String nodeId = node.getId();
            if (currentNodeId.equals(nodeId)) {
                tvLeft.addNodes(node.getChildren());
                break;
            }
        }

    }

    /**
     * Resets the tree to the root of the given org view and requests the root's children, which
     * lands in queryTreeNodeChildren. A missing root throws a business exception.
     */
    private void initCUAssignTree(Long orgViewId) {
        TreeView tvLeft = this.getControl(TREEVIEW);
        tvLeft.deleteAllNodes();
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewId(orgViewId);
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
        if (rootNode == null) {
            throw new KDBizException(ResManager.loadKDString("查询业务单元根组织失败。", "AssignQueryPluginNew_2", "fi-bd-formplugin", new Object[0]));
        } else {
            tvLeft.addNode(rootNode);
            tvLeft.queryTreeNodeChildren("", rootNode.getId());
        }
    }

    /**
     * Query path: SQL from the checked orgs and search filter, rows read and cached, org ids
     * collected while reading, names resolved in one load, grid filled. With more than MAX_ROW
     * rows the grid still receives every fetched row (at most MAX_ROW plus one) and a tip asks the
     * user to narrow the range.
     */
    private void refresh(List<String> filedList, String filedValue) {
        //获取基础资料类型标识
        String entity = this.getView().getFormShowParameter().getCustomParam("entityNumber");
        // A locale id such as zh_CN, formed from language and country, selects the matching name
        // row in t_bd_account_l.
        String lang = RequestContext.get().getLang().getLocale().getLanguage() + "_" + RequestContext.get().getLang().getLocale().getCountry();
        SqlBuilder sql = this.makeSQLBySearchText(entity, lang, filedList, filedValue);
        Set<String> oidSet = new HashSet();
        Map<String, Map<String, String>> result = this.queryDB(sql, entity, oidSet);
        Map<String, String> orgNameMap = this.getOrgNameByOrgId(oidSet);
        this.makeBillList(result, orgNameMap);

        if (result.size() > MAX_ROW) {
            this.getView().showTipNotification(ResManager.loadKDString("查询数据量超出限制，请缩小查询范围。", "AssignQueryPlugin_6", "fi-bd-formplugin", new Object[0]));
        }

    }

    public void search(SearchEnterEvent searchEnterEvent) {
        List<Map<String, Object>> searchFields = searchEnterEvent.getSearchFields();
        // No search fields clears the cached filter and queries without one. Otherwise only the
        // first search entry and its first value are used, and both are cached for later btn_query
        // clicks and for the refresh after cancelling.
        if (searchFields == null) {
            this.getPageCache().put("filedList", null);
            this.getPageCache().put("searchfiled", null);
            this.refresh(null, null);
        } else {
            List<String> filedList = (List) searchFields.get(0).get("fieldName");
            List<String> text = (List) searchFields.get(0).get("value");
            String filelistStr = SerializationUtils.toJsonString(filedList);
            this.getPageCache().put("filedList", filelistStr);
            this.getPageCache().put("searchfiled", text.get(0));
            this.refresh(filedList, text.get(0));
        }

    }

    /**
     * Builds the capped query for the tree's checked organizations within the account table given
     * by the accTableId custom parameter, limited to assigned rows and to the version end date
     * from AccountVersionUtil, ordered by number.
     */
    private SqlBuilder makeSQLBySearchText(String entity, String lang, List<String> filedList, String filedValue) {
        String primaryKey = ORM.create().getDataEntityType(entity).getPrimaryKey().getAlias();
        TreeView treeView = this.getView().getControl(TREEVIEW);
        List<String> orgIDs = treeView.getTreeState().getCheckedNodeIds();
        Set<Long> uOrgIds = Sets.newHashSetWithExpectedSize(orgIDs.size());
        Iterator orgIdIterator = orgIDs.iterator();

        while (orgIdIterator.hasNext()) {
            String id = (String) orgIdIterator.next();
            uOrgIds.add(Long.parseLong(id));
        }

        // With nothing checked, id 0 is used so the IN list is not empty; only use-org rows with
        // id 0 can then match.
        if (orgIDs.size() == 0) {
            uOrgIds.add(0L);
        }

        long accTableId = Long.parseLong(this.getView().getFormShowParameter().getCustomParam("accTableId").toString());
        SqlBuilder sb = new SqlBuilder();
        // One row beyond MAX_ROW is fetched so the result can exceed the limit when more rows
        // match. With the default of 100000, up to 100001 rows come back, and refresh() then warns
        // because the size exceeds MAX_ROW.
        sb.append(" SELECT top " + (MAX_ROW + 1) + " m.fnumber mfnumber, ml.fname mlfname, mu.fdataid fdataid, m.fcreateorgid coid, mu.fuseorgid uoid, mu.fadminorgid aoid, mu.fassignorgid assignorgid ", new Object[0]);
        sb.append(" from t_bd_accountusereg mu ", new Object[0]);
        sb.append(" INNER JOIN t_bd_account m on  m.", new Object[0]).append(primaryKey, new Object[0]).append(" = mu.fdataid", new Object[0]);
        sb.append(" INNER JOIN t_bd_account_l ml on m.", new Object[0]).append(primaryKey, new Object[0]).append(" = ml.", new Object[0]).append(primaryKey, new Object[0]);
        // Locale, org ids, account table and end date are bound as parameters, while the search
        // filter below is appended as literal text.
        sb.append(" and ml.flocaleid = ? ", new Object[] {lang});
        sb.appendIn(" where mu.fuseorgid ", new ArrayList(uOrgIds));
        sb.append("and mu.fisassign = '1'  ", new Object[0]);
        sb.append(" and m.faccounttableid = ?", new Object[] {accTableId});
        sb.append(" and m.fenddate = ?  ", new Object[] {AccountVersionUtil.getEndDate()});
        String searchFilter = this.getSearchFilter(filedList, filedValue);
        if (StringUtils.isNotBlank(searchFilter)) {
            sb.append(searchFilter, new Object[0]);
        }

        sb.append(" ORDER BY m.fnumber", new Object[0]);
        return sb;
    }

    /**
     * Turns the search into one clause: the first field opens with and plus a parenthesis, later
     * fields join with or, and each field is matched with IN against every whitespace-separated
     * word. For fields [number, name] and value "1001 1002" it yields " and ( m.fnumber
     * in('1001','1002')  or  ml.fname in('1001','1002') )". Fields other than name map to the
     * number column; a null list or value gives an empty string.
     */
    private String getSearchFilter(List<String> filedList, String filedValue) {
        StringBuilder sb = new StringBuilder();
        if (filedList != null && filedValue != null) {
            String[] values = filedValue.split("\\s+");
            filedValue = this.convertToStringParam(values);

            for (int i = 0; i < filedList.size(); ++i) {
                String filed = filedList.get(i);
                String filedStr = " m.fnumber ";
                if ("name".equals(filed)) {
                    filedStr = " ml.fname ";
                }

                String operator = " and ";
                if (i > 0) {
                    operator = " or ";
                }

                sb.append(operator);
                if (i == 0) {
                    sb.append("(");
                }

                sb.append(filedStr).append("in(").append(filedValue).append(") ");
            }

            sb.append(')');
        }

        return sb.toString();
    }

    /**
     * Quotes each value and joins them with commas, e.g. [10, O'B] gives '10','O''B'. An empty
     * array gives '' so the IN list still has one item.
     */
    private String convertToStringParam(String[] values) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < values.length; ++i) {
            // 转义单引号，避免搜索文本破坏 SQL
            result.append("'").append(values[i].replace("'", "''")).append("'");
            if (i + 1 != values.length) {
                result.append(',');
            }
        }

        if (result.length() == 0) {
            return "''";
        } else {
            return result.toString();
        }
    }

    /**
     * Runs the SQL on the entity's DB route. Rows go into a LinkedHashMap to keep the ORDER BY
     * order, keyed by number followed by use-org id, so number 1001 with use org 7 is keyed 10017,
     * and a later row with the same key replaces the value but keeps the first position. Create,
     * admin and use org ids are added to oidSet for the name lookup.
     */
    private Map<String, Map<String, String>> queryDB(SqlBuilder sql, String entity, final Set<String> oidSet) {
        String dbRouteKey = ORM.create().getDataEntityType(entity).getDBRouteKey();
        DBRoute dbRoute = DBRoute.of(dbRouteKey);
        Map<String, Map<String, String>> result = DB.query(dbRoute, sql, new ResultSetHandler<Map<String, Map<String, String>>>() {
            public Map<String, Map<String, String>> handle(ResultSet rs) throws Exception {
                Map<String, Map<String, String>> dataMap = new LinkedHashMap(16);

                while (rs.next()) {
                    Map<String, String> map = new HashMap(16);
                    map.put("name", rs.getString("mlfname"));
                    map.put("number", rs.getString("mfnumber"));
                    oidSet.add(rs.getString("coid"));
                    oidSet.add(rs.getString("aoid"));
                    oidSet.add(rs.getString("uoid"));
                    map.put("assignorgid", rs.getString("assignorgid"));
                    map.put("createorgid", rs.getString("coid"));
                    map.put("adminorgid", rs.getString("aoid"));
                    map.put("useorgid", rs.getString("uoid"));
                    map.put("dataid", rs.getString("fdataid"));
                    dataMap.put(rs.getString("mfnumber") + rs.getString("uoid"), map);
                }

                return dataMap;
            }
        });
        // Each query overwrites the cached result under currentQueryResult.
        this.getPageCache().put(CURRENTQUERYRES, SerializationUtils.toJsonString(result));
        return result;
    }

    /**
     * Maps org id strings to names loaded from bos_org through the cache. A null or empty set
     * gives an empty map, which is still written under orgname, so that cache entry always matches
     * the latest query.
     */
    private Map<String, String> getOrgNameByOrgId(Set<String> oidSet) {
        Map<String, String> orgNameMap = new HashMap();
        if (oidSet != null && oidSet.size() > 0) {
            QFilter filter1 = new QFilter("id", "in", BDUtil.groupTransferStr2Long(oidSet, new LinkedList()));
            QFilter[] filters = new QFilter[] {filter1};
            Map<Object, DynamicObject> dynamicObjects = BusinessDataServiceHelper.loadFromCache("bos_org", "id,name", filters);
            Iterator<DynamicObject> orgs = dynamicObjects.values().iterator();

            while (orgs.hasNext()) {
                DynamicObject org = orgs.next();
                String id = org.getString("id");
                String name = org.getString("name");
                orgNameMap.put(id, name);
            }
        }

        this.getPageCache().put(ORGNAME, SerializationUtils.toJsonString(orgNameMap));
        return orgNameMap;
    }

    /**
     * Replaces grid rows with the result in map order: rows are created in one batch, then row i
     * gets the i-th entry. Org columns show names from orgNameMap, null where no name was found,
     * while useorgid and dataid keep raw ids; onProgress reads dataid back. An empty result leaves
     * the grid cleared without a view refresh.
     */
    private void makeBillList(Map<String, Map<String, String>> result, Map<String, String> orgNameMap) {
        IDataModel model = this.getModel();
        model.deleteEntryData("entryentity");
        if (result.size() > 0) {
            int index = 0;
            model.batchCreateNewEntryRow("entryentity", result.size());
            DynamicObjectCollection doc = model.getEntryEntity("entryentity");
            Iterator entryIterator = result.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry<String, Map<String, String>> entry = (Map.Entry) entryIterator.next();
                Map<String, String> map = entry.getValue();
                doc.get(index).set("name", map.get("name"));
                doc.get(index).set("number", map.get("number"));
                doc.get(index).set("assignorgid", map.get("assignorgid"));
                doc.get(index).set("createorg", orgNameMap.get(map.get("createorgid")));
                doc.get(index).set("adminorg", orgNameMap.get(map.get("adminorgid")));
                doc.get(index).set("useorg", orgNameMap.get(map.get("useorgid")));
                doc.get(index).set("useorgid", map.get("useorgid"));
                doc.get(index).set("dataid", map.get("dataid"));
                ++index;
            }

            this.getModel().updateEntryCache(doc);
            this.getView().updateView("entryentity");
        }

    }

    /**
     * Pre-fill path used by reloadData: the same read, name lookup and grid fill as refresh, but
     * rows are selected by the given data ids and use orgs.
     */
    public void queryBillListByDataIds(List<Long> asignDataIds, Set<String> orgIds) {
        String entity = this.getView().getFormShowParameter().getCustomParam("entityNumber");
        String lang = RequestContext.get().getLang().getLocale().getLanguage() + "_" + RequestContext.get().getLang().getLocale().getCountry();
        SqlBuilder sql = this.makeSQL(entity, lang, asignDataIds, orgIds);
        Set<String> oidSet = new HashSet();
        Map<String, Map<String, String>> result = this.queryDB(sql, entity, oidSet);
        Map<String, String> orgNameMap = this.getOrgNameByOrgId(oidSet);
        this.makeBillList(result, orgNameMap);
    }

    /**
     * Unlike the search query, this one has no row cap, no account-table or assigned-flag
     * condition and no text filter. Duplicate data ids are removed through a HashSet before the IN
     * list is built, and every use-org id must parse as a long.
     */
    private SqlBuilder makeSQL(String entity, String lang, List<Long> asignDataIds, Set<String> useOrgIds) {
        String primaryKey = ORM.create().getDataEntityType(entity).getPrimaryKey().getAlias();
        Set<Long> uOrgIds = Sets.newHashSetWithExpectedSize(useOrgIds.size());
        Iterator orgIdIterator = useOrgIds.iterator();

        while (orgIdIterator.hasNext()) {
            String id = (String) orgIdIterator.next();
            uOrgIds.add(Long.parseLong(id));
        }

        SqlBuilder sb = new SqlBuilder();
        sb.append(" SELECT m.fnumber mfnumber, ml.fname mlfname, mu.fdataid fdataid, m.fcreateorgid coid, mu.fuseorgid uoid, mu.fadminorgid aoid, mu.fassignorgid assignorgid", new Object[0]);
        sb.append(" from t_bd_accountusereg mu ", new Object[0]);
        sb.append(" INNER JOIN t_bd_account m on  m.", new Object[0]).append(primaryKey, new Object[0]).append(" = mu.fdataid", new Object[0]);
        sb.append(" INNER JOIN t_bd_account_l ml on m.", new Object[0]).append(primaryKey, new Object[0]).append(" = ml.", new Object[0]).append(primaryKey, new Object[0]);
        sb.append(" and ml.flocaleid = ? ", new Object[] {lang});
        sb.appendIn(" where mu.fuseorgid ", new ArrayList(uOrgIds));
        sb.appendIn(" and mu.fdataid ", new ArrayList(new HashSet(asignDataIds)));
        sb.append(" and m.fenddate = ?  ", new Object[] {AccountVersionUtil.getEndDate()});
        sb.append(" ORDER BY m.fnumber", new Object[0]);
        return sb;
    }

    /**
     * Check handler: looks the node up in the cached flat list and, when the include-children box
     * is ticked, adds all its descendants, then checks or unchecks them together. Nodes not in the
     * cached list are ignored.
     */
    public void treeNodeCheck(TreeNodeCheckEvent event) {
        String allOrgStr = this.getView().getPageCache().getBigObject(ALLORGLIST_KEY);
        if (StringUtils.isEmpty(allOrgStr)) {
            return;
        }

        String checkedNodeId = event.getNodeId().toString();
        List<TreeNode> nodeList = SerializationUtils.fromJsonStringToList(allOrgStr, TreeNode.class);
        TreeNode node = this.getTreeNode(checkedNodeId, nodeList);
        if (null == node) {
            return;
        }

        List<TreeNode> nodes = new ArrayList(16);
        nodes.add(node);
        // Unboxing assumes chkincludechild holds a non-null value.
        boolean includeChildren = (Boolean) this.getModel().getValue("chkincludechild");
        if (includeChildren) {
            this.getChildrenNodeList(node, nodes);
        }

        TreeView tvLeft = this.getControl(TREEVIEW);
        if (event.getChecked()) {
            tvLeft.checkNodes(nodes);
        } else {
            List<String> uncheckNodeIds = new ArrayList(nodes.size());
            nodes.forEach((unCheckNode) -> {
                uncheckNodeIds.add(unCheckNode.getId());
            });
            tvLeft.uncheckNodes(uncheckNodeIds);
        }

    }

    /**
     * 获取组织视图下所有控制单元组织节点，子节点只保留控制单元。
     */
    private List<TreeNode> getAllOrg(DynamicObject ctrlView) {
        // The view is looked up by number with hidden parents filled in, whereas initCUAssignTree
        // looks up the root by view id.
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber(String.valueOf(ctrlView.get("number")));
        param.setTreeBuildType(OrgTreeBuildType.FILL_HIDDEN_PARENT_ALL);
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
        List<TreeNode> allChildOrgNodeList = OrgUnitServiceHelper.getTreeChildren(param);
        if (null == rootNode) {
            return Collections.emptyList();
        } else {
            SqlBuilder builder = new SqlBuilder();
            // Control-unit org ids of this view from the org structure table; only nodes whose id
            // is in this set are kept at each level.
            builder.append("select forgid from t_org_structure where fisctrlunit = '1' and fviewid = ?;", new Object[] {ctrlView.getPkValue()});
            Set<String> allCtrlUintOrgIds = DB.query(DBRoute.basedata, builder, (rs) -> {
                Set<String> result = new HashSet(16);

                while (rs.next()) {
                    result.add(rs.getString("forgid"));
                }

                return result;
            });
            List<TreeNode> nodeList = new ArrayList(allChildOrgNodeList.size());
            List<TreeNode> rootNodeChildList = new ArrayList(allChildOrgNodeList.size());
            // The root is listed only when it is itself a control unit; its child list is filled
            // below with control-unit nodes whose parent is the root.
            if (allCtrlUintOrgIds.contains(rootNode.getId())) {
                rootNode.setChildren(rootNodeChildList);
                nodeList.add(rootNode);
            }

            if (CollectionUtils.isEmpty(allChildOrgNodeList)) {
                return nodeList;
            } else {
                List<TreeNode> cuOrgChildNodeList = new ArrayList(allChildOrgNodeList.size());
                Iterator nodeIterator = allChildOrgNodeList.iterator();

                // The outer loop runs once: a single pass over all returned nodes, then
                // getChildNode handles deeper levels and the method returns.
                while (true) {
                    while (nodeIterator.hasNext()) {
                        TreeNode node = (TreeNode) nodeIterator.next();
                        if (allCtrlUintOrgIds.contains(node.getId())) {
                            List<TreeNode> children = node.getChildren();
                            List tempChildOrgList;
                            // Each control-unit node's children are cut to control units; if none
                            // remain, children become null so the node has nothing to expand.
                            if (!CollectionUtils.isEmpty(children)) {
                                tempChildOrgList = new ArrayList(children.size());
                                Iterator childIterator = children.iterator();

                                while (childIterator.hasNext()) {
                                    TreeNode childrenNode = (TreeNode) childIterator.next();
                                    if (allCtrlUintOrgIds.contains(childrenNode.getId())) {
                                        tempChildOrgList.add(childrenNode);
                                    }
                                }

                                if (tempChildOrgList.size() > 0) {
                                    node.setChildren(tempChildOrgList);
                                } else {
                                    node.setChildren(null);
                                }
                            }

                            // Only direct children of the root go into rootNodeChildList, the list
                            // already set as the root's children, so expanding the root shows
                            // them.
                            if (node.getParentid().equals(rootNode.getId())) {
                                rootNodeChildList.add(node);
                            }

                            nodeList.add(node);
                            cuOrgChildNodeList.add(node);
                        }
                    }

                    // Deeper levels are appended to nodeList by getChildNode before the flat list
                    // is returned for caching.
                    this.getChildNode(cuOrgChildNodeList, nodeList, allCtrlUintOrgIds);
                    return nodeList;
                }
            }
        }
    }

    /**
     * Depth-first walk: for each node with children, adds its control-unit children to allOrgs,
     * replaces its children with that filtered list (or null), then recurses into the children
     * list as it was read before the replacement. Nodes without children are skipped by the
     * do-while.
     */
    private void getChildNode(List<TreeNode> orgChildrenTreeData, List<TreeNode> allOrgs, Set<String> allCtrlUintOrgIds) {
        Iterator nodeIterator = orgChildrenTreeData.iterator();

        while (true) {
            TreeNode node;
            List childNode;
            do {
                if (!nodeIterator.hasNext()) {
                    return;
                }

                node = (TreeNode) nodeIterator.next();
                childNode = node.getChildren();
            } while (null == childNode || childNode.isEmpty());

            List<TreeNode> tempChildOrgs = new ArrayList(node.getChildren().size());
            Iterator childIterator = node.getChildren().iterator();

            while (childIterator.hasNext()) {
                TreeNode childrenNode = (TreeNode) childIterator.next();
                if (allCtrlUintOrgIds.contains(childrenNode.getId())) {
                    allOrgs.add(childrenNode);
                    tempChildOrgs.add(childrenNode);
                }
            }

            if (tempChildOrgs.size() > 0) {
                node.setChildren(tempChildOrgs);
            } else {
                node.setChildren(null);
            }

            this.getChildNode(childNode, allOrgs, allCtrlUintOrgIds);
        }
    }

    /**
     * Linear search of the flat list by id; returns null when no node matches.
     */
    private TreeNode getTreeNode(String checkedNodeId, List<TreeNode> nodeList) {
        Iterator iterator = nodeList.iterator();

        while (iterator.hasNext()) {
            TreeNode node = (TreeNode) iterator.next();
            String nodeId = node.getId();
            if (checkedNodeId.equals(nodeId)) {
                return node;
            }
        }

        return null;
    }

    /**
     * Appends all descendants depth-first: a node's whole child list first, then each child's
     * subtree. Stops at null or empty children, which getAllOrg sets when no control units remain
     * below a node.
     */
    private void getChildrenNodeList(TreeNode node, List<TreeNode> list) {
        List<TreeNode> children = node.getChildren();
        if (CollectionUtils.isEmpty(children)) {
            return;
        }

        list.addAll(children);
        children.forEach((child) -> {
            this.getChildrenNodeList(child, list);
        });
    }
}
