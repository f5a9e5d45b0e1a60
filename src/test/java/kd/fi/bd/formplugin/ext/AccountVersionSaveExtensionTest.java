/*
 * Tests adding an assist dimension to account versions across an org tree, in two phases:
 * executeValidateAssistOp checks every account-org pair, then executeAddAssistOp writes the
 * dimension, and collectResults gathers the per-pair results. The setup seeds orgs 100, 101 and
 * 102 and assist type 900. It also seeds accounts 1001 and 1001.01 in orgs 100 and 101 but only
 * 1001 in org 102, an existing 900 entry on account 21, and a voucher in org 101 posting to
 * account 22. context() builds the org tree 100 over 101 and 102, the account tree 1001 over
 * 1001.01, and the dimension to add; byPair indexes results as "number@orgId".
 */
package kd.fi.bd.formplugin.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostTestSupport;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.accversion.AssistAddingContext;
import kd.fi.bd.consts.AccountOperationType;
import kd.fi.bd.util.AccountOperationLogUtil;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.util.TaskExecutionResult;
import kd.fi.bd.vo.AccountOrgPairVO;
import kd.fi.bd.vo.AccountVO;
import kd.fi.bd.vo.AssistEntryVO;
import kd.fi.bd.vo.OrgVO;

class AccountVersionSaveExtensionTest {

    @BeforeEach
    void setUp() {
        HostTestSupport.reset(1001, 100);
        // The voucher entry on account 22, which is 1001.01 in org 101, is what separates the two
        // tests: with it that pair fails validation, and once the second test deletes it all five
        // existing pairs succeed.
        HostTestSupport.sql("insert into t_org_org (fid, fnumber) values (100, 'A'), (101, 'B'), (102, 'C')",
                "insert into t_org_org_l (fid, flocaleid, fname) values (100, 'zh_CN', '总部'), (101, 'zh_CN', '华东'), (102, 'zh_CN', '华南')",
                "insert into t_bd_asstacttype (fid, fnumber) values (900, 'customer')",
                "insert into t_bd_account (fid, fnumber, fmasterid, faccounttableid, fuseorgid, fparentid, flevel, fstartdate) values"
                        + " (11, '1001', 11, 1, 100, 0, 1, '2024-01-01'), (12, '1001.01', 12, 1, 100, 11, 2, '2024-01-01'),"
                        + " (21, '1001', 21, 1, 101, 0, 1, '2024-01-01'), (22, '1001.01', 22, 1, 101, 21, 2, '2024-01-01'),"
                        + " (31, '1001', 31, 1, 102, 0, 1, '2024-01-01')",
                "insert into t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid, fenaccheck) values (1, 21, 1, 900, '0')",
                "insert into t_gl_voucher (fid, forgid, fbookeddate) values (1, 101, '2024-07-01')",
                "insert into t_gl_voucherentry (fentryid, fid, forgid, faccountid) values (1, 1, 101, 22)");
    }

    @Test
    void validateFailsTheDependantsOfAFailedPairAndSkipsMissingAccounts() {
        AssistAddingContext ctx = context();
        Map<String, TaskExecutionResult<AccountOrgPairVO>> results = byPair(
                AccountVersionSaveExtension.executeValidateAssistOp(ctx));
        assertEquals(TaskExecutionResult.Status.failed, results.get("1001.01@101").getStatus());
        // 1001@102 still succeeds because org 102 is a sibling of 101, not above it, so the
        // failure does not reach it.
        assertEquals(TaskExecutionResult.Status.success, results.get("1001@102").getStatus());
        String e005 = "由于下级组织科目“华东:1001.01”校验失败，当前组织科目失败，请检查校验失败的组织以及科目。";
        // The failure spreads to the pairs above 1001.01@101: its parent account in the same org
        // (1001@101), the same account in the parent org (1001.01@100) and both at once
        // (1001@100); each is fast_failed with a message naming the failed pair.
        for (String pair : new String[] {"1001@101", "1001.01@100", "1001@100"}) {
            assertEquals(TaskExecutionResult.Status.fast_failed, results.get(pair).getStatus(), pair);
            assertEquals(e005, results.get(pair).getFailedMsg(), pair);
        }
        // Org 102 has no 1001.01 in the accounts map built by context(), so that pair is skipped
        // with code S001 instead of failing.
        assertEquals(TaskExecutionResult.Status.skip, results.get("1001.01@102").getStatus());
        assertEquals("S001", results.get("1001.01@102").getMsgCode());
        assertEquals("组织“华南”下不存在科目“1001.01”，已跳过。", results.get("1001.01@102").getFailedMsg());
        // Collected from the root task with false, the same fast-failed pair carries a reworded
        // message that still names the failed pair.
        assertEquals("由于下级组织或下级科目（华东:1001.01）版本化科目失败，当前组织科目版本化失败，请检查版本化失败的组织以及科目。",
                byPair(AccountVersionSaveExtension.collectResults(ctx.getRootTask(), false)).get("1001@100").getFailedMsg());
    }

