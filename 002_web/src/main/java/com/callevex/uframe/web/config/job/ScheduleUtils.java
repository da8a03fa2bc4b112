/*
 * Maps each BaseJob onto one Quartz job and one cron trigger, both keyed by the job id, and wraps
 * every SchedulerException in UFrameRuntimeException with a descriptive message. Create and update
 * build both objects from the BaseJob and then pause the job when its status is PAUSE. Run, pause,
 * resume and delete address the job by its key alone. ScheduleJob is the Quartz job class
 * executed, and it receives the BaseJob in its data map under JOB_PARAM_KEY.
 */
package com.callevex.uframe.web.config.job;

import cn.hutool.core.date.DateUtil;

import com.callevex.uframe.common.exception.UFrameRuntimeException;
import com.callevex.uframe.web.base.entity.BaseJob;
import com.callevex.uframe.web.base.enums.JobStatus;

import java.util.Collections;
import java.util.Date;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * @Description: 定时任务工具类, 在 quartz 中创建、更新、执行、暂停、恢复、删除 BaseJob 对应的任务
 */
public class ScheduleUtils {

    private static final String JOB_NAME = "UFRAME_JOB_";

    private static final String TRIGGER_NAME = "UFRAME_TRIGGER_";

    private ScheduleUtils() {
    }

    /**
     * 任务key
     */
    private static JobKey getJobKey(Long jobId) {
        // Uses the default group, so job 42 is keyed UFRAME_JOB_42 and its trigger
        // UFRAME_TRIGGER_42.
        return JobKey.jobKey(JOB_NAME + jobId);
    }

    /**
     * 触发器key
     */
    private static TriggerKey getTriggerKey(Long jobId) {
        return TriggerKey.triggerKey(TRIGGER_NAME + jobId);
    }

    /**
     * 获取表达式触发器, 不存在时返回null
     */
    public static CronTrigger getCronTrigger(Scheduler scheduler, Long jobId) {
        try {
            // Quartz returns null for an unknown key. The cast assumes the trigger under this key
            // is the cron trigger built by buildTrigger.
            return (CronTrigger) scheduler.getTrigger(getTriggerKey(jobId));
        } catch (SchedulerException e) {
            throw new UFrameRuntimeException("获取定时任务触发器出错", e);
        }
    }

    /**
     * 创建定时任务, 状态为暂停的任务创建后即暂停
     */
    public static void createScheduleJob(Scheduler scheduler, BaseJob baseJob) {
        try {
            // Fails with the wrapped exception when a job with this key already exists;
            // updateScheduleJob covers that case.
            scheduler.scheduleJob(buildJobDetail(baseJob), buildTrigger(baseJob));
            if (baseJob.getJobStatus() == JobStatus.PAUSE) {
                pauseJob(scheduler, baseJob.getId());
            }
        } catch (SchedulerException e) {
            throw new UFrameRuntimeException("创建定时任务出错", e);
        }
    }

    /**
     * 更新定时任务: 以新的表达式和任务数据替换原任务及触发器, 状态为暂停的任务更新后仍暂停
     */
    public static void updateScheduleJob(Scheduler scheduler, BaseJob baseJob) {
        try {
            // replace=true overwrites the stored job detail and any trigger with the same key, so
            // the new cron expression and data take effect without a delete first.
            scheduler.scheduleJob(buildJobDetail(baseJob), Collections.singleton(buildTrigger(baseJob)), true);
            if (baseJob.getJobStatus() == JobStatus.PAUSE) {
                pauseJob(scheduler, baseJob.getId());
            }
        } catch (SchedulerException e) {
            throw new UFrameRuntimeException("更新定时任务出错", e);
        }
    }

    /**
     * 立即执行一次任务
     */
    public static void run(Scheduler scheduler, BaseJob baseJob) {
        try {
            JobDataMap dataMap = new JobDataMap();
            // The data map goes on a one-off trigger and overrides the stored job data for this
            // run, so this execution sees the BaseJob passed in.
            dataMap.put(BaseJob.JOB_PARAM_KEY, baseJob);
            scheduler.triggerJob(getJobKey(baseJob.getId()), dataMap);
        } catch (SchedulerException e) {
            throw new UFrameRuntimeException("立即执行定时任务出错", e);
        }
    }

    /**
     * 暂停任务
     */
    public static void pauseJob(Scheduler scheduler, Long jobId) {
        try {
            scheduler.pauseJob(getJobKey(jobId));
        } catch (SchedulerException e) {
            throw new UFrameRuntimeException("暂停定时任务出错", e);
        }
    }

    /**
     * 恢复任务
     */
    public static void resumeJob(Scheduler scheduler, Long jobId) {
        try {
            scheduler.resumeJob(getJobKey(jobId));
        } catch (SchedulerException e) {
            throw new UFrameRuntimeException("恢复定时任务出错", e);
        }
    }

    /**
     * 删除任务
     */
    public static void deleteScheduleJob(Scheduler scheduler, Long jobId) {
        try {
            // Removes the job together with its triggers. An unknown key does not raise an error.
            scheduler.deleteJob(getJobKey(jobId));
        } catch (SchedulerException e) {
            throw new UFrameRuntimeException("删除定时任务出错", e);
        }
    }

    /**
     * 任务明细, 任务数据中以 JOB_PARAM_KEY 携带 BaseJob
     */
    private static JobDetail buildJobDetail(BaseJob baseJob) {
        JobDataMap dataMap = new JobDataMap();
        dataMap.put(BaseJob.JOB_PARAM_KEY, baseJob);
        // No durability is set, so Quartz keeps the job only while a trigger references it.
        return JobBuilder.newJob(ScheduleJob.class)
                .withIdentity(getJobKey(baseJob.getId()))
                .usingJobData(dataMap)
                .build();
    }

    /**
     * 表达式触发器, 错过的触发不补执行; 暂停状态的任务晚一秒开始, 以免在随后的 pauseJob 之前触发
     */
    private static CronTrigger buildTrigger(BaseJob baseJob) {
        return TriggerBuilder.newTrigger()
                .withIdentity(getTriggerKey(baseJob.getId()))
                .forJob(getJobKey(baseJob.getId()))
                .startAt(baseJob.getJobStatus() == JobStatus.PAUSE ? DateUtil.offsetSecond(new Date(), 1) : new Date())
                .withSchedule(CronScheduleBuilder.cronSchedule(baseJob.getJobCron())
                        .withMisfireHandlingInstructionDoNothing())
                .build();
    }
}
