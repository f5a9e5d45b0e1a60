/*
 * Holds the shared inputs of one batch dimension-add run. The constructor takes the trees, the
 * lists and maps, and the version date, and keeps them by reference. The task tree root is the one
 * field set later, and getRootTask returns null until setRootTask runs. Validation tasks read the
 * version date from here and find an account by org and number through
 * tryGetAccountIdByOrgAndAccNum.
 */
package kd.fi.bd.accversion;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bd.enhance.treetask.AccountContext;
import kd.fi.bd.enhance.treetask.DependBiTreeNode;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.vo.AccountVO;
import kd.fi.bd.vo.AssistEntryVO;
import kd.fi.bd.vo.OrgVO;

/**
 * One batch dimension-add run: the org and account trees, the dimensions to add, the loaded
 * dimensions and orgs, the version date, the accounts each org has, and the task tree built from
 * them.
 */
public class AssistAddingContext {
    private final BiTreeNode<Long, OrgVO> rootOrg;
    private final BiTreeNode<String, AccountVO> rootAccount;
    /**
     * The dimensions being added by this run.
     */
    private final List<AssistEntryVO> addingAssitList;
    /**
     * Keyed by dimension id.
     */
    private final Map<Long, DynamicObject> assistIdDynObjMap;
    private final Map<Long, DynamicObject> orgIdDynObjMap;
    /**
     * Validation rejects an account whose start date is after this date, or one that has vouchers
     * or opening balances from this date on.
     */
    private final Date versionDate;
    /**
     * A two-level lookup: org id, then account number, gives the account id.
     */
    private final Map<Long, Map<String, Long>> orgAccountIdMap;
    /**
     * The only non-final field; it is assigned after construction once the task tree is built.
     */
    private DependBiTreeNode<AccountContext> rootTask;

    /**
     * orgAccountIdMap: org id to (account number to account id) of the accounts each org has.
     */
    public AssistAddingContext(BiTreeNode<Long, OrgVO> rootOrg, BiTreeNode<String, AccountVO> rootAccount,
                               List<AssistEntryVO> addingAssitList, Map<Long, DynamicObject> assistIdDynObjMap,
                               Map<Long, DynamicObject> orgIdDynObjMap, Date versionDate,
                               Map<Long, Map<String, Long>> orgAccountIdMap) {
        this.rootOrg = rootOrg;
        this.rootAccount = rootAccount;
        this.addingAssitList = addingAssitList;
        this.assistIdDynObjMap = assistIdDynObjMap;
        this.orgIdDynObjMap = orgIdDynObjMap;
        this.versionDate = versionDate;
        this.orgAccountIdMap = orgAccountIdMap;
    }

    public BiTreeNode<Long, OrgVO> getRootOrg() {
        return rootOrg;
    }

    public BiTreeNode<String, AccountVO> getRootAccount() {
        return rootAccount;
    }

    public List<AssistEntryVO> getAddingAssitList() {
        return addingAssitList;
    }

    public Map<Long, DynamicObject> getAssistIdDynObjMap() {
        return assistIdDynObjMap;
    }

    public Map<Long, DynamicObject> getOrgIdDynObjMap() {
        return orgIdDynObjMap;
    }

    public Date getVersionDate() {
        return versionDate;
    }

    public DependBiTreeNode<AccountContext> getRootTask() {
        return rootTask;
    }

    public void setRootTask(DependBiTreeNode<AccountContext> rootTask) {
        this.rootTask = rootTask;
    }

    public Optional<Long> tryGetAccountIdByOrgAndAccNum(long orgId, String accNumber) {
        // The primitive id is boxed to match the Long keys. An org missing from the map counts as
        // having no accounts, so the lookup returns empty instead of throwing. For example, with
        // org 7 mapped to {"1001": 55}, (7, "1001") gives 55, while (7, "1002") and (8, "1001")
        // give empty.
        Map<String, Long> accountIds = orgAccountIdMap.getOrDefault(orgId, Collections.emptyMap());
        return Optional.ofNullable(accountIds.get(accNumber));
    }
}
