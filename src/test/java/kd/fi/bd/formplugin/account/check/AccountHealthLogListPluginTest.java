/*
 * Opens the account-health log list over two logs for org 200: log 1, a repair (op type 1) with
 * success and failure counts, and log 2, a check (op type 0) with a plain completed result. The
 * org column shows the org's localized name. The check log's result is rendered without a link, so
 * clicking it opens nothing. Clicking the repair log's result opens its detail list in a new tab.
 */
package kd.fi.bd.formplugin.account.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class AccountHealthLogListPluginTest {

    @BeforeEach
    void reset() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_org_org (fid, fnumber) values (100, 'G'), (200, 'S1')",
                "insert into t_org_org_l (fid, flocaleid, fname) values (100, 'zh_CN', '集团'), (200, 'zh_CN', '子公司')",
                "insert into t_bd_accounthealthlog (fid, forgid, foptype, fexeresult) values (1, 200, '1', '成功1条，失败0条'),"
                        + " (2, 200, '0', '完成')");
    }

    @Test
    void repairLogOpensItsDetailAndACheckLogIsNoLink() {
        FormView list = HostTestSupport.open("bd_accounthealth_log");
        assertTrue(HostTestSupport.showed(list, "list bd_accounthealth_log: 2 rows"));
        assertTrue(HostTestSupport.showed(list, "row: 2 | 子公司 | 0 | <nolink>完成"));
        // Index 1 is the check log shown as row 2, so this click opens nothing. Index 0 is the
        // repair log and opens the detail, which leaves exactly one open line.
        list.link("exeresult", 1);
        list.link("exeresult", 0);
        FormView detail = list.child();
        assertEquals("bd_accthealth_log_detail", detail.getFormId());
        assertTrue(HostTestSupport.showed(list, "open: bos_list of bd_accthealth_log_detail MainNewTabPage"));
        assertEquals(1, list.shown().stream().filter(line -> line.startsWith("open:")).count());
    }
}
