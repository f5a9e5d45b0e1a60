/*
 * Fills an entry grid with one row per accounting dimension passed in by the opening page, lets
 * the user pick or type a value for each row, and sends the values back when the OK button is
 * clicked. The value column is a single basedata field whose target entity is switched per row:
 * rows whose dimension value type is "3" use the text column instead, type "1" points at the
 * entity named by the dimension's value source, and any other type points at
 * bos_assistantdata_detail. That switch is applied to the live entity type while rows are filled,
 * and to a clone of it in getEntityType. The lookup list for the value field is narrowed by the
 * parent page's use organization and, for assistant data, by the dimension's group. A page-cache
 * flag stops a cleared value from being restored recursively.
 */
package kd.fi.bd.formplugin.accounttableref;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.JSONUtils;

/**
 * 核算维度值设置插件。
 */
public class AccountRefAssgrpSettingPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener {
    private static final Log logger = LogFactory.getLog(AccountRefAssgrpSettingPlugin.class);
    private static final String SEQ = "seq";
    private static final String MUSTINPUT = "mustinput";
    private static final String BASEVALUE_ID = "basevalue_id";
    private static final String TEXTVALUE = "textvalue";
    private static final String TEXT_PROP = "3";
    private static final String BTN_OK = "btnok";
    private static final String VALUESOURCE_NUMBER = "valuesource.number";
    private static final String BOS_ASSISTANTDATA_DETAIL = "bos_assistantdata_detail";
    private static final String BASEDATA_PROP = "1";
    private static final String VALUE_TYPE = "valuetype";
    private static final String ASSIST_TYPE = "assisttype";
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String BASE_VALUE = "basevalue";
    private static final String PARAMS = "params";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The custom parameter is a JSON array of arrays; each inner array is read positionally as
        // [dimension, mandatory flag, value].
        if (null != customParams && !customParams.isEmpty() && null != customParams.get(PARAMS)) {
            List<Object[]> params;
            try {
                params = JSONUtils.cast(customParams.get(PARAMS).toString(), List.class, Object[].class);
            } catch (IOException exp) {
                logger.error(exp.getMessage(), exp);
                throw new KDBizException(exp, BosErrorCode.systemError);
            }
            setEntryData(params);
        }
    }

    /**
     * 设置辅助项数据。
     *
     * @param params 要设置的辅助项数据。
     */
    private void setEntryData(List<Object[]> params) {
        if (null != params && !params.isEmpty()) {
            IDataModel model = this.getModel();
            // Existing rows are removed first, so the new row indexes line up one-to-one with the
            // parameter entries.
            model.deleteEntryData(ENTRY_ENTITY);
            int index = 0;
            // rows[index] is the row created for the index-th parameter, so index must advance for
            // every parameter, including skipped ones.
            int[] rows = model.batchCreateNewEntryRow(ENTRY_ENTITY, params.size());
            for (Object[] param : params) {
                model.setValue(ASSIST_TYPE, param[0], rows[index]);
                DynamicObject assistType = (DynamicObject) model.getValue(ASSIST_TYPE, rows[index]);
                // If the dimension could not be resolved the row keeps only that cell; index still
                // moves on so the next parameter goes to the next row.
                if (null == assistType) {
                    index++;
                    continue;
                }
                model.setValue(MUSTINPUT, param[1], rows[index]);
                String valuetype = assistType.getString(VALUE_TYPE);
                if (TEXT_PROP.equals(valuetype)) {
                    model.setValue(TEXTVALUE, param[2], rows[index]);
                } else {
                    // The value field must point at the right basedata entity for this row before
                    // the value is set, so the id in param[2] is resolved against that entity.
                    dynamicRefreshBaseDataProp(this.getModel().getDataEntityType(), rows[index]);
                    model.setValue(BASE_VALUE, param[2], rows[index]);
                }
                index++;
            }
        }
    }

    /**
     * 动态刷新当前行基础资料类型的复杂类型。
     *
     * @param e {@link GetEntityTypeEventArgs}事件参数。
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        super.getEntityType(e);
        MainEntityType entitytype = e.getOriginalEntityType();
        MainEntityType newMainType;
        try {
            // Changes go to a clone, so the type carried by the event is left as it was.
            newMainType = (MainEntityType) entitytype.clone();
        } catch (CloneNotSupportedException exp) {
            logger.error(exp.getMessage(), exp);
            throw new KDBizException(exp, BosErrorCode.systemError);
        }
        // With no current row the index is negative and the clone is returned unchanged.
        dynamicRefreshBaseDataProp(newMainType, this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY));
        e.setNewEntityType(newMainType);
    }

    /**
     * 动态刷新基础资料类型复杂类型。
     *
     * @param newMainType   要刷新的实体类型。
     * @param entryRowIndex 要刷新的行。
     */
    private void dynamicRefreshBaseDataProp(MainEntityType newMainType, int entryRowIndex) {
        if (null == newMainType || entryRowIndex < 0) {
            return;
        }
        IDataModel model = this.getModel();
        DynamicObject assistType = (DynamicObject) model.getValue(ASSIST_TYPE, entryRowIndex);
        if (null == assistType || TEXT_PROP.equals(assistType.getString(VALUE_TYPE))) {
            return;
        }
        // For example, value type "1" with value source number X makes the field point at X; any
        // other non-text type uses bos_assistantdata_detail.
        String baseEntityName = BASEDATA_PROP.equals(assistType.getString(VALUE_TYPE)) ?
                assistType.getString(VALUESOURCE_NUMBER) : BOS_ASSISTANTDATA_DETAIL;
        // Both the base entity id and the complex type are replaced, so the field's metadata and
        // the object type it loads match.
        EntryProp entry = (EntryProp) newMainType.getProperty(ENTRY_ENTITY);
        BasedataProp baseValueProp = (BasedataProp) entry.getDynamicCollectionItemPropertyType().getProperty(BASE_VALUE);
        baseValueProp.setBaseEntityId(baseEntityName);
        baseValueProp.setComplexType(EntityMetadataCache.getDataEntityType(baseEntityName));
    }

    /**
     * 注册控件事件。
     *
     * @param e {@link EventObject}事件参数。
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        entryGrid.addRowClickListener(this);
        BasedataEdit basedataEdit = this.getControl(BASE_VALUE);
        // Without a parent page, or with a use organization id of 0 or less, no lookup filter is
        // attached to the value field at all.
        long orgId = this.getOrgId();
        if (orgId <= 0) {
            return;
        }
        basedataEdit.addBeforeF7SelectListener(evt -> {
            ListShowParameter list = (ListShowParameter) evt.getFormShowParameter();
            String billFormId = list.getBillFormId();
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(billFormId, orgId);
            if (!Objects.isNull(baseDataFilter)) {
                list.getListFilterParameter().getQFilters().add(baseDataFilter);
            }
            // Only the first selected grid row decides which dimension's group filter is added.
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length > 0) {
                DynamicObject assist = this.getModel().getEntryEntity(ENTRY_ENTITY).get(selectRows[0]).getDynamicObject(ASSIST_TYPE);
                if (Objects.nonNull(assist)) {
                    String formId = assist.getDynamicObject("valuesource").getString("number");
                    // Assistant data lookups are further limited to the group stored on the
                    // dimension as assistanttype_id.
                    if (formId.equals(BOS_ASSISTANTDATA_DETAIL)) {
                        long groupId = assist.getLong("assistanttype_id");
                        list.getListFilterParameter().getQFilters().add(new QFilter("group",
                            "=", groupId));
                    }
                }
            }
        });
    }

    /**
     * 监听按钮点击事件。
     *
     * @param evt {@link EventObject}事件参数。
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Button) {
            Button button = (Button) source;
            if (BTN_OK.equalsIgnoreCase(button.getKey())) {
                checkAndReturnDataToParaent();
            }
        }
    }

    /**
     * 校验数据并返回父页面。
     */
    private void checkAndReturnDataToParaent() {
        DynamicObjectCollection entries = this.getModel().getEntryEntity(ENTRY_ENTITY);
        // Keyed by dimension id, so two rows with the same dimension leave only the later value.
        Map<Long, Object> values = new HashMap<>(entries.size());
        for (DynamicObject row : entries) {
            if (null == row || null == row.getDynamicObject(ASSIST_TYPE)) {
                continue;
            }
            DynamicObject assistType = row.getDynamicObject(ASSIST_TYPE);
            Object value;
            boolean valueNull;
            if (TEXT_PROP.equals(assistType.getString(VALUE_TYPE))) {
                value = row.getString(TEXTVALUE);
                valueNull = StringUtils.isBlank(value);
            } else {
                value = row.get(BASEVALUE_ID);
                // A basedata value counts as empty when blank or when its id is "0".
                valueNull = StringUtils.isBlank(value) || "0".equals(String.valueOf(value));
            }
            // The first mandatory row without a value shows a tip naming its sequence number and
            // stops; nothing is returned and the page stays open.
            if (valueNull && row.getBoolean(MUSTINPUT)) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("请填写第%s行核算维度值。", "AccountRefAssgrpSettingPlugin_0",
                                "fi-bd-formplugin", new Object[0]),
                        row.getString(SEQ)));
                return;
            }
            if (!valueNull) {
                // Optional rows left empty are left out of the returned map.
                values.put(assistType.getLong("id"), value);
            }
        }
        this.getView().returnDataToParent(values);
        this.getView().close();
    }

    /**
     * 获取父页面的使用组织。
     *
     * @return 使用组织id。
     */
    private long getOrgId() {
        long orgId = 0L;
        IFormView parentView = this.getView().getParentView();
        if (!Objects.isNull(parentView)) {
            orgId = (Long) parentView.getModel().getValue("useorg_id");
        }
        return orgId;
    }

    /**
     * 属性值改变之前。
     *
     * @param e {@link PropertyChangedArgs}事件参数。
     */
    public void beforePropertyChanged(PropertyChangedArgs e) {
        // Skips the change raised by rollBackValue's own setValue, which would otherwise run this
        // check again.
        if (this.getNonChange()) {
            return;
        }
        String propertyName = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        // Only the first change in the set is checked; clearing the value field puts the old value
        // back, so that field cannot be emptied this way, while the text field can.
        if (BASE_VALUE.equals(propertyName) && null == changeData.getNewValue()) {
            rollBackValue(BASE_VALUE, changeData.getOldValue(), changeData.getRowIndex());
        }
    }

    /**
     * Sets the guard flag, writes the old value and refreshes that cell, then clears the flag so
     * later user edits are checked again.
     */
    private void rollBackValue(String key, Object value, int rowIndex) {
        setNonChange(Boolean.TRUE);
        this.getModel().setValue(key, value, rowIndex);
        this.getView().updateView(key, rowIndex);
        setNonChange(Boolean.FALSE);
    }

    private void setNonChange(Boolean booleanVal) {
        // Stored as text in the page cache so the flag survives between requests of the same page.
        this.getPageCache().put("non-changed", booleanVal.toString());
    }

    private boolean getNonChange() {
        // A missing key reads as false.
        return Boolean.TRUE.toString().equals(this.getPageCache().get("non-changed"));
    }
}