    @Test
    void addSavesEachPairWithTheDimensionAndLogsIt() {
        // Removing the voucher entry lets every existing pair pass validation.
        HostTestSupport.sql("delete from t_gl_voucherentry");
        AssistAddingContext ctx = context();
        AccountVersionSaveExtension.executeValidateAssistOp(ctx);
        // The operation log is opened before the add step and persisted after it, and the last
        // assertion counts its entries.
        AccountOperationLogUtil.initRawOperationLog(100, AccountOperationType.VERSION_ADD_ASSIST, 1, new HashSet<>());
        Map<String, TaskExecutionResult<AccountOrgPairVO>> results = byPair(
                AccountVersionSaveExtension.collectResults(AccountVersionSaveExtension.executeAddAssistOp(ctx), false));
        AccountOperationLogUtil.persistLog();
        assertEquals(TaskExecutionResult.Status.skip, results.get("1001.01@102").getStatus());
        // Six pairs minus the skipped 1001.01@102 leaves five successes.
        assertEquals(5, results.values().stream().filter(x -> x.getStatus() == TaskExecutionResult.Status.success).count());
        // Each of the five accounts ends with exactly one entry for type 900, at sequence 1 and
        // with the context's start date; account 21 already had one, stored with fenaccheck '0',
        // and it now reads 1 in a single row, so the existing entry is updated rather than added
        // twice.
        assertEquals("[{fid=11, fuseorgid=100, faccheck=1, fisassist=1, fstartdate=2024-06-01 00:00:00.0, fseq=1, fenaccheck=1, fisrequire=1, fisdetail=0},"
                + " {fid=12, fuseorgid=100, faccheck=1, fisassist=1, fstartdate=2024-06-01 00:00:00.0, fseq=1, fenaccheck=1, fisrequire=1, fisdetail=0},"
                + " {fid=21, fuseorgid=101, faccheck=1, fisassist=1, fstartdate=2024-06-01 00:00:00.0, fseq=1, fenaccheck=1, fisrequire=1, fisdetail=0},"
                + " {fid=22, fuseorgid=101, faccheck=1, fisassist=1, fstartdate=2024-06-01 00:00:00.0, fseq=1, fenaccheck=1, fisrequire=1, fisdetail=0},"
                + " {fid=31, fuseorgid=102, faccheck=1, fisassist=1, fstartdate=2024-06-01 00:00:00.0, fseq=1, fenaccheck=1, fisrequire=1, fisdetail=0}]",
                HostTestSupport.rows("select a.fid, a.fuseorgid, a.faccheck, a.fisassist, a.fstartdate, e.fseq, e.fenaccheck, e.fisrequire, e.fisdetail"
                        + " from t_bd_account a inner join t_bd_accountasstactitem e on e.fid = a.fid and e.fasstactitemid = 900"
                        + " order by a.fid").toString());
        // One successful log entry per saved pair.
        assertEquals("[{c=5}]", HostTestSupport.rows("select count(*) c from t_bd_account_oplogentry where fsuccess = '1'").toString());
    }

    private static AssistAddingContext context() {
        BiTreeNode<Long, OrgVO> rootOrg = new BiTreeNode<>(100L, new OrgVO("总部"));
        rootOrg.addChild(new BiTreeNode<>(101L, new OrgVO("华东")));
        rootOrg.addChild(new BiTreeNode<>(102L, new OrgVO("华南")));
        BiTreeNode<String, AccountVO> rootAccount = new BiTreeNode<>("1001", new AccountVO("1001"));
        rootAccount.addChild(new BiTreeNode<>("1001.01", new AccountVO("1001.01")));
        AssistEntryVO assist = new AssistEntryVO();
        assist.setId(900);
        assist.setAc(true);
        assist.setMustInput(true);
        assist.setLeaf(false);
        Map<Long, DynamicObject> assists = Map.of(900L, BusinessDataServiceHelper.loadSingle(900L, "bd_asstacttype"));
        Map<Long, DynamicObject> orgs = new HashMap<>();
        for (long org : new long[] {100, 101, 102}) {
            orgs.put(org, BusinessDataServiceHelper.loadSingle(org, "bos_org"));
        }
        // No "1001.01" key for org 102; this gap is what produces the skipped pair.
        Map<Long, Map<String, Long>> accounts = Map.of(100L, Map.of("1001", 11L, "1001.01", 12L),
                101L, Map.of("1001", 21L, "1001.01", 22L), 102L, Map.of("1001", 31L));
        return new AssistAddingContext(rootOrg, rootAccount, new ArrayList<>(List.of(assist)), assists, orgs,
                java.sql.Date.valueOf("2024-06-01"), accounts);
    }

    private static Map<String, TaskExecutionResult<AccountOrgPairVO>> byPair(List<TaskExecutionResult<AccountOrgPairVO>> results) {
        // Keys look like "1001.01@101"; Collectors.toMap throws IllegalStateException on a
        // repeated key, so this also checks that no pair is reported twice.
        return results.stream().collect(Collectors.toMap(
                x -> x.getData().getAccountNumber() + "@" + x.getData().getOrgId(), x -> x));
    }
}
