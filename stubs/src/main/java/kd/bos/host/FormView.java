// Stand-in of the host platform's API: not part of the product.
package kd.bos.host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Chart;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.ITreeModel;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * One open page of the host: a form, or a list of an entity. It holds the model, the page cache,
 * the show parameter and the controls across requests; each request (opening, and each later
 * user step) makes new plug-in instances and calls initialize and registerListener before its
 * event. Everything the page shows is recorded, in order, in shown().
 */
public class FormView extends ListView implements ITreeListView {
    private static final int LIST_LIMIT = 1000;

    private final String pageId;
    private final FormMeta meta;
    private final FormShowParameter parameter;
    private final FormView parent;
    private final PageCache pageCache;
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> shown = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private DataModel model;
    /** The entity type the form opened with, which plug-ins may change on each request. */
    private MainEntityType original;
    private Object returnData;
    private boolean closed;
    private boolean confirmOpen;
    private ConfirmCallBackListener pendingConfirm;
    private String pickField;
    private int pickRow = -1;

    private List<AbstractFormPlugin> plugins = new ArrayList<>();
    private int depth;
    private static int requests;

    private final TreeModel treeModel = new TreeModel(this);
    private List<QFilter> treeFilters = new ArrayList<>();
    private final Map<String, List<Map<String, List<Object>>>> filterValues = new LinkedHashMap<>();
    private final Map<String, List<Object>> controlFilters = new LinkedHashMap<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;

