/*
 * Bundles the inputs of an organization tree search: search text, form view, tree view, a
 * page-cache key for the root node, the org view schema number and a visibility filter. The
 * constructor takes the page cache from the form view and looks up the schema number once.
 * getRootNode reads and deserializes the cached root node on each call. The CACHE_KEY constants
 * are public names for page-cache entries; nothing in this class reads them.
 */
package kd.fi.bd.formplugin.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgTreeSearchParam {
	public static final String CACHE_KEY_SEARCH_NODES = "_searchNodes";
	public static final String CACHE_KEY_OLD_SEARCH_TEXT = "_oldSearchText";
	public static final String CACHE_KEY_OLD_VIEW_SCHEMA = "_oldSearchViewSchema";
	public static final String CACHE_KEY_RESULT_TOTAL = "_resultTotalCacheKey";
	private String searchText;
	private IFormView formView;
	private TreeView treeView;
	private String rootNodeCacheKey;
	private String orgViewNumber;
	private QFilter orgFilter;
	private IPageCache pageCache;

	public OrgTreeSearchParam(String searchText, IFormView formView, TreeView treeView, String rootNodeCacheKey,
			long orgViewSchemaId, QFilter orgFilter) {
		this.searchText = searchText;
		this.formView = formView;
		this.treeView = treeView;
		this.rootNodeCacheKey = rootNodeCacheKey;
		// formView must not be null here, because the page cache is taken from it at once and kept
		// for getRootNode.
		this.pageCache = formView.getPageCache();
		this.orgFilter = orgFilter;

		// Only the number field of the schema is loaded, through the cache-backed loader; when no
		// record has that id, the fixed number "15" is kept instead.
		DynamicObject viewObj = BusinessDataServiceHelper.loadSingleFromCache(orgViewSchemaId, "bos_org_viewschema",
				"number");
		if (viewObj == null) {
			this.orgViewNumber = "15";
		} else {
			this.orgViewNumber = viewObj.getString("number");
		}
	}

	public String getSearchText() {
		return searchText;
	}

	public IFormView getFormView() {
		return formView;
	}

	public TreeView getTreeView() {
		return treeView;
	}

	/**
	 * 取得组织协同根节点
	 */
	public TreeNode getRootNode() {
		// A blank key and a blank cached string both give null, so callers must handle a missing
		// root node.
		if (StringUtils.isBlank(rootNodeCacheKey)) {
			return null;
		}
		String rootNodeCache = getPageCache().get(rootNodeCacheKey);
		if (StringUtils.isNotBlank(rootNodeCache)) {
			// A new TreeNode is built from the JSON on every call, so changes made to it are not
			// written back to the page cache.
			return SerializationUtils.fromJsonString(rootNodeCache, TreeNode.class);
		}
		return null;
	}

	public String getOrgViewNumber() {
		return orgViewNumber;
	}

	/**
	 * 可见性过滤条件
	 */
	public QFilter getOrgFilter() {
		return orgFilter;
	}

	public IPageCache getPageCache() {
		return pageCache;
	}
}
