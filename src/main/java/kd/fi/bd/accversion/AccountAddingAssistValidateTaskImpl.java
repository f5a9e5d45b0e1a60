package kd.fi.bd.accversion;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bd.enhance.treetask.AccountContext;
import kd.fi.bd.util.TaskExecutionResult;
import kd.fi.bd.vo.AccountOrgPairVO;

/**
 * Checks whether the context's dimensions can be added to the account in the node's org.
 */
public class AccountAddingAssistValidateTaskImpl {

    public TaskExecutionResult<AccountOrgPairVO> execute(AccountContext taskContext) {
        throw new UnsupportedOperationException("dimension-add validation needs the database");
    }

    /**
     * The account with this number that is current in the org, or empty.
     */
    protected Optional<DynamicObject> getCurrentAccountDynObj(String accountNumber, Long orgId, AssistAddingContext ctx) {
        throw new UnsupportedOperationException("account lookup needs the database");
    }
}
