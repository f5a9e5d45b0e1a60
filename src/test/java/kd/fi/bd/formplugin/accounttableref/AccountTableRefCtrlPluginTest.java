/*
 * Checks the assign and unassign rules for account table references on the org tree of
 * AssignTestData, where org 100 assigns to 300 and 400 and takes back from 200. Both calls return
 * one line per reference and org.
 */
package kd.fi.bd.formplugin.accounttableref;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.BaseDataAssign;
import kd.bos.host.HostTestSupport;
import kd.fi.bd.formplugin.bdctrl.AssignTestData;

class AccountTableRefCtrlPluginTest {

    @Test
    void assignRefusesSeenPairsAndOrgsBelowAnEnablerAndUnassignRefusesEnabledOrgs() {
        AssignTestData.setUp();
        // 61 and 63 map table 51 to 52, 62 maps 51 to 53; Org C sees 63, Org A sees 61 and 62 and enabled 61.
        HostTestSupport.sql("insert into t_bd_accounttableref (fid, fnumber, fmasterid, fcreateorgid, foldacttableid,"
                        + " fnewacttableid) values (61, 'R1', 61, 100, 51, 52), (62, 'R2', 62, 100, 51, 53), (63, 'R3', 63, 400, 51, 52)",
                "insert into t_bd_accounttableref_u (fdataid, fuseorgid) values (63, 400), (61, 200), (62, 200)",
                "insert into t_bd_accttabref_record (fid, faccountrefid, forgid) values (71, 61, 200)");
        // 61 is refused for 300 because 300 sits under 200, which holds enable record 71 for 61.
        // It is refused for 400 because 400 already sees 63, which pairs the same tables 51 and
        // 52. 62 pairs 51 with 53, so neither rule stops it.
        assertEquals(List.of("61 to org 300: refused, 上级组织的科目表版本化已启用。",
                "61 to org 400: refused, 待分配组织已经有相同的新旧科目表对照关系。",
                "62 to org 300: assigned", "62 to org 400: assigned"),
                BaseDataAssign.assign("bd_accounttableref", List.of(61L, 62L), List.of(300L, 400L), 100L));
        // 61 is refused because org 200 has enabled it; 62 has no enable record there and is
        // unassigned.
        assertEquals(List.of("61 from org 200: refused by AccountTableRefCtrlPlugin", "62 from org 200: unassigned"),
                BaseDataAssign.unassign("bd_accounttableref", List.of(61L, 62L), List.of(200L)));
    }
}
