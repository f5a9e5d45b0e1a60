/*
 * Supplies rows for the account list, adds three text columns and fills them from entry data. The
 * columns are added in setListFields. When the query optimizer recognizes a filter on one
 * organization, getData builds the page itself from two sources: globally shared audited accounts,
 * and accounts used by that organization. It removes duplicate ids, hands an id filter to the
 * parent provider and stores the distinct total in the page cache. getMaxCount reads that stored
 * total back, so the count it reports follows the most recent getData call on the same view.
 */
package kd.fi.bd.formplugin.account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.DebugTrace;

public class AccListDataProvider extends ListDataProvider {

    private static final Log LOGGER =
        LogFactory.getLog(AccListDataProvider.class);

    /**
     * Form view whose page cache carries the total row count from getData to getMaxCount.
     */
    private IFormView view;

    /**
     * Derived columns filled in getData; index 0 is read as the currency column and index 1 as the
     * check-item column, so their order matters.
     */
    private static final String[] STRUCTFIELDS = {"currencyhelp", "checkitemhelp"};

    /**
     * Page cache key for the distinct-account total computed by the single-organization branch.
     */
    private static final String KEY_CACHE_ACCOUNT_LIST_COUNT = "account-list-max-count";

    public AccListDataProvider(IFormView view) {
        this.view = view;
    }

