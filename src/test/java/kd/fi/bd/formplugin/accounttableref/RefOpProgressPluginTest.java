/*
 * Drives the progress dialog that runs an operation on reference 500 over an org and its subtree
 * and returns a per-org report. setUp builds the chain 100 > 101 > 102 in view 10 and gives 102 a
 * record for 500 with no enable date. Each test opens the dialog with org, accountTableRefId,
 * op_key and a Base64-serialized date, then ticks progressbarap. Each tick polls the task, and the
 * dialog's tips, texts, bar states and close are read back from shown().
 */
package kd.fi.bd.formplugin.accounttableref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.HostTestSupport;

class RefOpProgressPluginTest {

    @BeforeEach
    void setUp() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_org_viewschema (fid, fnumber) values (10, '10')",
                "insert into t_org_org (fid, fnumber) values (100, 'A'), (101, 'B'), (102, 'C')",
                "insert into t_org_org_l (fid, flocaleid, fname) values (100, 'zh_CN', '总部'), (101, 'zh_CN', '华东'), (102, 'zh_CN', '华南')",
                "insert into t_org_structure (fid, forgid, fparentid, fviewid, flevel, flongnumber) values"
                        + " (1, 100, 0, 10, 1, 'A'), (2, 101, 100, 10, 2, 'A!B'), (3, 102, 101, 10, 3, 'A!B!C')",
                "insert into t_bd_accounttableref (fid, fnumber, fmasterid) values (500, 'REF01', 500)",
                "insert into t_bd_accttabref_record (fid, faccountrefid, forgid) values (1, 500, 102)");
    }

    @Test
    void enableRunsOverTheOrgTreeAndReturnsTheReport() {
        // Org 100 covers all three orgs, so the report has three entries.
        FormView dialog = open(Map.of("org", "100", "accountTableRefId", 500L, "op_key", "enable",
                "date", SerializationUtils.serializeToBase64(java.sql.Date.valueOf("2024-06-01"))));
        // Closing while the task runs is cancelled with a tip, so the dialog stays open.
        dialog.close();
        assertFalse(dialog.isClosed());
        // The stand-in's dispatch waits for the task: with its end unrecorded, a tick sees it running.
        HostTestSupport.sql("update t_sch_task set fendtime = null");
        // The first tick sees 3 orgs done but no end time, so it shows 99% and keeps waiting.
        dialog.tick("progressbarap");
        HostTestSupport.sql("update t_sch_task set fendtime = current_timestamp");
        // Once an end time is set, the tick stops the bar, returns the report to the parent and
        // closes the dialog.
        dialog.tick("progressbarap");
        assertTrue(dialog.isClosed());
        assertEquals(List.of("progress progressbarap: start", "tip: 操作未执行结束，请稍后。", "close cancelled",
                "text labelap: 共执行3个核算组织，已完成3...", "progress progressbarap: 99%",
                "text labelap: 执行结束,请查看操作报告。", "progress progressbarap: stop",
                "return: [{msg=启用成功。, orgname=总部, org=100}, {msg=启用成功。, orgname=华东, org=101},"
                        + " {msg=已启用，跳过。, orgname=华南, org=102}]", "close", "progress progressbarap: 100%"), dialog.shown());
        // Enabling inserts records with the given date for 100 and 101. 102 already had a record,
        // so it is skipped and keeps its null date.
        assertEquals("[{forgid=100, fenabledate=2024-06-01 00:00:00.0}, {forgid=101, fenabledate=2024-06-01 00:00:00.0}, {forgid=102, fenabledate=null}]",
                HostTestSupport.rows("select forgid, fenabledate from t_bd_accttabref_record order by forgid").toString());
    }

    @Test
    void aFailedRunShowsItsErrorOnTheParent() {
        // "reset" is not an operation the run accepts, so the failure closes the dialog on the
        // first tick.
        FormView dialog = open(Map.of("org", "101", "accountTableRefId", 500L, "op_key", "reset",
                "date", SerializationUtils.serializeToBase64(java.sql.Date.valueOf("2024-06-01"))));
        dialog.tick("progressbarap");
        assertTrue(dialog.isClosed());
        FormView parent = (FormView) dialog.getParentView();
        // The parent gets the general error, and the detail naming the op key appears as a
        // separate message.
        assertTrue(HostTestSupport.showed(parent, "error message: 执行异常。 | "));
        assertTrue(HostTestSupport.showed(parent, "不支持的操作：reset。"));
    }

    @Test
    void aMissingParamRunsNothing() {
        // Without accountTableRefId, the tick shows a tip, writes that nothing ran and sets 100%,
        // and the later close is not cancelled.
        FormView dialog = open(Map.of("org", "100", "op_key", "disable",
                "date", SerializationUtils.serializeToBase64(java.sql.Date.valueOf("2024-06-01"))));
        dialog.tick("progressbarap");
        dialog.close();
        assertEquals(List.of("progress progressbarap: start", "tip: 执行操作参数有误，请重新返回选择数据进行操作。",
                "text labelap: 未执行。", "progress progressbarap: 100%", "close"), dialog.shown());
        // Only 102's seeded record remains, so the disable wrote no data.
        assertEquals(1, HostTestSupport.rows("select * from t_bd_accttabref_record").size());
    }

    private static FormView open(Map<String, Object> params) {
        return Host.openChild("bd_accountview", "bd_accttabref_progress", params, "refop");
    }
}
