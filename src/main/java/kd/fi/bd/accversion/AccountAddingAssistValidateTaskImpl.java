package kd.fi.bd.accversion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.enhance.treetask.AccountContext;
import kd.fi.bd.util.BizHappenUtils;
import kd.fi.bd.util.TaskExecutionResult;
import kd.fi.bd.vo.AccountOrgPairVO;

/**
 * Checks whether the context's dimensions can be added to the account in the node's org: the
 * account is current there, the version date is not before its start date, and it has no vouchers
 * or opening balances from the version date on in that org.
 */
public class AccountAddingAssistValidateTaskImpl {

    public List<TaskExecutionResult<AccountOrgPairVO>> batchExecute(List<AccountContext> taskContexts) {
        List<TaskExecutionResult<AccountOrgPairVO>> results = new ArrayList<>(taskContexts.size());
        for (AccountContext taskContext : taskContexts) {
            results.add(execute(taskContext));
        }
        return results;
    }

    public TaskExecutionResult<AccountOrgPairVO> execute(AccountContext taskContext) {
        AssistAddingContext ctx = taskContext.getAssistAddingContext();
        String number = taskContext.getAccountNumber();
        long orgId = taskContext.getOrgId();
        AccountOrgPairVO pair = new AccountOrgPairVO(number, orgId);
        Optional<DynamicObject> account = getCurrentAccountDynObj(number, orgId, ctx);
        if (!account.isPresent()) {
            return TaskExecutionResult.failed(pair, String.format(ResManager.loadKDString("组织下不存在科目“%s”。",
                    "AccountAddingAssistValidateTaskImpl_0", "fi-bd-common"), number));
        }
        long accountId = account.get().getLong("id");
        pair.setAccountId(accountId);
        Date versionDate = ctx.getVersionDate();
        Date startDate = account.get().getDate("startdate");
        if (startDate != null && versionDate.before(startDate)) {
            return TaskExecutionResult.failed(pair, String.format(ResManager.loadKDString("版本化日期早于科目“%s”的生效日期。",
                    "AccountAddingAssistValidateTaskImpl_1", "fi-bd-common"), number));
        }
        if (BizHappenUtils.existOnLaterPeriods(accountId, Collections.singleton(orgId), versionDate)) {
            return TaskExecutionResult.failed(pair, String.format(ResManager.loadKDString("科目“%s”在版本化日期之后有凭证或初始化余额数据，不能添加核算维度。",
                    "AccountAddingAssistValidateTaskImpl_2", "fi-bd-common"), number));
        }
        return TaskExecutionResult.succeed(pair, ResManager.loadKDString("校验通过。",
                "AccountAddingAssistValidateTaskImpl_3", "fi-bd-common"));
    }

    /**
     * The account with this number that is current in the org, or empty.
     */
    protected Optional<DynamicObject> getCurrentAccountDynObj(String accountNumber, Long orgId, AssistAddingContext ctx) {
        return ctx.tryGetAccountIdByOrgAndAccNum(orgId, accountNumber)
                .map(id -> BusinessDataServiceHelper.loadSingle(id, "bd_accountview"));
    }
}
