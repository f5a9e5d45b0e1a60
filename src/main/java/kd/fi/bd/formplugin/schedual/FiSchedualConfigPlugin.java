/*
 * Configures a scheduled job that runs against a bill entity. The user picks a schedule
 * (schschedule), a bill entity (selbill), and a condition in the filter grid. When the form binds
 * data, the grid is pointed at the chosen entity and refilled from the JSON kept in
 * selbillfilter_tag. Changing the schedule clears the entity and both filter fields, and changing
 * the entity resets the grid and clears both filter fields. On save, the number and name are
 * copied from the schedule, and the grid condition is stored twice: as JSON for reloading the
 * grid, and as a QFilter string for querying.
 */
package kd.fi.bd.formplugin.schedual;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.util.StringUtils;

public class FiSchedualConfigPlugin extends AbstractBasePlugIn {
    private static final String FILTERGRID="filtergrid";
    private static final String BILL_NUMBER="number";
    private static final String SELBILL="selbill";
    private static final String SCH_SCHEDULE="schschedule";

    public static final String SELBILLFILTER = "selbillfilter";
    public static final String SELBILLFILTER_TAG = "selbillfilter_tag";
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first change row is read. A change to null returns early, so clearing selbill
        // or schschedule resets nothing here.
        ChangeData changeSet = e.getChangeSet()[0];
        Object newValue = changeSet.getNewValue();
        if(newValue == null){
            return;
        }
        String propertyName = e.getProperty().getName();
        //计划对象单据变更事件
        switch(propertyName){
            case SELBILL:
                billEntityOnChanged();
                break;
            case SCH_SCHEDULE:
                schJobOnChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The grid is bound to the entity and reset to an empty condition first, so the stored
        // condition loaded next lands on a grid that already knows its entity.
        initBillFilterGrid();
        IDataModel model = this.getModel();
        loadFilterGrid(getView(),(String)model.getValue(SELBILLFILTER_TAG));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op =(AbstractOperate) args.getSource();
        switch(op.getOperateKey()) {
            case "save":
                // The number and name come from the schedule, so a save without one stops here.
                if (this.getModel().getValue(SCH_SCHEDULE) == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择调度计划。",
                            "FiSchedualConfigPlugin_0", "fi-bd-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                beforeDoSave();
                break;
            default:
                break;
        }
    }

    /**
     * 保存时先根据任务调度对象的计划对象更新标识。单据对象、过滤字符串、及过滤条件（json）
     */
    private void beforeDoSave() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IDataModel model = this.getModel();
        DynamicObject schedule = dataEntity.getDynamicObject(SCH_SCHEDULE);
        // The schedule is read without a null check; the guard in beforeDoOperation is what keeps
        // this from failing.
        model.setValue(BILL_NUMBER, schedule.getString("number"));
        model.setValue("name", schedule.getString("name"));
        // The status is set to "A" on every save, whatever it held before.
        model.setValue("status", "A");

        // 清空过滤字段
        model.setValue(SELBILLFILTER_TAG, null);
        // Both fields are cleared first, so a save with no entity or no grid condition leaves no
        // stale filter behind.
        model.setValue(SELBILLFILTER, "");

        DynamicObject selEntity = dataEntity.getDynamicObject(SELBILL);
        // 保持FilterGridState，为FilterCondition；修改HINT过滤字段，为QFilter
        FilterGrid filtergrid = this.getView().getControl(FILTERGRID);
        FilterGrid.FilterGridState filterState = filtergrid.getFilterGridState();
        if (selEntity != null
                && filterState != null
                && filterState.getFilterCondition() != null) {
            // The tag holds the FilterCondition JSON that loadFilterGrid reads back, while
            // selbillfilter holds the QFilter built against the metadata of the entity named by
            // selbill's number.
            model.setValue(SELBILLFILTER_TAG,
                        SerializationUtils.toJsonString(filterState.getFilterCondition()));
            String entityName = selEntity.getString(BILL_NUMBER);
            FilterBuilder fb = new FilterBuilder(
                        EntityMetadataCache.getDataEntityType(entityName),
                        filterState.getFilterCondition(),
                        true);
            fb.buildFilter(true);
            // If the builder yields no QFilter, selbillfilter stays "" even though the tag still
            // holds the JSON.
            if (fb.getQFilter() != null) {
                model.setValue(SELBILLFILTER, fb.getQFilter().toString());
            }
        }
    }

    private void initBillFilterGrid(){
        DynamicObject billEntity = (DynamicObject)this.getModel().getValue(SELBILL);
        String entityNumber = null;
        if(billEntity != null){
            // The selected bill's "number" field is used as the entity number of the grid.
            entityNumber  = billEntity.getString(BILL_NUMBER);
        }
        initFilterGrid(this.getView(), entityNumber);
    }

    private void billEntityOnChanged(){
        // 同步更新过滤条件及字段
        initBillFilterGrid();
        IDataModel model = this.getModel();
        // Clearing after the re-init keeps the stored filter in step with the fresh, empty grid.
        model.setValue(SELBILLFILTER, "");
        model.setValue(SELBILLFILTER_TAG,null);
        this.getView().updateView();
    }

    private void schJobOnChanged(){
        IDataModel model = this.getModel();
        // A new schedule also drops the chosen entity, so the user must pick the entity and its
        // condition again.
        model.setValue(SELBILL, null);
        model.setValue(SELBILLFILTER, "");
        model.setValue(SELBILLFILTER_TAG,null);
        this.getView().updateView();
    }

    private void initFilterGrid(IFormView formView, String entityNumber) {
        // With no entity number, the grid keeps whatever entity and condition it already had.
        if(StringUtils.isEmpty(entityNumber)){
            return;
        }
        FilterGrid filtergrid = formView.getControl(FILTERGRID);
        filtergrid.setEntityNumber(entityNumber);
        // An empty FilterCondition discards any condition left over from the previous entity.
        filtergrid.SetValue(new FilterCondition());
        formView.updateView(FILTERGRID);
    }

    private void loadFilterGrid(IFormView formView, String filterTag) {
        // An empty tag means nothing was saved, so the grid stays as initFilterGrid left it. A
        // JSON string that parses to null also leaves the grid unchanged.
        if (StringUtils.isEmpty(filterTag)) {
            return;
        }
        FilterGrid filtergrid = formView.getControl(FILTERGRID);
        FilterCondition filterCondition = SerializationUtils
                .fromJsonString(filterTag, FilterCondition.class);
        if (filterCondition != null) {
            filtergrid.SetValue(filterCondition);
        }
    }

}
