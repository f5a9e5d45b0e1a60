/*
 * Extends the account operation log list with default filter values, a check of the account table
 * chosen at search time, and account name lookup for the rows shown. On filter container init it
 * sets defaults for the org, account table and account columns from the show parameters or the
 * page cache. On search it checks that the searched table belongs to the org's tables and, if not,
 * puts that org's first table into the click's filter values. While loading rows it swaps each
 * row's account id for the account's full name and number, taken from the JSON of the log records
 * with the same request ids. The handlers share state only through page-cache keys: defaultOpOrg,
 * defaultAccTable, is_First, lastorgId, accTableId and one table list per org.
 */
package kd.fi.bd.formplugin.accountoplog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.fi.bd.util.BDUtil;

public class AccountOpLogList extends AbstractListPlugin {
    private static final Log log = LogFactory.getLog(AccountOpLogList.class);
    /**
     * Page-cache key for the org id. Init writes it under the same literal text, and the search
     * handler falls back to it when the filter holds no org.
     */
    private static final String DEFORG = "defaultOpOrg";
    /**
     * Page-cache key under which the search handler stores the table id in effect after its check.
     */
    private static final String CACHEKEY_ACCOUNTTABLEID = "accTableId";

    /**
     * The org and table ids come from the filter container's cached values through
     * getCustomFilterId, not from args. The loop then walks the custom filter entries of this
     * click.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Long customFilterOpOrgId = getCustomFilterId("oporg.id");
        Long customFilterTableId = getCustomFilterId("accounttable.id");
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        List<Map<String, List<Object>>> customfilterList = filterValues.get("customfilter");
        if (customfilterList == null || customfilterList.isEmpty()) {
            return;
        }
        // Each custom filter entry maps "FieldName" and "Value" to lists. Only the entry for
        // accounttable.id is handled. Any fast filter entry ends the handler without caching a
        // table.
        for (Map<String, List<Object>> filed : customfilterList) {
            String filedName = filed.get("FieldName").get(0).toString();
            if ("accounttable.id".equals(filedName)) {
                List<Map<String, List<Object>>> fastlist = filterValues.get("fastfilter");
                if (fastlist != null && !fastlist.isEmpty()) {
                    return;
                }
                if (filed.get("Value").isEmpty()) {
                    return;
                }

                IPageCache pageCache = this.getPageCache();
                // With no org in the filter, the default org cached by init is used. If there is
                // none, the search proceeds without caching a table.
                if (customFilterOpOrgId == null) {
                    String deforg = getPageCache().get(DEFORG);
                    if (deforg == null) {
                        return;
                    }
                    customFilterOpOrgId = Long.valueOf(deforg);
                }

                String lastOrgId = pageCache.get("lastorgId");
                // When no table id was found, this is the text "null". It matches no combo value,
                // so a changed org then resets the table to that org's first one.
                String customFilterTableIdStr = String.valueOf(customFilterTableId);
                String curTable = customFilterTableIdStr;
                // The table check runs when no org is cached yet or the cached one differs from
                // the current one. The cached org is updated before the table lookup, so an early
                // return below still records the new org.
                if(lastOrgId ==null || !lastOrgId.equals(String.valueOf(customFilterOpOrgId))){
                    pageCache.put("lastorgId",String.valueOf(customFilterOpOrgId));
                    List<ComboItem> comboItems = getAccountTableComboItems(customFilterOpOrgId);
                    // If the org has no tables, the handler returns without caching accTableId.
                    // lastorgId is already updated, so the next search with the same org skips the
                    // check.
                    if (comboItems.isEmpty()) {
                        return;
                    }
                    boolean isContainTable = false;
                    for (ComboItem comboItem : comboItems) {
                        String value = comboItem.getValue();
                        if (value.equals(customFilterTableIdStr)) {
                            isContainTable = true;
                            break;
                        }
                    }
                    //标准财会查询出来的自由体系与帐簿所使用的体系不一致，则重新赋值
                    if (!isContainTable) {
                        // This list belongs to the event's filter values, so clearing it and
                        // adding the first table id changes the data of this click in place.
                        List<Object> values = filed.get("Value");
                        values.clear();
                        curTable = comboItems.get(0).getValue();
                        values.add(curTable);

                    }
                }

                pageCache.put(CACHEKEY_ACCOUNTTABLEID, curTable);

            }
        }
    }

    /**
     * Builds the org's table choices once and then reuses them from the page cache. On a miss it
     * queries bd_accounttable for rows whose org is among the ids BDUtil.getAllSuperiorOrgIds
     * returns, with no sort order. Each row becomes a combo item with the name as label and the id
     * as text value. The list is stored even when empty, so an org with no tables is not queried
     * again.
     */
    private List<ComboItem> getAccountTableComboItems(long orgId) {
        IPageCache cache = getPageCache();
        String value = cache.get(getTableComboItemKey(orgId));
        List<ComboItem> coms = new ArrayList<>();
        if (value == null) {
            List<Long> orgIds = BDUtil.getAllSuperiorOrgIds(orgId, true);
            if (!orgIds.isEmpty()) {
                try (DataSet tableSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accounttable", "id,name", new QFilter("org", "in", orgIds).toArray(), null)) {
                    while (tableSet.hasNext()) {
                        Row row = tableSet.next();
                        ComboItem com = new ComboItem(new LocaleString(row.getString("name")), String.valueOf(row.getLong("id")));
                        coms.add(com);
                    }
                }
            }
            cache.put(getTableComboItemKey(orgId), SerializationUtils.serializeToBase64(coms));
        } else {
            coms = (List<ComboItem>) SerializationUtils.deSerializeFromBase64(value);
        }
        return coms;
    }

