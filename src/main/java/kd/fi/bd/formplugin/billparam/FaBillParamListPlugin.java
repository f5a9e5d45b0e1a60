/*
 * Lists business parameters for one cloud and app, inheriting the cloud/app filter locking and
 * page-cache ids from FaBillParamTypeListPlugin. It adds a newest-first sort and replaces the data
 * provider so that password-type values show as asterisks. A toolbar item opens the parameter type
 * list in a new tab, passing the cached ids as custom params, which the opened list's
 * filterContainerInit reads back.
 */
package kd.fi.bd.formplugin.billparam;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.util.StringUtils;
import kd.fi.fa.enums.BillParamValueTypeEnum;

/**
 * 描述: 资产领域参数列表插件
 */
public class FaBillParamListPlugin extends FaBillParamTypeListPlugin
{
	/***
	 * 参数分类
	 */
	private static final String BTN_BILLPARAMTYPE = "billparamtype";

	@Override
	public void filterContainerBeforeF7Select( BeforeFilterF7SelectEvent args )
	{
		super.filterContainerBeforeF7Select( args );
	}

	@Override
	public void setFilter( SetFilterEvent e )
	{
		// super runs first so the forced bizcloud and bizapp filters are in place before the
		// ordering is set.
		super.setFilter( e );

		// 排序
		e.setOrderBy( "createdate desc" );
	}

	@Override
	public void beforeCreateListDataProvider( BeforeCreateListDataProviderArgs args )
	{
		// The provider is replaced after super so this masking provider is the one that is used.
		super.beforeCreateListDataProvider( args );

		// 通过参数类型列显示不同的参数值，密码则替换为*号
		args.setListDataProvider( new ChangeBillListDataProvider() );
	}

	@Override
	public void itemClick( ItemClickEvent evt )
	{
		super.itemClick( evt );

		String key = evt.getItemKey();
		if ( BTN_BILLPARAMTYPE.equals( key ) )
		{
			// 打开到独立单据页面
			ListShowParameter parameter = new ListShowParameter();
			// The type list opens with FaBillParamTypeListPlugin, so passing bizcloud and bizapp
			// here lets it lock to the same cloud and app.
			parameter.setBillFormId( "fa_billparam_type" );
			parameter.setFormId( "bos_list" );
			parameter.getOpenStyle().setShowType( ShowType.MainNewTabPage );
			parameter.setCustomParam( "bizcloud", getPageCache().get( PAGE_CACHE_QUERY_BIZCLOUD_ID ) );
			parameter.setCustomParam( "bizapp", getPageCache().get( PAGE_CACHE_QUERY_BIZAPP_ID ) );
			getView().showForm( parameter );
		}
	}

	private static class ChangeBillListDataProvider extends ListDataProvider
	{
		@Override
		public void setListFields( List<ListField> listFields )
		{
			// Adds paramtype to the list fields so that getData can read each row's type object
			// even when the list shows no paramtype column.
			ListField paramTypeField = new ListField( "paramtype" );
			paramTypeField.setFieldName( "paramtype" );
			listFields.add( paramTypeField );

			super.setListFields( listFields );
		}

		@Override
		public DynamicObjectCollection getData( int start, int limit )
		{
			DynamicObjectCollection rows = super.getData( start, limit );
			for ( DynamicObject row : rows )
			{
				DynamicObject paramType = row.getDynamicObject( "paramtype" );
				if ( paramType == null )
				{
					continue;
				}
				String valueType = paramType.getString( "valuetype" );
				if ( BillParamValueTypeEnum.PASSWORD.getType().equals( valueType ) )
				{
					String value = row.getString( "value" );
					if ( StringUtils.isNotEmpty( value ) )
					{
						int len = value.length();
						// Builds one asterisk per character, so "abc12" becomes "*****". Rows
						// without a paramtype, non-password rows and empty values are left as they
						// are.
						String passwordVal = IntStream.range( 0, len ).mapToObj( t -> "*" ).collect( Collectors.joining() );
						row.set( "value", passwordVal );
					}
				}

			}
			return rows;
		}
	}


}
