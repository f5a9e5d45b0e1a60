/*
 * Checks the bd_accountenabletime dialog opened under fibd_apphome with callback key enabletime.
 * Confirming closes the dialog and hands the picked date to the parent through that callback, or
 * null when no date was set.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.HostTestSupport;

class AccountEnableTimePluginTest {

    @BeforeEach
    void reset() {
        HostTestSupport.reset(1001, 100);
    }

    @Test
    void confirmReturnsThePickedDateOrNullToTheParentAndCloses() {
        FormView dialog = Host.openChild("fibd_apphome", "bd_accountenabletime", null, "enabletime");
        dialog.set("date", "2024-03-01");
        dialog.click("btn_confirm");
        assertTrue(dialog.isClosed());
        FormView parent = (FormView) dialog.getParentView();
        // The date reaches the parent with a zero time of day, so 2024-03-01 arrives as 2024-03-01
        // 00:00:00.
        assertEquals(List.of("open: bd_accountenabletime", "callback enabletime: 2024-03-01 00:00:00"), parent.shown());

        dialog = Host.openChild("fibd_apphome", "bd_accountenabletime", null, "enabletime");
        // A new dialog confirmed without setting a date still reports to the parent, passing null.
        dialog.click("btn_confirm");
        assertTrue(HostTestSupport.showed((FormView) dialog.getParentView(), "callback enabletime: null"));
    }
}
