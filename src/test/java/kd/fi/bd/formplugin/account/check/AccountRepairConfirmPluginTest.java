/*
 * Walks the repair flow for assist-item check results. The version-date dialog, opened from the
 * check-result list for one selected result, passes its date on to a confirm form. There the
 * download builds a preview workbook without touching account data, and only then reveals the save
 * button. Saving versions the accounts, writes one repair log with entries per org, deletes the
 * repaired check result and writes an application log. Confirming the summary opens the health-log
 * list. When the selected account no longer needs changes, the download only shows a tip.
 */
package kd.fi.bd.formplugin.account.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.HostTestSupport;
import kd.fi.bd.accounthealth.AccountHealthTestData;
import kd.fi.bd.util.AccountVersionUtil;

class AccountRepairConfirmPluginTest {

    @BeforeEach
    void reset() {
        HostTestSupport.reset(1001, 100);
        AccountHealthTestData.insert();
        HostTestSupport.sql("insert into t_meta_bizapp (fid, fnumber) values ('bdapp', 'bd')",
                "insert into t_bd_accountcheckresult (fid, forgid, faccountid, faccounttableid, fcategory) values"
                        + " (1, 200, 21, " + AccountHealthTestData.TABLE + ", 'asst'), (2, 300, 31, " + AccountHealthTestData.TABLE + ", 'asst')");
    }

    /** The version date dialog as the check-result list opens it for the selected result. */
    private static FormView openVersionDate(long resultId) {
        // repair_type and select_row_ids carry the list's selection: the asst category and a
        // single result id.
        Map<String, Object> params = new HashMap<>();
        params.put("repair_type", "asst");
        params.put("select_row_ids", List.of(resultId));
        return Host.openChild("bd_account_checkresult", "bd_account_repair_verdate", params, null);
    }

    @Test
    void previewThenRepairSavesLogsAndOpensThem() throws Exception {
        FormView dateForm = openVersionDate(1);
        assertEquals(AccountVersionUtil.getStartDate(), dateForm.getModel().getValue("startdate"));
        dateForm.set("startdate", "2024-01-01");
        // Applying the date closes the dialog and opens the confirm form, whose continue button
        // stays hidden until a preview is downloaded.
        dateForm.click("version_date_setting");
        FormView confirm = dateForm.child();
        assertTrue(dateForm.isClosed());
        assertFalse(confirm.isVisible("continue_save"));

        confirm.click("download_detail");
        assertTrue(confirm.isVisible("continue_save"));
        // The download line holds a file URI after its 10-character "download: " prefix; the URI
        // is read here as an xlsx workbook.
        String url = confirm.shown().stream().filter(line -> line.startsWith("download: ")).findFirst().get().substring(10);
        try (XSSFWorkbook book = new XSSFWorkbook(Files.newInputStream(Paths.get(URI.create(url))))) {
            // Row 1 is the first data row: org 子公司, account 1001, the assist-dimension change,
            // result 成功 and the chosen date. Row 2 shows org 孙公司 as skipped.
            Row row = book.getSheetAt(0).getRow(1);
            assertEquals("子公司 1001 核算维度：部门 成功 2024-01-01", row.getCell(0) + " " + row.getCell(1) + " " + row.getCell(2)
                    + " " + row.getCell(4) + " " + row.getCell(5));
            assertEquals("孙公司 跳过", book.getSheetAt(0).getRow(2).getCell(0) + " " + book.getSheetAt(0).getRow(2).getCell(4));
        }
        // The preview leaves account 21's assist items 1 and 2 in place.
        assertEquals(List.of(Map.of("fasstactitemid", 1L), Map.of("fasstactitemid", 2L)),
                HostTestSupport.rows("select fasstactitemid from t_bd_accountasstactitem where fid = 21 order by fseq"));

        confirm.click("continue_save");
        assertTrue(HostTestSupport.showed(confirm, "confirm: 已版本化修改成功1个科目，失败0个科目。"));
        // After saving, account 21 keeps only assist item 1.
        assertEquals(List.of(Map.of("fasstactitemid", 1L)),
                HostTestSupport.rows("select fasstactitemid from t_bd_accountasstactitem where fid = 21"));
        // Repair logs have op type 1. Org 200 records one success and org 300 records none, with a
        // skip entry; both carry the chosen version date.
        assertEquals(List.of("200 成功1条，失败0条 1001 success 2024-01-01", "300 成功0条，失败0条 1001 skip 2024-01-01"),
                HostTestSupport.rows("select l.forgid, l.fexeresult, e.facctnumber, e.fexestate, e.fversiondate from t_bd_accounthealthlog l"
                        + " inner join t_bd_accounthealthlogentry e on e.fid = l.fid where l.foptype = '1' order by l.forgid").stream()
                        .map(r -> r.get("forgid") + " " + r.get("fexeresult") + " " + r.get("facctnumber") + " " + r.get("fexestate")
                                + " " + r.get("fversiondate").toString().substring(0, 10)).toList());
        // Only the selected result 1 is deleted; result 2 for org 300 stays.
        assertEquals(List.of(Map.of("fid", 2L)), HostTestSupport.rows("select fid from t_bd_accountcheckresult"));
        assertEquals(1, HostTestSupport.rows("select fid from t_log_applog where forgid = 200").size());

        // Answering Yes opens the health-log list from the check-result list and closes the
        // confirm form.
        confirm.confirm(MessageBoxResult.Yes);
        FormView list = (FormView) dateForm.getParentView();
        assertTrue(HostTestSupport.showed(list, "open: bos_list of bd_accounthealth_log MainNewTabPage"));
        assertTrue(confirm.isClosed());
    }

    @Test
    void nothingToRepairOnlyTips() {
        // Deleting assist entry 3 leaves account 21 nothing to change, so the download ends with
        // the tip that the data has changed and needs no modification.
        HostTestSupport.sql("delete from t_bd_accountasstactitem where fentryid = 3");
        FormView dateForm = openVersionDate(1);
        dateForm.click("version_date_setting");
        FormView confirm = dateForm.child();
        confirm.click("download_detail");
        assertTrue(HostTestSupport.showed(confirm, "tip: 当前所选科目数据已发生变动，无需进行修改，请点击取消回到列表，重新进行全量检查。"));
    }
}
