/*
 * Opens the account operation-log list with oporg "0", then searches it by org and account table
 * through custom filters. With no org, the first org and its table become defaults in the page
 * cache, and the rows are limited to that table's accounts. Each row shows the request id, account
 * name and number, taken from the log's new-account JSON, or from the entry's own number when that
 * JSON is null. A search whose org cannot see the chosen table switches to that org's own table.
 * An org below the table's owner keeps the table.
 */
package kd.fi.bd.formplugin.accountoplog;

import static kd.bos.host.HostTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Host;

class AccountOpLogListTest {

    /**
     * Builds a customfilter payload of FieldName and Value lists, one pair for oporg.id and one
     * for accounttable.id, in that order.
     */
    private static Map<String, List<Map<String, List<Object>>>> filter(String org, String table) {
        List<Map<String, List<Object>>> values = new ArrayList<>();
        for (String[] pair : new String[][] {{"oporg.id", org}, {"accounttable.id", table}}) {
            Map<String, List<Object>> value = new LinkedHashMap<>();
            value.put("FieldName", new ArrayList<>(List.of(pair[0])));
            value.put("Value", new ArrayList<>(List.of(pair[1])));
            values.add(value);
        }
        Map<String, List<Map<String, List<Object>>>> all = new LinkedHashMap<>();
        all.put("customfilter", values);
        return all;
    }

    /**
     * Keeps the text after each row line's first bar, then clears the shown lines, so each call
     * returns only the rows rendered since the previous one.
     */
    private static List<String> rows(FormView view) {
        List<String> rows = new ArrayList<>();
        for (String line : view.shown()) {
            if (line.startsWith("row: ")) {
                rows.add(line.substring(line.indexOf('|') + 2));
            }
        }
        view.shown().clear();
        return rows;
    }

    @Test
    void defaultsFiltersAndNamesLoggedAccounts() {
        Host.reset();
        sql("insert into t_org_org (fid, fnumber) values (100, 'G'), (101, 'GS'), (200, 'O')");
        sql("insert into t_org_structure (fid, forgid, fparentid, fviewid) values (1, 100, 0, 10), (2, 101, 100, 10), (3, 200, 0, 10)");
        sql("insert into t_bd_accounttable (fid, fnumber, forgid) values (7, 'TG', 100), (8, 'TO', 200)");
        sql("insert into t_bd_account (fid, fnumber, faccounttableid, fcreateorgid) values"
            + " (1, '1001', 7, 100), (2, '1002', 7, 100), (3, '2001', 8, 200)");
        // Log 11's account JSON covers three cases. A fullname given as a locale map resolves to
        // its zh_CN text, and a plain string is used as is. The number from the JSON is shown even
        // when it differs from the account's own, here 1002.01 against 1002.
        sql("insert into t_bd_account_oplog (fid, frequestid, foporgid, faccounttableid, fnewaccount, foldaccount) values"
            + " (11, 'r1', 100, 7, '[{\"id\":1,\"fullname\":{\"zh_CN\":\"Cash\"},\"number\":\"1001\"},"
            + "{\"id\":2,\"fullname\":\"Bank\",\"number\":\"1002.01\"}]', '[{\"id\":1,\"fullname\":\"Old cash\",\"number\":\"1001\"}]'),"
            + " (12, 'r2', 200, 8, null, null), (13, 'r3', 101, 7, '[{\"id\":2,\"fullname\":\"Bank\",\"number\":\"1002\"}]', null)");
        sql("insert into t_bd_account_oplogacc (fpkid, fid, fbasedataid) values (1, 11, 1), (2, 11, 2), (3, 12, 3), (4, 13, 2)");
        // Only log 12's entry has its own number. Its account JSON is null, so both shown columns
        // come out as 2001.
        sql("insert into t_bd_account_oplogentry (fentryid, fid, fseq, faccountid, fnumber) values"
            + " (21, 11, 1, '1', null), (22, 11, 2, '2', null), (23, 12, 1, '3', '2001'), (24, 13, 1, '2', null)");

        // "0" means no org was passed: the first org and table are the defaults, with their accounts.
        FormView list = Host.open("bd_account_oplog", Map.of("oporg", "0"));
        assertEquals(List.of("r1 | Cash | 1001", "r1 | Bank | 1002.01"), rows(list));
        // The page cache holds default org 100 with its table 7, and is_First is already false
        // after the first load.
        assertEquals("100|7|false", list.getPageCache().get("defaultOpOrg") + "|"
            + list.getPageCache().get("defaultAccTable") + "|" + list.getPageCache().get("is_First"));
        // The control filter restricts rows to table 7's accounts, ids 1 and 2 as strings.
        assertEquals(List.of("1", "2"), list.getControlFilters().getFilter("opaccountids.fbasedataid.id"));

        // Org 200 cannot see table 7: the search takes its own table 8.
        list.search(filter("200", "7"));
        assertEquals(List.of("r2 | 2001 | 2001"), rows(list));
        assertEquals("8", list.getPageCache().get("accTableId"));
        // Org 101 sees its parent's table 7, which stays.
        list.search(filter("101", "7"));
        assertEquals(List.of("r3 | Bank | 1002"), rows(list));
        // The last searched org is kept in the cache alongside the table that stayed for it.
        assertEquals("101|7", list.getPageCache().get("lastorgId") + "|" + list.getPageCache().get("accTableId"));
    }
}
