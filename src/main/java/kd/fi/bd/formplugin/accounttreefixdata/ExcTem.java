/*
 * Identifies one authorization of an account to an org as a triple of account id, creating org and
 * use org. Equality and a cached hash cover all three values, so duplicates collapse in hash sets.
 */
package kd.fi.bd.formplugin.accounttreefixdata;

import java.io.Serializable;

/**
 * 科目基类的授权组织
 */
public class ExcTem implements Serializable {

	/**
	 * 会计科目
	 */
	private Long fdataid;
	/**
	 * 创建组织
	 */
	private Long fcreateorgid;
	/**
	 * 核算组织
	 */
	private Long fuseorgid;

	/**
	 * Computed once by the constructor; the setters leave it unchanged, so instances used as set
	 * keys shouldn't be modified afterwards.
	 */
	private int hashCode = 0;

	public ExcTem(Long fdataid, Long fcreateorgid, Long fuseorgid) {
		super();
		this.fdataid = fdataid;
		this.fcreateorgid = fcreateorgid;
		this.fuseorgid = fuseorgid;
		// All three ids must be non-null, since calcHashCode calls hashCode on each.
		this.hashCode = this.calcHashCode();
	}

	/**
	 * For example, ids 1, 2 and 3 hash to themselves as Longs, giving 31+1 = 32, 32*31+2 = 994,
	 * then 994*31+3 = 30817.
	 */
	private int calcHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.fdataid.hashCode();
		result = prime * result + this.fcreateorgid.hashCode();
		result = prime * result + this.fuseorgid.hashCode();
		return result;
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
		if (!(obj instanceof ExcTem)) {
			return false;
		}

		ExcTem excTem = (ExcTem) obj;
		return (excTem.getFdataid().compareTo(this.getFdataid()) == 0 && excTem.getFcreateorgid().compareTo(fcreateorgid) == 0
				&& excTem.getFuseorgid().compareTo(this.getFuseorgid()) == 0);
	}

	public Long getFdataid() {
		return fdataid;
	}

	public void setFdataid(Long fdataid) {
		this.fdataid = fdataid;
	}

	public Long getFcreateorgid() {
		return fcreateorgid;
	}

	public void setFcreateorgid(Long fcreateorgid) {
		this.fcreateorgid = fcreateorgid;
	}

	public Long getFuseorgid() {
		return fuseorgid;
	}

	public void setFuseorgid(Long fuseorgid) {
		this.fuseorgid = fuseorgid;
	}

}
