/*
 * Persisted record of one scheduled-job run in base_job_log. It records which job and class ran
 * with what parameter, when the run started and ended, how long it took in milliseconds, its
 * outcome, and any message or stack trace. Start and end times are written to JSON as yyyy-MM-dd
 * HH:mm:ss. The class only holds values: nothing here computes timeCost or checks it against the
 * two times, so whoever fills the record sets every field.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.callevex.uframe.web.base.enums.JobLogStatus;
import com.callevex.uframe.web.common.entity.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * 定时任务执行日志, ScheduleJob 每执行一次保存一条
 */
@TableName("base_job_log")
public class BaseJobLog extends BaseEntity implements Serializable {

    /**
     * With no explicit type, the id is assigned by the MyBatis-Plus global id strategy.
     */
    @TableId
    private Long id;

    /**
     * 任务ID
     */
    private Long jobId;

    /**
     * 任务执行类
     */
    private String jobClass;

    /**
     * 任务参数
     */
    private String jobParam;

    /**
     * 开始时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;

    /**
     * 结束时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;

    /**
     * 耗时(毫秒)
     */
    private Long timeCost;

    /**
     * 执行状态
     */
    private JobLogStatus jobStatus;

    /**
     * 执行信息(出错时含异常堆栈)
     */
    private String jobInfo;

    public void setId(Long id) {
        this.id = id;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setJobClass(String jobClass) {
        this.jobClass = jobClass;
    }

    public void setJobParam(String jobParam) {
        this.jobParam = jobParam;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Set independently of startTime and endTime; no consistency check is made here.
     */
    public void setTimeCost(Long timeCost) {
        this.timeCost = timeCost;
    }

    public void setJobStatus(JobLogStatus jobStatus) {
        this.jobStatus = jobStatus;
    }

    /**
     * jobInfo may carry a whole stack trace, and its length is not bounded in this class.
     */
    public void setJobInfo(String jobInfo) {
        this.jobInfo = jobInfo;
    }

    public Long getId() {
        return id;
    }

    public Long getJobId() {
        return jobId;
    }

    public String getJobClass() {
        return jobClass;
    }

    public String getJobParam() {
        return jobParam;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Long getTimeCost() {
        return timeCost;
    }

    public JobLogStatus getJobStatus() {
        return jobStatus;
    }

    public String getJobInfo() {
        return jobInfo;
    }
}
