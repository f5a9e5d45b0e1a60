/*
 * Builds grid layouts for one entry with a variable set of account and text columns, and rebuilds
 * the runtime entity type of that entry so its data model matches those columns. The view builders
 * and rebuildEntityType are meant to receive the same entry key and field lists, because each
 * column key doubles as a property name. rebuildEntityType first strips properties left from
 * earlier runs. It then clones the template properties "actfieldshow" and "textfieldshow" once per
 * column, adds a companion "_id" property for each account column, and finally rebuilds the
 * property indexes.
 */
package kd.fi.bd.formplugin.utils;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.entity.property.AccountProp;
import kd.bos.ext.fi.metadata.field.AccountField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.fi.bd.formplugin.info.AccountFieldInfo;
import kd.fi.bd.formplugin.info.FieldInfo;

public class DynamicModifyViewAndModelUtil {
    /**
     * Creates one account column per list element, with both id and key taken from getFieldKey so
     * the column binds to the property of the same name made in rebuildEntityType4Act. An empty
     * list yields an entry with no items.
     */
    public static EntryAp createDynamicEntryAp4Act(String entryKey, List<AccountFieldInfo> actFieldList) {
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(entryKey);

        for (AccountFieldInfo actField : actFieldList) {
            EntryFieldAp entryFieldAp = new EntryFieldAp();
            String columnKey = actField.getFieldKey();
            entryFieldAp.setId(columnKey);
            entryFieldAp.setKey(columnKey);
            entryFieldAp.setName(actField.getFieldName());
            entryFieldAp.setWidth(new LocaleString("260px"));
            // Edits raise no update event, and an empty lock string leaves the column editable.
            entryFieldAp.setFireUpdEvt(false);
            entryFieldAp.setFreeze(false);
            entryFieldAp.setLock("");
            entryFieldAp.setQuickAddNew(false);

            AccountField field = new AccountField();
            field.setId(columnKey);
            field.setKey(columnKey);
            field.setViewDetail(true);
            field.setDisplayFullname(true);
            // Shows number and name with the full name, matching the display settings later put on
            // the cloned AccountProp.
            field.setDisplayProp("number,name");

            entryFieldAp.setField(field);
            entryAp.getItems().add(entryFieldAp);
        }
        return entryAp;
    }

    public static EntryAp createDynamicEntryAp4Text(String entryKey, List<FieldInfo> textFieldList) {
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(entryKey);

        for (FieldInfo textField : textFieldList) {
            EntryFieldAp entryFieldAp = new EntryFieldAp();
            String columnKey = textField.getFieldKey();
            entryFieldAp.setId(columnKey);
            entryFieldAp.setKey(columnKey);
            entryFieldAp.setName(textField.getFieldName());
            entryFieldAp.setWidth(new LocaleString("80px"));
            entryFieldAp.setFireUpdEvt(false);
            entryFieldAp.setFreeze(false);
            // Unlike account columns, text columns are locked in the new, edit, view, submit and
            // audit states, so they only display values.
            entryFieldAp.setLock("new,edit,view,submit,audit");
            entryFieldAp.setFieldTextAlign("center");

            TextField field = new TextField();
            field.setId(columnKey);
            field.setKey(columnKey);

            entryFieldAp.setField(field);
            entryAp.getItems().add(entryFieldAp);
        }
        return entryAp;
    }

    /**
     * Removal runs before the two add helpers, so properties from an earlier run with the same
     * keys are gone before new ones are added. Indexes are rebuilt last, after the property set is
     * final.
     */
    public static void rebuildEntityType(MainEntityType mainEntityType, String entryKey, List<AccountFieldInfo> actFieldList,
                                         List<FieldInfo> textFieldList) {
        // The cast requires entryKey to name an entry property; any other property type throws
        // ClassCastException.
        EntryProp entry = (EntryProp) mainEntityType.getProperty(entryKey);
        DynamicObjectType entryType = entry.getDynamicCollectionItemPropertyType();

        for (AccountFieldInfo field : actFieldList) {
            String fieldKey = field.getFieldKey();
            DynamicProperty property = entryType.getProperty(fieldKey);
            if (property != null) {
                entryType.getProperties().remove(property);
            }

            // Each account column also has a companion "<key>_id" property made by addRefIdProp,
            // so both are removed.
            DynamicProperty propRefId = entryType.getProperty(fieldKey + "_id");
            if (propRefId != null) {
                entryType.getProperties().remove(propRefId);
            }
        }

        // Text columns have no companion id property, so only the column property itself is
        // removed.
        for (FieldInfo field : textFieldList) {
            String fieldKey = field.getFieldKey();
            DynamicProperty property = entryType.getProperty(fieldKey);
            if (property != null) {
                entryType.getProperties().remove(property);
            }
        }

        // drop any previously generated dynamic columns before adding the new ones
        DataEntityPropertyCollection propColl = entryType.getProperties();
        Iterator<IDataEntityProperty> propIter = propColl.iterator();
        while (propIter.hasNext()) {
            IDataEntityProperty prop = propIter.next();
            String propName = prop.getName();
            // Also removes properties with these prefixes that are absent from the current lists,
            // e.g. "src_act3" after a layout shrinks to two columns. The template names
            // "actfieldshow" and "textfieldshow" don't match these prefixes, so the templates
            // survive for cloning.
            if (propName.startsWith("src_act") || propName.startsWith("goal_act") || propName.startsWith("ismapping")) {
                propIter.remove();
            }

        }

        rebuildEntityType4Act(mainEntityType, entryKey, actFieldList);
        rebuildEntryType4Text(mainEntityType, entryKey, textFieldList);
        // Recomputes property indexes without the cache so that lookups reflect the removed and
        // added properties.
        mainEntityType.createPropIndexsNoCache();
    }

