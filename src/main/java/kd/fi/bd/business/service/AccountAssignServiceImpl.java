package kd.fi.bd.business.service;

import java.util.Map;
import java.util.Set;

import kd.fi.bd.assign.AssignResult;
import kd.fi.bd.assign.unassign.AccountUnAssigner;
import kd.fi.bd.interfaces.service.IAccountAssignService;

/**
 * Assignment of accounts to use orgs.
 */
public class AccountAssignServiceImpl implements IAccountAssignService {

    /**
     * Success when every (org, number) was unassigned; otherwise failed, with one message per refusal.
     */
    @Override
    public AssignResult doUnAssign(long useOrgId, long accountTableId, Map<Long, Set<String>> orgIdToAccountNumbers) {
        AccountUnAssigner unAssigner = new AccountUnAssigner().unAssign(accountTableId, orgIdToAccountNumbers);
        return new AssignResult(unAssigner.getRefusals().isEmpty() ? AssignResult.ResultType.success
                : AssignResult.ResultType.failed, unAssigner.getRefusals());
    }
}
