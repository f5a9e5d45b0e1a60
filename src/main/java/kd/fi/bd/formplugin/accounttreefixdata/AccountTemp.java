/*
 * Holds an account's id, master id, number and creating org as a value that can be compared and
 * hashed, so equal accounts collapse together in hash sets and maps.
 */
package kd.fi.bd.formplugin.accounttreefixdata;

import java.io.Serializable;

public class AccountTemp implements Serializable {

	private Long id;
	private Long masterid;
	private String number;
	/**
	 * 创建组织
	 */
	private Long createOrgId;

	/**
	 * Cached at construction from the four fields; the setters don't recompute it, so an instance
	 * shouldn't be changed while it sits in a hash set or map.
	 */
	private int hashCode = 0;

	public AccountTemp(Long id, Long masterid, String number, Long createOrgId) {
		super();
		this.id = id;
		this.masterid = masterid;
		this.number = number;
		this.createOrgId = createOrgId;
		// id, masterid and createOrgId must be non-null here because calHashCode calls hashCode on
		// them; only number may be null.
		this.hashCode = this.calHashCode();
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {

		if (null == obj) {
			return false;
		}

		if (!(obj instanceof AccountTemp)) {
			return false;
		}

		AccountTemp accountTemp = (AccountTemp) obj;
		// The Long ids are compared by value with compareTo, so two instances are equal when all
		// four values match, even if the Long objects differ.
		return (accountTemp.getId().compareTo(this.getId()) == 0 && accountTemp.getCreateOrgId().compareTo(this.getCreateOrgId()) == 0
				&& accountTemp.getMasterid().compareTo(this.getMasterid()) == 0 && accountTemp.getNumber().equals(this.getNumber()));
	}

	private int calHashCode() {
		final int prime_1 = 31;
		int result = 1;
		result = prime_1 * result + this.id.hashCode();
		result = prime_1 * result + this.masterid.hashCode();
		result = prime_1 * result + this.createOrgId.hashCode();
		result = prime_1 * result + ((number == null) ? 0 : number.hashCode());
		return result;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMasterid() {
		return masterid;
	}

	public void setMasterid(Long masterid) {
		this.masterid = masterid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Long getCreateOrgId() {
		return createOrgId;
	}

	public void setCreateOrgId(Long createOrgId) {
		this.createOrgId = createOrgId;
	}

}
