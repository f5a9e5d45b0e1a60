/*
 * Checks that the bd_accounttable list shows a user the tables of orgs they hold the checked
 * permission on, plus the tables of those orgs' superiors in view 10. The fixture builds the chain
 * 1 > 2 > 3 and a separate org 4, with one table each. listed opens the list and returns its
 * sorted primary keys.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostTestSupport;

class AccounttableListTest {

    @Test
    void userSeesTablesOfPermittedOrgsAndTheirSuperiors() {
        HostTestSupport.reset(1001, 2);
        // View 10: 1 > 2 > 3, and 4 on its own; one table per org.
        HostTestSupport.sql("insert into t_org_org (fid, fnumber) values (1, 'G'), (2, 'GA'), (3, 'GA1'), (4, 'H')",
                "insert into t_org_structure (fid, forgid, fparentid, fviewid) values"
                + " (51, 1, 0, 10), (52, 2, 1, 10), (53, 3, 2, 10), (54, 4, 0, 10)",
                "insert into t_bd_accounttable (fid, fnumber, forgid) values (11, 'T1', 1), (12, 'T2', 2), (13, 'T3', 3), (14, 'T4', 4)",
                "insert into t_perm_userperm (fid, fuserid, forgid, fappid, fentitynumber, fpermitemid) values"
                + " (61, 1001, 2, 'fibd', 'bd_accounttable', '47150e89000000ac')");
        // Permission on org 2 alone shows its table 12 and table 11 of its superior 1. It does not
        // show 13 of subordinate 3 or 14 of unrelated org 4.
        assertEquals(List.of(11L, 12L), listed());

        HostTestSupport.sql("insert into t_perm_userperm (fid, fuserid, forgid, fappid, fentitynumber, fpermitemid) values"
                + " (62, 1001, 1, 'fibd', 'bd_accounttable', '47150e89000000ac'),"
                + " (63, 1001, 3, 'fibd', 'bd_accounttable', '47150e89000000ac'),"
                + " (64, 1001, 4, 'fibd', 'bd_accounttable', '47150e89000000ac')");
        // Adding permissions on orgs 1, 3 and 4 brings in tables 13 and 14.
        assertEquals(List.of(11L, 12L, 13L, 14L), listed());
    }

    private static List<Object> listed() {
        // Sorting makes the comparison independent of the list's row order.
        return HostTestSupport.open("bd_accounttable").rows().stream().map(DynamicObject::getPkValue)
                .sorted().collect(Collectors.toList());
    }
}
