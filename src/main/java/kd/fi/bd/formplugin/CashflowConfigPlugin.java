/*
 * Lets the user set, per accounting organization, whether cash-flow items are specified locally
 * ("localset") and from which date, through an entry grid backed by gl_accountbook. On new data
 * the grid is filled from the books of the orgs returned for PermissonType.NEW; on save each row
 * is compared with the stored book, and each change that turns on or moves the local setting is
 * queued with a check date. For a queued org, dealChange looks for cash-flow vouchers or cash-flow
 * initialization on or after that date. Orgs without such business are written by one batch SQL
 * update; the others go into errorMsg. initPeriodType must run before bizHappend, because
 * getAllAfterPeriod filters periods by the periodType list it fills. A notification or confirm
 * dialog then reports successes and failures.
 */
package kd.fi.bd.formplugin;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.util.Tuple2;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.bd.util.PermissonType;

/**
 * 现金流量指定设置插件
 */
public class CashflowConfigPlugin extends AbstractFormPlugin {
    /**
     * Distinct period type ids of the books being saved; replaced by initPeriodType and read by
     * getAllAfterPeriod.
     */
    private List<Long> periodType = new ArrayList<>(1);
    private DBRoute fi = DBRoute.of("fi");
    /**
     * Orgs rejected by dealChange, each mapped to the date that was checked; counted with the
     * first-pass errors and printed by buildErrorMsg.
     */
    private Map<Long, Date> errorMsg = new HashMap<>(16);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The minimum picker date is computed only for the org of the current entry row.
        int index = this.getModel().getEntryCurrentRowIndex("entry");
        // On opening the entry has no row yet.
        if (index < 0) {
            return;
        }
        long org = (long)this.getModel().getValue("org_id", index);
        // Begin dates of the current period and of the cash-flow initial period, for every book of
        // the org.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_accountbook", "curperiod.begindate curdate, cashinitperiod.begindate initdate", new QFilter[] {
                new QFilter("org", "=", org) }, null);

        // A missing init date falls back to the current date, and groupBy() with no keys folds all
        // books into one row of minimums; e.g. books with current periods beginning on day 10 and
        // day 20, only the second having an init period beginning on day 5, give curdate day 10
        // and initdate day 5.
        dataSet = dataSet.select(new String[] {"curdate","case when initdate is null then curdate else initdate end initdate"}).groupBy()
                .min("curdate").min("initdate").finish();
        // 日期控件设置最小日期
        if (!dataSet.isEmpty()) {
            Row next = dataSet.next();
            Date curdate = next.getDate("curdate");
            Date initdate = next.getDate("initdate");
            // The earlier of the two minimums (day 5 in that example) becomes the lowest date the
            // picker accepts.
            Date minDate = curdate.before(initdate) ? curdate : initdate;
            DateEdit dateEdit = this.getControl("localsetdate");
            dateEdit.setMinDate(minDate);
        }
        dataSet.close();
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // Org ids of the account books the grid is built from.
        List<Long> pkSet = BDUtil.getAcctOrgPkList("gl_accountbook", PermissonType.NEW);
        // Ids are queried in batches; within a batch rows come sorted by org, which the duplicate
        // skip below relies on.
        DataSet ds = BatchProcessUtil.batchQueryDataSet(pkSet, batchData -> {
            return QueryServiceHelper.queryDataSet(CashflowConfigPlugin.class.getSimpleName(), "gl_accountbook",
                    "org,localset,localsetdate,cashinitperiod", new QFilter[] {new QFilter("org", "in", batchData)}, "org");
        });
        try {
           IDataModel model = this.getModel();
            // The grid is rebuilt between beginInit and endInit, and updateView then refreshes the
            // entry on the client.
            model.beginInit();
            DynamicObjectCollection col = model.getEntryEntity("entry");
            // Existing rows are removed from both the model and the collection before refilling.
            model.deleteEntryData("entry");
            col.clear();

            // Holds the org of the last row added; 0 means no row yet.
            long org = 0;
            // Only books that have a cash-flow initial period are listed.
            DataSet dataSet = ds.filter("cashinitperiod <> 0");
            for (Row row : dataSet) {
                // Consecutive books of the same org are skipped, so each org gets one row, taken
                // from its first book.
                if (org != 0 && row.getLong("org") == org) {
                    continue;
                }
                org = row.getLong("org");
                int i = model.createNewEntryRow("entry");
                model.setValue("org", row.getLong("org"), i);
                model.setValue("localset", row.getBoolean("localset"), i);
                model.setValue("localsetdate", row.getDate("localsetdate"), i);
            }
            model.endInit();
            this.getView().updateView("entry");
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // Only the save operation triggers the checks.
        String key = afterDoOperationEventArgs.getOperateKey();
        if ("save".equals(key)) {
            IDataModel model = this.getModel();
            // 获取单据体所有组织
            DynamicObjectCollection entry = (DynamicObjectCollection)model.getValue("entry");
            // Maps each org id to its grid row; if an org appears twice, the later row wins.
            Map<Long, DynamicObject> org2Row = new HashMap<>(entry.size());
            for (DynamicObject row : entry) {
                org2Row.put(row.getLong("org_id"), row);
            }
            // Stored settings of the books of the saved orgs; an org with several books is visited
            // once per book, and each visit overwrites its queued entry.
            DataSet ds = QueryServiceHelper.queryDataSet("CashflowConfigPlugin",
                "gl_accountbook",
                "org,localset,localsetdate",
                new QFilter[] {new QFilter("org", "in", org2Row.keySet())}, "org");

            try {
                Map<Long, Tuple2<Date, Date>> pendingData = new HashMap<>(8);
                Map<Long, String> firstCheckErrorMsg = new HashMap<>(16);
                Map<Long, String> orgId2Name = new HashMap<>(org2Row.size());
                for (Row rowDB : ds) {
                    long org = rowDB.getLong("org");
                    DynamicObject rowDyn = org2Row.get(org);
                    DynamicObject orgDyn = rowDyn.getDynamicObject("org");

                    orgId2Name.put(org, orgDyn.getString("name"));

                    boolean curLocalSet = rowDyn.getBoolean("localset");
                    Date curLocalSetDate = rowDyn.getDate("localsetdate");

                    boolean dbLocalSet = rowDB.getBoolean("localset");
                    Date dbLocalSetDate = rowDB.getDate("localsetdate");

                    // Grid value against stored value: both local with a new date queues a check
                    // from the earlier date; newly local queues a check from the new date; local
                    // to non-local is rejected without a check; both non-local does nothing.
                    if (curLocalSet && dbLocalSet) {
                        if (dbLocalSetDate.getTime() != curLocalSetDate.getTime()) {
                            // 本方指定的日期变更时，检查的日期为两者中较小的一个
                            Date checkDate = dbLocalSetDate.getTime() < curLocalSetDate.getTime() ? dbLocalSetDate : curLocalSetDate;
                            // E.g. stored day 20 and new day 10 check from day 10; stored day 10
                            // and new day 20 also check from day 10; both write the new date.
                            pendingData.put(org, new Tuple2<>(checkDate, curLocalSetDate));
                        }
                    } else if (curLocalSet && !dbLocalSet) {
                        // 对方指定变更到本方指定时，变更的日期为变更后的日期
                        pendingData.put(org, new Tuple2<>(curLocalSetDate, curLocalSetDate));
                    } else if (!curLocalSet && dbLocalSet) {
                        // This org is reported with a localized message and never reaches
                        // dealChange.
                        firstCheckErrorMsg.put(org, ResManager.loadKDString("\u4e0d\u5141\u8bb8\u7531\u672c\u65b9\u6307\u5b9a\u6539\u4e3a\u5bf9\u65b9\u6307\u5b9a\u3002",
                                "CashflowConfigPlugin_1", "fi-bd-formplugin"));
                    }
                }

                int successCount = 0;
                if (!pendingData.isEmpty()) {
                    successCount = dealChange(pendingData);
                }
                // Failures are the rejected switches plus orgs blocked by existing business.
                int errorCount = this.errorMsg.size() + firstCheckErrorMsg.size();
                int allCount = errorCount + successCount;

                // No failures shows a success notice; more than one org in total shows a dialog
                // with success and failure counts plus details; a single failing org gets an error
                // notification, e.g. 0 successes and 1 failure gives allCount 1.
                if (errorCount == 0) {
                    this.getView().showSuccessNotification(
                        ResManager.loadKDString("\u8bbe\u7f6e\u6210\u529f\u3002", "CashflowConfigPlugin_2", "fi-bd-formplugin"));
                } else if (allCount > 1) {
                    MessageBoxOptions options = MessageBoxOptions.OK;
                    ConfirmTypes confirmTypes = ConfirmTypes.Save;
                    String successMsg = String.format(ResManager.loadKDString("\u6210\u529f%1$s\u4e2a\u7ec4\u7ec7\uff0c\u5931\u8d25%2$s\u4e2a\u7ec4\u7ec7\u3002",
                        "CashflowConfigPlugin_3", "fi-bd-formplugin"), successCount, errorCount);

                    this.getView().showConfirm(successMsg,buildErrorMsg(firstCheckErrorMsg, orgId2Name),options, confirmTypes, null,
                        null);
                } else {
                    this.getView().showErrorNotification(buildErrorMsg(firstCheckErrorMsg, orgId2Name));
                }

            } finally {
                if (ds != null) {
                    ds.close();
                }
            }
        }
    }

    /**
     * Builds one line per failed org, first-pass messages first, then errorMsg entries with their
     * date formatted as yyyy-MM-dd and a localized message; the last newline is trimmed, and empty
     * maps give an empty string.
     */
    private String buildErrorMsg(Map<Long, String> errorMap, Map<Long, String> orgId2Name) {
        StringBuilder sb = new StringBuilder(16);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Entry<Long, String> entry : errorMap.entrySet()) {
            // Each line starts with the org name from orgId2Name.
            sb.append(orgId2Name.get(entry.getKey()));
            sb.append("\uff1a");
            sb.append(entry.getValue());
            sb.append("\n");
        }
        for (Entry<Long, Date> entry : this.errorMsg.entrySet()) {
            sb.append(orgId2Name.get(entry.getKey()));
            sb.append("\uff1a");
            sb.append(format.format(entry.getValue()));
            sb.append(ResManager.loadKDString("\u8bbe\u7f6e\u65e5\u671f\u4e4b\u540e\u5b58\u5728\u73b0\u91d1\u6d41\u91cf\u4e1a\u52a1\uff0c\u4e0d\u5141\u8bb8\u66f4\u6539\u6307\u5b9a\u72b6\u6001\u3002",
                    "CashflowConfigPlugin_5", "fi-bd-formplugin"));
            sb.append("\n");
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    /**
     * Returns how many orgs were written; t1 of each pair is the date checked, t2 the date stored.
     */
    private int dealChange(Map<Long, Tuple2<Date, Date>> pendingData) {
        int successCount = 0;
        // Fills periodType, which bizHappend needs through getAllAfterPeriod.
        initPeriodType(pendingData.keySet());
        // Updates every book of the org, setting the local flag and the new date.
        String sql = "update t_bd_accountbooks set flocalset= ? , flocalsetdate= ? where forgid = ?";
        List<Object[]> params = new ArrayList<>(8);
        for (Entry<Long, Tuple2<Date, Date>> pendingEntry : pendingData.entrySet()) {
            Tuple2<Date, Date> pendingDate = pendingEntry.getValue();
            long org = pendingEntry.getKey();
            if (!bizHappend(pendingDate.t1, org)) {
                params.add(new Object[] {true, pendingDate.t2, org});
                successCount ++;
            } else {
                // 用于最后统一提示
                this.errorMsg.put(org, pendingDate.t1);
            }
        }

        // The update and cache removal run only when at least one org passed, so later reads of
        // gl_accountbook see the new values.
        if (!params.isEmpty()) {
            DB.executeBatch(DBRoute.of("fi"), sql, params);
            BusinessDataServiceHelper.removeCache(EntityMetadataCache.getDataEntityType("gl_accountbook"));
        }
        return successCount;
    }

    private void initPeriodType(Set<Long> orgs) {
        SqlBuilder sb = new SqlBuilder();
        // group by makes the period type ids distinct.
        sb.appendIn("select fperiodtypeid from t_bd_accountbooks where forgid ", orgs.toArray());
        sb.append(" group by fperiodtypeid", new Object[0]);
        this.periodType = DB.query(fi, sb, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet resultSet) throws Exception {
                List<Long> bookTypes = new ArrayList<>(1);
                while (resultSet.next()) {
                    bookTypes.add(resultSet.getLong(1));
                }
                return bookTypes;
            }
        });
    }

    /**
     * 保存时检测是否允许保存
     * 规则：
     * 1）指定日期之后的期间内没有现金流量初始化
     * 2）指定日期之后的期间内的凭证，不存在现金流量业务
     * @param curLocalSetDate 检查的起始日期
     * @param orgId 组织
     * @return true-存在现金流量相关业务、初始化
     */
    private boolean bizHappend(Date curLocalSetDate, long orgId) {
        // Ids of the periods of the loaded types that end on or after the check date.
        List<Long> periodIds = getAllAfterPeriod(curLocalSetDate);
        SqlBuilder vouSql = new SqlBuilder();
        // 凭证
        vouSql.append("select top 1 v.fid from t_gl_voucher v inner join t_gl_voucherentry ve on v.fid = ve.fid ", new Object[0]);
        vouSql.append("where v.forgid = ? ", new Object[] {orgId});
        vouSql.appendIn(" and v.fperiodid ", periodIds.toArray());
        vouSql.append(" and v.fbookeddate >= ? ", new Object[] {curLocalSetDate});
        // 凭证分录
        vouSql.append(" and ve.forgid = ? ", new Object[] {orgId});
        vouSql.appendIn(" and ve.fperiodid ", periodIds.toArray());
        vouSql.append("and (ve.fmaincfitemid > 0 or ve.fsuppcfitemid >0)", new Object[0]);

        boolean hasBiz =  DB.query(fi, vouSql, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet resultSet) throws Exception {
                return resultSet.next();
            }
        });
        // Cash-flow initialization is checked only when no such voucher exists.
        if (!hasBiz) {
            // 现金流量初始化
            DataSet ds = null;
            try {
                ds = QueryServiceHelper.queryDataSet(CashflowConfigPlugin.class.getSimpleName(),
                    "gl_accountbook",
                    "cashinitperiod,bookstype",
                    new QFilter[] {new QFilter("org", "=", orgId)}, null);
                List<Long> bookTypes = new ArrayList<>(2);
                for (Row row : ds) {
                    long cashinitperiod = row.getLong("cashinitperiod");
                    // Books whose cash-flow initial period falls on or after the check date give
                    // the book types to look up.
                    if (periodIds.contains(cashinitperiod)) {
                        bookTypes.add(row.getLong("bookstype"));
                    }
                }
                if (!bookTypes.isEmpty()) {
                    // Any gl_initcashflow record of the org for those book types counts as
                    // business.
                    hasBiz = QueryServiceHelper.exists("gl_initcashflow",
                            new QFilter[]{new QFilter("org", "=", orgId), new QFilter("booktype", "in", bookTypes)});
                }
            } finally {
                if (ds != null) {
                    ds.close();
                }
            }
        }
        return hasBiz;
    }


    /**
     * A period counts when its end date is on or after the given date, so the period containing it
     * is included, e.g. a period ending on day 31 for a date of day 15.
     */
    private List<Long> getAllAfterPeriod(Date curLocalSetDate) {
        List<Long> periodIds= new ArrayList<>(16);
        QFilter typeF = new QFilter("periodtype", "in", this.periodType);
        QFilter dateF = new QFilter("enddate", ">=", curLocalSetDate);
        DataSet ds = QueryServiceHelper.queryDataSet("CashflowConfigPlugin", "bd_period", "id",
                new QFilter[] {typeF, dateF}, null);
        try {
            for (Row row : ds) {
                periodIds.add(row.getLong("id"));
            }
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
        return periodIds;
    }

}
