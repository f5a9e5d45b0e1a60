// Stand-in of the host platform's API: not part of the product.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ControlFilters getControlFilters();

    Object getFocusRowPkId();

    ListSelectedRowCollection getSelectedRows();
}
