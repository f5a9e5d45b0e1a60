/*
 * Mutable bean that describes a field by key, localized name, integer data type and entity id,
 * with no checks on any value; subclasses may override getEntityId, as AccountFieldInfo does.
 */
package kd.fi.bd.formplugin.info;

import kd.bos.dataentity.entity.LocaleString;

public class FieldInfo {
	
	private String fieldKey;
	private LocaleString fieldName;
	/**
	 * An int, so a field whose type was never set reads as 0.
	 */
	private int dataType;
	private String entityId;
	
	public String getFieldKey() {
		return fieldKey;
	}
	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
	public LocaleString getFieldName() {
		return fieldName;
	}
	public void setFieldName(LocaleString fieldName) {
		this.fieldName = fieldName;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

}
