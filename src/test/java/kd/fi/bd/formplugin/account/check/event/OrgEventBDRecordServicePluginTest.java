/*
 * Feeds org events to three record plug-ins (enable, save and unfreeze) and reads what they store
 * in t_bd_orgchangeinfo. With the health-check bill parameter set to true, enable records each
 * business key as type 2. A save records each org whose view parent changed as type 1, with its
 * old and new parent. Unfreeze records type 3. With the parameter absent from the database,
 * nothing is stored and the enable handler returns null.
 */
package kd.fi.bd.formplugin.account.check.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.host.HostTestSupport;

class OrgEventBDRecordServicePluginTest {

    @BeforeEach
    void reset() {
        HostTestSupport.reset(1001, 100);
    }

    /**
     * The event id 9 set here is what the enable handler returns when it records.
     */
    private static EntityEvent event(String variables, String... keys) {
        EntityEvent event = new EntityEvent();
        event.setEventId(9L);
        event.setVariables(variables);
        event.setBusinesskeys(List.of(keys));
        return event;
    }

    private static List<String> changes() {
        // Rows are ordered by type, then org, and shown as type:org old>new; parents that were not
        // stored read as 0.
        return HostTestSupport.rows("select forgid, foldparentid, fnewparentid, ftype from t_bd_orgchangeinfo order by ftype, forgid")
                .stream().map(r -> r.get("ftype") + ":" + r.get("forgid") + " " + r.get("foldparentid") + ">" + r.get("fnewparentid")).toList();
    }

    @Test
    void withHealthCheckOnEnableMoveAndUnfreezeAreRecorded() {
        HostTestSupport.sql("insert into t_fa_billparam_type (fid, fnumber) values (1, 'fi.bd.account.healthcheck')",
                "insert into t_fa_billparam (fid, fbizappid, fparamtypeid, fvalue) values (1, 'P9H6JC5EVP1', 1, 'true')");
        assertEquals(9L, new OrgEnableEventBDRecordServicePlugin().handleEvent(event(null, "200", "300")));
        // The save params are a JSON string nested inside JSON. Org 200 moves from 100 to 150. Org
        // 300 keeps parent 200 and is not recorded. Org 400 has only a new value, so its old
        // parent is stored as 0.
        String move = "{\"becEventOperationParams\": \"{\\\"update\\\": {\\\"200\\\": {\\\"structure\\\": {\\\"property\\\":"
                + " {\\\"10\\\": {\\\"viewparent\\\": {\\\"oldValue\\\": \\\"100\\\", \\\"newValue\\\": \\\"150\\\"}}}}},"
                + " \\\"300\\\": {\\\"structure\\\": {\\\"property\\\": {\\\"10\\\": {\\\"viewparent\\\": {\\\"oldValue\\\": \\\"200\\\", \\\"newValue\\\": \\\"200\\\"}}}}},"
                + " \\\"400\\\": {\\\"structure\\\": {\\\"property\\\": {\\\"10\\\": {\\\"viewparent\\\": {\\\"newValue\\\": \\\"150\\\"}}}}}}}\"}";
        new OrgSaveEventBDRecordServicePlugin().handleEvent(event(move));
        // Unlike the save event, the unfreeze params are a plain JSON object, with bizunfreeze
        // true for org 300 in view 10.
        String unfreeze = "{\"becEventOperationParams\": {\"update\": {\"300\": {\"structure\": {\"bizunfreeze\": {\"10\": {\"newValue\": true}}}}}}}";
        new OrgUnfreezeEventBDRecordServicePlugin().handleEvent(event(unfreeze));
        assertEquals(List.of("1:200 100>150", "1:400 0>150", "2:200 0>0", "2:300 0>0", "3:300 0>0"), changes());
    }

    @Test
    void withHealthCheckOffNothingIsRecorded() {
        assertEquals(null, new OrgEnableEventBDRecordServicePlugin().handleEvent(event(null, "200")));
        assertEquals(List.of(), changes());
    }
}
