/*
 * Tree list for scheduled-task configurations (bd_sch_config), with a root node, cloud nodes and
 * app nodes. loadAllAppNodes builds the tree from the runtime subsystem tree and attaches to each
 * app the ids of the configurations whose schedule job's task class maps to that app.
 * buildTreeListFilter turns the selected node into an id filter on the list. The batchnew
 * operation opens a schedule list, and when that list closes, configurations are saved for the
 * schedules that have none yet, then the tree is rebuilt. The refresh operation rebuilds the tree,
 * and exportksql writes insert scripts for the selected rows to a temporary file for download.
 */
package kd.fi.bd.formplugin.schedual;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.util.io.IOUtils;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptBuilder;
import kd.bos.util.StringUtils;

/***
 * 调度计划任务配置树形列表
 *
 */
public class FiSchedualConfigListPlugin extends StandardTreeListPlugin {
    /**
     * Key in each app node's data map for its list of configuration ids; buildTreeListFilter reads
     * the lists back under the same key.
     */
    private static final String CONFIG_IDS = "configIds";
    /**
     * Only a starting capacity for maps and lists, which grow past it as needed.
     */
    private static final Integer INITIAL_CAPACITY = 10;
    private static final String BD_SCH_CONFIG = "bd_sch_config";
    private static final String SCHSCHEDULE_ID = "schschedule.id";
    /**
     * The cloud ids of the show parameter's "bizCloudIds", null when it has none. It is passed to
     * getRuntimeSubsysTree as is.
     */
    private String[] cloudIds = null;

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        //根据id去获取当前的树型节点；
        TreeNode currentNode = this.getTreeModel().getRoot().getTreeNode(e.getNodeId().toString(), 3);
        e.setChildNodes(currentNode.getChildren());
    }

    @Override
    public void initializeTree(EventObject e) {
        // initTree runs first, so the focused node id, if there is one, is saved as the custom
        // param "id" before the root is replaced.
        this.initTree();
        // 加载树型节点
        getTreeListView().getTreeModel().setRoot(this.loadAllAppNodes());
    }

    @Override
    public void treeToolbarClick(EventObject e) {

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        ListShowParameter parameter = (ListShowParameter) e.getFormShowParameter();
        if (parameter != null) {
            // A comma-separated value such as "a,b" gives the array ["a","b"]; a missing or empty
            // param leaves cloudIds as it was.
            String bizCloudIds = parameter.getCustomParam("bizCloudIds");
            if (StringUtils.isNotEmpty(bizCloudIds)) {
                cloudIds = bizCloudIds.split(",");
            }
        }
    }

    // 重写树过滤条件值
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        String nodeId = e.getNodeId().toString();
        // "-1" is the root id set by loadAllAppNodes, so choosing the root adds no id filter.
        if (nodeId.equalsIgnoreCase("-1")) {
            return;
        }
        TreeNode root = this.getTreeListView().getTreeModel().getRoot();
        TreeNode current = root.getTreeNode(nodeId, 2);
        @SuppressWarnings("unchecked")
        Map<String, String> nodeData = (Map<String, String>) current.getData();
        String nodeType = nodeData.get("type");
        QFilter qFilter = null;
        // A cloud filters on all ids of its apps together; a cloud with no child apps gets the
        // single-value filter id = -1 rather than an in-list.
        if ("cloud".equals(nodeType)) {
            if (current.getChildren() == null || current.getChildren().isEmpty()) {
                qFilter = new QFilter("id", "=", -1);
            } else {
                List<Long> configIdList = new ArrayList<>();
                for (TreeNode node : current.getChildren()) {
                    @SuppressWarnings("unchecked")
                    Map<String, List<Long>> data = (Map<String, List<Long>>) node.getData();
                    List<Long> configIds = data.get(CONFIG_IDS);
                    if (configIds != null) {
                        configIdList.addAll(configIds);
                    }
                }
                // If every child app has a null list, configIdList is empty and the in-filter is
                // built with no values.
                qFilter = new QFilter("id", "in", configIdList);
            }

        } else if (nodeType.equals("app")) {
            @SuppressWarnings("unchecked")
            Map<String, List<Long>> data = (Map<String, List<Long>>) current.getData();
            // An app with no configs gets id = -1, as a cloud with no apps does.
            qFilter = data.get(CONFIG_IDS) == null ? new QFilter("id", "=", -1) : new QFilter("id", "in", data.get(CONFIG_IDS));
        }
        e.addQFilter(qFilter);
        e.setCancel(true);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 批量新增
        switch (args.getOperateKey()) {
            case "batchnew":
                // The sch_schedule list opens in multi-select mode only after the operation
                // succeeds; the picked rows come back through closedCallBack under the action id
                // "batchnew".
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    ListShowParameter showParameter = ShowFormHelper.createShowListForm("sch_schedule", true);
                    showParameter.setShowTitle(true);
                    showParameter.setCloseCallBack(new CloseCallBack(this, "batchnew"));
                    this.getView().showForm(showParameter);
                }
                break;
            case "refresh":
                // 加载树型节点
                getTreeListView().getTreeModel().setRoot(this.loadAllAppNodes());
                break;
            case "exportksql":
                // The primary keys of the selected rows become the FID values in the exported
                // scripts; with no selected row nothing is exported.
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                if (selectedRows != null && !selectedRows.isEmpty()) {
                    String ksql = this.exportKsql(selectedRows.getPrimaryKeyValues());
                    exportFile(ksql);
                }
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        Object returnData = event.getReturnData();
        // When the opened form closes with no return data, no configurations are added.
        if (returnData == null) {
            return;
        }
        switch (event.getActionId()) {
            case "batchnew":
                // 新增调度任务配置
                this.batchAddConfig((ListSelectedRowCollection) returnData);
                break;
        }
    }

    /**
     * 批量新增调度任务配置
     */
    private void batchAddConfig(ListSelectedRowCollection selectedRows) {
        // Rows are keyed by their primary key cast to String, so schedule keys must be strings;
        // two rows with the same key make toMap throw IllegalStateException.
        Map<String, ListSelectedRow> scheduleMap = selectedRows.stream().
                collect(Collectors.toMap(s -> (String) s.getPrimaryKeyValue(), s -> s));
        QFilter qFilter = new QFilter(SCHSCHEDULE_ID, "in", scheduleMap.keySet());
        // Schedules that already have a configuration are removed from the map, so picking A, B
        // and C while B is already configured saves only A and C, and repeating the same selection
        // saves nothing.
        DynamicObjectCollection configs = QueryServiceHelper.query(BD_SCH_CONFIG, SCHSCHEDULE_ID, qFilter.toArray());
        for (DynamicObject config : configs) {
            scheduleMap.remove(config.getString(SCHSCHEDULE_ID));
        }
        if (scheduleMap.isEmpty()) {
            return;
        }
        List<DynamicObject> addConfigs = new ArrayList<>(scheduleMap.size());
        Date curTime = new Date();
        for (Map.Entry<String, ListSelectedRow> entry : scheduleMap.entrySet()) {
            ListSelectedRow selectedRow = entry.getValue();
            DynamicObject config = BusinessDataServiceHelper.newDynamicObject(BD_SCH_CONFIG);
            config.set("schschedule", selectedRow.getPrimaryKeyValue());
            config.set("number", selectedRow.getNumber());
            config.set("name", selectedRow.getName());
            // Each new configuration starts with status "A" and enable "1" and records the current
            // user; all of them share one creation time.
            config.set("status", "A");
            config.set("enable", "1");
            config.set("creator", UserServiceHelper.getCurrentUserId());
            config.set("createtime", curTime);
            addConfigs.add(config);
        }
        // All new configurations are saved in one call, and then the root is rebuilt and the view
        // refreshed so the new ids show under their apps.
        SaveServiceHelper.save(addConfigs.toArray(new DynamicObject[0]));
        // 加载树型节点
        getTreeListView().getTreeModel().setRoot(this.loadAllAppNodes());
        getTreeListView().refreshTreeView();
    }

    /**
     * 初始化树型
     */
    private void initTree() {
        // With a focused node, its id is stored as the show parameter's custom param "id" and tree
        // refresh is turned off on the view, which is cast to ListView; with no focused node
        // nothing changes.
        TreeView treeView = this.getControl("treeView");
        TreeView.TreeState treeState = treeView.getTreeState();
        Map<String, Object> focusNode = treeState.getFocusNode();
        if (focusNode == null) {
            return;
        }
        this.getView().getFormShowParameter().setCustomParam("id", focusNode.get("id"));
        ((ListView) this.getView()).setNeedRefreshTree(false);
    }

    private TreeNode loadAllAppNodes() {
        TreeNode root = new TreeNode();
        JSONObject map = new JSONObject();
        map.put("type", "root");
        // buildTreeListFilter checks for this id to skip filtering.
        root.setId("-1");
        root.setData(map);
        root.setText(ResManager.loadKDString("全部", "PeriodList_8", "fi-bd-formplugin", new Object[0]));
        root.setParentid("");
        root.setIsOpened(true);
        List<TreeNode> cloudNodes = this.getCloudNodes();
        // With no clouds the root gets no children list at all, rather than an empty one.
        if (!cloudNodes.isEmpty()) {
            root.setChildren(cloudNodes);
        }
        return root;
    }

    /**
     * 获取云和应用节点
     */
    private List<TreeNode> getCloudNodes() {
        // Each request has a new plug-in: the ids given on open are read from the show parameter.
        String bizCloudIds = this.getView().getFormShowParameter().getCustomParam("bizCloudIds");
        cloudIds = StringUtils.isNotEmpty(bizCloudIds) ? bizCloudIds.split(",") : null;
        TreeNode root = BizAppServiceHelp.getRuntimeSubsysTree(cloudIds, null, null,"");
        List<TreeNode> clouds = root.getChildren();
        // With no cloud children an empty list is returned, and neither configuration query runs.
        if (clouds == null) {
            return Collections.emptyList();
        }
        // Both maps are built once for each tree load: appInfoMap is keyed by app number, and
        // getConfigIdMap looks it up with each job's task class app id.
        Map<String, String> appInfoMap = this.getAppInfoMap();
        Map<String, List<Long>> configIdMap = this.getConfigIdMap(appInfoMap);
        for (TreeNode cloud : clouds) {
            Map<String, Object> cloudData = new HashMap<>(1);
            cloudData.put("type", "cloud");
            // Cloud ids get a "cloud_" prefix, keeping them apart from app ids in the same tree.
            // App ids stay unchanged because configIdMap is keyed by them.
            String cloudNodeId = "cloud_" + cloud.getId();
            cloud.setId(cloudNodeId);
            cloud.setData(cloudData);
            List<TreeNode> apps = cloud.getChildren();
            if (apps == null) {
                continue;
            }
            for (TreeNode app : apps) {
                Map<String, Object> appData = new HashMap<>(1);
                String appNodeId = app.getId();
                // An app with no configurations gets a null CONFIG_IDS entry, which
                // buildTreeListFilter turns into id = -1.
                List<Long> configIds = configIdMap.get(appNodeId);
                appData.put("type", "app");
                appData.put(CONFIG_IDS, configIds);
                app.setId(appNodeId);
                // The parent id must equal the prefixed cloud id set above, or the app would not
                // sit under its cloud.
                app.setParentid(cloudNodeId);
                app.setData(appData);
            }
        }
        return clouds;
    }

    /**
     * 获取开发态应用所属的运行态应用基础数据
     *
     * @return <开发态应用number, 运行态应用id>
     */
    private Map<String, String> getAppInfoMap() {
        Map<String, String> appInfoMap = new HashMap<>(INITIAL_CAPACITY);
        DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();
        // Type "0" maps the number to the app's own id, and any other type maps it to masterid.
        // When two apps share a number, the later one overwrites the earlier one.
        for (DynamicObject app : allApps) {
            String type = app.getString("type");// 0--运行态 1--- 开发态
            String nodeId = app.getString("id");//运行态id
            String number = app.getString("number");//开发态number
            if ("0".equals(type)) {
                appInfoMap.put(number, nodeId);
            } else {
                String masterId = app.getString("masterid");//开发态对应的运行态id
                appInfoMap.put(number, masterId);
            }
        }
        return appInfoMap;
    }

    /**
     * 获取调度任务配置
     *
     * @return <运行态应用id, 调度任务配置id列表>
     */
    private Map<String, List<Long>> getConfigIdMap(Map<String, String> appInfoMap) {
        Map<String, List<Long>> configMap = new HashMap<>(INITIAL_CAPACITY);
        // Every configuration is loaded without a filter, and then the jobs of all of them come
        // from one query instead of one query for each configuration.
        DynamicObjectCollection configs = QueryServiceHelper.query(BD_SCH_CONFIG, "id,schschedule.job.id", null);
        Set<String> jobIds = configs.stream().map(d -> d.getString("schschedule.job.id")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("id", "in", jobIds);
        DynamicObjectCollection schJobs = QueryServiceHelper.query("sch_job", "id, taskclassname.appid",
                qFilter.toArray());
        Map<String, String> schJobMap = schJobs.stream()
                .collect(Collectors.toMap(b -> b.getString("id"), b -> b.getString("taskclassname.appid")));
        for (DynamicObject config : configs) {

            String jobId = config.getString("schschedule.job.id");
            String appId = schJobMap.get(jobId);
            long id = config.getLong("id");
            // A configuration whose job app id has no entry in appInfoMap is skipped and so
            // appears under no app node.
            String masterId = appInfoMap.get(appId);
            if (masterId == null) {
                continue;
            }
            addToList(configMap, masterId, id);
        }
        return configMap;
    }

    /**
     * Creates the list the first time a key is used, so every key present maps to a list with at
     * least one id.
     */
    private void addToList(Map<String, List<Long>> configIdMap, String key, Long value) {
        List<Long> list = configIdMap.get(key);
        if (list == null) {
            list = new ArrayList<>(INITIAL_CAPACITY);
            configIdMap.put(key, list);
        }
        list.add(value);
    }

    private void exportFile(String sql) {
        InputStream ins = null;
        // The file name carries a 14-digit timestamp in yyyyMMddHHmmss form, down to the second.
        String sqlFileName = String.format("schConfig_%s.sql", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        try {
            ins = new ByteArrayInputStream(sql.getBytes(StandardCharsets.UTF_8));
            // The UTF-8 bytes are put in the temp file cache and the returned URL is opened in the
            // view. The finally block closes the stream whether saving works or throws, and any
            // exception is rethrown unchanged.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(sqlFileName, ins, 5000);
            this.getView().openUrl(url);
        } catch (Exception e) {
            throw e;
        } finally {
            IOUtils.closeQuietly(ins);
        }

    }

    private String exportKsql(Object[] selectIds) {
        StringBuilder builder = new StringBuilder();
        String fields = "FID,FNUMBER,FNAME,FSELBILLID,FSELBILLFILTER,FSELBILLFILTER_TAG,FSCHSCHEDULEID,FSTATUS,FENABLE,FCANCLOSE," +
                "FMASTERID,FMODIFIERID,FMODIFYTIME,FCREATORID,FCREATETIME";
        // The ids are joined into a quoted list, so ids 1 and 2 give FID in ('1','2'); the same
        // where clause serves both tables because both have FID.
        String ids = Arrays.stream(selectIds).map(Object::toString).collect(Collectors.joining("','"));
        String where = "FID in ('" + ids + "')";
        // The script for the main table comes first, then a newline, then the script for the table
        // with locale rows.
        builder.append(this.exportKsql("t_bd_sch_config", fields, where)).append("\n");
        fields = "FPKID,FID,FLOCALEID,FNAME";
        builder.append(this.exportKsql("t_bd_sch_config_l", fields, where));
        return builder.toString();
    }

    private String exportKsql(String tableName, String fields, String where) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        // The script is generated against the "fi" route, and the result map holds it under the
        // key "sql".
        Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of("fi"), tableName, fields, where, null, null);
        return (String) map.get("sql");
    }
}