    @Override
    public void setListFields(List<ListField> listFields) {
        super.setListFields(listFields);

        // 增加几个扩展字段
        Set<String> fields = new HashSet<>(listFields.size());
        // Collects the names already present so that a column the form defines itself is not added
        // a second time.
        for (ListField listField : listFields) {
            fields.add(listField.getFieldName());
        }

        for (String sfield : STRUCTFIELDS) {
            if (!fields.contains(sfield)) {
                ListField listField = new ListField(sfield);
                listField.setFieldName(sfield);
                listFields.add(listField);
            }
        }

        // acitemhelp: 核算项目结构化
        if (!fields.contains("acitemhelp")) {
            ListField listField = new ListField("acitemhelp");
            listField.setFieldName("acitemhelp");
            listFields.add(listField);
        }
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        QueryBuilder queryBuilder = this.getQueryBuilder();
        List<QFilter> qFilters = this.getQFilters();
        if (DebugTrace.enable()) {
            qFilters.forEach(x -> LOGGER
                .info("=====AccountTreeList_AccListDataProvier_qFilters:{}=====", x.toString()));
        }
        // The optimizer inspects the incoming filters; when matched it yields an organization id
        // and the remaining filters, which both queries below reuse.
        AccountQueryOptimizer accountQueryOptimizer = new AccountQueryOptimizer(qFilters);
        accountQueryOptimizer.check();
        DynamicObjectCollection dyos;
        if (accountQueryOptimizer.isMatched()) {
            // 指定组织列表
            String orgIdStr = accountQueryOptimizer.getOrgIdStr();
            if (DebugTrace.enable()) {
                LOGGER.info("=====AccountTreeList_AccListDataProvier_orgIdStr:{}=====", orgIdStr);
            }

            // Both lists start from the same remaining filters, so each query keeps the user's
            // conditions and differs only in how the organization is matched.
            List<QFilter> globalShareFilters = new ArrayList<>(10);
            List<QFilter> useRangeFilters = new ArrayList<>(10);
            globalShareFilters.addAll(accountQueryOptimizer.getOtherQFilters());
            useRangeFilters.addAll(accountQueryOptimizer.getOtherQFilters());

            // 使用范围全局共享
            globalShareFilters.add(new QFilter("ctrlstrategy", "=", "5"));
            // 审核
            globalShareFilters.add(new QFilter("status", "=", "C"));
            // 已用组织是指定组织
            useRangeFilters.add(QFilter.joinSQL("bd_accountview",
                "inner join t_bd_account_u u on u.fdataid=bd_accountview.fid and u.fuseorgid = "
                    + orgIdStr,
                null));
            ORM orm = ORM.create();
            DataSet ctrlstrategyDataSet = orm.queryDataSet("AccountTreeList#ctrlstrategyDataSet",
                "bd_accountview", queryBuilder.getSelectFields(),
                globalShareFilters.toArray(new QFilter[globalShareFilters.size()]));
            DataSet useRangeDataSet = orm.queryDataSet("AccountTreeList#idFilterDataSet",
                "bd_accountview", queryBuilder.getSelectFields(),
                useRangeFilters.toArray(new QFilter[useRangeFilters.size()]));

            // Union of both sets, ordered by the builder's order-by fields; an account that is
            // both globally shared and used by the organization can appear twice, and the id set
            // below absorbs that.
            DataSet idDataSet = ctrlstrategyDataSet.union(useRangeDataSet)
                .orderBy(queryBuilder.getOrderBys().split(","));
            // Keeps insertion order; add returns false for an id already seen, and that row is
            // skipped without advancing index.
            Set<Long> ids = new LinkedHashSet<>(8);

            List<Long> queryIds = new ArrayList<>(limit);
            // 分页查询已用组织id
            int index = 0;
            for (Row row : idDataSet) {
                Long id = row.getLong("id");

                if (!ids.add(id)) {
                    continue;
                }

                // index counts distinct ids, so the page window covers distinct positions start to
                // start+limit-1; for start 20, limit 10 and 35 distinct ids, queryIds holds
                // positions 20 to 29 and index ends at 35.
                if (index >= start && queryIds.size() < limit) {
                    queryIds.add(id);
                }
                index++;
            }
            idDataSet.close();
            useRangeDataSet.close();
            ctrlstrategyDataSet.close();

            // 重置分页条件
            QFilter idFilter = new QFilter("id", "in", queryIds);
            List<QFilter> filterList = new ArrayList<>(10);
            filterList.add(idFilter);
            // Both the builder and the provider filters are replaced with the id filter, so the
            // parent query loads only this page's accounts; that is why the call below starts at
            // 0.
            queryBuilder.setFilters(idFilter.toArray());
            setQFilters(filterList);

            // 分页后数据赋值
            dyos = super.getData(0, limit);
            // The total is the distinct count rather than the page size, so the pager sees every
            // matching account.
            this.getQueryResult().setBillDataCount(index);
            this.getQueryResult().setDataCount(index);
            view.getPageCache().put(KEY_CACHE_ACCOUNT_LIST_COUNT, String.valueOf(index));
        } else {
            if (DebugTrace.enable()) {
                LOGGER.info("=====AccountTreeList_AccListDataProvier_orgIdStr:{}=====",
                    "orgIdStr is null");
            }
            dyos = super.getData(start, limit);
            // A count cached by an earlier single-org query no longer applies.
            view.getPageCache().remove(KEY_CACHE_ACCOUNT_LIST_COUNT);
        }

        // 动态注册 acitemhelp 属性
        Map<Long, DynamicObject> accountsMap = new HashMap<>();
        if (!dyos.isEmpty()) {
            // Property collection of the rows' type; adding acitemhelp here lets the later
            // findProperty check succeed and lets set store the joined text.
            DataEntityPropertyCollection properties = dyos.get(0).getDynamicObjectType().getProperties();
            boolean needAddacitemhelp = true;
            for (IDataEntityProperty property : properties) {
                if (property.getName().equals("acitemhelp")) {
                    needAddacitemhelp = false;
                }
            }
            if (needAddacitemhelp) {
                properties.add(new DynamicSimpleProperty("acitemhelp", String.class, null));
            }
        }
        // Cast so findProperty can test which derived columns exist; when the collection is empty
        // the check below returns before this type is used.
        MainEntityType dataEntityType = (MainEntityType)dyos.getDynamicCollectionItemPropertyType();
        for (DynamicObject dyo : dyos) {
            // Rows are keyed by id so each entry query can write back into the same row objects
            // that are returned.
            accountsMap.put(dyo.getLong("id"), dyo);
        }
        
        if (accountsMap.isEmpty()) {
            return dyos;
        }
        
        // One id filter, limited to this page's accounts, shared by the entry queries below.
        QFilter idf = new QFilter("id", "in", accountsMap.keySet());
        
        // 扩展字段赋值:币别帮助
        if (dataEntityType.findProperty(STRUCTFIELDS[0]) != null) {
            // 联查多币别
            Map<Long, List<String>> currencyMap = new HashMap<>();
            // Ordered by entry sequence so the names are joined in entry order.
            try (DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "bd_accountview",
                    "id,acctcurrency,currencyentry.currency currencyid,currencyentry.currency.name currname",
                    new QFilter[] {idf}, "currencyentry.seq")) {
                while (dt.hasNext()) {
                    Row row = dt.next();
                    long id = row.getLong("id");
                    String acctcurrency = row.getString("acctcurrency");
                    // The list is created on the first row for an id, so an account with no
                    // matching values gets an empty list and structureField leaves its column
                    // unset.
                    List<String> currs = currencyMap.computeIfAbsent(id, f -> new ArrayList<>());
                    if (acctcurrency != null) {
                        if ("descurrency".equals(acctcurrency)) {
                            String currname = row.getString("currname");
                            if (StringUtils.isEmpty(currname)) {
                                // An entry with no name still takes a slot as a single space,
                                // keeping one separator between each pair of entries.
                                currs.add(" ");
                                continue;
                            }
                            currs.add(currname);
                        } else if ("allcurrency".equals(acctcurrency)) {
                            // For an all-currency account the label is added once, however many
                            // entry rows the query returns.
                            if (currs.isEmpty()) {
                                currs.add(ResManager.loadKDString("所有币种",
                                    "AccountTreeList_6", "fi-bd-formplugin"));
                            }
                        }
                    }
                }
            }
                
            for (Map.Entry<Long, DynamicObject> entry : accountsMap.entrySet()) {
                long id = entry.getKey();
                DynamicObject acct = entry.getValue();
                List<String> currs = currencyMap.get(id);
                if (currs != null) {
                    structureField(currs, acct, STRUCTFIELDS[0]);
                }
            }
        }
                
