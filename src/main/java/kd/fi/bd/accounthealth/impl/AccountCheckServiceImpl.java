/*
 * Recomputes the stored check results for one account table and its selected orgs. It collects
 * assist-dimension findings from AccountCheckRules and deletes the table's existing result rows
 * for those orgs. It then inserts one row per finding and saves one check log per org through
 * AccountHealthLogService. The delete runs even when nothing is found, so an org that now passes
 * loses its old rows. Every inserted row and every log in one call carries the same timestamp.
 */
package kd.fi.bd.accounthealth.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.bd.accounthealth.AccountCheckService;
import kd.fi.bd.accounthealth.CheckContext;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.vo.AccountHealthLogVO;
import kd.fi.bd.checktools.account.check.AccountCheckRules;
import kd.fi.bd.checktools.account.check.AccountCheckType;
import kd.fi.bd.enums.AccountPropCategory;
import kd.fi.bd.interfaces.service.AccountHealthLogService;
import kd.fi.bd.util.ContextUtil;

/**
 * Runs the full account health check for the context's table and orgs: the accounts that break
 * the control replace the earlier results of that table and those orgs in bd_account_checkresult,
 * and each org gets a health log "完成".
 */
public class AccountCheckServiceImpl implements AccountCheckService {
    private static final DBRoute ROUTE = DBRoute.of("fi");
    /** optype of a check log; "1" is a repair log. */
    private static final String TYPE_CHECK = "0";
    private final CheckContext context;

    public AccountCheckServiceImpl(CheckContext context) {
        this.context = context;
    }

    @Override
    public void check() {
        long tableId = context.getAccountTableId();
        // appendIn takes a list, so the org set is copied here, while the rule lookup below still
        // gets the original set.
        List<Object> orgIds = new ArrayList<>(context.getOrgIds());
        // Only the assist-dimension type is checked, and each finding supplies the org, account
        // and description of one row.
        List<AccountCheckRules.Finding> findings = AccountCheckRules.find(AccountCheckType.ASST, tableId, context.getOrgIds());

        // Delete comes before insert and is limited to this table and these orgs, so the results
        // of other orgs on the same table stay.
        SqlBuilder delete = new SqlBuilder();
        delete.append("delete from t_bd_accountcheckresult where faccounttableid = ?", tableId);
        delete.appendIn(" and forgid", orgIds);
        DB.execute(ROUTE, delete.getSQL(), delete.getParams());

        // One instant is shared by every result row and every log written in this call.
        Date now = new Date();
        if (!findings.isEmpty()) {
            // Exactly findings.size() ids are reserved, so index i pairs ids[i] with
            // findings.get(i); for example, 3 findings give 3 ids and rows 0 to 2.
            long[] ids = DB.genLongIds("t_bd_accountcheckresult", findings.size());
            List<Object[]> rows = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                AccountCheckRules.Finding finding = findings.get(i);
                // The values must follow the column order of the insert below, and the category is
                // always the assist-dimension type.
                rows.add(new Object[]{ids[i], finding.getOrgId(), finding.getAccountId(), tableId,
                        AccountPropCategory.ASST.getType(), finding.getDesc(), now});
            }
            DB.executeBatch(ROUTE, "insert into t_bd_accountcheckresult (fid, forgid, faccountid, faccounttableid, fcategory,"
                    + " fdescription, fcreatetime) values (?, ?, ?, ?, ?, ?, ?)", rows);
        }

        List<AccountHealthLogVO> logs = new ArrayList<>();
        // Loaded once and shared as the result text of every log.
        String done = ResManager.loadKDString("完成", "AccountCheckServiceImpl_1", "fi-bd-common");
        // Each selected org gets a log, whether or not it had findings.
        for (Long orgId : context.getOrgIds()) {
            AccountHealthLogVO log = new AccountHealthLogVO();
            log.setOrgId(orgId);
            log.setAccountTableId(tableId);
            log.setCreateTime(now);
            log.setCreater(ContextUtil.getUserId());
            log.setRequestId(RequestContext.get().getRequestId());
            log.setOpType(TYPE_CHECK);
            log.setExeResult(done);
            logs.add(log);
        }
        ((AccountHealthLogService) BDGLServiceFactory.getService(AccountHealthLogService.class)).saveLog(logs);
    }
}
