package kd.fi.bd.formplugin.billparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class BillParamJobsTest {

    @BeforeEach
    void data() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql(
                "insert into t_meta_bizcloud (fid, fnumber) values ('C1', 'fi'), ('C3', 'empty')",
                "insert into t_meta_bizcloud_l (fid, flocaleid, fname) values ('C1', 'zh_CN', 'FI')",
                "insert into t_meta_bizapp (fid, fnumber, fbizcloudid, ftype, fparentid) values ('A1', 'fa', 'C1', '0', ' '),"
                        + " ('A2', 'gl', 'C1', '0', ' '), ('A4', 'fasub', 'C1', '0', 'A1')",
                "insert into t_meta_bizapp_l (fid, flocaleid, fname) values ('A1', 'zh_CN', 'FA')",
                "insert into t_fa_billparam_type (fid, fnumber, fbizcloudid, fbizappid, fvaluetype, fparamrange, fdefaultval)"
                        + " values (11, 'fa.check', 'C1', 'A1', 'boolean', null, null), (12, 'fa.pwd', 'C1', 'A1', 'password', null, null),"
                        + " (13, 'gl.x', 'C1', 'A2', 'text', null, null), (14, 'fa.mode', 'C1', 'A1', 'combox', '{\"1\":\"One\",\"2\":\"Two\"}', '2')");
    }

    @Test
    void typeListKeepsToTheGivenCloudAndApp() {
        FormView list = HostTestSupport.open("fa_billparam_type_list", Map.of("bizcloud", "C1", "bizapp", "A1"));
        assertEquals(3, list.rows().size());
        assertEquals("[id = 'C1']", list.filterF7("bizcloud").toString());
        assertEquals("[bizcloud = 'C1', id = 'A1']", list.filterF7("bizapp.name").toString());

        FormView bare = HostTestSupport.open("fa_billparam_type_list");
        assertTrue(HostTestSupport.showed(bare, "tip: "));
        assertEquals(0, bare.rows().size());
    }

    @Test
    void typeEditOffersTopAppsOfTheCloudAndShowsRangeForCombo() {
        FormView form = HostTestSupport.open("fa_billparam_type");
        assertFalse(form.isVisible("paramrange"));
        assertNull(form.f7("bizapp"));
        form.set("bizcloud", "C3");
        assertNull(form.f7("bizapp"));
        form.set("bizcloud", "C1");
        assertEquals(2, form.f7("bizapp").rows().size());
        form.set("valuetype", "combox");
        assertTrue(form.isVisible("defaultval"));
        form.set("valuetype", "date");
        assertFalse(form.isVisible("defaultval"));
    }
}