        // 扩展字段赋值:核算项目帮助
        if (dataEntityType.findProperty(STRUCTFIELDS[1]) != null) {
            // Every check item of the account, whether or not accounting is enabled on it.
            Map<Long, List<String>> asstactyMap = new HashMap<>();
            try (DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "bd_accountview",
                    "id,checkitementry.asstactitem.name asstname",
                    new QFilter[] {idf}, "checkitementry.seq")) {
                while (dt.hasNext()) {
                    Row row = dt.next();
                    long id = row.getLong("id");
                    String asstname = row.getString("asstname");
                    List<String> assgrps = asstactyMap.computeIfAbsent(id, f -> new ArrayList<>());
                    // Rows with a null or empty name are dropped, so an account whose entries have
                    // no names yields an empty list.
                    if (asstname != null && !asstname.isEmpty()) {
                        assgrps.add(asstname);
                    }
                }
            }
            
            for (Map.Entry<Long, DynamicObject> entry : accountsMap.entrySet()) {
                long id = entry.getKey();
                DynamicObject acct = entry.getValue();
                List<String> assgrps = asstactyMap.get(id);
                if (assgrps != null) {
                    structureField(assgrps, acct, STRUCTFIELDS[1]);
                }
            }
        }
        
        // acitemhelp: 核算项目结构化，仅取启用核算的核算项目
        if (dataEntityType.findProperty("acitemhelp") != null) {
            Map<Long, List<String>> asstactyMap = new HashMap<>();
            // Same query as the check-item column plus a filter on enabled accounting, so this
            // column can list fewer names.
            try (DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "bd_accountview", "id,checkitementry.asstactitem.name asstname",
                new QFilter[] {idf, new QFilter("checkitementry.enaccheck", "=", true)},
                "checkitementry.seq")) {
                while (dt.hasNext()) {
                    Row row = dt.next();
                    long id = row.getLong("id");
                    String asstname = row.getString("asstname");
                    List<String> assgrps = asstactyMap.computeIfAbsent(id, f -> new ArrayList<>());
                    if (asstname != null && !asstname.isEmpty()) {
                        assgrps.add(asstname);
                    }
                }
            }
            
            for (Map.Entry<Long, DynamicObject> entry : accountsMap.entrySet()) {
                long id = entry.getKey();
                DynamicObject acct = entry.getValue();
                List<String> assgrps = asstactyMap.get(id);
                if (assgrps != null) {
                    structureField(assgrps, acct, "acitemhelp");
                }
            }
        }
            
        return dyos;
    }

    /**
     * 字段结构化显示
     */
    private void structureField(List<String> fields, DynamicObject acct, String fieldName) {
        // An empty list leaves the field untouched, keeping whatever value the loaded row had.
        if (!fields.isEmpty()) {
            // 多个值合并为单行文本，使用反斜杠‘\’分隔
            final StringBuilder sb = new StringBuilder();
            // Values are joined with a backslash between them: [USD, EUR] becomes USD\EUR, and a
            // single value stays as it is.
            for (String assgrp : fields) {
                if (sb.length() != 0) {
                    sb.append('\\');
                }
                sb.append(assgrp);
            }
            acct.set(fieldName, sb.toString());
        }
    }

    @Override
    public int getMaxCount() {
        // This value is written only by the single-org branch of getData and dropped by the other
        // branch. Without it, the parent's count is used.
        String count = this.view.getPageCache().get(KEY_CACHE_ACCOUNT_LIST_COUNT);
        if (StringUtils.isEmpty(count)) {
            return super.getMaxCount();
        }
        // The cached text comes from String.valueOf of an int, so it parses back to the same
        // count.
        return Integer.parseInt(count);
    }
}
