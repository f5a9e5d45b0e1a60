/*
 * Drives the account-check progress form as the check-result list opens it. The form receives a
 * serialized job that names the task class, the account table and orgs 200 and 300. When the job
 * finishes, the form hands the final task status to its parent and closes. The job writes one
 * check result and one check log per org. Pressing OK moves the job to the task centre, closing
 * asks for confirmation before stopping, and an unknown task class ends in an error notification
 * with OK disabled.
 */
package kd.fi.bd.formplugin.account.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.HostTestSupport;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.fi.bd.accounthealth.AccountHealthTestData;

class AccountCheckProcessFormPluginTest {

    @BeforeEach
    void reset() {
        HostTestSupport.reset(1001, 100);
        AccountHealthTestData.insert();
    }

    /** The progress form as the check-result list (its starter) opens it, with its job. */
    static FormView openProgress(String taskClass) {
        JobInfo job = new JobInfo();
        job.setName("account check");
        job.setTaskClassname(taskClass);
        job.setRunByUserId(1001);
        Map<String, Object> params = new HashMap<>();
        params.put("accountTableId", AccountHealthTestData.TABLE);
        params.put("selectorgs", "[200,300]");
        job.setParams(params);
        JobFormInfo jobForm = new JobFormInfo();
        jobForm.setJobInfo(job);
        // The job info reaches the progress form as JSON under check_jobinfo in its custom params.
        // The form is opened as a child of the check-result list.
        Map<String, Object> custom = new HashMap<>();
        custom.put("check_jobinfo", SerializationUtils.toJsonString(jobForm));
        return Host.openChild("bd_account_checkresult", "bd_account_checkprogress", custom, "check");
    }

    @Test
    void checksInTheBackgroundThenReturnsTheTaskAndCloses() {
        FormView progress = openProgress(AccountCheckTask.class.getName());
        progress.tick("progressbarap");
        progress.tick("progressbarap");
        // After two ticks the check is still open; the third tick sees it finished and closes the
        // form.
        assertFalse(progress.isClosed());
        progress.tick("progressbarap");
        assertTrue(progress.isClosed());
        // The parent receives the task's final status, COMPLETED with taskEnd true.
        assertTrue(HostTestSupport.showed((FormView) progress.getParentView(), "\"status\":\"COMPLETED\",\"taskEnd\":true}, taskend=true}"));
        assertEquals(List.of("200 21 asst", "300 31 asst"), HostTestSupport.rows(
                "select forgid, faccountid, fcategory from t_bd_accountcheckresult order by forgid").stream()
                .map(r -> r.get("forgid") + " " + r.get("faccountid") + " " + r.get("fcategory")).toList());
        // One check log per org, with op type 0, result 完成 and the running user 1001 as creator.
        assertEquals(List.of("200 0 完成 1001", "300 0 完成 1001"), HostTestSupport.rows(
                "select forgid, foptype, fexeresult, fcreatorid from t_bd_accounthealthlog order by forgid").stream()
                .map(r -> r.get("forgid") + " " + r.get("foptype") + " " + r.get("fexeresult") + " " + r.get("fcreatorid")).toList());
    }

    @Test
    void okRunsOnInTheTaskCentreAndCancelStopsAfterConfirm() {
        FormView progress = openProgress(AccountCheckTask.class.getName());
        progress.tick("progressbarap");
        // Pressing OK once the job runs closes the form and leaves one task-centre row for it.
        progress.click("btnok");
        assertTrue(progress.isClosed());
        assertEquals(1, HostTestSupport.rows("select ftaskid from t_sch_taskcenter").size());

        FormView other = openProgress(AccountCheckTask.class.getName());
        other.tick("progressbarap");
        // Closing a running check does not close at once. The form stays open until Yes is
        // answered, and only then does it close and the parent show the stop message.
        other.close();
        assertFalse(other.isClosed());
        other.confirm(MessageBoxResult.Yes);
        assertTrue(other.isClosed());
        assertTrue(HostTestSupport.showed((FormView) other.getParentView(), "success: 检查已被终止。"));
    }

    @Test
    void failedTaskShowsTheError() {
        // The class name does not exist, so the job fails. After two ticks the failure
        // notification is shown and OK is disabled.
        FormView progress = openProgress("kd.fi.bd.accounthealth.NoSuchTask");
        progress.tick("progressbarap");
        progress.tick("progressbarap");
        assertTrue(HostTestSupport.showed(progress, "error notification: 检查失败，请联系管理员。"));
        assertFalse(progress.isEnabled("btnok"));
    }
}
