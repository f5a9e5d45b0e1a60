/*
 * Checks the bd_debugtrace form together with DebugTrace.enable. A new record expires about a
 * minute after the form opens. The form picker waits for an app and then offers only that app's
 * forms. A saved record keeps enable() true until its expiry date has passed.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;
import kd.fi.bd.util.DebugTrace;

class DebugTracePluginTest {

    @Test
    void savedTraceSwitchesDebugOnUntilItExpires() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_meta_bizapp (fid, fnumber, fbizcloudid, ftype) values ('A1', 'fa', 'C1', '0')",
                "insert into t_meta_formdesign (fid, fnumber, fbizappid) values ('F1', 'fa_card', 'A1'), ('F2', 'gl_voucher', 'A2')");
        long before = System.currentTimeMillis();
        FormView form = HostTestSupport.open("bd_debugtrace");
        long expires = ((Date) form.getModel().getValue("expireddate")).getTime();
        // The bounds allow one second either side of 60 seconds, measured from just before opening
        // to just after.
        assertTrue(expires >= before + 59_000 && expires <= System.currentTimeMillis() + 61_000);

        // With no app chosen the form picker does not open, and a tip is shown.
        assertNull(form.f7("form"));
        assertTrue(HostTestSupport.showed(form, "tip: "));
        FormView apps = form.f7("app");
        assertEquals("bos_listf7", apps.getFormShowParameter().getFormId());
        apps.pick("A1");
        FormView forms = form.f7("form");
        // Only F1 belongs to A1, since F2 belongs to A2.
        assertEquals(1, forms.rows().size());
        forms.pick("F1");

        // Nothing has been saved yet, so enable() is false.
        assertFalse(DebugTrace.enable());
        form.operate("save");
        assertEquals("F1", HostTestSupport.rows("select fformid from t_bd_debugtrace where fappid = 'A1'").get(0).get("fformid"));
        assertTrue(DebugTrace.enable());
        // Moving the expiry a minute into the past turns enable() off again.
        HostTestSupport.sql("update t_bd_debugtrace set fexpireddate = DATEADD(MINUTE, -1, CURRENT_TIMESTAMP)");
        assertFalse(DebugTrace.enable());
    }
}
