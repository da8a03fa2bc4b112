/*
 * Drives the job endpoints through WebTest's admin session and checks the results in the HTTP
 * replies, in the Quartz scheduler and in the job table. Each test creates its own jobs with a
 * uid-suffixed name through the save helper, which returns the new id. Scheduler lookups then use
 * the keys UFRAME_JOB_ and UFRAME_TRIGGER_ followed by that id. Runs are seen only through their
 * log rows, so await polls the log page until enough rows exist. Tests delete their jobs at the
 * end so no trigger keeps firing afterwards.
 */
package com.callevex.uframe.web.base.job;

import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;
import com.callevex.uframe.web.base.entity.BaseJob;
import com.callevex.uframe.web.base.enums.JobStatus;
import com.callevex.uframe.web.base.mapper.BaseJobMapper;
import com.callevex.uframe.web.base.service.BaseJobService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The job API against the in-memory Quartz scheduler, with SampleJob as the application's IJob.
 */
class JobApiTest extends WebTest {

    private static final String SAMPLE = SampleJob.class.getName();
    /**
     * Quartz cron that fires every second, so a RUN job logs within a few await polls.
     */
    private static final String EVERY_SECOND = "0/1 * * * * ?";
    /**
     * Quartz cron whose only firing times lie far in the future, so a job using it runs only when
     * started through the run endpoint.
     */
    private static final String NEVER = "0 0 0 1 1 ? 2099";

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private BaseJobMapper jobMapper;

    @Autowired
    private BaseJobService jobService;

    private MockHttpSession admin;

    @BeforeEach
    void setUp() throws Exception {
        // ScheduleConfig delays the start by 30 s; start now as that delay would
        scheduler.start();
        admin = admin();
    }

    @Test
    void classListShowsTheJobBeans() throws Exception {
        // classList returns value/text pairs, and SampleJob must appear with its class name as
        // value and its bean name as text.
        JSONObject list = get(admin, "/api/base/job/classList");
        assertThat(list.getJSONArray("data").toJavaList(JSONObject.class))
                .anyMatch(o -> SAMPLE.equals(o.getString("value")) && "sampleJob".equals(o.getString("text")));
    }

