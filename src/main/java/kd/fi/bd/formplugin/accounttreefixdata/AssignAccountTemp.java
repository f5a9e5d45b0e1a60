/*
 * Groups, for one account number, the set of its org usage rows and the set of its authorized-org
 * rows. Both sets rely on the value equality of UseregTemp and ExcTem to drop duplicates.
 */
package kd.fi.bd.formplugin.accounttreefixdata;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 关联会计科目临时表数据
 */
public class AssignAccountTemp implements Serializable {

	// 科目编码
	private String number;
	// 科目使用组织
	private Set<UseregTemp> usereg;
	// 科目的授权组织
	private Set<ExcTem> excId;

	public AssignAccountTemp(String number) {
		super();
		this.number = number;
		this.usereg = new HashSet<>(10);
		this.excId = new HashSet<>(10);
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Set<UseregTemp> getUsereg() {
		// A null left by the setter is replaced with a new empty set, so this getter never returns
		// null and callers can add to the result directly.
		if (null == usereg) {
			usereg = new HashSet<>(10);
		}
		return usereg;
	}

	public void setUsereg(Set<UseregTemp> usereg) {
		this.usereg = usereg;
	}

	public Set<ExcTem> getExcId() {
		if (null == excId) {
			excId = new HashSet<>(10);
		}
		return excId;
	}

	public void setExcId(Set<ExcTem> excId) {
		this.excId = excId;
	}
}
