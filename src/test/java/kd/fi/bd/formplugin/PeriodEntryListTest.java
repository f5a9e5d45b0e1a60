/*
 * Opens the period list on a database holding a single period, and checks that the show-disabled
 * control is hidden while that one period is still listed as a row.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class PeriodEntryListTest {

    @Test
    void openingTheListHidesShowDisabled() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_bd_period (fid, fnumber) values (1, '2024-01')");
        FormView list = HostTestSupport.open("bd_period");
        assertFalse(list.isVisible("isshowdisabled"));
        assertEquals(1, list.rows().size());
    }
}