    /**
     * Requires an AccountProp named "actfieldshow" in the entry type. Each clone keeps the
     * template's other settings, is pointed at bd_accountview and is renamed to the column key.
     * Returns the same mainEntityType it was given.
     */
    private static MainEntityType rebuildEntityType4Act(MainEntityType mainEntityType, String entryKey, List<AccountFieldInfo> actFieldList) {
        EntryProp entry = (EntryProp) mainEntityType.getProperty(entryKey);
        DynamicObjectType entryType = entry.getDynamicCollectionItemPropertyType();
        // template property that each dynamic account column is cloned from
        AccountProp baseDataProp = (AccountProp) entryType.getProperty("actfieldshow");

        for (AccountFieldInfo field : actFieldList) {
            String columnKey = field.getFieldKey();
            LocaleString name = field.getFieldName();

            AccountProp accProp;
            try {
                accProp = (AccountProp) baseDataProp.clone();
            } catch (CloneNotSupportedException e) {
                // A clone failure surfaces as a KDBizException carrying the original message.
                throw new KDBizException(e.getMessage());
            }

            accProp.setBaseEntityId("bd_accountview");
            accProp.setComplexType(EntityMetadataCache.getDataEntityType("bd_accountview"));
            // Alias and name are both the column key, the same key the EntryFieldAp uses.
            accProp.setAlias(columnKey);
            accProp.setName(columnKey);
            accProp.setDisplayName(name);
            accProp.setDisplayProp("number,name");
            accProp.setDisplayFullname(true);

            entryType.addProperty(accProp);
            // Runs after setName, because addRefIdProp derives the companion name from
            // dp.getName().
            addRefIdProp(field, accProp, entryType);
        }
        return mainEntityType;
    }

    /**
     * Uses the same clone pattern as the account helper, with the TextProp template
     * "textfieldshow". Only alias, name and display name change, so every other setting comes from
     * the template.
     */
    private static MainEntityType rebuildEntryType4Text(MainEntityType mainEntityType, String entryKey, List<FieldInfo> fieldInfoList){
        EntryProp entry = (EntryProp) mainEntityType.getProperty(entryKey);
        DynamicObjectType entryType = entry.getDynamicCollectionItemPropertyType();
        // template property that each dynamic text column is cloned from
        TextProp textDataProp = (TextProp) entryType.getProperty("textfieldshow");

        for (FieldInfo field : fieldInfoList) {
            String columnKey = field.getFieldKey();
            LocaleString name = field.getFieldName();

            TextProp isMappingProp;
            try {
                isMappingProp = (TextProp) textDataProp.clone();
            } catch (CloneNotSupportedException e) {
                throw new KDBizException(e.getMessage());
            }
            isMappingProp.setAlias(columnKey);
            isMappingProp.setName(columnKey);
            isMappingProp.setDisplayName(name);

            entryType.addProperty(isMappingProp);
        }
        return mainEntityType;
    }

    private static void addRefIdProp(FieldInfo entryField, BasedataProp dp, DynamicObjectType entryType) {
        // The metadata is looked up by the field's own entity id, not by the bd_accountview id set
        // on the property. The cast requires that id to name a base data type.
        BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entryField.getEntityId());
        String refPropName = dp.getName() + "_id";
        // The companion type follows the referenced primary key: String keys get a VarcharProp,
        // any other type gets a LongProp. For example, column "acct1" gets companion "acct1_id".
        if (baseEntityType.getPrimaryKey().getPropertyType() == String.class) {
            VarcharProp pRefId = new VarcharProp(true);
            pRefId.setPrimaryKey(false);
            // The companion is marked dbIgnore and is linked to dp as its ref-id property, so dp
            // knows where the referenced record's id is held.
            pRefId.setDbIgnore(true);
            pRefId.setName(refPropName);
            dp.setRefIdPropName(refPropName);
            dp.setRefIdProp(pRefId);
            entryType.addProperty(pRefId);
        } else {
            LongProp pRefId = new LongProp(true);
            pRefId.setPrimaryKey(false);
            pRefId.setDbIgnore(true);
            pRefId.setName(refPropName);
            dp.setRefIdPropName(refPropName);
            dp.setRefIdProp(pRefId);
            entryType.addProperty(pRefId);
        }
    }
}
