/*
 * Definition of a scheduled job stored in base_job: the class to run, its cron expression, a
 * parameter string, an enabled flag, a run status and a memo. A new instance starts enabled but
 * with status PAUSE, so it is not marked as running until the status is changed.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.web.base.enums.JobStatus;
import com.callevex.uframe.web.common.entity.BaseEntity;
import com.callevex.uframe.web.module.enums.Enabled;

import java.io.Serializable;

@TableName("base_job")
public class BaseJob extends BaseEntity implements Serializable {

    /**
     * Public constant name for other code to use; this class does not reference it.
     */
    public static final String JOB_PARAM_KEY = "JOB_PARAM_KEY";

    @TableId
    private Long id;

    private String jobName;

    /**
     * Held as a class-name string; nothing here checks that it names a loadable class.
     */
    private String jobClass;

    /**
     * Stored as given; this class does not parse or validate the expression.
     */
    private String jobCron;

    private String jobParam;

    private Enabled enabled = Enabled.Y;

    /**
     * Starts as PAUSE regardless of the enabled flag, which starts as Y.
     */
    private JobStatus jobStatus = JobStatus.PAUSE;

    private String memo;

    public void setId(Long id) {
        this.id = id;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setJobClass(String jobClass) {
        this.jobClass = jobClass;
    }

    public void setJobCron(String jobCron) {
        this.jobCron = jobCron;
    }

    public void setJobParam(String jobParam) {
        this.jobParam = jobParam;
    }

    public void setEnabled(Enabled enabled) {
        this.enabled = enabled;
    }

    public void setJobStatus(JobStatus jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getId() {
        return id;
    }

    public String getJobName() {
        return jobName;
    }

    public String getJobClass() {
        return jobClass;
    }

    public String getJobCron() {
        return jobCron;
    }

    public String getJobParam() {
        return jobParam;
    }

    public Enabled getEnabled() {
        return enabled;
    }

    public JobStatus getJobStatus() {
        return jobStatus;
    }

    public String getMemo() {
        return memo;
    }
}
