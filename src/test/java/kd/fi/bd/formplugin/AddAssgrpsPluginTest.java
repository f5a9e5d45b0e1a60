/*
 * Checks the bd_addassgrps form opened for accounts 1001, 1002 and 1003. addass appends the chosen
 * assist type to each account that lacks it and sets fisassist. deleteass removes a type and
 * renumbers the entries after it. items renders the entry table as fid:fseq:item in order.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class AddAssgrpsPluginTest {

    @Test
    void addsTheItemWhereMissingAndDeletingRenumbersTheLaterRows() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_bd_asstacttype (fid, fnumber) values (1, 'customer'), (2, 'supplier'), (3, 'dept')",
                "insert into t_bd_account (fid, fnumber, fisassist) values (1001, '1122', '1'), (1002, '2202', '1'), (1003, '6602', '0')",
                "insert into t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid) values (1, 1001, 1, 1), (2, 1001, 2, 3), (3, 1002, 1, 2)");
        FormView form = HostTestSupport.open("bd_addassgrps", Map.of("ids", List.of(1001L, 1002L, 1003L)));
        form.set("assgrp", 2L);
        form.click("addass");
        assertTrue(HostTestSupport.showed(form, "tip: success"));
        // Supplier 2 becomes seq 3 on 1001, after its two items. 1002 already had it and is left
        // as is. 1003 gets it as seq 1.
        assertEquals("1001:1:1 1001:2:3 1001:3:2 1002:1:2 1003:1:2", items());
        // Account 1003 started with fisassist '0' and now reads '1', like the other two.
        assertEquals("1 1 1", HostTestSupport.rows("select fisassist from t_bd_account order by fid").stream()
                .map(row -> String.valueOf(row.get("fisassist"))).collect(Collectors.joining(" ")));

        form.set("assgrp", 1L);
        form.click("deleteass");
        // Removing customer 1 from 1001 moves dept 3 from seq 2 to 1 and supplier 2 from seq 3 to
        // 2. Accounts without type 1 are untouched.
        assertEquals("1001:1:3 1001:2:2 1002:1:2 1003:1:2", items());
    }

    private static String items() {
        return HostTestSupport.rows("select fid, fseq, fasstactitemid from t_bd_accountasstactitem order by fid, fseq").stream()
                .map(row -> row.get("fid") + ":" + row.get("fseq") + ":" + row.get("fasstactitemid")).collect(Collectors.joining(" "));
    }
}
