/*
 * Tests building account and text columns at run time for the bd_accountmapping entry.
 * createDynamicEntryAp4Act and createDynamicEntryAp4Text turn field infos into layout items, and
 * rebuildEntityType puts matching properties into a clone of the form's entity type. Rebuilding
 * twice with different account columns checks that the type keeps only the latest generated
 * columns, each account column with an id companion.
 */
package kd.fi.bd.formplugin.utils;

import static kd.bos.host.HostTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.ext.fi.entity.property.AccountProp;
import kd.bos.ext.fi.metadata.field.AccountField;
import kd.bos.host.Host;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.formplugin.info.AccountFieldInfo;
import kd.fi.bd.formplugin.info.FieldInfo;

class DynamicModifyViewAndModelUtilTest {

    /**
     * Sets key and name and returns the same info, so lists can be built in one expression.
     */
    private static <T extends FieldInfo> T field(T info, String key, String name) {
        info.setFieldKey(key);
        info.setFieldName(new LocaleString(name));
        return info;
    }

    /**
     * Lists property names in type order, so one assertion checks both the columns and their
     * order.
     */
    private static List<String> names(DynamicObjectType type) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            names.add(p.getName());
        }
        return names;
    }

    @Test
    void buildsDynamicAccountAndTextColumns() throws Exception {
        Host.reset();
        // Account 1 is loaded into a generated column at the end.
        sql("insert into t_bd_account (fid, fnumber) values (1, '1001')");
        List<AccountFieldInfo> acts = List.of(field(new AccountFieldInfo(), "src_act0", "Source"),
            field(new AccountFieldInfo(), "goal_act1", "Goal"));
        List<FieldInfo> texts = List.of(field(new FieldInfo(), "ismapping1", "Mapped"));

        EntryAp actAp = DynamicModifyViewAndModelUtil.createDynamicEntryAp4Act("entryentity", acts);
        EntryAp textAp = DynamicModifyViewAndModelUtil.createDynamicEntryAp4Text("entryentity", texts);
        // Items follow list order, so index 1 is goal_act1.
        EntryFieldAp goal = actAp.getItems().get(1);
        assertEquals("goal_act1|Goal|260px", goal.getKey() + "|" + goal.getName() + "|" + goal.getWidth());
        assertEquals("number,name", ((AccountField) goal.getField()).getDisplayProp());
        EntryFieldAp mapped = textAp.getItems().get(0);
        // Text columns are 80px wide with a lock listing new, edit, view, submit and audit;
        // account columns are 260px and show number and name.
        assertEquals("ismapping1|80px|new,edit,view,submit,audit", mapped.getKey() + "|" + mapped.getWidth() + "|" + mapped.getLock());

        MainEntityType type = (MainEntityType) Host.open("bd_accountmapping", null).getModel().getDataEntityType().clone();
        DynamicModifyViewAndModelUtil.rebuildEntityType(type, "entryentity", acts, texts);
        // Rebuilding with other columns drops the old generated ones and adds no duplicates.
        List<AccountFieldInfo> acts2 = List.of(acts.get(0), field(new AccountFieldInfo(), "goal_act2", "Goal 2"));
        // Second rebuild: src_act0 and ismapping1 are kept, and goal_act1 is replaced by
        // goal_act2.
        DynamicModifyViewAndModelUtil.rebuildEntityType(type, "entryentity", acts2, texts);
        DynamicObjectType entry = ((EntryProp) type.getProperty("entryentity")).getDynamicCollectionItemPropertyType();
        // The four non-generated properties come first; then each account column adds a key and a
        // key_id property, and the text column adds one.
        assertEquals(List.of("id", "actfieldshow", "actfieldshow_id", "textfieldshow", "src_act0", "src_act0_id",
            "goal_act2", "goal_act2_id", "ismapping1"), names(entry));
        AccountProp goal2 = (AccountProp) entry.getProperty("goal_act2");
        // The account property refers to bd_accountview, takes its display name from the field
        // info and names its id property key plus "_id".
        assertEquals("bd_accountview|Goal 2|goal_act2_id", goal2.getBaseEntityId() + "|" + goal2.getDisplayName()
            + "|" + goal2.getRefIdPropName());
        assertTrue(entry.getProperty("goal_act2_id") instanceof LongProp);
        // goal_act2 is seventh in the list above, so its zero-based ordinal is 6.
        assertEquals(6, entry.getProperty("goal_act2").getOrdinal());

        DynamicObject row = new DynamicObject(entry);
        row.set("goal_act2", BusinessDataServiceHelper.loadSingle(1L, "bd_accountview"));
        // Setting the account object fills the id property with its primary key, 1.
        assertEquals(1L, row.get("goal_act2_id"));
        assertNull(entry.getProperty("goal_act1"));
    }
}