    @Test
    void saveSchedulesRunFiresPauseStaysPausedUpdateAndDelete() throws Exception {
        String name = "job" + uid();
        // Two jobs with the same name, class and cron that differ only in status: RUN must get a
        // normal trigger and PAUSE a paused one.
        String run = save(null, name, SAMPLE, EVERY_SECOND, "p", "RUN");
        String pause = save(null, name, SAMPLE, EVERY_SECOND, "p", "PAUSE");
        try {
            assertThat(state(run)).isEqualTo(TriggerState.NORMAL);
            assertThat(state(pause)).isEqualTo(TriggerState.PAUSED);
            // Two log rows show that the RUN job fired repeatedly on its every-second trigger. The
            // paused job, checked after that wait, must still have no rows.
            await(run, 2);
            assertThat(logs(pause, null).getIntValue("total")).isZero();

            // Saving with the existing id updates the job and reschedules its trigger, which is
            // checked by reading the cron back from Quartz.
            save(run, name, SAMPLE, NEVER, "p", "RUN");
            CronTrigger trigger = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("UFRAME_TRIGGER_" + run));
            assertThat(trigger.getCronExpression()).isEqualTo(NEVER);
            // jobService.update is also called directly on the stored entity, outside the HTTP
            // layer.
            BaseJob job = jobMapper.selectById(Long.valueOf(run));
            job.setJobName(name + "u");
            jobService.update(job);
            assertThat(jobMapper.selectById(job.getId()).getJobName()).isEqualTo(name + "u");
        } finally {
            get(admin, "/api/base/job/delete", "id", run);
            get(admin, "/api/base/job/delete", "id", pause);
        }
        // After delete, both the Quartz job and the table row are gone, so the name search finds
        // nothing.
        assertThat(scheduler.checkExists(JobKey.jobKey("UFRAME_JOB_" + run))).isFalse();
        assertThat(scheduler.checkExists(JobKey.jobKey("UFRAME_JOB_" + pause))).isFalse();
        assertThat(get(admin, "/api/base/job/pageJob", "search", name).getJSONObject("data").getIntValue("total")).isZero();
    }

    @Test
    void pauseResumeAndRunOnce() throws Exception {
        String id = save(null, "job" + uid(), SAMPLE, NEVER, "once", "RUN");
        // pause replies with the updated job (jobStatus PAUSE) and the trigger state follows it;
        // resume reverses both.
        JSONObject paused = get(admin, "/api/base/job/pause", "id", id);
        assertThat(paused.getString("msg")).isEqualTo("任务已暂停");
        assertThat(paused.getJSONObject("data").getString("jobStatus")).isEqualTo("PAUSE");
        assertThat(state(id)).isEqualTo(TriggerState.PAUSED);

        assertThat(get(admin, "/api/base/job/resume", "id", id).getJSONObject("data").getString("jobStatus")).isEqualTo("RUN");
        assertThat(state(id)).isEqualTo(TriggerState.NORMAL);

        get(admin, "/api/base/job/run", "id", id);
        // run fires the job once whatever its cron. The log row records the status, the saved
        // param, a time cost and the completion message.
        JSONObject log = await(id, 1).getJSONArray("records").getJSONObject(0);
        assertThat(log.getString("jobStatus")).isEqualTo("SUCCESS");
        assertThat(log.getString("jobParam")).isEqualTo("once");
        assertThat(log.getLong("timeCost")).isNotNull();
        assertThat(log.getString("jobInfo")).contains("任务执行完成");
        get(admin, "/api/base/job/delete", "id", id);
    }

    @Test
    void errorsAreLoggedFilteredAndCleared() throws Exception {
        // A job class that does not exist can still be saved; running it writes an ERROR log whose
        // info carries the ClassNotFoundException.
        String unknown = save(null, "job" + uid(), "com.example.NoSuchJob", NEVER, null, "RUN");
        get(admin, "/api/base/job/run", "id", unknown);
        JSONObject missing = await(unknown, 1).getJSONArray("records").getJSONObject(0);
        assertThat(missing.getString("jobStatus")).isEqualTo("ERROR");
        assertThat(missing.getString("jobInfo")).contains("ClassNotFoundException: com.example.NoSuchJob");

        String name = "job" + uid();
        String id = save(null, name, SAMPLE, NEVER, "fail", "RUN");
        get(admin, "/api/base/job/run", "id", id);
        // With param "fail" SampleJob throws, and the log info holds both the exception and a
        // stack frame of SampleJob.run.
        assertThat(await(id, 1).getJSONArray("records").getJSONObject(0).getString("jobInfo"))
                .contains("IllegalStateException: sample job failed", "at " + SAMPLE + ".run");
        // Saving again with param "ok" and running once more adds a second row, so the job has one
        // ERROR and one SUCCESS log, the latter with the new param.
        save(id, name, SAMPLE, NEVER, "ok", "RUN");
        get(admin, "/api/base/job/run", "id", id);
        await(id, 2);
        assertThat(logs(id, "ERROR").getIntValue("total")).isEqualTo(1);
        assertThat(logs(id, "SUCCESS").getJSONArray("records").getJSONObject(0).getString("jobParam")).isEqualTo("ok");

        get(admin, "/api/base/job/clearLog", "jobid", id, "daysbefore", "1");
        // Clearing with daysbefore 1 removes only logs older than a day, so both fresh rows
        // remain.
        assertThat(logs(id, null).getIntValue("total")).isEqualTo(2);
        // Without daysbefore all logs of this job id go. The unknown job's log stays because
        // clearLog is limited to the given jobid.
        assertThat(get(admin, "/api/base/job/clearLog", "jobid", id).getString("msg")).isEqualTo("历史记录已清除");
        assertThat(logs(id, null).getIntValue("total")).isZero();
        assertThat(logs(unknown, null).getIntValue("total")).isEqualTo(1);
        get(admin, "/api/base/job/delete", "id", id);
        get(admin, "/api/base/job/delete", "id", unknown);
    }

    @Test
    void storedJobsAreScheduledAtStart() throws Exception {
        // Rows inserted through the mapper are not scheduled, as checkExists shows, until init
        // reads the table and creates triggers: normal for RUN, paused for PAUSE.
        BaseJob run = stored(JobStatus.RUN);
        BaseJob pause = stored(JobStatus.PAUSE);
        assertThat(scheduler.checkExists(JobKey.jobKey("UFRAME_JOB_" + run.getId()))).isFalse();
        jobService.init();
        assertThat(state(run.getId().toString())).isEqualTo(TriggerState.NORMAL);
        assertThat(state(pause.getId().toString())).isEqualTo(TriggerState.PAUSED);
        get(admin, "/api/base/job/delete", "id", run.getId().toString());
        get(admin, "/api/base/job/delete", "id", pause.getId().toString());
    }

    /**
     * Inserts a job row directly, bypassing the save endpoint and so the scheduler; the caller
     * reads the id set on the entity by the insert.
     */
    private BaseJob stored(JobStatus status) {
        BaseJob job = new BaseJob();
        job.setJobName("job" + uid());
        job.setJobClass(SAMPLE);
        job.setJobCron(NEVER);
        job.setJobStatus(status);
        jobMapper.insert(job);
        return job;
    }

    private String save(String id, String name, String cls, String cron, String param, String status) throws Exception {
        // An empty id makes save create a new job, and a null param is sent as an empty string.
        JSONObject saved = post(admin, "/api/base/job/save", "id", id == null ? "" : id, "jobName", name,
                "jobClass", cls, "jobCron", cron, "jobParam", param == null ? "" : param, "jobStatus", status);
        return saved.getJSONObject("data").getString("id");
    }

    private TriggerState state(String id) throws Exception {
        return scheduler.getTriggerState(TriggerKey.triggerKey("UFRAME_TRIGGER_" + id));
    }

    private JSONObject logs(String id, String status) throws Exception {
        // An empty status turns off the status filter, so null counts every log of the job.
        return get(admin, "/api/base/job/pageJobLog", "jobid", id, "status", status == null ? "" : status).getJSONObject("data");
    }

    /** Polls the job's logs until it has at least min of them (bounded). */
    private JSONObject await(String id, int min) throws Exception {
        // Up to 100 polls 200 ms apart give a job about 20 seconds to log min runs before the test
        // fails.
        for (int i = 0; i < 100; i++) {
            JSONObject page = logs(id, null);
            if (page.getIntValue("total") >= min) {
                return page;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("job " + id + " logged fewer than " + min + " runs");
    }
}
