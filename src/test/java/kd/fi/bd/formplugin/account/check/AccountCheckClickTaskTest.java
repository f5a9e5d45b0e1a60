/*
 * Tests the click handler for an account-check job against two scheduled tasks: task 7, running at
 * 40%, and task 8, completed. Clicking a running task whose page id matches the open check-result
 * list reopens the progress form as that list's child. An ended task is flagged for clearing. A
 * running task whose page is closed only shows a message.
 */
package kd.fi.bd.formplugin.account.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

class AccountCheckClickTaskTest {
    private FormView list;

    @BeforeEach
    void reset() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_sch_task (fid, fstatus, fprogress) values ('7', 'RUNNING', 40)",
                "insert into t_sch_task (fid, fstatus, fprogress, fendtime) values ('8', 'COMPLETED', 98, '2024-01-01')");
        list = HostTestSupport.open("bd_account_checkresult");
    }

    /**
     * The page id travels in the job params. The list's own page id lets the progress form reopen,
     * while any other id, such as "closed-page", does not.
     */
    private ClickEventArgs click(String taskId, String pageId) {
        JobInfo job = new JobInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("pageId", pageId);
        job.setParams(params);
        JobFormInfo jobForm = new JobFormInfo();
        jobForm.setJobInfo(job);
        AccountCheckClickTask task = new AccountCheckClickTask();
        task.setMainView(list);
        task.setJobFormInfo(jobForm);
        task.setTaskId(taskId);
        ClickEventArgs args = new ClickEventArgs();
        task.click(args);
        return args;
    }

    @Test
    void reopensTheProgressOfARunningTaskOnItsPage() {
        click("7", list.getPageId());
        FormView progress = list.child();
        assertEquals("bd_account_checkprogress", progress.getFormId());
        assertTrue(HostTestSupport.showed(progress, "progress progressbarap: 40%"));
        // Ticking the progress bar of the reopened form deletes neither task row.
        progress.tick("progressbarap");
        assertEquals(2, HostTestSupport.rows("select fid from t_sch_task").size());
    }

    @Test
    void clearsAnEndedTaskAndTellsWhenThePageIsClosed() {
        assertTrue(click("8", list.getPageId()).isClearTask());
        click("7", "closed-page");
        assertTrue(HostTestSupport.showed(list, "message: 检查中任务的页面已经关闭，不能再打开进度界面。"));
    }
}
