/*
 * Pins the list to one business cloud and one business system. filterContainerInit takes both ids
 * from the custom params, or else from the incoming list filters. It stores them in the page cache
 * and gives each cloud and app filter column that id as default and as its only combo item. Each
 * query then passes through setFilter, which overwrites or adds bizcloud and bizapp filters with
 * the cached ids. The filter-panel F7 pickers are narrowed and preselected the same way. The edit
 * form reads the same cache keys through its parent view.
 */
package kd.fi.bd.formplugin.billparam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 描述: 业务领域参数分类列表插件
 */
public class FaBillParamTypeListPlugin extends AbstractListPlugin {
    private static Log log = LogFactory.getLog(FaBillParamTypeListPlugin.class);

    /**
     * 页面缓存中存放业务云、业务系统ID的key
     */
    public static final String PAGE_CACHE_QUERY_BIZCLOUD_ID = "query_bizcloud_id";
    public static final String PAGE_CACHE_QUERY_BIZAPP_ID = "query_bizapp_id";

    @Override
    public void filterContainerBeforeF7Select( BeforeFilterF7SelectEvent args )
    {
        super.filterContainerBeforeF7Select(args);

        // Both helpers run on every event, but each returns unless the field's first segment is
        // its own name, so at most one changes the event.
        beforeF7BizAppSelect(args);
        beforeF7BizCloudSelect(args);
    }

    @Override
    public void filterContainerInit( FilterContainerInitArgs args ) {
        super.filterContainerInit(args);
        ListShowParameter showParameter = (ListShowParameter)this.getView().getFormShowParameter();

        // 考虑到跳转的时候不一定会传递customParam，可能会传递过滤面板的面板，所以要考虑两种方法的获取
        Map<String, Object> customParams = showParameter.getCustomParams();
        // Custom params are set by callers such as FaBillParamListPlugin when it opens this list.
        String bizCloudId = (String)customParams.get("bizcloud");
        String bizAppId = (String)customParams.get("bizapp");
        // The incoming list filters are read only when both custom params are empty. If several
        // filters name the same property, the last one wins.
        if (StringUtils.isEmpty(bizCloudId) && StringUtils.isEmpty(bizAppId)) {
            // 【依赖云】、【业务系统】是必录过滤条件
            List<QFilter> filters = showParameter.getListFilterParameter().getQFilters();
            for (QFilter filter : filters) {
                if ("bizcloud".equals(filter.getProperty())) {
                    bizCloudId = (String)filter.getValue();
                }

                if ("bizapp".equals(filter.getProperty())) {
                    bizAppId = (String)filter.getValue();
                }
            }
        }

        // 标准过滤条件 【依赖云】、【业务系统】不能让用户录入
        getPageCache().put(PAGE_CACHE_QUERY_BIZCLOUD_ID, bizCloudId);
        // Both ids are cached even when empty, and setFilter later filters on whatever was cached.
        getPageCache().put(PAGE_CACHE_QUERY_BIZAPP_ID, bizAppId);

        // Both ids must be non-empty; if only one was passed, no column is preset and the tip is
        // shown.
        if (!StringUtils.isEmpty(bizCloudId) && !StringUtils.isEmpty(bizAppId)) {
            // 设置标准的过滤条件
            List<FilterColumn> filterColumns = args.getCommonFilterColumns();
            for(FilterColumn filterColumn : filterColumns) {
                // contains also matches dotted names such as "bizcloud.name"; each such column
                // gets one combo item, so the user can pick only the pinned cloud or app.
                if (filterColumn.getFieldName().contains("bizcloud")) {
                    filterColumn.setDefaultValue(bizCloudId);
                    ((CommonFilterColumn)filterColumn).setComboItems(this.getCloudComboItems(bizCloudId));
                } else if (filterColumn.getFieldName().contains("bizapp")) {
                    filterColumn.setDefaultValue(bizAppId);
                    ((CommonFilterColumn)filterColumn).setComboItems(this.getAppComboItems(bizAppId));
                }
            }
        } else
        {
            getView().showTipNotification(ResManager.loadKDString("业务云、业务系统为空。请在页面跳转参数中设置。"
                    , "FaBillParamEditPlugin_4", "fi-bd-formplugin"));
        }
    }

