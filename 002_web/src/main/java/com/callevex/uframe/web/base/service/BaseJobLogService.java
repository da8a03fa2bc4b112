/*
 * Stores and queries execution logs of scheduled jobs: bulk deletion of one job's older entries
 * and paged listing of one job's entries.
 */
package com.callevex.uframe.web.base.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.base.entity.BaseJobLog;
import com.callevex.uframe.web.base.enums.JobLogStatus;
import com.callevex.uframe.web.base.mapper.BaseJobLogMapper;
import com.callevex.uframe.web.common.model.PageRequest;

import java.util.Date;

import org.springframework.stereotype.Service;

/**
 * 系统定时任务调度日志 服务接口
 */
@Service
public class BaseJobLogService extends ServiceImpl<BaseJobLogMapper, BaseJobLog> {

  /**
   * 日志清空
   *
   * @param jobid      任务id
   * @param datebefore 多少天前的时间
   */
  public void clearLog(Long jobid, Date datebefore) {
    // Deletes only rows of the given job whose start time is at or before the cutoff, so a cutoff
    // of now clears every entry of that job that has already started.
    baseMapper.delete(new QueryWrapper<BaseJobLog>().lambda()
      .eq(BaseJobLog::getJobId, jobid)
      .le(BaseJobLog::getStartTime, datebefore)
    );
  }

  /**
   * 分页查询
   *
   * @param jobid       任务id
   * @param status      任务状态
   * @param pageRequest 分页参数
   * @param search      检索字符
   * @return 分页日志
   */
  public PageRequest pageJobLog(Long jobid, JobLogStatus status, PageRequest pageRequest, String search) {
    // A null status drops the status condition. The page is filled into pageRequest with the most
    // recently ended runs first.
    baseMapper.selectPage(pageRequest, new QueryWrapper<BaseJobLog>().lambda()
      .eq(BaseJobLog::getJobId, jobid)
      .eq(status != null, BaseJobLog::getJobStatus, status)
      .orderByDesc(BaseJobLog::getEndTime));
    return pageRequest;
  }
}
