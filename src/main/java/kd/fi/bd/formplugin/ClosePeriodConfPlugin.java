/*
 * Narrows the business-type picker to the selected application. When bizapp changes, its simple
 * number is looked up in bos_devportal_bizapp and the first matching id becomes the biztype
 * filter; with no match the filter is removed.
 */
package kd.fi.bd.formplugin;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 结账配置：按所选应用过滤业务类型
 */
public class ClosePeriodConfPlugin extends AbstractBillPlugIn implements ClickListener {

    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners("biztype");
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        IDataModel model = this.getModel();
        String name = e.getProperty().getName();
        // Other property changes leave the picker filter as it is.
        if ("bizapp".equals(name)) {
            //根据应用简码查询应用
            model.getDataEntity();
            // The bizapp field holds the app's simple number, not its id.
            String bizAppNumber = model.getDataEntity().getString("bizapp");
            QFilter numberFilter = new QFilter("simplenumber", "=", bizAppNumber);
            //查询bos_devportal_bizapp获取bizappid
            DynamicObjectCollection collection = QueryServiceHelper.query(
                    "bos_devportal_bizapp",
                    "id",
                    numberFilter.toArray()
            );
            // Takes the first app matching the simple number. Its id is passed on as a string. With
            // no matching app (or no app chosen) the picker is not narrowed.
            String bizAppId = collection.isEmpty() ? null : collection.get(0).get("id").toString();
            BasedataEdit edit = this.getControl("biztype");
            QFilter bizFilter = new QFilter("bizappid", "=", bizAppId );
            edit.setQFilter(bizAppId == null ? null : bizFilter);
        }
    }

}
