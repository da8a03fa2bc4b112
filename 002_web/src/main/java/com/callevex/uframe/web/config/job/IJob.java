/*
 * Contract for scheduled job beans; ScheduleJob passes each job's stored parameter string to run.
 */
package com.callevex.uframe.web.config.job;

/**
 * @Description: 定时任务接口,所有任务应实现此方法
 */
public interface IJob {
    void run(String params);
}
