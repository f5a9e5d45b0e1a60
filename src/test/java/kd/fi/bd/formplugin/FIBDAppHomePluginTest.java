/*
 * Checks that opening fibd_apphome leaves its new data entity without values and shows nothing.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class FIBDAppHomePluginTest {

    @Test
    void opensWithNothingSetOnItsNewData() {
        HostTestSupport.reset(1001, 100);
        FormView home = HostTestSupport.open("fibd_apphome");
        assertEquals("fibd_apphome{}", home.getModel().getDataEntity().toString());
        assertEquals(0, home.shown().size());
    }
}
