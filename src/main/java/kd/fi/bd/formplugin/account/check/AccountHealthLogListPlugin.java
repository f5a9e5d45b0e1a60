/*
 * List plugin for account health check logs. It clears the organization filter's default value and
 * turns the execution-result column into a link that opens a detail list for the clicked log. It
 * only opens that detail when the log's operation type is an update. packageData decides which
 * result cells stay links, and billListHyperLinkClick handles clicks on the cells that remain
 * links.
 */
package kd.fi.bd.formplugin.account.check;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 科目健康巡检日志列表插件，打开全量修改的明细
 */
public class AccountHealthLogListPlugin extends AbstractListPlugin {
    /**
     * Value of the optype field that marks a log as an update, whose detail entries can be opened.
     */
    private static final String TYPE_UPDATE="1";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        /* 默认组织为空 */
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        // Only the common filter column keyed "org.id" loses its default, so the list opens with
        // no organization preset; other columns keep theirs.
        for (FilterColumn filterColumn : filterColumns) {
            String fieldName = filterColumn.getFieldName();
            if ("org.id".equals(fieldName)) {
                filterColumn.setDefaultValue(null);
            }
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if ("exeresult".equals(fieldName)) {
            // The focus row's primary key is cast to Long and then unboxed. It is used both to
            // load the log and as the id filter of the detail list.
            long pkId = (Long) ((IListView) this.getView()).getFocusRowPkId();
            DynamicObject healthLog = BusinessDataServiceHelper.loadSingleFromCache(pkId, "bd_accounthealth_log", "optype");
            if (ObjectUtils.isEmpty(healthLog)) {
                throw new KDBizException(ResManager.loadKDString("您要读取的数据在系统中不存在，可能已经被删除。",
                        "AccountHealthLogListPlugin_0", "fi-bd-formplugin"));
            }
            // 仅当操作类型是修改时才能打开明细
            String opType = healthLog.getString("optype");
            // For any other operation type the click opens nothing, but it is still cancelled
            // below.
            if (StringUtils.isNotEmpty(opType) && TYPE_UPDATE.equals(opType)) {
                ListShowParameter param = new ListShowParameter();
                param.setBillFormId("bd_accthealth_log_detail");
                param.setFormId("bos_list");
                param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                ListFilterParameter listFilterParameter = new ListFilterParameter();
                listFilterParameter.setFilter(new QFilter("id", "=", pkId));
                param.setListFilterParameter(listFilterParameter);
                getView().showForm(param);
            }
            // The platform's default hyperlink handling is cancelled for this column in every
            // case, including when no detail form was opened.
            args.setCancel(true);
        }
    }

    public void packageData(PackageDataEvent packageDataEvent) {
        String fieldKey = packageDataEvent.getColKey();
        if ("exeresult".equals(fieldKey)) {
            Object formatValue = packageDataEvent.getFormatValue();
            // The "<nolink>" prefix is put on the formatted value only when it equals the
            // localized "完成" text, so finished rows are shown without a link.
            if (formatValue != null && ResManager.loadKDString("完成", "AccountCheckServiceImpl_1", "fi-bd-common").equals(formatValue)) {
                packageDataEvent.setFormatValue("<nolink>" + formatValue);
            }
        }
    }
}
