/*
 * Searches an organization tree that loads its children lazily, by org name within one org view.
 * The first call for a search text queries bos_org_structure once and caches the matched nodes as
 * JSON in the page cache. Each later call with the same text shows the next match: it expands the
 * match's ancestors, loading missing children level by level, checks and focuses the match, then
 * removes it from the cached list. When the list runs out, finishSearch clears the search state,
 * shows a "no data" or "search finished" notice and moves focus back to the root. Node lookup,
 * pre-order traversal and level tagging helpers sit alongside.
 */
package kd.fi.bd.formplugin.utils;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.formplugin.model.OrgTreeSearchParam;

public class AccountingSysOrgTreeUtil {

    /**
     * Dropping the four search keys makes the next search start from a new query.
     */
    public static void removeAllSearchTreeNodeCache(IPageCache pageCache) {
        pageCache.remove(OrgTreeSearchParam.CACHE_KEY_SEARCH_NODES);
        pageCache.remove(OrgTreeSearchParam.CACHE_KEY_OLD_SEARCH_TEXT);
        pageCache.remove(OrgTreeSearchParam.CACHE_KEY_OLD_VIEW_SCHEMA);
        pageCache.remove(OrgTreeSearchParam.CACHE_KEY_RESULT_TOTAL);
    }

    public static void searchFromLazyOrgTree(OrgTreeSearchParam searchParam) {
        if (searchParam == null) {
            return;
        }
        String searchText = searchParam.getSearchText();
        if (StringUtils.isBlank(searchText)) {
            return;
        }
        String orgViewNumber = searchParam.getOrgViewNumber();
        List<TreeNode> treeNodes = Collections.emptyList();
        IPageCache pageCache = searchParam.getPageCache();
        // Cached results belong to one org view, so a different view number discards them all.
        if (!orgViewNumber.equals(pageCache.get(OrgTreeSearchParam.CACHE_KEY_OLD_VIEW_SCHEMA))) {
            removeAllSearchTreeNodeCache(pageCache);
        }
        pageCache.put(OrgTreeSearchParam.CACHE_KEY_OLD_VIEW_SCHEMA, orgViewNumber);
        String oldSearchText = pageCache.get(OrgTreeSearchParam.CACHE_KEY_OLD_SEARCH_TEXT);
        // The new text is stored before the comparison, so the next call with the same text
        // continues from the cached list.
        pageCache.put(OrgTreeSearchParam.CACHE_KEY_OLD_SEARCH_TEXT, searchText);
        // For the same text as the last call, the remaining nodes come from the cache instead of a
        // new query. finishSearch removes the old text, so once a search has finished, the same
        // text starts over with a fresh query.
        if (searchText.equals(oldSearchText)) {
            String searchNodesCache = pageCache.get(OrgTreeSearchParam.CACHE_KEY_SEARCH_NODES);
            if (StringUtils.isNotBlank(searchNodesCache)) {
                treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
            }
        } else {
            pageCache.remove(OrgTreeSearchParam.CACHE_KEY_SEARCH_NODES);
            treeNodes = searchTreeNode(searchParam);
            // An empty query result ends here with the "no data" notice.
            if (finishSearch(searchParam, treeNodes, true)) {
                return;
            }
            // The original match count lets the helper tell whether any match has been shown yet.
            pageCache.put(OrgTreeSearchParam.CACHE_KEY_RESULT_TOTAL, Integer.toString(treeNodes.size()));
        }

        if (CollectionUtils.isEmpty(treeNodes)) {
            // A cached list that has run out ends with the "search finished" notice, because
            // noResult is false.
            finishSearch(searchParam, treeNodes, false);
        } else {
            searchFromLazyOrgTree(searchParam, treeNodes);
        }
    }

