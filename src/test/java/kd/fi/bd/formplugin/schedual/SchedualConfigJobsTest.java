/*
 * Tests the schedule-config list and form, driven through host form views over seeded metadata.
 * The seed chains schedule to job to task definition to app to cloud. S1 and S3 run job J1, whose
 * task belongs to app fa (A1); S2 runs J2, whose task belongs to gldev (A5), an app of type 1
 * whose master is gl (A2). The list test checks cloud and node filtering, batch creation and SQL
 * export; the form test checks save validation, the schedule clearing the chosen bill, and the
 * round trip of the stored filter.
 */
package kd.fi.bd.formplugin.schedual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.FilterGrid;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.HostTestSupport;

class SchedualConfigJobsTest {

    @BeforeEach
    void data() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql(
                "insert into t_meta_bizcloud (fid, fnumber) values ('C1', 'fi'), ('C2', 'hr')",
                "insert into t_meta_bizapp (fid, fnumber, fbizcloudid, ftype, fmasterid) values ('A1', 'fa', 'C1', '0', null),"
                        + " ('A2', 'gl', 'C1', '0', null), ('A5', 'gldev', 'C1', '1', 'A2'), ('A3', 'hr', 'C2', '0', null)",
                "insert into t_sch_taskdefine (fid, fnumber, fappid) values ('T1', 't1', 'fa'), ('T2', 't2', 'gldev')",
                "insert into t_sch_job (fid, fnumber, ftaskclassid) values ('J1', 'j1', 'T1'), ('J2', 'j2', 'T2')",
                "insert into t_sch_schedule (fid, fnumber, fjobid) values ('S1', 'sch001', 'J1'), ('S2', 'sch002', 'J2'), ('S3', 'sch003', 'J1')",
                "insert into t_sch_schedule_l (fid, flocaleid, fname) values ('S1', 'zh_CN', 'Sync'), ('S2', 'zh_CN', 'Close'), ('S3', 'zh_CN', 'Check')",
                "insert into t_meta_entitydesign (fid, fnumber) values ('E1', 'bd_accountview')");
    }

    @Test
    void treeOfTheGivenCloudFiltersTheListAndBatchNewAddsTheMissingConfigs() throws Exception {
        HostTestSupport.sql("insert into t_bd_sch_config (fid, fnumber, fschscheduleid) values (1, 'sch001', 'S1'), (2, 'sch002', 'S2')");
        // Opened with bizCloudIds C1, the tree shows only cloud C1, whose node id is "cloud_C1".
        FormView list = HostTestSupport.open("bd_sch_config_list", Map.of("bizCloudIds", "C1"));
        list.operate("refresh");
        TreeNode cloud = list.getTreeModel().getRoot().getChildren().get(0);
        assertEquals(1, list.getTreeModel().getRoot().getChildren().size());
        assertEquals("cloud_C1", cloud.getId());
        // Config 2 points at S2, whose task is in gldev; gldev's master is A2, so the config lists
        // under node A2.
        list.node("A2");
        assertEquals(2L, list.rows().get(0).getPkValue());

        list.operate("batchnew");
        // S1 already has config 1, so picking S1 and S3 is expected to add only S3's config, with
        // its number copied from the schedule.
        list.child().pick("S1", "S3");
        assertTrue(HostTestSupport.showed(list, "tree refreshed"));
        assertEquals("sch003", HostTestSupport.rows("select fnumber from t_bd_sch_config where fschscheduleid = 'S3'").get(0).get("fnumber"));
        list.node("A1");
        // Node A1 now shows two configs, those of S1 and S3, which also shows S1 was not added
        // again.
        assertEquals(2, list.rows().size());

        list.select("list", 0, 1);
        list.operate("exportksql");
        // The export reports its file as a shown line "open url: ..."; substring(10) drops that
        // ten-character prefix, leaving a file URI that Path.of can read.
        String url = list.shown().stream().filter(l -> l.startsWith("open url: ")).collect(Collectors.joining()).substring(10);
        String script = Files.readString(Path.of(URI.create(url)));
        assertTrue(script.contains("INSERT INTO t_bd_sch_config (FID,FNUMBER,"));
        assertTrue(script.contains("INSERT INTO t_bd_sch_config_l (FPKID,FID,FLOCALEID,FNAME)"));
        // 'Check' is the name of S3, so the exported rows include the config made by batchnew.
        assertTrue(script.contains("'Check');"));
    }

    @Test
    void configSavesTheScheduleAndTheFilterAndShowsItAgain() {
        FormView form = HostTestSupport.open("bd_sch_config");
        form.set("selbill", "E1");
        form.operate("save");
        // Saving without a schedule shows the tip and writes no row.
        assertTrue(HostTestSupport.showed(form, "tip: 请选择调度计划。"));
        assertTrue(HostTestSupport.rows("select fid from t_bd_sch_config").isEmpty());
        form.set("schschedule", "S1");
        // Setting the schedule clears the chosen bill, so it is picked again below.
        assertNull(form.getModel().getValue("selbill"));
        form.set("selbill", "E1");
        // Picking entity E1 loads its bd_accountview fields into the filter grid.
        assertTrue(HostTestSupport.showed(form, "filter grid filtergrid: bd_accountview"));
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName("number");
        row.setCompareType("like");
        row.setValue("1001%");
        FilterCondition condition = new FilterCondition();
        condition.getFilterRow().add(row);
        form.onControl("filtergrid", c -> ((FilterGrid) c).SetValue(condition));
        form.operate("save");

        List<Map<String, Object>> rows = HostTestSupport.rows(
                "select c.fid, c.fnumber, c.fstatus, c.fselbillfilter, l.fname from t_bd_sch_config c join t_bd_sch_config_l l on l.fid = c.fid");
        // Number and name are taken from schedule S1, the status is A and the filter is stored as
        // text.
        assertEquals("sch001", rows.get(0).get("fnumber"));
        assertEquals("Sync", rows.get(0).get("fname"));
        assertEquals("A", rows.get(0).get("fstatus"));
        assertEquals("number like '1001%'", rows.get(0).get("fselbillfilter"));

        FormView again = Host.open("bd_sch_config", rows.get(0).get("fid"), null);
        // Reopening the saved config by its fid puts the stored condition back into the filter
        // grid.
        assertTrue(HostTestSupport.showed(again, "filter filtergrid: [number like 1001%]"));
    }
}
