/*
 * Exercises the dialog that edits the assistant-dimension values of one account row, opened as a
 * child of account view 11. setUp seeds three dimension types: 901 takes data entries of group 70,
 * 902 takes currencies and 903 takes free text. Each test passes "params" as a JSON list of [type
 * id, required flag, value] rows and drives the form. It then checks field values, the picker, the
 * tip on OK or the callback text shown on the parent.
 */
package kd.fi.bd.formplugin.accounttableref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.HostTestSupport;

class AccountRefAssgrpSettingPluginTest {

    @BeforeEach
    void setUp() {
        HostTestSupport.reset(1001, 100);
        // Entry 702 sits in group 70 but has no use-org row for org 100, and 711 belongs to group
        // 71. So the picker of a 901 row offers only 701, while 702 can still arrive as a preset
        // value.
        HostTestSupport.sql("insert into t_org_org (fid, fnumber) values (100, 'A')",
                "insert into t_bd_account (fid, fnumber, fuseorgid) values (11, '1001', 100)",
                "insert into t_meta_entitydesign (fid, fnumber) values ('E1', 'bos_assistantdata_detail'), ('E2', 'bd_currency')",
                "insert into t_bas_assistantdatagroup (fid, fnumber) values (70, 'G1'), (71, 'G2')",
                "insert into t_bas_assistantdataentry (fid, fnumber, fgroupid) values (701, 'D1', 70), (702, 'D2', 70), (711, 'D3', 71)",
                "insert into t_bas_assistantdataentry_u (fdataid, fuseorgid) values (701, 100), (711, 100)",
                "insert into t_bd_currency (fid, fnumber) values (801, 'CNY')",
                "insert into t_bd_asstacttype (fid, fnumber, fvaluetype, fvaluesourceid, fassistanttypeid) values"
                        + " (901, 'dept', '2', 'E1', 70), (902, 'cur', '1', 'E2', 0), (903, 'memo', '3', null, 0)");
    }

    @Test
    void rowsComeFromTheParamsAndOkReturnsTheValues() {
        // Row 0 (type 902) loads currency 801 into basevalue, and row 1 (type 903) puts "x" in
        // textvalue. Row 2 (type 901) keeps 702 even though its picker would not offer it.
        FormView dialog = open("[[902, false, 801], [903, false, \"x\"], [901, true, 702]]");
        assertEquals("CNY", ((DynamicObject) dialog.getModel().getValue("basevalue", 0)).getString("number"));
        assertEquals("x", dialog.getModel().getValue("textvalue", 1));
        assertEquals(702L, dialog.getModel().getValue("basevalue_id", 2));

        dialog.select("entryentity", 0);
        assertEquals("CNY", dialog.f7("basevalue", 0).rows().get(0).getString("number"));
        dialog.select("entryentity", 2);
        FormView picker = dialog.f7("basevalue", 2);
        // Of 701, 702 and 711, only 701 passes both the group filter and the use-org filter.
        assertEquals(1, picker.rows().size());
        picker.pick(701L);
        assertEquals(701L, dialog.getModel().getValue("basevalue_id", 2));

        // Row 2 is required, so clearing its value leaves 701 in place.
        dialog.set("basevalue", null, 2);
        assertEquals(701L, dialog.getModel().getValue("basevalue_id", 2));

        dialog.click("btnok");
        assertTrue(dialog.isClosed());
        // The callback text lists the values by type id, 901 to 903, not in the row order 902,
        // 903, 901 of the params.
        assertTrue(HostTestSupport.showed((FormView) dialog.getParentView(), "callback assgrp: {901=701, 902=801, 903=x}"));
    }

    @Test
    void okTipsOnTheFirstEmptyRequiredRow() {
        // Row 1 is a required text row with an empty value, so OK stops there and names row 1 even
        // though row 2 is filled.
        FormView dialog = open("[[903, true, \"\"], [901, true, 701]]");
        dialog.click("btnok");
        assertEquals("tip: 请填写第1行核算维度值。", dialog.shown().get(dialog.shown().size() - 1));
    }

    private static FormView open(String params) {
        // The "assgrp" action id is the key the parent's callback text carries in the first test.
        return Host.openChild("bd_accountview", 11L, "bd_accttabref_assgrp", Map.of("params", params), "assgrp");
    }
}
