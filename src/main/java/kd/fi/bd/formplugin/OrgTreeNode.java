/*
 * Holds an id with attached account ids and child nodes. add and addAcctId only append, so
 * duplicates are kept, and nodes link into a tree.
 */
package kd.fi.bd.formplugin;

import java.util.ArrayList;
import java.util.List;

public class OrgTreeNode {
	private long id;
	List<Long> acctIds=new ArrayList<>();
	List<OrgTreeNode> children = new ArrayList<>();
	public void add(OrgTreeNode orgtreeNode){
		children.add(orgtreeNode);
	}
	public void addAcctId(long acctId){
		acctIds.add(acctId);
	}
	OrgTreeNode(long orgId){
		this.id=orgId;	
	}
	long getId(){
		return this.id;
	}
}
