/*
 * Exercises the bill parameter screens and the BillParamUtil lookups. setUp seeds clouds C1 and
 * C3, the top apps fa and gl of C1, and fasub under fa. It also seeds four parameter types: three
 * for fa (boolean, password, and a combo with a JSON range and default '2') and one text type for
 * gl. The tests open the type list, type form, parameter list and parameter form with a cloud and
 * app. They then check rows, filters, visibility, pickers and what saving stores.
 */
package kd.fi.bd.formplugin.billparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.HostTestSupport;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.util.BillParamUtil;

class BillParamJobsTest {
    /**
     * Cloud and app ids passed as the bizcloud and bizapp params of the lists.
     */
    private static final String CLOUD = "C1";
    private static final String FA = "83bfebc800001aac";

    @BeforeEach
    void data() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql(
                "insert into t_meta_bizcloud (fid, fnumber) values ('C1', 'fi'), ('C3', 'empty')",
                "insert into t_meta_bizcloud_l (fid, flocaleid, fname) values ('C1', 'zh_CN', 'FI')",
                "insert into t_meta_bizapp (fid, fnumber, fbizcloudid, ftype, fparentid) values ('" + FA + "', 'fa', 'C1', '0', ' '),"
                        + " ('A2', 'gl', 'C1', '0', ' '), ('A4', 'fasub', 'C1', '0', '" + FA + "')",
                "insert into t_meta_bizapp_l (fid, flocaleid, fname) values ('" + FA + "', 'zh_CN', 'FA')",
                "insert into t_fa_billparam_type (fid, fnumber, fbizcloudid, fbizappid, fvaluetype, fparamrange, fdefaultval)"
                        + " values (11, 'fa.check', 'C1', '" + FA + "', 'boolean', null, null), (12, 'fa.pwd', 'C1', '" + FA + "', 'password', null, null),"
                        + " (13, 'gl.x', 'C1', 'A2', 'text', null, null), (14, 'fa.mode', 'C1', '" + FA + "', 'combox', '{\"1\":\"One\",\"2\":\"Two\"}', '2')");
    }

    @Test
    void typeListKeepsToTheGivenCloudAndApp() {
        // Types 11, 12 and 14 belong to fa, while 13 belongs to gl and is left out.
        FormView list = HostTestSupport.open("fa_billparam_type_list", Map.of("bizcloud", CLOUD, "bizapp", FA));
        assertEquals(3, list.rows().size());
        assertTrue(HostTestSupport.showed(list, "filter column bizapp: [" + FA + "] of " + FA + "=FA"));
        // The cloud picker is fixed to C1, and the app picker to fa within C1.
        assertEquals("[id = 'C1']", list.filterF7("bizcloud").toString());
        assertEquals("[bizcloud = 'C1', id = '" + FA + "']", list.filterF7("bizapp.name").toString());

        // The same restriction also works when it is given as QFilters on the show parameter
        // instead of custom params.
        ListShowParameter byFilters = new ListShowParameter();
        byFilters.setFormId("fa_billparam_type_list");
        byFilters.getListFilterParameter().getQFilters().addAll(List.of(new QFilter("bizcloud", "=", CLOUD), new QFilter("bizapp", "=", FA)));
        assertTrue(HostTestSupport.showed(Host.open(byFilters), "filter column bizcloud: [C1] of C1=FI"));

        // Opened without a cloud or app, the list shows a tip and lists nothing.
        FormView bare = HostTestSupport.open("fa_billparam_type_list");
        assertTrue(HostTestSupport.showed(bare, "tip: "));
        assertEquals(0, bare.rows().size());
    }

    @Test
    void typeEditOffersTopAppsOfTheCloudAndShowsRangeForCombo() {
        FormView form = HostTestSupport.open("fa_billparam_type");
        // The app picker offers nothing until a cloud is chosen.
        assertFalse(form.isVisible("paramrange"));
        assertNull(form.f7("bizapp"));
        form.set("bizcloud", "C3");
        // C3 has no apps, so there is still no picker.
        assertNull(form.f7("bizapp"));
        form.set("bizcloud", CLOUD);
        // fa and gl are offered; fasub has a parent and is left out.
        assertEquals(2, form.f7("bizapp").rows().size());
        // The combo type shows the default field, and a date type hides it.
        form.set("valuetype", "combox");
        assertTrue(form.isVisible("defaultval"));
        form.set("valuetype", "date");
        assertFalse(form.isVisible("defaultval"));
    }

    @Test
    void parameterListMasksPasswordsNewestFirstAndOpensTheTypeList() {
        // Two parameters belong to fa and one to gl; fa's password parameter was created after its
        // boolean one.
        HostTestSupport.sql("insert into t_fa_billparam (fid, fbizcloudid, fbizappid, fparamtypeid, fvalue, fcreatedate) values"
                + " (21, 'C1', '" + FA + "', 11, 'true', '2024-01-01'), (22, 'C1', '" + FA + "', 12, 'abc12', '2024-02-01'),"
                + " (23, 'C1', 'A2', 13, 'x', '2024-03-01')");
        FormView list = HostTestSupport.open("fa_billparam_list", Map.of("bizcloud", CLOUD, "bizapp", FA));
        assertEquals(2, list.rows().size());
        // The newer password row comes first, with its value masked.
        assertEquals("*****", list.rows().get(0).getString("value"));
        assertEquals("true", list.rows().get(1).getString("value"));
        list.item("billparamtype");
        // The type list opens in a new tab and carries the list's cloud and app.
        assertTrue(HostTestSupport.showed(list, "open: bos_list of fa_billparam_type MainNewTabPage {bizapp=" + FA + ", bizcloud=C1}"));
    }

    @Test
    void newParameterTakesCloudAndAppFromTheListAndStoresTheTypedValue() {
        HostTestSupport.sql("insert into t_fa_billparam (fid, fbizcloudid, fbizappid, fparamtypeid, fvalue, fcreatedate)"
                + " values (21, 'C1', '" + FA + "', 12, 'abc12', '2024-02-01')");
        FormView list = HostTestSupport.open("fa_billparam_list", Map.of("bizcloud", CLOUD, "bizapp", FA));
        // The new form takes its app from the list it was opened from.
        list.operate("new");
        FormView form = list.child();
        assertEquals(FA, ((DynamicObject) form.getModel().getValue("bizapp")).getString("id"));
        assertTrue(form.isVisible("assetbook"));
        // The type picker offers fa's three types.
        assertEquals(3, form.f7("paramtype").rows().size());

        // Picking the combo type fills the combo from its range and sets the default '2'.
        form.set("paramtype", 14L);
        assertTrue(HostTestSupport.showed(form, "combo comboxval: 1=One, 2=Two"));
        assertEquals("2", form.getModel().getValue("value"));
        // A boolean type swaps the combo field for a checkbox.
        form.set("paramtype", 11L);
        assertTrue(form.isVisible("booleanval"));
        assertFalse(form.isVisible("comboxval"));
        form.set("booleanval", true);
        form.click("save");
        // The checkbox value is stored as the text "true".
        assertEquals("true", HostTestSupport.rows("select fvalue from t_fa_billparam where fparamtypeid = 11").get(0).get("fvalue"));
        // the new parameter has its creation date, so the refreshed list shows it first
        list.operate("refresh");
        assertEquals(form.getModel().getDataEntity().getPkValue(), list.rows().get(0).getPkValue());
        // The util reads the saved fa.check value; fa.mode has no stored value, so the default 7
        // comes back.
        assertTrue(BillParamUtil.getBooleanValue(FA, "fa.check", false));
        assertEquals(7, BillParamUtil.getIntegerValue(FA, "fa.mode", 7));

        // With fcanmodify '0', the stored form still loads the value but hides save.
        HostTestSupport.sql("update t_fa_billparam set fcanmodify = '0'");
        FormView stored = Host.open("fa_billparam", form.getModel().getDataEntity().getPkValue(), null);
        assertEquals(true, stored.getModel().getValue("booleanval"));
        assertFalse(stored.isVisible("save"));
        // Switching the app to gl hides assetbook, which was visible for fa.
        stored.set("bizapp", "A2");
        assertFalse(stored.isVisible("assetbook"));
    }
}