    FormView(FormShowParameter parameter, FormView parent) {
        this.pageId = parameter.getPageId() != null ? parameter.getPageId() : Host.newPageId();
        parameter.setPageId(pageId);
        this.parameter = parameter;
        this.parent = parent;
        this.pageCache = new PageCache(pageId);
        if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null) {
            this.meta = Forms.listOf(((ListShowParameter) parameter).getBillFormId());
        } else {
            FormMeta found = Forms.get(parameter.getFormId());
            this.meta = found != null ? found : new FormMeta(parameter.getFormId(), null);
        }
    }

    /** A show parameter for the form: a list parameter when forms.json marks the form as a list. */
    static FormShowParameter parameterFor(String formId) {
        FormMeta meta = Forms.get(formId);
        FormShowParameter parameter = meta != null && meta.isList() ? new ListShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    /** Opens the page (one request): preOpenForm, initialize, registerListener, the data, the binding. */
    static FormView open(FormShowParameter parameter, Object pk) {
        FormView view = new FormView(parameter, null);
        Host.VIEWS.put(view.pageId, view);
        view.top(() -> view.opening(pk));
        return view;
    }

    private void opening(Object pk) {
        depth++;
        try {
            newPlugins();
            PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(this, parameter);
            each(p -> p.preOpenForm(preOpen));
            MainEntityType type = entityType();
            model = new DataModel(this, type);
            each(AbstractFormPlugin::initialize);
            each(p -> p.registerListener(new EventObject(this)));
            GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(type);
            each(p -> p.getEntityType(typeArgs));
            if (typeArgs.getNewEntityType() != null) {
                model = new DataModel(this, typeArgs.getNewEntityType());
                original = type;
            }
            if (meta.isList()) {
                openList();
                return;
            }
            if (pk != null) {
                model.setDataEntity(BusinessDataServiceHelper.loadSingle(pk, meta.getEntity()));
            } else {
                each(p -> p.afterCreateNewData(new EventObject(this)));
            }
            each(p -> p.beforeBindData(new EventObject(this)));
            each(p -> p.afterBindData(new EventObject(this)));
        } finally {
            depth--;
        }
    }

    private MainEntityType entityType() {
        if (meta.getEntity() != null) {
            return EntityMetadataCache.getDataEntityType(meta.getEntity());
        }
        return EntityMetadataCache.buildType(meta.getId(), meta.getFieldSpec());
    }

    // ---- requests

    /** Runs a user step as one request; an error is shown as the platform shows it. */
    private void top(Runnable body) {
        requests++;
        if (requests == 1) {
            kd.bos.context.RequestContext.getOrCreate().setRequestId(java.util.UUID.randomUUID().toString());
        }
        try {
            body.run();
        } catch (RuntimeException e) {
            if (requests > 1) {
                throw e;
            }
            if (!(e instanceof KDException)) {
                e.printStackTrace();
            }
            record("error: " + (e instanceof KDException ? e.getMessage() : e));
        } finally {
            requests--;
        }
    }

    /** Runs an event: in the page's current request, or in a new one with new plug-ins. */
    private void request(Runnable body) {
        top(() -> {
            if (depth > 0) {
                body.run();
                return;
            }
            depth++;
            try {
                newPlugins();
                each(AbstractFormPlugin::initialize);
                each(p -> p.registerListener(new EventObject(this)));
                if (original != null) {
                    // the plug-ins give the entity type again on each request, from the current data
                    GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(original);
                    each(p -> p.getEntityType(typeArgs));
                    if (typeArgs.getNewEntityType() != null) {
                        model.setType(typeArgs.getNewEntityType());
                    }
                }
                body.run();
            } finally {
                depth--;
            }
        });
    }

    private void newPlugins() {
        for (Control control : controls.values()) {
            control.clearListeners();
        }
        List<AbstractFormPlugin> created = new ArrayList<>();
        for (String name : meta.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                created.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + name, e);
            }
        }
        plugins = created;
    }

    private void each(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    private void eachList(Consumer<AbstractListPlugin> event) {
        each(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    private void eachTree(Consumer<AbstractTreeListPlugin> event) {
        each(p -> {
            if (p instanceof AbstractTreeListPlugin) {
                event.accept((AbstractTreeListPlugin) p);
            }
        });
    }

    /** The plug-in of this request of the same class as the one that asked for a callback. */
    private void eachOfClass(AbstractFormPlugin asker, Consumer<AbstractFormPlugin> event) {
        each(p -> {
            if (asker == null || p.getClass() == asker.getClass()) {
                event.accept(p);
            }
        });
    }

    // ---- user steps

    /** The user changes a field (of the entry's row when row >= 0). */
    public void set(String field, Object value) {
        set(field, value, -1);
    }

    public void set(String field, Object value, int row) {
        request(() -> model.setValue(field, value, row));
    }

    /** beforePropertyChanged, the change, then propertyChanged, for a change made outside init. */
    void propertyChange(DynamicProperty property, int row, Object oldValue, Object newValue, Runnable change) {
        request(() -> {
            PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[] {new ChangeData(row, oldValue, newValue)});
            each(p -> p.beforePropertyChanged(args));
            change.run();
            each(p -> p.propertyChanged(args));
        });
    }

    /** The user clicks a button or other control; a button bound to an operation then runs it. */
    public void click(String key) {
        request(() -> {
            Control control = control(key);
            if (control == null) {
                throw new IllegalArgumentException("no control " + key + " on " + meta.getId());
            }
            for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
                listener.click(new EventObject(control));
            }
            String operation = meta.getOperation(key);
            if (operation != null) {
                invokeOperation(operation);
            }
        });
    }

    /** The user clicks a toolbar item: the item listeners of the form's controls get it, and on a list its list plug-ins. */
    public void item(String itemKey) {
        request(() -> {
            for (Control control : allControls()) {
                for (ItemClickListener listener : new ArrayList<>(control.getItemClickListeners())) {
                    listener.itemClick(new ItemClickEvent(control, itemKey));
                }
            }
            if (meta.isList()) {
                eachList(p -> p.itemClick(new ItemClickEvent(this, itemKey)));
            }
            String operation = meta.getOperation(itemKey);
            if (operation != null) {
                invokeOperation(operation);
            }
        });
    }

    /** The user runs an operation of the form (a toolbar button bound to it). */
    public void operate(String operateKey) {
        invokeOperation(operateKey);
    }

    /** The user selects rows: of an entry grid when the key is one, else of the list. */
    public void select(String key, int... rowIndexes) {
        request(() -> {
            if (model.getDataEntityType().getProperty(key) instanceof DynamicCollectionProperty) {
                EntryGrid grid = control(key);
                grid.setSelectRows(rowIndexes);
                if (rowIndexes.length > 0) {
                    model.setEntryCurrentRowIndex(key, rowIndexes[0]);
                    for (RowClickEventListener listener : new ArrayList<>(grid.getRowClickListeners())) {
                        listener.entryRowClick(new RowClickEvent(grid));
                    }
                }
                return;
            }
            selectedRows.clear();
            for (int i : rowIndexes) {
                selectedRows.add(selectedRow(rows.get(i)));
            }
            focusRowPkId = selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
        });
    }

    /** The user answers the open confirm box. */
    public void confirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        if (!confirmOpen) {
            throw new IllegalStateException("no confirm is open on " + meta.getId());
        }
        confirmOpen = false;
        pendingConfirm = null;
        if (listener == null) {
            return;
        }
        request(() -> eachOfClass(listener.getPlugin(),
                p -> p.confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result))));
    }

    /** The client's progress bar asks for progress: the bar shows what a listener set on the event. */
    public void tick(String key) {
        request(() -> {
            ProgressBar bar = control(key);
            int before = bar.getPercent();
            ProgressEvent event = new ProgressEvent(bar, before);
            for (ProgresssListener listener : new ArrayList<>(bar.getProgressListeners())) {
                listener.onProgress(event);
            }
            if (event.getProgress() != before) {
                bar.setPercent(event.getProgress());
            }
        });
    }

    /** The user opens the picker of a base-data field; returns the picker, or null when cancelled. */
    public FormView f7(String field) {
        return f7(field, -1);
    }

    public FormView f7(String field, int row) {
        List<FormView> opened = new ArrayList<>();
        request(() -> {
            DynamicProperty property = fieldProperty(field);
            BasedataProp ref = basedataOf(property);
            if (ref == null) {
                throw new IllegalArgumentException(field + " is no base-data field of " + meta.getId());
            }
            if (row >= 0) {
                model.setEntryCurrentRowIndex(entryOf(field), row);
            }
            ListShowParameter picker = new ListShowParameter();
            picker.setFormId("bos_listf7");
            picker.setBillFormId(ref.getBaseEntityId());
            picker.getOpenStyle().setShowType(ShowType.Modal);
            BasedataEdit edit = control(field);
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, picker);
            for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
                listener.beforeF7Select(event);
            }
            if (event.isCancel()) {
                record("picker cancelled: " + field);
                return;
            }
            if (edit.getQFilter() != null) {
                picker.getListFilterParameter().getQFilters().add(edit.getQFilter());
            }
            opened.add(showChild(picker, field, row));
        });
        return opened.isEmpty() ? null : opened.get(0);
    }

    /** On a picker or selection list: the user picks the rows with these ids and confirms. */
    public void pick(Object... ids) {
        request(() -> {
            selectedRows.clear();
            for (Object id : ids) {
                DynamicObject row = rowById(id);
                if (row == null) {
                    record("not listed: " + id);
                } else {
                    selectedRows.add(selectedRow(row));
                }
            }
            returnDataToParent(selectedRows);
            close();
        });
    }

    /** A user action on a control (a tree check, a search box, ...), run as one request. */
    public void onControl(String key, Consumer<Control> action) {
        request(() -> {
            Control control = control(key);
            if (control == null) {
                throw new IllegalArgumentException("no control " + key + " on " + meta.getId());
            }
            action.accept(control);
        });
    }

    /** The user clicks a hyperlink cell of the list. */
    public void link(String field, int row) {
        request(() -> {
            focusRowPkId = rows.get(row).getPkValue();
            HyperLinkClickArgs args = new HyperLinkClickArgs(this, field);
            eachList(p -> p.billListHyperLinkClick(args));
        });
    }

    /** The user searches the list with the filter container's values ("customfilter": [{"FieldName": [..], "Value": [..]}], ...). */
    public void search(Map<String, List<Map<String, List<Object>>>> values) {
        request(() -> {
            filterValues.clear();
            filterValues.putAll(values);
            cacheFilterValues();
            FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(this, filterValues));
            eachList(p -> p.filterContainerSearchClick(args));
            controlFilters.clear();
            for (List<Map<String, List<Object>>> group : filterValues.values()) {
                for (Map<String, List<Object>> value : group) {
                    List<Object> names = value.get("FieldName");
                    if (names != null && !names.isEmpty()) {
                        controlFilters.put(String.valueOf(names.get(0)), value.get("Value"));
                    }
                }
            }
            cacheFilterValues();
            loadList();
        });
    }

    /** The user opens the picker of a filter column; returns the qfilters the list plug-ins set. */
    public List<QFilter> filterF7(String fieldName) {
        List<QFilter> filters = new ArrayList<>();
        request(() -> {
            BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, fieldName);
            eachList(p -> p.filterContainerBeforeF7Select(event));
            filters.addAll(event.getQfilters());
            record("filter picker " + fieldName + ": " + event.getQfilters()
                    + (event.getSelectedIds() == null ? "" : " selected " + Arrays.toString(event.getSelectedIds())));
        });
        return filters;
    }

    /** The user clicks a node of the tree list: the node's children and the list filtered by it. */
    public void node(String nodeId) {
        request(() -> {
            RefreshNodeEvent refresh = new RefreshNodeEvent(this, nodeId);
            eachTree(p -> p.refreshNode(refresh));
            if (refresh.getChildNodes() != null) {
                List<String> ids = new ArrayList<>();
                for (TreeNode child : refresh.getChildNodes()) {
                    ids.add(child.getId());
                }
                record("tree children of " + nodeId + ": " + String.join(",", ids));
            }
            BuildTreeListFilterEvent build = new BuildTreeListFilterEvent(this, nodeId);
            eachTree(p -> p.buildTreeListFilter(build));
            treeFilters = new ArrayList<>(build.getQFilters());
            loadList();
        });
    }

    // ---- lists

    private void openList() {
        eachTree(p -> p.initializeTree(new EventObject(this)));
        List<FilterColumn> columns = new ArrayList<>();
        for (String name : meta.getFilterColumns().keySet()) {
            CommonFilterColumn column = new CommonFilterColumn(name);
            // An org column with "default": "currentorg" starts on the current org, as the platform's does.
            if ("currentorg".equals(meta.getFilterColumns().getJSONObject(name).getString("default"))) {
                column.setDefaultValue(String.valueOf(kd.bos.context.RequestContext.get().getOrgId()));
            }
            String itemEntity = meta.getFilterColumns().getJSONObject(name).getString("items");
            if (itemEntity != null) {
                List<ComboItem> items = new ArrayList<>();
                for (DynamicObject item : QueryServiceHelper.query(itemEntity, "id,name", null)) {
                    items.add(new ComboItem(new LocaleString(item.getString("name")), item.getString("id")));
                }
                column.setComboItems(items);
            }
            columns.add(column);
        }
        FilterContainerInitArgs init = new FilterContainerInitArgs(new FilterContainerInitEvent(this, columns));
        eachList(p -> p.filterContainerInit(init));
        List<Map<String, List<Object>>> defaults = new ArrayList<>();
        for (FilterColumn column : columns) {
            List<Object> values = new ArrayList<>();
            if (column instanceof CommonFilterColumn && !((CommonFilterColumn) column).getDefaultValues().isEmpty()) {
                values.addAll(((CommonFilterColumn) column).getDefaultValues());
            } else if (column.getDefaultValue() != null) {
                values.add(column.getDefaultValue());
            }
            if (!values.isEmpty()) {
                List<String> items = new ArrayList<>();
                if (column instanceof CommonFilterColumn) {
                    for (ComboItem item : ((CommonFilterColumn) column).getComboItems()) {
                        items.add(item.getValue() + "=" + item.getCaption());
                    }
                }
                record("filter column " + column.getFieldName() + ": " + text(values) + " of " + String.join(", ", items));
                // A column on base data (its combo holds ids) filters on the field named by "field".
                String field = meta.getFilterColumns().getJSONObject(column.getFieldName()).getString("field");
                field = field == null ? column.getFieldName() : field;
                controlFilters.put(field, values);
                Map<String, List<Object>> value = new LinkedHashMap<>();
                value.put("FieldName", new ArrayList<>(List.of(field)));
                value.put("Value", values);
                defaults.add(value);
            }
        }
        if (!defaults.isEmpty()) {
            filterValues.put("customfilter", defaults);
            cacheFilterValues();
        }
        each(p -> p.afterBindData(new EventObject(this)));
        loadList();
    }

    private void cacheFilterValues() {
        for (Map.Entry<String, List<Map<String, List<Object>>>> group : filterValues.entrySet()) {
            if ("customfilter".equals(group.getKey())) {
                for (Control container : allControls()) {
                    if (container instanceof FilterContainer) {
                        pageCache.put(container.getKey() + "_cachedFilterValues",
                                FilterContainerFilterValues.serialize(group.getKey(), group.getValue()));
                    }
                }
            }
        }
    }

    /** setFilter, beforeCreateListDataProvider, the query, packageData: the rows the list shows. */
    private void loadList() {
        List<QFilter> filters = new ArrayList<>();
        if (parameter instanceof ListShowParameter) {
            ListShowParameter listParameter = (ListShowParameter) parameter;
            filters.addAll(listParameter.getListFilterParameter().getQFilters());
            if (listParameter.getListFilterParameter().getFilter() != null) {
                filters.add(listParameter.getListFilterParameter().getFilter());
            }
        }
        for (Map.Entry<String, List<Object>> filter : controlFilters.entrySet()) {
            List<Object> values = filter.getValue();
            if (values != null && !values.isEmpty() && !(values.size() == 1 && "".equals(values.get(0)))) {
                filters.add(new QFilter(filter.getKey(), "in", values));
            }
        }
        filters.addAll(treeFilters);
        SetFilterEvent setFilter = new SetFilterEvent(this, filters);
        eachList(p -> p.setFilter(setFilter));
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        eachList(p -> p.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() != null ? providerArgs.getListDataProvider()
                : new ListDataProvider();
        List<String> names = listFieldNames();
        List<ListField> listFields = new ArrayList<>();
        for (String name : names) {
            ListField field = new ListField(name);
            field.setFieldName(name);
            listFields.add(field);
        }
        provider.setEntityId(meta.getEntity());
        provider.setListFields(listFields);
        provider.setQFilters(new ArrayList<>(setFilter.getQFilters()));
        String orderBy = setFilter.getOrderBy() != null ? setFilter.getOrderBy() : meta.getOrderBy();
        // The list always selects its entity's primary key with the list fields.
        String pk = EntityMetadataCache.getDataEntityType(meta.getEntity()).getPrimaryKey().getName();
        String selectFields = pk + (names.isEmpty() ? "" : "," + String.join(",", names));
        provider.setQueryBuilder(new QueryBuilder(selectFields, setFilter.getQFilters().toArray(new QFilter[0]),
                orderBy == null ? "" : orderBy));
        // The list reads at most LIST_LIMIT rows, from the first row, in one go in this stub,
        // whereas the platform's list reads its rows one page at a time by the page size the user
        // has set.
        rows = provider.getData(0, LIST_LIMIT);
        record("list " + meta.getEntity() + ": " + rows.size() + " rows");
        for (DynamicObject row : rows) {
            List<String> cells = new ArrayList<>();
            cells.add(text(row.getPkValue()));
            for (ListField field : listFields) {
                Object value = row.getDynamicObjectType().getProperty(field.getFieldName()) == null ? null
                        : row.get(field.getFieldName());
                PackageDataEvent cell = new PackageDataEvent(row, field.getFieldName(), value);
                eachList(p -> p.packageData(cell));
                cells.add(text(cell.getFormatValue()));
            }
            record("row: " + String.join(" | ", cells));
        }
    }

    private List<String> listFieldNames() {
        List<String> names = new ArrayList<>(meta.getListFields());
        if (names.isEmpty()) {
            for (String name : new String[] {"number", "name"}) {
                if (model.getDataEntityType().getProperty(name) != null) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private DynamicObject rowById(Object id) {
        for (DynamicObject row : rows) {
            if (String.valueOf(row.getPkValue()).equals(String.valueOf(id))) {
                return row;
            }
        }
        return null;
    }

    private static ListSelectedRow selectedRow(DynamicObject row) {
        DynamicObjectType type = row.getDynamicObjectType();
        return new ListSelectedRow(row.getPkValue(),
                type.getProperty("number") == null ? null : row.getString("number"),
                type.getProperty("name") == null ? null : row.getString("name"));
    }

    public DynamicObjectCollection rows() {
        return rows;
    }

    @Override
    public ControlFilters getControlFilters() {
        return new ControlFilters(controlFilters);
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public ITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public void refreshTreeView() {
        record("tree refreshed");
    }

    // ---- controls and fields

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) control(key);
    }

    @SuppressWarnings("unchecked")
    private <T extends Control> T control(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = newControl(key);
            if (control == null) {
                return null;
            }
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private List<Control> allControls() {
        for (String key : meta.getControls().keySet()) {
            control(key);
        }
        return new ArrayList<>(controls.values());
    }

    private Control newControl(String key) {
        String typeName = meta.getControls().getString(key);
        if (typeName != null) {
            return controlOfType(typeName);
        }
        if (model == null) {
            return null;
        }
        IDataEntityProperty entry = model.getDataEntityType().getProperties().get(key);
        if (entry instanceof DynamicCollectionProperty && basedataOf((DynamicProperty) entry) == null) {
            return new EntryGrid();
        }
        DynamicProperty property = fieldProperty(key);
        if (property == null) {
            return null;
        }
        BasedataProp ref = basedataOf(property);
        if (ref != null) {
            if (property instanceof DynamicCollectionProperty) {
                return new MulBasedataEdit();
            }
            return "bos_org".equals(ref.getBaseEntityId()) ? new OrgEdit() : new BasedataEdit();
        }
        return Date.class.isAssignableFrom(property.getPropertyType() == null ? Object.class : property.getPropertyType())
                ? new DateEdit() : new Control();
    }

    private static Control controlOfType(String typeName) {
        switch (typeName) {
            case "Button":
                return new Button();
            case "Label":
                return new Label();
            case "EntryGrid":
                return new EntryGrid();
            case "ProgressBar":
                return new ProgressBar();
            case "TreeView":
                return new TreeView();
            case "Search":
                return new Search();
            case "Chart":
                return new Chart();
            case "FilterGrid":
                return new FilterGrid();
            case "FilterContainer":
                return new FilterContainer();
            case "BasedataEdit":
                return new BasedataEdit();
            case "MulBasedataEdit":
                return new MulBasedataEdit();
            case "OrgEdit":
                return new OrgEdit();
            case "DateEdit":
                return new DateEdit();
            case "MulComboEdit":
                return new MulComboEdit();
            default:
                return new Control();
        }
    }

    /** The property of a field of the header or of an entry row. */
    private DynamicProperty fieldProperty(String field) {
        MainEntityType type = model.getDataEntityType();
        if (type.getProperty(field) != null) {
            return type.getProperty(field);
        }
        String entry = entryOf(field);
        if (entry == null) {
            return null;
        }
        return ((DynamicCollectionProperty) type.getProperty(entry)).getDynamicCollectionItemPropertyType().getProperty(field);
    }

    private String entryOf(String field) {
        for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType item = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                if (item != null && item.getProperty(field) != null) {
                    return p.getName();
                }
            }
        }
        return null;
    }

    /** The base-data property of a field: itself, or the fbasedataid of a multi base-data field. */
    private static BasedataProp basedataOf(DynamicProperty property) {
        if (property instanceof BasedataProp) {
            return (BasedataProp) property;
        }
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectType item = ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
            DynamicProperty ref = item == null ? null : item.getProperty("fbasedataid");
            return ref instanceof BasedataProp ? (BasedataProp) ref : null;
        }
        return null;
    }

    // ---- IFormView

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        // Only the page cache and the data model are served in this stub, and any other service
        // class gives null, whereas the platform's view also supplies its other services through
        // this call, such as the client view proxy.
        if (serviceClass == IPageCache.class) {
            return (T) pageCache;
        }
        if (serviceClass == IDataModel.class) {
            return (T) model;
        }
        return null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        showChild(parameter, null, -1);
    }

    private FormView showChild(FormShowParameter child, String field, int row) {
        String target = child instanceof ListShowParameter && ((ListShowParameter) child).getBillFormId() != null
                ? child.getFormId() + " of " + ((ListShowParameter) child).getBillFormId() : child.getFormId();
        ShowType showType = child.getOpenStyle().getShowType();
        Map<String, Object> params = visibleParams(child);
        record("open: " + target + (showType == null ? "" : " " + showType) + (params.isEmpty() ? "" : " " + text(new TreeMap<>(params))));
        FormView view = new FormView(child, this);
        view.pickField = field;
        view.pickRow = row;
        Host.VIEWS.put(view.pageId, view);
        children.add(view);
        view.top(() -> view.opening(null));
        return view;
    }

    private static Map<String, Object> visibleParams(FormShowParameter parameter) {
        Map<String, Object> params = new HashMap<>(parameter.getCustomParams());
        if (parameter instanceof ListShowParameter && !((ListShowParameter) parameter).getListFilterParameter().getQFilters().isEmpty()) {
            params.put("filters", ((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        }
        return params;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        record("return: " + text(data));
    }

    /** Closes the page: beforeClosed (a cancel keeps it open), then the opener's callback with the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        request(() -> each(p -> p.beforeClosed(event)));
        if (event.isCancel()) {
            record("close cancelled");
            return;
        }
        closed = true;
        record("close");
        Host.VIEWS.remove(pageId);
        if (parent == null) {
            return;
        }
        if (pickField != null) {
            if (returnData instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) returnData).isEmpty()) {
                Object[] ids = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
                boolean many = parent.fieldProperty(pickField) instanceof DynamicCollectionProperty;
                parent.set(pickField, many ? List.of(ids) : ids[0], pickRow);
            }
            return;
        }
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            parent.record("callback " + callBack.getActionId() + ": " + text(returnData));
            parent.request(() -> parent.eachOfClass(callBack.getPlugin(),
                    p -> p.closedCallBack(new ClosedCallBackEvent(parent, callBack.getActionId(), returnData))));
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** The last child page opened from this one that is still open. */
    public FormView child() {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (!children.get(i).closed) {
                return children.get(i);
            }
        }
        return null;
    }

    /** Runs the operation: beforeDoOperation (a cancel stops it), its own work, afterDoOperation. */
    @Override
    public void invokeOperation(String operateKey) {
        request(() -> {
            FormOperate operate = new FormOperate();
            operate.setOperateKey(operateKey);
            operate.setOption(OperateOption.create());
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            each(p -> p.beforeDoOperation(before));
            if (before.isCancel()) {
                record("operation " + operateKey + ": cancelled");
                return;
            }
            if (!operate.getOption().getVariables().isEmpty()) {
                record("operation " + operateKey + " variables: " + text(new TreeMap<>(operate.getOption().getVariables())));
            }
            OperationResult result = perform(operateKey, operate.getOption());
            record("operation " + operateKey + ": " + (result.isSuccess() ? "success" : "failed"));
            each(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        });
    }

    private OperationResult perform(String operateKey, OperateOption option) {
        // In this stub only save, delete, refresh and a list's new do any work; any other
        // operation key gives a successful result with nothing done, whereas the platform runs the
        // operation as the form's metadata configures it, with its validations.
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        if ("save".equals(operateKey) && !meta.isList() && meta.getEntity() != null) {
            SaveServiceHelper.save(new DynamicObject[] {model.getDataEntity()});
            List<Object> pks = new ArrayList<>();
            pks.add(model.getDataEntity().getPkValue());
            result.setSuccessPkIds(pks);
        } else if ("delete".equals(operateKey) && meta.getEntity() != null) {
            Object[] pks = meta.isList() ? selectedRows.getPrimaryKeyValues() : new Object[] {model.getDataEntity().getPkValue()};
            DynamicObject[] objects = BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType(meta.getEntity()));
            result = OperationServiceHelper.executeOperate("delete", meta.getEntity(), objects, option);
            if (meta.isList()) {
                loadList();
            }
        } else if ("refresh".equals(operateKey)) {
            if (meta.isList()) {
                loadList();
            } else if (meta.getEntity() != null && model.getDataEntity().getPkValue() != null) {
                model.setDataEntity(BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), meta.getEntity()));
            }
        } else if ("new".equals(operateKey) && meta.isList()) {
            // A list's new opens the edit form of its bill as a child page.
            FormShowParameter bill = new FormShowParameter();
            bill.setFormId(parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null
                    ? ((ListShowParameter) parameter).getBillFormId() : meta.getEntity());
            showForm(bill);
        }
        return result;
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void updateView() {
    }

    /** An entry grid shows its rows again. */
    @Override
    public void updateView(String key) {
        // Only an entry key is recorded here, and any other field key does nothing, whereas the
        // platform refreshes that field's value on the client.
        if (model.getDataEntityType().getProperty(key) instanceof DynamicCollectionProperty) {
            record("grid " + key + ": " + model.getEntryEntity(key).size() + " rows");
        }
    }

    @Override
    public void updateView(String key, int rowIndex) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        record("metadata " + key + ": " + text(new TreeMap<>(metadata)));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
        record("visible " + visible + ": " + String.join(",", keys));
    }

    /** Whether the control shows (shown unless the form hid it). */
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
        record("enable " + enable + ": " + String.join(",", keys));
    }

    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(enabled.get(key));
    }

    @Override
    public void showMessage(String message) {
        record("message: " + message);
    }

    @Override
    public void showErrMessage(String message, String detail) {
        record("error message: " + message + " | " + detail);
    }

    @Override
    public void showTipNotification(String message) {
        record("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("error notification: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("success: " + message);
    }

    @Override
    public void showSuccessNotification(String message, Integer duration) {
        // The duration is ignored in this stub, whereas the platform keeps the notification up for
        // that long.
        showSuccessNotification(message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        record("operation result: " + (result.isSuccess() ? "success" : "failed")
                + (result.getMessage() == null ? "" : " " + result.getMessage()));
        for (OperateErrorInfo error : result.getAllErrorInfo()) {
            record("operation error: " + error.getMessage());
        }
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmOpen = true;
        pendingConfirm = listener;
        record("confirm: " + message + " [" + options + "]");
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        // The confirm type and the button captions are ignored in this stub, whereas the platform
        // uses them to choose the kind of box and to label its buttons.
        confirmOpen = true;
        pendingConfirm = listener;
        record("confirm: " + message + (detail == null ? "" : " | " + detail) + " [" + options + "]");
    }

    @Override
    public void showLoading(LocaleString message) {
        record("loading: " + message);
    }

    @Override
    public void hideLoading() {
        record("loading hidden");
    }

    @Override
    public void download(String url) {
        // Only recorded in this stub, whereas the platform makes the client fetch the file at that
        // address.
        record("download: " + url);
    }

    @Override
    public void openUrl(String url) {
        record("open url: " + url);
    }

    // ---- what the page showed

    /** Records a line this page shows; the host keeps every page's lines in order too. */
    public void record(String line) {
        shown.add(line);
        Host.SHOWN.add(meta.getId() + ": " + line);
    }

    public List<String> shown() {
        return shown;
    }

    public String getFormId() {
        return meta.getId();
    }

    /** A value as the page shows it: dates as text, base data by id, lists element by element. */
    static String text(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof LocaleString) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof DynamicObject) {
            return text(((DynamicObject) value).getPkValue());
        }
        if (value instanceof ListSelectedRow) {
            return text(((ListSelectedRow) value).getPrimaryKeyValue());
        }
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                items.add(text(item));
            }
            return "[" + String.join(", ", items) + "]";
        }
        if (value instanceof Map) {
            List<String> items = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                items.add(entry.getKey() + "=" + text(entry.getValue()));
            }
            return "{" + String.join(", ", items) + "}";
        }
        return value.toString();
    }
}