    @Override
    public void setFilter( SetFilterEvent e )
    {
        super.setFilter(e);

        // 【依赖云】、【业务系统】是必录过滤条件
        String bizCloudId = getPageCache().get(PAGE_CACHE_QUERY_BIZCLOUD_ID);
        String bizAppId = getPageCache().get(PAGE_CACHE_QUERY_BIZAPP_ID);
        // Runs on every list query, so the user cannot widen the list beyond the cached cloud and
        // app.
        List<QFilter> qFilters = e.getQFilters();
        boolean cloudHasFilter = false;
        boolean appHasFilter = false;
        for ( QFilter filter : qFilters )
        {
            // A user's existing filter on a cloud or app property keeps its place but has its
            // value replaced, for example bizcloud.id = X becomes bizcloud.id = the cached cloud
            // id.
            if ( filter.getProperty().contains( "bizcloud" ) )
            {
                cloudHasFilter = true;
                filter.__setValue( bizCloudId );
            }
            else if ( filter.getProperty().contains( "bizapp" ) )
            {
                appHasFilter = true;
                filter.__setValue( bizAppId );
            }
        }
        // A filter is added only where none was found, so each property ends up with its cached
        // value exactly once among the filters this method adds.
        if ( !cloudHasFilter )
        {
            qFilters.add( new QFilter( "bizcloud", "=", bizCloudId ) );
        }
        if ( !appHasFilter )
        {
            qFilters.add( new QFilter( "bizapp", "=", bizAppId ) );
        }
    }

    /**
     * 只能选择页面传递的依赖云
     */
    private void beforeF7BizCloudSelect( BeforeFilterF7SelectEvent args) {
        // "bizcloud.name" splits into "bizcloud" and "name", and only the first part is compared.
        String[] fieldArray = args.getFieldName().split( "\\." );
        String fieldName = fieldArray[0];
        if (!"bizcloud".equals(fieldName)) {
            return;
        }
        List<QFilter> filters = new ArrayList<>(1);
        filters.add(new QFilter("id", "=", this.getPageCache().get(PAGE_CACHE_QUERY_BIZCLOUD_ID)));
        // setQfilters replaces the picker's filter list instead of adding to it, and the cached
        // cloud comes up preselected.
        args.setQfilters(filters);
        args.setSelectedIds(new Object[]{getPageCache().get(PAGE_CACHE_QUERY_BIZCLOUD_ID)});
    }

    /**
     * 只能选择页面传递的依赖业务系统
     */
    private void beforeF7BizAppSelect( BeforeFilterF7SelectEvent args ) {
        String[] fieldArray = args.getFieldName().split( "\\." );
        String fieldName = fieldArray[0];
        if (!"bizapp".equals(fieldName)) {
            return;
        }
        // Requires both the cached cloud and the cached app id, so the picker lists at most the
        // one pinned app.
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("bizcloud", "=", this.getPageCache().get(PAGE_CACHE_QUERY_BIZCLOUD_ID)));
        filters.add(new QFilter("id", "=", getPageCache().get(PAGE_CACHE_QUERY_BIZAPP_ID)));
        args.setQfilters(filters);
        args.setSelectedIds(new Object[]{getPageCache().get(PAGE_CACHE_QUERY_BIZAPP_ID)});
    }

    private List<ComboItem> getCloudComboItems(String bizCloudId) {
        List<ComboItem> comboItems = new ArrayList<>(8);
        // Returns an empty list when no cloud has that id, otherwise one item labelled with its
        // name; getAppComboItems does the same for apps.
        DynamicObject cloudInfo = QueryServiceHelper.queryOne("bos_devportal_bizcloud", "id, name", new QFilter[]{new QFilter("id", "=", bizCloudId)});
        if (Objects.nonNull(cloudInfo)) {
            comboItems.add(new ComboItem(new LocaleString(cloudInfo.getString("name")), cloudInfo.getString("id")));
        }
        return comboItems;
    }

    private List<ComboItem> getAppComboItems(String bizAppId) {
        List<ComboItem> comboItems = new ArrayList<>(8);
        DynamicObject appInfo = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id, name", new QFilter[]{new QFilter("id", "=", bizAppId)});
        if (Objects.nonNull(appInfo)) {
            comboItems.add(new ComboItem(new LocaleString(appInfo.getString("name")), appInfo.getString("id")));
        }
        return comboItems;
    }
}
