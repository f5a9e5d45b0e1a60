/*
 * A list plugin that hides the "isshowdisabled" control as soon as the list view initializes.
 */
package kd.fi.bd.formplugin;

import kd.bos.list.plugin.AbstractListPlugin;

public class PeriodEntryList extends AbstractListPlugin {
	// 根据控件标识来定义
	private static final String SHOWDISABLED = "isshowdisabled";

	@Override
	public void initialize() {
		this.getView().setVisible(Boolean.FALSE, new String[] { "isshowdisabled" });
	}
}
