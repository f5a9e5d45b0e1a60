/*
 * Gathers findings from AccountCheckRules for the requested check, or for every check when the
 * context asks for ALL, and looks up the org names once for all orgs found. It then writes every
 * finding as one failing row in a single batch insert. Page-cache keys from any earlier run are
 * cleared first.
 */
package kd.fi.bd.checktools.account.check;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.util.BDUtil;

/**
 * Runs the checks of a ControlCheckCtx: replaces the rows of t_bd_accountcheckrs with one row per
 * finding and reports through the view's page cache ("showLoadingMsg" while it runs, "results"
 * with the row count, "msg" on failure, and "mark" = "finish" at the end).
 */
public class CheckHandle {
    private static final Log logger = LogFactory.getLog(CheckHandle.class);
    private static final DBRoute ROUTE = DBRoute.of("gl");
    private final ControlCheckCtx ctx;

    public CheckHandle(ControlCheckCtx ctx) {
        this.ctx = ctx;
    }

    public void handle() {
        IPageCache pageCache = ctx.getView().getPageCache();
        // Both keys are cleared up front because this run sets "results" only on success and "msg"
        // only on failure, so a value left from an earlier run would otherwise still show.
        pageCache.put("msg", null);
        pageCache.put("results", null);
        try {
            pageCache.put("showLoadingMsg", ResManager.loadKDString("正在检查科目，请稍候。", "CheckHandle_0", "fi-bd-common"));
            // The old rows go before any check runs, so a failure later in the run leaves the
            // table without the previous run's results.
            DB.execute(ROUTE, "delete from t_bd_accountcheckrs");
            List<AccountCheckRules.Finding> findings = new ArrayList<>();
            // Kept index-aligned with findings, so row i records the check that produced finding
            // i.
            List<AccountCheckType> types = new ArrayList<>();
            for (AccountCheckType type : AccountCheckType.values()) {
                // ALL itself is never passed to find. With ALL every other constant runs in
                // declaration order; with REPEAT only REPEAT runs.
                if (type != AccountCheckType.ALL && (ctx.getType() == AccountCheckType.ALL || ctx.getType() == type)) {
                    for (AccountCheckRules.Finding finding : AccountCheckRules.find(type, ctx.getAccountTableId(), ctx.getOrgIds())) {
                        findings.add(finding);
                        types.add(type);
                    }
                }
            }
            Set<Long> orgIds = new HashSet<>();
            findings.forEach(x -> orgIds.add(x.getOrgId()));
            // One lookup for the distinct org ids; an org missing from the map gets a null
            // forgname.
            Map<Long, String> orgNames = BDUtil.getOrgNames(orgIds);
            // Every row gets this same text, since each finding is a failed check.
            String result = ResManager.loadKDString("不通过", "CheckHandle_1", "fi-bd-common");
            List<Object[]> rows = new ArrayList<>();
            for (int i = 0; i < findings.size(); i++) {
                AccountCheckRules.Finding finding = findings.get(i);
                rows.add(new Object[]{finding.getOrgId(), orgNames.get(finding.getOrgId()), finding.getNumber(), result,
                        finding.getDesc(), types.get(i).name()});
            }
            // With no findings nothing is inserted and "results" becomes "0".
            if (!rows.isEmpty()) {
                DB.executeBatch(ROUTE, "insert into t_bd_accountcheckrs (forgid, forgname, faccountnumber, fresult, fdesc, ftype)"
                        + " values (?, ?, ?, ?, ?, ?)", rows);
            }
            pageCache.put("results", String.valueOf(rows.size()));
        } catch (RuntimeException e) {
            logger.error("account control check failed", e);
            pageCache.put("msg", ResManager.loadKDString("检查失败：%s", "CheckHandle_2", "fi-bd-common", e.getMessage()));
        } finally {
            // In finally so "finish" is set whether the run succeeded or failed.
            pageCache.put("mark", "finish");
        }
    }
}
