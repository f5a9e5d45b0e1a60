/*
 * Checks the bd_assgrepcompare form, which lines up source accounts of one table against accounts
 * of the goal tables, with their assist type ids. Grid rows come from the assgrepCompareInfo
 * parameter, one per rowIndex, with one column group per goal table headed by its name. With an
 * org id, the source-account picker is offered and picking narrows the grid. Without one, the
 * picker is not offered and a tip is shown. grid and ids flatten each row to an account id and
 * assist ids per group.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;
import kd.fi.bd.consts.MappingTypeEnum;

class AssgrepCompareFormPluginTest {

    @Test
    void gridHasOneRowPerIndexAndTheChosenSourceAccountsNarrowIt() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_bd_accounttable (fid, fnumber) values (10, 'src'), (20, 'g1'), (30, 'g2')",
                "insert into t_bd_accounttable_l (fid, flocaleid, fname) values (20, 'zh_CN', 'Goal one'), (30, 'zh_CN', 'Goal two')",
                "insert into t_bd_asstacttype (fid, fnumber) values (1, 'customer'), (2, 'supplier'), (3, 'dept')",
                "insert into t_bd_account (fid, fnumber, faccounttableid) values"
                + " (1001, '1122', 10), (1002, '2202', 10), (1003, '6602', 10), (1004, '6603', 10), (2001, '1122', 20), (3001, '1122', 30)",
                "insert into t_bd_account_u (fdataid, fuseorgid) values (1001, 100), (1002, 100), (1003, 100)");
        // Copied into a HashMap because the map is edited for the second form. Both rowIndex 0
        // entries fill a single row: source 1001 with goal 2001 under table 20 and 3001 under
        // table 30.
        Map<String, Object> params = new HashMap<>(Map.of("srcActTableId", 10L, "mappingType", "1", "goalActTableId", List.of(20L, 30L),
                "orgId", "100", "assgrepCompareInfo", JSON.parseArray("["
                + "{srcActTableId:10, srcAccountId:1001, srcAssgrepIdList:[1,2], goalActTableId:20, goalAccountId:2001, goalAssgrepIdList:[1], rowIndex:0},"
                + "{srcActTableId:10, srcAccountId:1001, srcAssgrepIdList:[1,2], goalActTableId:30, goalAccountId:3001, goalAssgrepIdList:[2], rowIndex:0},"
                + "{srcActTableId:10, srcAccountId:1002, srcAssgrepIdList:[3], rowIndex:1},"
                + "{srcActTableId:10, srcAccountId:1004, srcAssgrepIdList:[3], rowIndex:2}]")));
        FormView form = HostTestSupport.open("bd_assgrepcompare", params);
        // Group 2 holds goal table 30, so its header is that table's zh_CN name.
        assertTrue(HostTestSupport.showed(form, "column compareentry.fieldgroup2 header: Goal two"));
        // Groups without a goal account read 0 with an empty id list.
        assertEquals(List.of("1001 [1, 2] 2001 [1] 3001 [2]", "1002 [3] 0 [] 0 []", "1004 [3] 0 [] 0 []"), grid(form));

        FormView picker = form.f7("srcaccount");
        // 1003 is used by org 100 but has no grid row, and 1004 has a row but no use by org 100,
        // so only 1001 and 1002 are offered.
        assertEquals(List.of(1001L, 1002L), picker.rows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        picker.pick(1002L);
        // Picking 1002 leaves only its row in the grid.
        assertEquals(List.of("1002 [3] 0 [] 0 []"), grid(form));

        params.remove("orgId");
        // Under the budget-accounting mapping type, the goal group's header is a fixed label
        // instead of the goal table's name.
        params.put("mappingType", MappingTypeEnum.BUDGET_ACCOUNTING.getValue());
        FormView noOrg = HostTestSupport.open("bd_assgrepcompare", params);
        assertTrue(HostTestSupport.showed(noOrg, "column compareentry.fieldgroup2 header: 预算会计科目"));
        assertNull(noOrg.f7("srcaccount"));
        assertTrue(HostTestSupport.showed(noOrg, "tip: 未从页面参数中取到组织id。"));
    }

    private static List<String> grid(FormView form) {
        return form.getModel().getEntryEntity("compareentry").stream().map(row -> row.getLong("actfield0_id") + " "
                + ids(row, "assgrepfield0") + " " + row.getLong("actfield1_id") + " " + ids(row, "assgrepfield1") + " "
                + row.getLong("actfield2_id") + " " + ids(row, "assgrepfield2")).collect(Collectors.toList());
    }

    private static List<Object> ids(DynamicObject row, String field) {
        // Each assist entry holds its type under fbasedataid, whose primary key is collected.
        return row.getDynamicObjectCollection(field).stream().map(item -> item.getDynamicObject("fbasedataid").getPkValue())
                .collect(Collectors.toList());
    }
}
