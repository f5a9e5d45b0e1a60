/*
 * Holds one assigned account's node in an assignment hierarchy: its number, its level, the numbers
 * of its lower-level nodes, and its account data keyed by account id. It is a plain mutable bean
 * with non-null empty defaults for the list and the map.
 */
package kd.fi.bd.formplugin.bdctrl.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 分配关系记录的数据集
 **/
public class AssignAcctGroup {
    // 分配科目
    private String number;
    // 层次
    private int level;
    // 下级层次的number
    private List<String> subNums = new ArrayList<>();
    // 科目信息 key->accountid
    private Map<Long, AccountData> mastermap = new HashMap<>();

    /**
     * Returns the field itself, not a copy, so callers that add to the map change this group's
     * data.
     */
    public Map<Long, AccountData> getMastermap() {
        return mastermap;
    }

    public void setMastermap(Map<Long, AccountData> mastermap) {
        this.mastermap = mastermap;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns the live list; appending to it records a lower-level number directly.
     */
    public List<String> getSubNums() {
        return subNums;
    }

    public void setSubNums(List<String> subNums) {
        this.subNums = subNums;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
