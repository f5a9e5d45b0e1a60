/*
 * Holds one row of an account's org usage: account, use org, creating org, admin org, control
 * strategy, assign flag and assign org. Equality covers all seven values, and the hash code is
 * cached at construction. Identical rows therefore collapse when gathered in a hash set such as
 * the one AssignAccountTemp keeps.
 */
package kd.fi.bd.formplugin.accounttreefixdata;

import java.io.Serializable;
import java.util.Objects;

/**
 * 科目基类组织依据表对象
 */
public class UseregTemp implements Serializable{

	private Long fdataid;//会计科目
	private Long fuseorgid;//核算组织
	private Long fcreateorgid;//创建组织
	private Long fadminorgid;//管理组织
	private String fctrlstrategy;//控制策略
	private String fisassign;//是否授权
	private Long fassignorgid;//授权组织
	/**
	 * Set once by the constructor and never refreshed by the setters, so a row must not be changed
	 * while it is held in a hash set or map.
	 */
	private int hashCode = 0;
	
	public UseregTemp(Long fdataid, Long fuseorgid, Long fcreateorgid, Long fadminorgid, String fctrlstrategy,
			String fisassign, Long fassignorgid) {
		super();
		this.fdataid = fdataid;
		this.fuseorgid = fuseorgid;
		this.fcreateorgid = fcreateorgid;
		this.fadminorgid = fadminorgid;
		this.fctrlstrategy = fctrlstrategy;
		this.fisassign = fisassign;
		this.fassignorgid = fassignorgid;
		// The five Long ids must be non-null because calHashCode calls hashCode on them; the
		// strategy and assign flag may be null.
		this.hashCode = this.calHashCode();
	}
	
	private int calHashCode() {
		
		// Each step multiplies by 30 in int arithmetic, which can wrap. With all five ids 1 and
		// both strings null, the steps give 31, 931, 27931, 837931, 25137931 and 754137930, and
		// the last multiply wraps to 1149301420.
		final int prime_1 = 30;
		int result = 1;
		result = prime_1 * result + this.fdataid.hashCode();
		result = prime_1 * result + this.fuseorgid.hashCode();
		result = prime_1 * result + this.fcreateorgid.hashCode();
		result = prime_1 * result + this.fadminorgid.hashCode();
		result = prime_1 * result + this.fassignorgid.hashCode();
		result = prime_1 * result + (fctrlstrategy == null ? 0 : fctrlstrategy.hashCode());
		result = prime_1 * result + (fisassign == null ? 0 : fisassign.hashCode());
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
		
		if (!(obj instanceof UseregTemp)) {
			return false;
		}
		
		UseregTemp useregTemp = (UseregTemp) obj;
		// A null strategy or assign flag equals only a null one, on either side.
		return (useregTemp.getFdataid().compareTo(this.getFdataid()) == 0
				&& useregTemp.getFadminorgid().compareTo(this.getFadminorgid()) == 0
				&& useregTemp.getFassignorgid().compareTo(this.getFassignorgid()) == 0
				&& useregTemp.getFcreateorgid().compareTo(this.getFcreateorgid()) == 0
				&& useregTemp.getFuseorgid().compareTo(this.getFuseorgid()) == 0
				&& Objects.equals(useregTemp.getFctrlstrategy(), this.getFctrlstrategy())
				&& Objects.equals(useregTemp.getFisassign(), this.getFisassign()));
	}
	
	public Long getFdataid() {
		return fdataid;
	}
	public void setFdataid(Long fdataid) {
		this.fdataid = fdataid;
	}
	public Long getFuseorgid() {
		return fuseorgid;
	}
	public void setFuseorgid(Long fuseorgid) {
		this.fuseorgid = fuseorgid;
	}
	public Long getFcreateorgid() {
		return fcreateorgid;
	}
	public void setFcreateorgid(Long fcreateorgid) {
		this.fcreateorgid = fcreateorgid;
	}
	public Long getFadminorgid() {
		return fadminorgid;
	}
	public void setFadminorgid(Long fadminorgid) {
		this.fadminorgid = fadminorgid;
	}
	public String getFctrlstrategy() {
		return fctrlstrategy;
	}
	public void setFctrlstrategy(String fctrlstrategy) {
		this.fctrlstrategy = fctrlstrategy;
	}
	public String getFisassign() {
		return fisassign;
	}
	public void setFisassign(String fisassign) {
		this.fisassign = fisassign;
	}
	public Long getFassignorgid() {
		return fassignorgid;
	}
	public void setFassignorgid(Long fassignorgid) {
		this.fassignorgid = fassignorgid;
	}


}
