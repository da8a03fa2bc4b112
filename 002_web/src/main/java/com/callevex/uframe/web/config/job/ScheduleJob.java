/*
 * Runs one scheduled job under Quartz and records the outcome. The BaseJob in the merged job data
 * map names a class and a parameter string. That class is fetched as a Spring bean, cast to IJob
 * and run, while a timestamped text trace is built. In every case a BaseJobLog with start and end
 * times, elapsed milliseconds, a status and the trace is saved through BaseJobLogService in the
 * finally block.
 */
package com.callevex.uframe.web.config.job;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.exceptions.ExceptionUtil;

import com.callevex.uframe.common.util.ApplicationContextUtil;
import com.callevex.uframe.web.base.entity.BaseJob;
import com.callevex.uframe.web.base.entity.BaseJobLog;
import com.callevex.uframe.web.base.enums.JobLogStatus;
import com.callevex.uframe.web.base.service.BaseJobLogService;

import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.util.StopWatch;

/**
 * @Description: quartz Job实例
 */
public class ScheduleJob extends QuartzJobBean {
    private static final Logger log = LoggerFactory.getLogger(ScheduleJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        //进行任务记录及执行
        BaseJob baseJob = (BaseJob) context.getMergedJobDataMap().get(BaseJob.JOB_PARAM_KEY);
        // The log service is looked up statically from the application context, not injected.
        BaseJobLogService jobLogService = ApplicationContextUtil.getBean(BaseJobLogService.class);
        BaseJobLog jobLog = new BaseJobLog();
        // These steps run before the try, so a failure here skips both the catch and the saved
        // log.
        jobLog.setJobId(baseJob.getId());
        jobLog.setJobClass(baseJob.getJobClass());
        jobLog.setJobParam(baseJob.getJobParam());
        jobLog.setStartTime(new Date());

        StringBuilder jobInfo = new StringBuilder();
        StopWatch stopWatch = new StopWatch();
        // The stopwatch times the class lookup, the cast and the run together as a single task.
        stopWatch.start();
        try {
            log.debug("任务准备执行，任务名称：" + baseJob.getJobName());
            jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT));
            jobInfo.append("-任务开始").append("\r\n");
            //动态查找并执行
            Object target = ApplicationContextUtil.getBean(Class.forName(baseJob.getJobClass()));
            if (target != null) {
                jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT));
                jobInfo.append("-寻找到任务执行类:").append(target.getClass().getName()).append("\r\n");
                // A bean that does not implement IJob fails this cast, and the catch below records
                // it as an error.
                IJob iJob = (IJob) target;
                jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT));
                jobInfo.append("-准备执行run(String params)").append("\r\n");
                iJob.run(baseJob.getJobParam());
                // Each path stops the stopwatch exactly once, because stopping it twice would
                // throw.
                stopWatch.stop();
                long millis = stopWatch.getLastTaskTimeMillis();
                jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT));
                jobInfo.append("-任务执行完成.耗时").append(millis).append("ms").append("\r\n");
                jobLog.setTimeCost(millis);
                jobLog.setJobStatus(JobLogStatus.SUCCESS);
                log.debug("任务执行完毕，任务名称：" + baseJob.getJobName());
            } else {
                stopWatch.stop();
                long millis = stopWatch.getLastTaskTimeMillis();
                jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT));
                jobInfo.append("-未找到任务执行类:").append(baseJob.getJobClass()).append("\r\n");
                jobInfo.append("-任务执行出错:").append(baseJob.getJobClass()).append("\r\n");
                jobLog.setTimeCost(millis);
                jobLog.setJobStatus(JobLogStatus.ERROR);
            }

        } catch (Exception e) {
            stopWatch.stop();
            long millis = stopWatch.getLastTaskTimeMillis();
            // The exception is logged and kept in the trace, not rethrown, so Quartz sees the run
            // end normally.
            log.error("任务执行失败，任务名称：" + baseJob.getJobName(), e);
            jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT));
            jobInfo.append("-任务执行出错:").append(ExceptionUtil.stacktraceToString(e,-1)).append("\r\n");
            jobLog.setTimeCost(millis);
            jobLog.setJobStatus(JobLogStatus.ERROR);
        }finally {
            // The log is saved after success, a missing bean or an exception alike; if saving
            // fails, that exception leaves the method.
            jobLog.setJobInfo(jobInfo.toString());
            jobLog.setEndTime(new Date());
            jobLogService.save(jobLog);
        }

    }
}
