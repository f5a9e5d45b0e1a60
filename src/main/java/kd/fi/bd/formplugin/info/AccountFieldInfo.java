/*
 * Extends the field description with an account table id and name, and always reports the fixed
 * entity id "bd_accountview", whatever setEntityId stored.
 */
package kd.fi.bd.formplugin.info;

import kd.bos.dataentity.entity.LocaleString;

public class AccountFieldInfo extends FieldInfo {
	
	private Long actTableId;
	private LocaleString actTableName;
	
	public Long getActTableId() {
		return actTableId;
	}
	public void setActTableId(Long actTableId) {
		this.actTableId = actTableId;
	}
	public LocaleString getActTableName() {
		return actTableName;
	}
	public void setActTableName(LocaleString actTableName) {
		this.actTableName = actTableName;
	}

	@Override
	public String getEntityId() {
		return "bd_accountview";
	}

}
