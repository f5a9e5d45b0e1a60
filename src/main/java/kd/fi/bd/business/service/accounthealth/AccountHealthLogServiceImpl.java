/*
 * Saves a batch of health logs in two batched inserts: first the header rows, each under a freshly
 * generated id, then all their entries, each pointing to its header through that id. Entry rows
 * are built with a placeholder in their id slot, which is filled once their count is known and a
 * second id range can be fetched.
 */
package kd.fi.bd.business.service.accounthealth;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.business.vo.AccountHealthLogEntryVO;
import kd.fi.bd.business.vo.AccountHealthLogVO;
import kd.fi.bd.interfaces.service.AccountHealthLogService;

/**
 * Writes account health logs (bd_accounthealth_log) with their entries.
 */
public class AccountHealthLogServiceImpl implements AccountHealthLogService {
    private static final DBRoute ROUTE = DBRoute.of("fi");

    @Override
    public void saveLog(List<AccountHealthLogVO> logList) {
        // Null or empty input touches no table and generates no ids.
        if (logList == null || logList.isEmpty()) {
            return;
        }
        long[] ids = DB.genLongIds("t_bd_accounthealthlog", logList.size());
        List<Object[]> logs = new ArrayList<>();
        List<Object[]> entries = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            AccountHealthLogVO log = logList.get(i);
            logs.add(new Object[]{ids[i], log.getOrgId(), log.getAccountTableId(), log.getCreateTime(), log.getCreater(),
                    log.getRequestId(), log.getOpType(), log.getExeResult()});
            // Slot 0 holds 0L until the entry ids exist; ids[i] links the entry to its log.
            for (AccountHealthLogEntryVO entry : log.getHealthLogEntryVOList()) {
                entries.add(new Object[]{0L, ids[i], entry.getSeq(), entry.getAcctNumber(), entry.getCategories(),
                        entry.getDescription(), entry.getExeState(), entry.getRepairAccId(), entry.getVersionDate()});
            }
        }
        DB.executeBatch(ROUTE, "insert into t_bd_accounthealthlog (fid, forgid, faccounttableid, fcreatetime, fcreatorid,"
                + " frequestid, foptype, fexeresult) values (?, ?, ?, ?, ?, ?, ?, ?)", logs);
        if (!entries.isEmpty()) {
            long[] entryIds = DB.genLongIds("t_bd_accounthealthlogentry", entries.size());
            // Entries were collected in log order, so entry i of the flat list takes entryIds[i];
            // e.g. two logs with 2 and 1 entries give entries 0 and 1 to the first log and entry 2
            // to the second.
            for (int i = 0; i < entryIds.length; i++) {
                entries.get(i)[0] = entryIds[i];
            }
            DB.executeBatch(ROUTE, "insert into t_bd_accounthealthlogentry (fentryid, fid, fseq, facctnumber, fcategories,"
                    + " fdescription, fexestate, frepairaccid, fversiondate) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", entries);
        }
    }
}