    /**
     * Example: org 1001 gives the key "TableComboItem+1001".
     */
    private static String getTableComboItemKey(long orgId) {
        return String.format("TableComboItem+%d", orgId);
    }

    /**
     * Returns null when the container has no cached values or the other filter key is not
     * customfilter. It parses the first Value of each entry whose FieldName equals fieldName, and
     * the last such non-empty entry wins. A blank value returns null at once. The value must be a
     * String holding a number, or the cast or Long.valueOf throws.
     */
    private Long getCustomFilterId(String fieldName) {
        Long result = null;
        FilterContainerFilterValues filterValues = getFilterValue();
        if (filterValues == null) {
            return result;
        }

        FilterKeyValueCollections otherFilterValues = filterValues.getOtherFilterValues();
        if (otherFilterValues != null && otherFilterValues.getFilterKey().equalsIgnoreCase("customfilter")) {
            List<Map<String, List<Object>>> filterValuesList = otherFilterValues.createFilterValuesList();
            for (Map<String, List<Object>> map : filterValuesList) {
                List<Object> name = map.get("FieldName");
                if (name.get(0).equals(fieldName)) {
                    List<Object> values = map.get("Value");
                    if (!values.isEmpty()) {
                        String value = (String) values.get(0);
                        if (StringUtils.isBlank(value)) {
                            return null;
                        }
                        result = Long.valueOf(value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the serialized filter values that the filter container's view keeps in its page cache.
     */
    private FilterContainerFilterValues getFilterValue() {
        FilterContainer filterContainer = this.getControl("filtercontainerap");
        IPageCache pageCache = filterContainer.getView().getService(IPageCache.class);
        String filterValueStr = pageCache.get("filtercontainerap_cachedFilterValues");
        if (filterValueStr == null) {
            return null;
        }
        return FilterContainerFilterValues.deSerialize(filterValueStr);
    }

    /**
     * Each common filter column is cast to CommonFilterColumn and gets a default by field name.
     * The account case reads defaultAccTable and defaultOpOrg from the cache, so it depends on the
     * org and table cases having stored them, earlier in this loop or in an earlier init.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        boolean customAndInital = isCustomAndInital();
        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取跳转参数
        Map<String, Object> paramMap = formShowParameter.getCustomParams();

        Iterator<FilterColumn> filterColumns = listFilterColumns.iterator();
        while(filterColumns.hasNext()) {
            CommonFilterColumn commFilter = (CommonFilterColumn)filterColumns.next();
            String fieldName = commFilter.getFieldName();

                switch (fieldName) {
                    //default portal or customized params
                    case "oporg.name":
                        // A "oporg" show parameter wins over the cached default. "" or "0" there
                        // means no org. Example: "0" gives null here, so the check below falls
                        // back to the first combo item.
                        String opOrgId = null;
                        String opOrgFilterId = (String)paramMap.get("oporg");
                        if (opOrgFilterId != null) {
                            if("".equals(opOrgFilterId) || "0".equals(opOrgFilterId)) {
                                opOrgId = null;
                            }else {
                                opOrgId = opOrgFilterId;
                            }
                            commFilter.setDefaultValue(opOrgId);
                        }else{

                            opOrgId = this.getPageCache().get("defaultOpOrg");
                            if(opOrgId != null){
                                commFilter.setDefaultValue(opOrgId);
                            }
                        }
                        // The first combo item is used on the page's first init (is_First blank),
                        // when no org was found, or on a first init with source AccountOpLogList.
                        // Whatever is chosen is cached as defaultOpOrg for the search handler and
                        // the account case.
                        if (StringUtils.isBlank(this.getPageCache().get("is_First")) || opOrgId == null || customAndInital) {
                            opOrgId = commFilter.getComboItems().get(0).getValue();
                            commFilter.setDefaultValue(opOrgId);
                        }
                        this.getPageCache().put("defaultOpOrg", opOrgId);
                        break;
                    case "accounttable.name":

                        // The first table choice is the starting default. A "accounttable"
                        // parameter other than "" or "0" replaces it, while "" or "0" keeps the
                        // first item. With no parameter, the cached defaultAccTable is used, and
                        // the check below replaces a missing one.
                        String accTableId = commFilter.getComboItems().get(0).getValue();
                        commFilter.setDefaultValue(accTableId);
                        String accTableFilterId = (String)paramMap.get("accounttable");
                        if (accTableFilterId != null) {
                            if(!"".equals(accTableFilterId) && !"0".equals(accTableFilterId)) {
                                accTableId = accTableFilterId;
                            }
                            commFilter.setDefaultValue(accTableId);
                        } else{

                            accTableId = this.getPageCache().get("defaultAccTable");
                            if(accTableId != null){
                                commFilter.setDefaultValue(accTableId);
                            }

                        }
                        if (StringUtils.isBlank(this.getPageCache().get("is_First")) || accTableId == null || customAndInital) {
                            accTableId = commFilter.getComboItems().get(0).getValue();
                            commFilter.setDefaultValue(accTableId);
                        }
                        this.getPageCache().put("defaultAccTable", accTableId);

                        break;
                    case "opaccountids.fbasedataid.number":

                        // Selects every bd_accountview row of the cached table and org, sorted by
                        // number. The ids go into a HashSet, so that order is not kept in the
                        // default values. Defaults are only set when at least one account is
                        // found.
                        QFilter qFilter = new QFilter("accounttable", "=", Long.valueOf(this.getPageCache().get("defaultAccTable")));
                        qFilter.and("createorg_id", "=", Long.valueOf(this.getPageCache().get("defaultOpOrg")));
                         DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accountview", "id,number", new QFilter[]{qFilter}, "number");
                         Set<String> accountIds = new HashSet<>(8);
                        for(Row row: dataSet){
                            accountIds.add(row.getString("id"));
                        }
                        dataSet.close();
                        if(!accountIds.isEmpty()){
                            commFilter.setDefaultValues(new ArrayList<>(accountIds));
                        }

                        break;
                    default:
                        break;
                }
            }
        // Any non-blank is_First marks later inits. The text "false" is only a marker, and later
        // inits read it with isBlank.
        if (this.getPageCache().get("is_First") == null) {
            this.getPageCache().put("is_First", "false");
        }
    }

    /**
     * True only when the page was opened with source AccountOpLogList and init has not yet stored
     * is_First, that is, on the first init of such a page.
     */
    private boolean isCustomAndInital(){
        if (!this.isMatchCondition()) {
            return false;
        } else {
            return !StringUtils.isNotBlank(this.getPageCache().get("is_First"));
        }
    }

    /**
     * Reads the "source" show parameter. Only the exact text "AccountOpLogList" gives true, and a
     * missing parameter gives false.
     */
    private boolean isMatchCondition(){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取跳转参数
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        boolean flag = false;
        String key = (String)paramMap.get("source");
        if(key != null){
            switch(key) {
                case "AccountOpLogList":
                    flag = true;
                    break;
                default:
                    break;

            }
        }
        return flag;
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {
        super.beforeCreateListDataProvider(e);
        e.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {

                DynamicObjectCollection datas = super.getData(start, limit);
                try {
                    Map<Long, Long> accountMap = new HashMap<>(8);
                    // Adds a string property with an empty default to the row type, so rows can
                    // carry entryentity.accountname.
                    datas.getDynamicObjectType().addProperty(new DynamicSimpleProperty("entryentity.accountname", String.class, ""));
                    Set<String> allAccountIds = new HashSet<>(8);
                    // Collects the requestid of every row, despite the set's name. These ids
                    // select the log records whose account JSON is searched below.
                    for (DynamicObject data : datas) {
                        if (StringUtils.isNotBlank(data.getString("entryentity.accountid"))) {
                            accountMap.put(data.getLong("entryentity.id"), Long.valueOf(data.getString("entryentity.accountid")));
                        }
                        allAccountIds.add(data.getString("requestid"));
                    }
                    List<JSONArray> allAccountDys = new ArrayList<JSONArray>(8);
                    if (!CollectionUtils.isEmpty(allAccountIds)) {
                        QFilter reFilter = new QFilter("requestid","in", allAccountIds);
                        // Each non-blank newaccount and oldaccount text is parsed as a JSON array,
                        // new before old for each record. All arrays of all records go into one
                        // list.
                        DynamicObjectCollection accountCollection =  QueryServiceHelper.query("bd_account_oplog",
                                "newaccount,oldaccount", new QFilter[] {reFilter});
                        for(DynamicObject dynamicObject : accountCollection){
                            String newAccount =  dynamicObject.getString("newaccount");
                            if(StringUtils.isNotBlank(newAccount)) {
                                allAccountDys.add(JSONObject.parseArray(newAccount));

                            }
                            String oldAccount =dynamicObject.getString("oldaccount");
                            if(StringUtils.isNotBlank(oldAccount)) {
                                allAccountDys.add(JSONObject.parseArray(oldAccount));
                            }
                        }

                    }

                    for (DynamicObject data : datas) {
                        boolean isChange= false;
                        // A row that already has a number keeps it. Its account id is set to that
                        // number, and isChange stops the name lookup from changing the row.
                        if(!StringUtils.isBlank(data.get("entryentity.number"))){
                            isChange = true;
                            data.set("entryentity.accountid",data.get("entryentity.number"));
                        }
                        dealAccountAndNumber(allAccountDys, data, isChange);
                    }
                } catch (Exception ex) {
                   log.error("deal with name and number for account exception :" + ex.getMessage(),ex);
                }
                return datas;
            }

            // For every array, each element is parsed as a JSON object. When its id matches the
            // row's account id, ignoring case, the account id is replaced by the full name and the
            // number is set. After a match the row holds the full name, so later elements compare
            // against that text. If the name is null or blank, the isNotBlank check stops further
            // matching.
            private void dealAccountAndNumber(List<JSONArray> allAccountDys, DynamicObject data, boolean isChange) throws IOException {
                for(JSONArray accountArray : allAccountDys){
                    if(!isChange && !allAccountDys.isEmpty() && StringUtils.isNotBlank(data.getString("entryentity.accountid"))) {
                        for(Object acc : accountArray) {
                            JSONObject jsonObject = JSONObject.parseObject(acc.toString());
                            Long accountid = jsonObject.getLong("id");
                            if (data.getString("entryentity.accountid").equalsIgnoreCase(accountid.toString())) {
                                String fullName = " ";
                                try{
                                    // fullname is first read as a locale map and the entry of the
                                    // current language is taken, which is null if that key is
                                    // absent. If it is not a map, the raw text is used instead.
                                    Map<String,String> fullname = JSONUtils.cast(jsonObject.get("fullname").toString(), Map.class);
                                    fullName = fullname.get(Lang.get().toString());
                                }catch(Exception ex){
                                    fullName = jsonObject.get("fullname").toString();
                                }
                                data.set("entryentity.accountid", fullName);
                                data.set("entryentity.number",jsonObject.getString("number"));
                            }
                        }
                    }
                }

            }
        });
    }

}
