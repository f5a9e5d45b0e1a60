package kd.fi.bd.assign.unassign;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IFormView;

/**
 * Removes the assignment of each (use org, account number) in the context.
 */
public class UnAssignHandle {
    private final UnAssignCtx ctx;
    private final IFormView view;

    public UnAssignHandle(UnAssignCtx ctx, IFormView view) {
        this.ctx = ctx;
        this.view = view;
    }

    /**
     * Unassigns the context's numbers from their orgs, then fills the context with the refusals and,
     * per removed row, its account id and number.
     */
    public void handle() {
        Map<Long, Set<String>> orgNumbers = new HashMap<>();
        ctx.getOrgAndDatas().forEach((orgId, infos) -> orgNumbers.put(orgId, new HashSet<>(infos.keySet())));
        AccountUnAssigner unAssigner = new AccountUnAssigner().unAssign(ctx.getAccountTableId(), orgNumbers);
        ctx.getAcctCheckErrMsg().addAll(unAssigner.getRefusals());
        unAssigner.getRemoved().forEach((orgId, numbers) -> numbers.forEach(number -> {
            for (Long accountId : ctx.getOrgAndDatas().get(orgId).get(number).getAccountIds()) {
                ctx.getSuccessPkIds().add(accountId);
                ctx.getSuccessInfoMap().put(accountId, number);
            }
        }));
    }
}