    private static void searchFromLazyOrgTree(OrgTreeSearchParam searchParam, List<TreeNode> treeNodes) {
        IPageCache pageCache = searchParam.getPageCache();
        String resultTotal = pageCache.get(OrgTreeSearchParam.CACHE_KEY_RESULT_TOTAL);
        // The value is true while no match has been shown yet. For example, a total of "3" and a
        // list of 3 nodes gives true, so an empty outcome is reported as "no data" rather than
        // "finished".
        boolean firstTimeCheck = StringUtils.isNotBlank(resultTotal) && Integer.parseInt(resultTotal) == treeNodes.size();
        TreeView treeView = searchParam.getTreeView();
        treeView.uncheckNodes(treeView.getTreeState().getSelectedNodeId());
        TreeNode node = searchExistsNodeFromLazyOrgTree(searchParam, treeNodes);
        if (node == null) {
            finishSearch(searchParam, treeNodes, firstTimeCheck);
        } else {
            treeView.expand(searchParam.getRootNode().getId());
            treeView.expand(node.getId());
            treeView.checkNode(node);
            treeView.focusNode(node);
            if (treeNodes != null && !treeNodes.isEmpty()) {
                // The match just shown is dropped, so the next call moves on to the following
                // match.
                treeNodes.remove(0);
            }

        }
        // The remaining list is written back after every step, even when it is empty.
        pageCache.put(OrgTreeSearchParam.CACHE_KEY_SEARCH_NODES, SerializationUtils.toJsonString(treeNodes));
    }

