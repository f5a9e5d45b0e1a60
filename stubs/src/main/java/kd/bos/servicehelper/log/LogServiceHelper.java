// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.log.api.AppLogInfo;

/**
 * Writes operation logs to t_log_applog, one row each.
 */
public class LogServiceHelper {

    public static void addBatchLog(List<AppLogInfo> logInfos) {
        if (logInfos == null || logInfos.isEmpty()) {
            return;
        }
        long[] ids = DB.genLongIds("t_log_applog", logInfos.size());
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < logInfos.size(); i++) {
            AppLogInfo log = logInfos.get(i);
            rows.add(new Object[] {ids[i], log.getBizAppID(), log.getBizObjID(), log.getOpName(),
                    log.getOpDescription(), log.getOpTime(), log.getOrgID(), log.getUserID(), log.getClientIP(),
                    log.getClientType()});
        }
        DB.executeBatch(DBRoute.of("log"), "insert into t_log_applog (fid, fbizappid, fbizobjid, fopname, fopdesc,"
                + " foptime, forgid, fuserid, fclientip, fclienttype) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", rows);
    }
}
