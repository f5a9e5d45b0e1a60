/*
 * Background task that runs the account health check for one account table and a set of
 * organizations. It reports progress at 0, 20 and 98 and sends a custom result map with "success"
 * and "msg". Any exception is logged and reported as a failed result instead of propagating.
 */
package kd.fi.bd.formplugin.account.check;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.fi.bd.accounthealth.AccountCheckService;
import kd.fi.bd.accounthealth.CheckContext;
import kd.fi.bd.accounthealth.impl.AccountCheckServiceImpl;

public class AccountCheckTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AccountCheckTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try {
            this.feedbackProgress(0, "", null);
            check(map);
            String desc = ResManager.loadKDString("检查完成，请等待页面加载...", "AccountCheckTask_0", "fi-bd-formplugin");
            // Stops at 98 rather than 100; AccountCheckProcessFormPlugin shows 100 only once the
            // task has ended.
            this.feedbackProgress(98, desc, null);
        } catch (Exception e) {
            LOGGER.error("AccountCheckTask.execute error", e);
            this.wrapFeedBack(false, ResManager.loadKDString("检查失败，请联系管理员。", "AccountCheckTask_1", "fi-bd-formplugin"));
        }
    }

    private void check(Map<String, Object> param) {
        // Expects a Long under "accountTableId"; a missing value fails on unboxing, and execute
        // catches that and reports failure.
        long accountTableId = (Long) param.get("accountTableId");
        // "selectorgs" holds a JSON array of organization ids; copying it into a set drops
        // duplicates.
        List<Long> orgs = SerializationUtils.fromJsonStringToList((String) param.get("selectorgs"), Long.class);
        CheckContext context = new CheckContext(accountTableId, new HashSet<>(orgs));
        this.feedbackProgress(20, "", null);
        AccountCheckService accountCheckService = new AccountCheckServiceImpl(context);
        accountCheckService.check();
        // Reached only when check() returns normally; if it throws, execute sends the failure
        // result instead.
        this.wrapFeedBack(true, ResManager.loadKDString("检查成功。", "AccountCheckTask_2", "fi-bd-formplugin"));
    }

    private void wrapFeedBack(boolean success, String msg) {
        HashMap<String, Object> result = new HashMap(8);
        result.put("success", success);
        result.put("msg", msg);
        feedbackCustomdata(result);
    }
}
