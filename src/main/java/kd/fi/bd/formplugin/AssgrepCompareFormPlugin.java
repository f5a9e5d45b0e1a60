/*
 * Drives a comparison form that lays source accounts beside their mapped target accounts, each
 * with its auxiliary data, one entry row per comparison row. Every input comes from the form's
 * custom parameters: the source account table, organisation, mapping type, the ordered list of
 * target account tables and a JSON array of comparison records. On creation it labels and reveals
 * one column group per target table, then fills the entry. Picking source accounts in the
 * multi-select field filters the records and refills the entry. A target table's position in the
 * parameter list fixes its column group number, and every lookup recomputes that mapping from the
 * same list.
 */
package kd.fi.bd.formplugin;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.JSONUtils;
import kd.fi.bd.consts.MappingTypeEnum;
import kd.fi.bd.formplugin.info.AssgrepCompareInfo;

/**
* 
* 总账科目编码连接器页面-辅助资料比对界面插件
*/
public class AssgrepCompareFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener{

    private static final Log logger = LogFactory.getLog(AssgrepCompareFormPlugin.class);

    //控件key，字段key
    private static final String FIELD_SRC_ACCOUNT = "srcaccount";
    private static final String FIELD_SRC_ACCOUNT_TABLE = "srcaccounttable";
    /**
     * Prefix for a group's account column; the appended number picks the group, 0 for the source
     * and 1 to MAX_INDEX for the target tables.
     */
    private static final String FIELD_ACT = "actfield";
    private static final String FIELD_ASSGREP = "assgrepfield";
    /**
     * Column group keys are this prefix plus a number; fieldgroup0 is the source group, since its
     * header gets the source caption and actfield0/assgrepfield0 receive the source values.
     */
    private static final String FIELD_GROUP = "fieldgroup";
    private static final String ENTRY_COMPARE = "compareentry";
    //目标字段组的最大组号
    private static final int MAX_INDEX = 9;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //科目字段控件增加F7过滤监听
        MulBasedataEdit srcAccount = this.getView().getControl(FIELD_SRC_ACCOUNT);
        // Registering here routes the account picker's open event to beforeF7Select below, which
        // narrows the selectable accounts.
        srcAccount.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    	FormShowParameter param = this.getView().getFormShowParameter();
        // Passed by the opener as a Long; if it is absent the table field is set to null here, and
        // beforeF7Select later refuses to open the picker.
        Long srcActTableId = param.getCustomParam("srcActTableId");
        //设置科目字段控件显示的科目表字段，否则显示不出科目名称
        this.getModel().setValue(FIELD_SRC_ACCOUNT_TABLE, srcActTableId);
        //预算会计映射类型下修改字段标题
        String mappingType = param.getCustomParam("mappingType");
        // Only the budget-accounting mapping type relabels the source field and the group 0
        // column; other types keep the form's designed captions.
        if(MappingTypeEnum.BUDGET_ACCOUNTING.getValue().equals(mappingType)) {
        	//源科目字段、源字段组列标题均改为【财务会计科目】
            MulBasedataEdit srcAccount = this.getControl(FIELD_SRC_ACCOUNT);
            srcAccount.setCaption(new LocaleString(ResManager.loadKDString("\u8d22\u52a1\u4f1a\u8ba1\u79d1\u76ee", "AccountMappingEditPlugin_21", "fi-bd-formplugin", new Object[0])));
            EntryGrid entry = this.getView().getControl(ENTRY_COMPARE);
            entry.setColumnProperty("fieldgroup0","header",new LocaleString(ResManager.loadKDString("\u8d22\u52a1\u4f1a\u8ba1\u79d1\u76ee", "AccountMappingEditPlugin_21", "fi-bd-formplugin", new Object[0])));
        }
        //设置需要显示的字段组
        this.showFieldGroup(mappingType);
        // Unless the source account field has a default, it is still empty here, so
        // getCompareInfoList keeps every comparison record.
        this.loadData(false);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        Control sourceCtl = (Control)evt.getSource();
        String key = sourceCtl.getKey();
        // A control without a key cannot be matched, so the event passes through unfiltered.
        if (key == null) {
            return;
        }
        //科目字段F7
        if (FIELD_SRC_ACCOUNT.equals(key)) {
            FormShowParameter param = this.getView().getFormShowParameter();
            //取页面参数中的源科目表srcActTableId
            Long srcAccountTableId = param.getCustomParam("srcActTableId");
            if (srcAccountTableId == null) {
            	this.getView().showTipNotification(ResManager.loadKDString("\u672a\u4ece\u9875\u9762\u53c2\u6570\u4e2d\u53d6\u5230\u6e90\u79d1\u76ee\u8868id\u3002", "AssgrepCompareFormPlugin_0",
                        "fi-bd-formplugin", new Object[0]));
                // Cancelling stops the picker from opening, because without the source table id
                // the list could not be limited to that table.
                evt.setCancel(true);
                return;
            }
            //取页面参数中的组织orgId
            String orgIdStr = param.getCustomParam("orgId");
            if (orgIdStr == null) {
            	this.getView().showTipNotification(ResManager.loadKDString("\u672a\u4ece\u9875\u9762\u53c2\u6570\u4e2d\u53d6\u5230\u7ec4\u7ec7id\u3002", "AssgrepCompareFormPlugin_1",
                        "fi-bd-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // orgId arrives as a String, unlike srcActTableId; Long.valueOf throws
            // NumberFormatException for a non-numeric value.
            Long orgId = Long.valueOf(orgIdStr);
            ListShowParameter showParam = (ListShowParameter)evt.getFormShowParameter();
            ListFilterParameter filterParam = showParam.getListFilterParameter();
            // Filters are appended to the list the picker already holds, so they combine with any
            // existing ones.
            List<QFilter> qFilters = filterParam.getQFilters();
            //增加源科目表过滤条件（源科目表id）
            qFilters.add(new QFilter("accounttable","=",srcAccountTableId));
            //增加组织过滤条件
            qFilters.add(BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId));
            // Limits choices to accounts that appear as a source in at least one comparison
            // record, whatever is currently selected; e.g. records for accounts 11 and 12 offer
            // only those two.
            qFilters.add(new QFilter("id","in",this.getAccountIdList()));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        //监听源科目发生变化，重新加载分录数据
        if (FIELD_SRC_ACCOUNT.equals(propName)) {
            // Any change, including clearing the field, rebuilds the whole entry; an empty
            // selection brings back every record.
            this.loadData(true);
        }
    }

    /**
     * 显示字段组，先隐藏所有目标字段组，再显示各目标科目表对应的字段组
     * 
     * @param mappingType
     */
    private void showFieldGroup(String mappingType) {
    	FormShowParameter param = this.getView().getFormShowParameter();
    	// Each id in this list gets the group whose number is its 1-based position, as built by
    	// getActTableFieldIndexMap.
    	List<Long> goalActTableIdList = param.getCustomParam("goalActTableId");
        // 记录目标科目表与字段组号的关系
        Map<Long, Integer> fieldIndexMap = getActTableFieldIndexMap();
        // 目标科目表名称Map
        Map<Long, String> actTableNameMap = new HashMap<>(8);
        // Names are queried only outside budget accounting; in that type the header is a fixed
        // resource text, so the map stays empty.
        if (!MappingTypeEnum.BUDGET_ACCOUNTING.getValue().equals(mappingType)) {
        	actTableNameMap = getActTableNameMap();
        }
        EntryGrid entry = this.getView().getControl(ENTRY_COMPARE);
        // Starting at 1 leaves group 0, the source group, visible.
        for (int i = 1; i <= MAX_INDEX; i++) {
            // 所有字段组先隐藏再显示
            entry.setColumnProperty(FIELD_GROUP + i, "vi", false);
        }
        for (Long id : goalActTableIdList) {
            // Example: goal tables [A, B] give A group 1 and B group 2, so fieldgroup1 and
            // fieldgroup2 are shown and groups 3 to 9 stay hidden. A duplicated id keeps its later
            // position, since put overwrites.
            int index = fieldIndexMap.get(id);
            entry.setColumnProperty(FIELD_GROUP + index, "vi", true);
            entry.setColumnProperty(FIELD_GROUP + index, "header", setGoalActHeaderName(actTableNameMap, id, mappingType));
        } 
    }

    /**
     * 构造分录数据，行号、源科目、源辅助资料、各对应科目、对应辅助资料
     * 
     * @param isPropChanged
     */
    private void loadData(boolean isPropChanged) {
        // Clearing first makes each call a full rebuild, so rows from a previous selection never
        // linger.
        this.getModel().deleteEntryData(ENTRY_COMPARE);
        // 获取页面参数的比对数据列表
        List<AssgrepCompareInfo> compareInfoList = getCompareInfoList();
        if (compareInfoList.isEmpty()) {
            // With no matching records the entry stays empty after the delete above.
            return;
        }
        Set<Integer> rowIndexSet = new HashSet<>(compareInfoList.size());
        for(AssgrepCompareInfo compareInfo : compareInfoList) {
        	rowIndexSet.add(compareInfo.getRowIndex());
        }
        // One row per distinct rowIndex: the records for one row, one per target table, share that
        // row.
        this.getModel().batchCreateNewEntryRow(ENTRY_COMPARE, rowIndexSet.size());
        int rowIndex = -1;
        int compareInfoRowIndex = -1;
        for (AssgrepCompareInfo compareInfo : compareInfoList) {
            //在一行内对多个科目表辅助资料进行比对，分录行比对数据列表中相同的rowindex在一行
        	if(compareInfoRowIndex == -1 || compareInfoRowIndex != compareInfo.getRowIndex()) {
        		compareInfoRowIndex = compareInfo.getRowIndex();
        		rowIndex++;
            }
            //设置源科目
        	Long srcAccountId = compareInfo.getSrcAccountId();
            //设置源辅助资料
            List<Long> srcAssgrepIdList = compareInfo.getSrcAssgrepIdList();
            // Source values go to group 0 and are written again by each record of the same row.
            this.getModel().setValue(FIELD_ACT + 0, srcAccountId, rowIndex);
            this.getModel().setValue(FIELD_ASSGREP + 0, srcAssgrepIdList.toArray(), rowIndex);
            //设置目标科目
            Long goalActTableId = compareInfo.getGoalActTableId();
            //源科目未找到对应的目标科目表，不设置目标科目
            if (goalActTableId != null) {
                //设置目标科目
            	Long goalAccountId = compareInfo.getGoalAccountId();
                //设置目标辅助资料
                List<Long> goalAssgrepIdList = compareInfo.getGoalAssgrepIdList();
                // The column comes from the table's position in the goal table list, so a record
                // for table B in [A, B] writes actfield2 and assgrepfield2.
                this.getModel().setValue(this.getGoalActFieldKey(goalActTableId), goalAccountId, rowIndex);
                this.getModel().setValue(this.getGoalAssrepFieldKey(goalActTableId), goalAssgrepIdList.toArray(), rowIndex);
            }
        }
    } 

    /**
     * 获取目标科目表id与科目表名称的对应关系
     * 
     * @return Map<Long,String>
     */
    private Map<Long, String> getActTableNameMap() {
    	FormShowParameter param = this.getView().getFormShowParameter();
    	List<Long> goalActTableIdList = param.getCustomParam("goalActTableId");
        // Queries only the goal tables; an id missing from the result has no entry here, and its
        // header later gets a null name.
        QFilter idFilter = new QFilter("id", "in", goalActTableIdList);
        DynamicObjectCollection actTables = QueryServiceHelper.query("bd_accounttable", "id, name",
            new QFilter[] {idFilter});
        Map<Long, String> actTableNameMap = new HashMap<>(8);
        for (DynamicObject actTable : actTables) {
            // Keys are boxed from long, so lookups with the Long ids from the parameter list
            // match.
            long id = actTable.getLong("id");
            String name = actTable.getString("name");
            actTableNameMap.put(id, name);
        }
        return actTableNameMap;
    }

    /**
     * 转换页面参数中的辅助资料比对数据，需要考虑源科目发生变化的时候
     * 
     * @return List<AssgrepCompareInfo>
     */
    private List<AssgrepCompareInfo> getCompareInfoList() {
        // 获取当前科目字段的值，后续根据实际选中的源科目判断比对信息是否需要加入
        DynamicObjectCollection srcAccountList = (DynamicObjectCollection)this.getModel().getValue(FIELD_SRC_ACCOUNT);
        List<Long> srcActIdList = new ArrayList<>();
        for (DynamicObject srcAccount : srcAccountList) {
            // Each element of a multi-select basedata value wraps the chosen record under
            // fbasedataid; only its id is kept.
            DynamicObject account = srcAccount.getDynamicObject("fbasedataid");
            srcActIdList.add(account.getLong("id"));
        }
        FormShowParameter param = this.getView().getFormShowParameter();
        JSONArray compareInfoJsonObj = param.getCustomParam("assgrepCompareInfo");
        List<AssgrepCompareInfo> compareInfoList = new ArrayList<>();
        // Each element is reserialised and mapped to AssgrepCompareInfo in the parameter's order,
        // which loadData relies on to group records into rows.
        compareInfoJsonObj.forEach(json -> {
            try {
                String jsonStr = json.toString();
                AssgrepCompareInfo compareInfo = JSONUtils.cast(jsonStr, AssgrepCompareInfo.class);
                // 当前登录界面的科目字段为空，取所有比对信息进行显示。
                // 或者，当前登录界面的科目字段不为空，分录中的科目id在界面中的科目中存在，添加到集合
                if (srcAccountList.isEmpty() || srcActIdList.contains(compareInfo.getSrcAccountId())) {
                    compareInfoList.add(compareInfo);
                }
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
                // After logging, a parse failure aborts the whole load as a business exception
                // instead of skipping the record.
                throw new KDBizException(ex, BosErrorCode.systemError);
            }
        });
        return compareInfoList;
    }

    /**
     * 根据科目表id组装科目字段key
     * 
     * @param actTableId
     * @return actfield
     */
    private String getGoalActFieldKey(Long actTableId) {
        Map<Long, Integer> map = getActTableFieldIndexMap();
        // A table missing from the goal list yields an empty key instead of a numbered one.
        if (!map.containsKey(actTableId)) {
            return "";
        }
        int index = map.get(actTableId);
        return FIELD_ACT + index;
    }

    /**
     * 根据科目表id组装辅助资料字段key
     * 
     * @param actTableId
     * @return assgrepfield
     */
    private String getGoalAssrepFieldKey(Long actTableId) {
        Map<Long, Integer> map = getActTableFieldIndexMap();
        // Uses the same position lookup as getGoalActFieldKey, producing the auxiliary-data column
        // of that group.
        if (!map.containsKey(actTableId)) {
            return "";
        }
        int index = map.get(actTableId);
        return FIELD_ASSGREP + index;
    }

    /**
     * 构造科目表id与字段组号的对应关系，按照传入科目表id的顺序来依次对应，不用处理源科目表的情况了
     * 
     * @return Map<Long,Integer>
     */
    private Map<Long, Integer> getActTableFieldIndexMap() {
    	FormShowParameter param = this.getView().getFormShowParameter();
    	List<Long> goalActTableIdList = param.getCustomParam("goalActTableId");
        Map<Long, Integer> map = new HashMap<>(8);
        // Numbering starts at 1 because group 0 is the source group; it follows the parameter
        // list's order, so the same list always gives the same numbers.
        int cnt = 1;
        for (Long id : goalActTableIdList) {
            map.put(id, cnt++);
        }
        return map;
    }

    /**
     * 获取页面参数中的科目id
     * 
     * @return List<Long>
     */
    private List<Long> getAccountIdList() {
    	FormShowParameter param = this.getView().getFormShowParameter();
    	JSONArray compareInfoJsonObj = param.getCustomParam("assgrepCompareInfo");
        List<Long> actIdList = new ArrayList<>();
        compareInfoJsonObj.forEach(json -> {
            try {
                String jsonStr = json.toString();
                AssgrepCompareInfo compareInfo = JSONUtils.cast(jsonStr, AssgrepCompareInfo.class);
                // Every record contributes its source account, duplicates included, regardless of
                // the current field selection.
                actIdList.add(compareInfo.getSrcAccountId());
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
                throw new KDBizException(ex, BosErrorCode.systemError);
            }
        });
        return actIdList;
    }

    /**
     * 设置分录展开列表标题
     * @param actTableNameMap
     * @param id
     * @param mappingType
     * @return 列标题
     */
    private LocaleString setGoalActHeaderName(Map<Long, String> actTableNameMap, Long id, String mappingType) {
    	if(MappingTypeEnum.BUDGET_ACCOUNTING.getValue().equals(mappingType)) {
    		return new LocaleString(ResManager.loadKDString("\u9884\u7b97\u4f1a\u8ba1\u79d1\u76ee", "AccountMappingEditPlugin_22", "fi-bd-formplugin", new Object[0]));
    	} else {
    		// Null when the name query returned no row for this id.
    		return new LocaleString(actTableNameMap.get(id));
    	}
    }

}
