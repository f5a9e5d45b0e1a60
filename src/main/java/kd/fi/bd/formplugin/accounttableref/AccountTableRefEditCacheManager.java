/*
 * Holds the edit page's state flags as strings in the page cache under five fixed keys, with a
 * getter and setter per flag. A null cache is rejected at construction, and clear removes all five
 * keys at once.
 */
package kd.fi.bd.formplugin.accounttableref;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;

/**
 * 内部科目表对照关系记录业务编辑页面缓存.
 *
 */
public class AccountTableRefEditCacheManager {
	private static final String PROPERTY_CHANGED = "propertyChanged";
	private static final String CHECK_VOUCHER = "checkVoucher";
	private static final String IS_ENABLE = "isEnable";
	private static final String EXISTS_RECORD = "existsRecord";
	private static final String NEW_TAB_MODIFY_ENABLE = "new_tab_modify_enable";
	/**
	 * clear removes only the keys listed here, so every new key must be added to this array.
	 */
	private static final String[] CACHE_KEYS = {PROPERTY_CHANGED, IS_ENABLE, EXISTS_RECORD, CHECK_VOUCHER, NEW_TAB_MODIFY_ENABLE};

	private IPageCache cache;
	
	/**
	 * Fails with a business exception instead of leaving a null cache to fail on first use.
	 */
	protected AccountTableRefEditCacheManager(IPageCache cache) {
		if (Objects.isNull(cache)) {
			throw new KDBizException(ResManager.loadKDString("参数缓存不能为空。", "AccountTableRefEditCacheManager_0", "fi-bd-formplugin", new Object[0]));
		}
		
		this.cache = cache;
	}
	
	protected void setExistsRecordValue(String value) {
		cache.put(EXISTS_RECORD, value);
	}
	
	protected String getExistsRecordValue() {
		return cache.get(EXISTS_RECORD);
	}

	protected void setIsEnableValue(String value) {
		cache.put(IS_ENABLE, value);
	}

	protected String getIsEnableValue() {
		return cache.get(IS_ENABLE);
	}

	protected void setPropertyChangedValue(String value) {
		cache.put(PROPERTY_CHANGED, value);
	}

	protected String getPropertyChangedValue() {
		return cache.get(PROPERTY_CHANGED);
	}
	
	protected void setCheckVoucherValue(String value) {
		cache.put(CHECK_VOUCHER, value);
	}

	protected String getCheckVoucherValue() {
		return cache.get(CHECK_VOUCHER);
	}

	protected void setNewAccountTableModifyEnable(String value) {
		cache.put(NEW_TAB_MODIFY_ENABLE, value);
	}

	protected String getNewAccountTableModifyEnable() {
		return cache.get(NEW_TAB_MODIFY_ENABLE);
	}

	/**
	 * Removes the flags so later reads return whatever the cache gives for an absent key.
	 */
	protected void clear() {
		for (String key : CACHE_KEYS) {
			cache.remove(key);
		}
	}
}
