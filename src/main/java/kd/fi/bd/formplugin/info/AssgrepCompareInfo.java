/*
 * Serializable holder that pairs a source side and a goal side, each with an act table id, an
 * account id and a list of assgrep ids, plus a row index. Values come in through the
 * seven-argument constructor or the setters and go out through the getters, with no checks on any
 * of them.
 */
package kd.fi.bd.formplugin.info;

import java.io.Serializable;
import java.util.List;

public class AssgrepCompareInfo implements Serializable {
	private Long srcActTableId;
	
	private Long srcAccountId;
	
	/**
	 * The list is stored as given, so the caller and this object share the same list and later
	 * changes to it show through the getter.
	 */
	private List<Long> srcAssgrepIdList;
	
	private Long goalActTableId;
	
	private Long goalAccountId;
	
	private List<Long> goalAssgrepIdList;
	
	/**
	 * A plain int, so it reads 0 after the no-argument constructor; nothing here checks its range.
	 */
	private int rowIndex;
	
	/**
	 * Leaves every reference field null for setters or deserialization to fill in.
	 */
	public AssgrepCompareInfo() {}
	
	public AssgrepCompareInfo(Long srcActTableId, Long srcAccountId, List<Long> srcAssgrepIdList,
							  Long goalActTableId, Long goalAccountId, List<Long> goalAssgrepIdList, int rowIndex) {
		this.srcActTableId = srcActTableId;
		this.srcAccountId = srcAccountId;
		this.srcAssgrepIdList = srcAssgrepIdList;
		this.goalActTableId = goalActTableId;
		this.goalAccountId = goalAccountId;
		this.goalAssgrepIdList = goalAssgrepIdList;
		this.rowIndex = rowIndex;
	}

	public List<Long> getSrcAssgrepIdList() {
		return srcAssgrepIdList;
	}

	public void setSrcAssgrepIdList(List<Long> srcAssgrepIdList) {
		this.srcAssgrepIdList = srcAssgrepIdList;
	}

	public List<Long> getGoalAssgrepIdList() {
		return goalAssgrepIdList;
	}

	public void setGoalAssgrepIdList(List<Long> goalAssgrepIdList) {
		this.goalAssgrepIdList = goalAssgrepIdList;
	}
	public Long getSrcAccountId() {
		return srcAccountId;
	}
	
	public Long getSrcActTableId() {
		return srcActTableId;
	}

	public void setSrcActTableId(Long srcActTableId) {
		this.srcActTableId = srcActTableId;
	}

	public Long getGoalActTableId() {
		return goalActTableId;
	}

	public void setGoalActTableId(Long goalActTableId) {
		this.goalActTableId = goalActTableId;
	}

	public void setSrcAccountId(Long srcAccountId) {
		this.srcAccountId = srcAccountId;
	}

	public Long getGoalAccountId() {
		return goalAccountId;
	}

	public void setGoalAccountId(Long goalAccountId) {
		this.goalAccountId = goalAccountId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	
}
