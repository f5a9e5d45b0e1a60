/*
 * Checks three index pages built from counts of base data. bd_index_created shows the counts and
 * opens lists on click. bd_index chooses between two hint panels per item by whether records
 * exist. bd_index_step shows its ready panel once base data exists without any book.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class FIBDIndexPluginsTest {

    /** Two period types, one account table, one exchange-rate table, no accounting system, one book. */
    @BeforeEach
    void data() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_bd_periodtype (fid, fnumber) values (1, 'PT1'), (2, 'PT2')",
                "insert into t_bd_accounttable (fid, fnumber, forgid) values (11, 'AT1', 100)",
                "insert into t_bd_exratetable (fid, fnumber) values (21, 'ER1')",
                "insert into t_bd_accountbooks (fid, fnumber, forgid) values (41, 'B1', 100)");
    }

    @Test
    void createdPageCountsAndOpensLists() {
        FormView page = HostTestSupport.open("bd_index_created");
        assertTrue(HostTestSupport.showed(page, "text periodsum: 2"));
        assertTrue(HostTestSupport.showed(page, "text accountsyssum: 0"));
        assertTrue(HostTestSupport.showed(page, "text booksum: 1"));
        page.click("exchangesum");
        assertTrue(HostTestSupport.showed(page, "open: bos_list of bd_exrate_tree MainNewTabPage"));
        // The opened exchange-rate list holds the one fixture row, ER1.
        assertEquals(1, page.child().rows().size());
    }

    @Test
    void indexPageShowsHintsByCount() {
        FormView page = HostTestSupport.open("bd_index");
        assertTrue(HostTestSupport.showed(page, "text accounttablesum: 1"));
        // Periods exist, so period2 shows instead of period1. No accounting system exists, so
        // accountsys1 shows instead of accountsys2.
        assertFalse(page.isVisible("period1"));
        assertTrue(page.isVisible("period2"));
        assertTrue(page.isVisible("accountsys1"));
        assertFalse(page.isVisible("accountsys2"));
        // With this fixture, which has a book but no accounting system, basefirst shows and ready
        // stays hidden.
        assertTrue(page.isVisible("basefirst"));
        assertFalse(page.isVisible("ready"));
        page.click("accountsys1");
        assertTrue(HostTestSupport.showed(page, "open: bos_list of bd_accountingsys MainNewTabPage"));
    }

    @Test
    void stepPageIsReadyWhenBaseDataExistsWithoutBooks() {
        // Adds accounting system 31 and removes every book.
        HostTestSupport.sql("insert into t_bd_accountingsys (fid, fnumber) values (31, 'AS1')",
                "delete from t_bd_accountbooks");
        FormView page = HostTestSupport.open("bd_index_step");
        // Now ready replaces basefirst, and with no book, book1 is shown.
        assertTrue(page.isVisible("ready"));
        assertFalse(page.isVisible("basefirst"));
        assertTrue(page.isVisible("book1"));
        page.click("period2");
        // period2 opens the period-outline tree list.
        assertTrue(HostTestSupport.showed(page, "open: bos_list of bd_periodoutline_tree MainNewTabPage"));
    }
}