    /**
     * Acts only on a null or empty list: it resets the cached nodes and the old text, shows the
     * notice chosen by noResult and refocuses the root, then returns true. A non-empty list is
     * left untouched and the method returns false.
     */
    private static boolean finishSearch(OrgTreeSearchParam searchParam, List<TreeNode> treeNodes, boolean noResult) {
        if (CollectionUtils.isEmpty(treeNodes)) {
            TreeView treeView = searchParam.getTreeView();
            searchParam.getPageCache().put(OrgTreeSearchParam.CACHE_KEY_SEARCH_NODES, "");
            searchParam.getPageCache().remove(OrgTreeSearchParam.CACHE_KEY_OLD_SEARCH_TEXT);
            if (noResult) {
                treeView.uncheckNodes(treeView.getTreeState().getSelectedNodeId());
                searchParam.getFormView().showTipNotification(ResManager.loadKDString("搜索不到符合条件的数据。", "AccountingSysAddViewEdit_7", "fi-bd-formplugin", new Object[0]));
            } else {
                searchParam.getFormView().showSuccessNotification(ResManager.loadKDString("已完成搜索。", "AccountingSysAddViewEdit_8", "fi-bd-formplugin", new Object[0]));
            }

            TreeNode rootNode = searchParam.getRootNode();
            // When focus is off the root, the selection is cleared and a click on the root is
            // simulated before focusing it.
            if (!rootNode.getId().equals(treeView.getTreeState().getFocusNodeId())) {
                treeView.uncheckNodes(treeView.getTreeState().getSelectedNodeId());
                treeView.treeNodeClick(rootNode.getParentid(), rootNode.getId());
                treeView.focusNode(rootNode);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the head of the list and makes sure it is loaded in the tree. If its parent is loaded
     * and holds it, expanding the ancestors is enough; otherwise the ancestors' children are
     * queried. If the node still cannot be found, it and its descendants are dropped, and the next
     * head is tried recursively.
     */
    private static TreeNode searchExistsNodeFromLazyOrgTree(OrgTreeSearchParam searchParam, List<TreeNode> treeNodes) {
        if (CollectionUtils.isEmpty(treeNodes)) {
            return null;
        }
        TreeNode node = treeNodes.get(0);
        String parentId = node.getParentid();
        TreeNode parentNode = getNode(searchParam.getRootNode(), parentId);
        if (isChildNode(parentNode, node)) {
            List<String> loopController = new ArrayList<>();
            expandParentNode(searchParam, parentId, loopController);
        } else {
            queryTreeNodeWithParent(searchParam, node);
        }

        // The lookup is repeated because the expand or query above may have just loaded the node.
        node = getNode(searchParam.getRootNode(), node.getId());
        if (node == null) {
            TreeNode removeNode = treeNodes.remove(0);
            // Descendants are matched by long number prefix plus "!". For example, removing
            // "01!02" also drops "01!02!05" but not "01!020".
            String subNodeLongNumber = removeNode.getLongNumber() + "!";
            List<TreeNode> removeSubNodes = new ArrayList<>(treeNodes.size());

            for (TreeNode subNode : treeNodes) {
                if (subNode.getLongNumber() != null && subNode.getLongNumber().startsWith(subNodeLongNumber)) {
                    removeSubNodes.add(subNode);
                }
            }

            treeNodes.removeAll(removeSubNodes);
            return searchExistsNodeFromLazyOrgTree(searchParam, treeNodes);
        } else {
            return node;
        }
    }

    /**
     * Matches by id among the parent's loaded direct children. A null parent or a parent with no
     * loaded children counts as false.
     */
    private static boolean isChildNode(TreeNode parentNode, TreeNode node) {
        if (parentNode != null && !CollectionUtils.isEmpty(parentNode.getChildren())) {
            for (TreeNode child : parentNode.getChildren()) {
                if (node.getId().equals(child.getId())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Walks upward through parent ids, expanding each node found that is not yet marked expanded.
     * It stops at the first id that is blank, already visited in loopController, missing from the
     * tree or already expanded. A null loopController makes the call do nothing.
     */
    public static void expandParentNode(OrgTreeSearchParam searchParam, String nodeId, List<String> loopController) {
        if (searchParam != null && !StringUtils.isBlank(nodeId)) {
            if (loopController != null && !loopController.contains(nodeId)) {
                TreeNode rootNode = searchParam.getRootNode();
                if (rootNode == null) {
                    return;
                }

                loopController.add(nodeId);
                TreeNode treeNode = getNode(rootNode, nodeId);
                if (treeNode != null && !treeNode.isExpend()) {
                    searchParam.getTreeView().expand(nodeId);
                    // Setting the local flag keeps a later walk from expanding this node again.
                    treeNode.setExpend(true);
                    expandParentNode(searchParam, treeNode.getParentid(), loopController);
                }

            }
        }
    }

    /**
     * Selects the rows in the view whose org name contains the text, plus the optional org filter.
     * Ordering by level and then long number puts shallower matches first. Each row becomes a node
     * keyed by org id, with its parent id, name and long number.
     */
    private static List<TreeNode> searchTreeNode(OrgTreeSearchParam searchParam) {
        List<TreeNode> treeNodes = new ArrayList<>();
        String searchText = searchParam.getSearchText();
        String orgViewNumber = searchParam.getOrgViewNumber();
        String selectFields = "id,org,org.name name,parent,longnumber";
        QFilter viewFilter = new QFilter("view.number", "=", orgViewNumber);
        QFilter nameFilter = new QFilter("org.name", "like", "%" + searchText + "%");
        viewFilter = viewFilter.and(nameFilter);
        if (null != searchParam.getOrgFilter()) {
            viewFilter.and(searchParam.getOrgFilter());
        }
        QFilter[] filters = new QFilter[]{viewFilter};
        String orderBy = "level,longnumber";
        DataSet ds = QueryServiceHelper.queryDataSet(AccountingSysOrgTreeUtil.class.getName() + "searchTreeNode", "bos_org_structure", selectFields, filters, orderBy);
        // e records the failure so that an error while closing is attached as suppressed instead
        // of replacing it.
        Throwable e = null;

        try {
            for (Row structObj : ds) {
                String orgId = structObj.getString("org");
                TreeNode treeNode = new TreeNode(structObj.getString("parent"), orgId, structObj.getString("name"));
                treeNode.setExpend(true);
                treeNode.setLongNumber(structObj.getString("longnumber"));
                treeNodes.add(treeNode);
            }
        } catch (Throwable e1) {
            e = e1;
            throw e1;
        } finally {
            if (ds != null) {
                if (e != null) {
                    try {
                        ds.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                } else {
                    ds.close();
                }
            }

        }

        return treeNodes;
    }

    /**
     * Loads the ancestors of a node that is not yet in the tree. The ancestor numbers from
     * getParentNumbers are matched against org.number, and ordering by long number returns the
     * rows top-down.
     */
    private static void queryTreeNodeWithParent(OrgTreeSearchParam searchParam, TreeNode node) {
        TreeView treeView = searchParam.getTreeView();
        String orgViewNumber = searchParam.getOrgViewNumber();
        QFilter viewFilter = new QFilter("view.number", "=", orgViewNumber);
        List<String> longNumList = getParentNumbers(searchParam, node, viewFilter);
        if (longNumList.isEmpty()) {
            return;
        }
        String selectFields = "id,org,parent";
        QFilter numberFilter = new QFilter("org.number", "in", longNumList);
        QFilter[] filters = new QFilter[]{numberFilter, viewFilter};
        DataSet ds = QueryServiceHelper.queryDataSet("OrgTreeUtils.queryTreeNodeWithParent", "bos_org_structure", selectFields, filters, "longnumber");
        Throwable e = null;

        try {
            TreeNode parentNode = searchParam.getRootNode();
            //按longnumber排序，逐级下探获取记录
            for (Row row : ds) {
                String orgId = row.getString("org");
                // The lookup descends from the node found for the previous row. Once it returns
                // null, every later lookup also returns null, so every remaining row gets its
                // children queried.
                parentNode = getNode(parentNode, orgId);
                // Children are queried when the node is missing or has none loaded, and always for
                // the match's direct parent, so the match itself appears.
                if (parentNode == null || parentNode.getChildren() == null || parentNode.getChildren().isEmpty() || node.getParentid().equals(orgId)) {
                    String parentId = row.getString("parent");
                    treeView.queryTreeNodeChildren(parentId, orgId);
                }

                treeView.expand(orgId);
            }
        } catch (Throwable e1) {
            e = e1;
            throw e1;
        } finally {
            if (ds != null) {
                if (e != null) {
                    try {
                        ds.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                } else {
                    ds.close();
                }
            }

        }

    }

    /**
     * Returns the segments of the node's "!"-separated long number, minus the last one. The first
     * segment is skipped unless the node's parent is the root: "A!B!C" gives [B], or [A, B] under
     * the root. A blank long number is loaded by org id within the view and stored on the node.
     */
    private static List<String> getParentNumbers(OrgTreeSearchParam searchParam, TreeNode node, QFilter viewFilter) {
        List<String> longNumList = new ArrayList<>();
        String longNumber = node.getLongNumber();
        if (StringUtils.isBlank(longNumber)) {
            // The id is parsed as a long, so a non-numeric id throws here.
            QFilter orgFilter = new QFilter("org", "=", Long.valueOf(node.getId()));

            QFilter[] filters = new QFilter[]{viewFilter, orgFilter};
            DynamicObject structObj = BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", "longnumber", filters);
            if (structObj != null) {
                longNumber = structObj.getString("longnumber");
                node.setLongNumber(longNumber);
            }
        }

        if (StringUtils.isNotBlank(longNumber)) {
            String[] numbers = longNumber.split("!");

            for(int i = searchParam.getRootNode().getId().equals(node.getParentid()) ? 0 : 1; i < numbers.length - 1; ++i) {
                longNumList.add(numbers[i]);
            }
        }

        return longNumList;
    }

    public static TreeNode getNode(TreeNode rootNode, Object nodeId) {
        // Returns null for a null root or a blank id; otherwise it delegates to the root's
        // getTreeNode.
        return rootNode != null && !StringUtils.isBlank(nodeId) ? rootNode.getTreeNode(nodeId.toString(), 20) : null;
    }

    /**
     * Visits each node before its children. Iterating over a copy of the child list lets the
     * consumer change that list without breaking the loop.
     */
    public static void preTravel(TreeNode node, Consumer<TreeNode> consumer) {
        consumer.accept(node);
        if (!CollectionUtils.isEmpty(node.getChildren())) {
            List<TreeNode> childClone = new ArrayList<>(node.getChildren());

            for (TreeNode c : childClone) {
                preTravel(c, consumer);
            }
        }

    }

    /**
     * Stores each node's level as a string in its data map: the root gets "1" and every other node
     * its parent's level plus one. This works because pre-order visits each parent first; for
     * root→A→B the levels are 1, 2 and 3. The data must be a Map, and idNodeMap must hold every
     * non-root node's parent, otherwise a cast or null error results. The result groups nodes by
     * level in visit order.
     */
    public static ListMultimap<Integer, TreeNode> tagNodeWithLevel(TreeNode rootNode, Map<String, TreeNode> idNodeMap) {
        LinkedListMultimap<Integer, TreeNode> levelNodeMap = LinkedListMultimap.create();
        preTravel(rootNode, (x) -> {
            if (Objects.equals(rootNode, x)) {
                ((Map)x.getData()).put("level", "1");
            } else {
                ((Map)x.getData()).put("level", String.valueOf(Integer.parseInt((String)((Map)idNodeMap.get(x.getParentid()).getData()).get("level")) + 1));
            }

            int curLevel = Integer.parseInt((String)((Map)x.getData()).get("level"));
            levelNodeMap.put(curLevel, x);
        });
        return levelNodeMap;
    }
}
