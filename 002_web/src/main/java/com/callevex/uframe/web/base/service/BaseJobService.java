/*
 * Keeps job definitions in the database and mirrors them into the Quartz scheduler, so each save,
 * update, delete, pause or resume touches both. At startup every stored job is registered with the
 * scheduler: it is created if it has no trigger yet and updated otherwise. The IJob beans in the
 * Spring context are then collected for the job combo box. The transactional methods roll back
 * database changes on any exception, including one thrown by a scheduler call.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.common.model.ComboNode;
import com.callevex.uframe.web.base.entity.BaseJob;
import com.callevex.uframe.web.base.enums.JobStatus;
import com.callevex.uframe.web.base.mapper.BaseJobMapper;
import com.callevex.uframe.web.common.model.GridPage;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.config.job.IJob;
import com.callevex.uframe.web.config.job.ScheduleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统定时任务调度 服务接口
 */
@Service
public class BaseJobService extends ServiceImpl<BaseJobMapper, BaseJob> {

  @Autowired
  private Scheduler scheduler;

  @Autowired
  private BaseJobLogService jobLogService;

  @Autowired
  private ApplicationContext applicationContext;

  /**
   * Maps bean name to IJob bean. It stays null until init or loadJobBean runs, and jobListCombo
   * reads it.
   */
  Map<String, IJob> jobClassMap;

  /**
   * 分页查询
   *
   * @param pageRequest 分页参数
   * @param search      检索字符
   * @return 分页定时任务信息
   */
  public GridPage<BaseJob> pageJob(PageRequest pageRequest, String search) {
    baseMapper.selectPage(pageRequest, new QueryWrapper<BaseJob>().lambda()
      .like(StrUtil.isNotEmpty(search), BaseJob::getJobName, search));
    return GridPage.of(pageRequest);
  }

  /**
   * 项目启动时，初始化定时器
   */
  @PostConstruct
  public void init() {
    // Any exception stops the loop at that job and is only logged, so startup proceeds and the
    // IJob beans below are still loaded.
    try {
      List<BaseJob> scheduleJobList = baseMapper.selectList(null);
      for (BaseJob scheduleJob : scheduleJobList) {
        CronTrigger cronTrigger = ScheduleUtils.getCronTrigger(scheduler, scheduleJob.getId());
        // 如果不存在，则创建
        if (cronTrigger == null) {
          ScheduleUtils.createScheduleJob(scheduler, scheduleJob);
        } else {
          ScheduleUtils.updateScheduleJob(scheduler, scheduleJob);
        }
      }
    } catch (Exception e) {
      log.error("定时任务初始化失败,请检查定时任务配置信息", e);
    }
    // 加载IJob
    this.loadJobBean();
  }

  /**
   * 加载IJob集合
   */
  public void loadJobBean() {
    jobClassMap = applicationContext.getBeansOfType(IJob.class);
  }

  /**
   * 保存定时任务
   *
   * @param scheduleJob 定时任务
   */
  @Transactional(rollbackFor = Exception.class)
  public void saveJob(BaseJob scheduleJob) {
    // This is checked before saving because saveOrUpdate gives a new entity its id, and the
    // scheduler calls identify the job by that id.
    boolean isNew = scheduleJob.getId() == null;
    this.saveOrUpdate(scheduleJob);
    if (isNew) { // 新建任务
      ScheduleUtils.createScheduleJob(scheduler, scheduleJob);
    } else { // 修改任务
      ScheduleUtils.updateScheduleJob(scheduler, scheduleJob);
    }
  }

  /**
   * 更新定时任务
   *
   * @param scheduleJob 任务
   */
  @Transactional(rollbackFor = Exception.class)
  public void update(BaseJob scheduleJob) {
    // The scheduler is changed before the row, so an exception from the scheduler call prevents
    // the row update.
    ScheduleUtils.updateScheduleJob(scheduler, scheduleJob);
    this.updateById(scheduleJob);
  }

  /**
   * 删除定时任务
   *
   * @param jobId 定时任务id
   */
  @Transactional(rollbackFor = Exception.class)
  public void delete(Long jobId) {
    // 删除运行的任务
    ScheduleUtils.deleteScheduleJob(scheduler, jobId);
    // 删除数据
    baseMapper.deleteById(jobId);
  }

  /**
   * 清空日志
   *
   * @param jobid      任务id
   * @param daysbefore 多少天前
   */
  @Transactional(rollbackFor = Exception.class)
  public void clearLog(Long jobid, Integer daysbefore) {
    Date datebefore = new Date();
    // 日期计算
    if (daysbefore != null) {
      // Example: daysbefore 7 gives a cutoff seven days before now, so only entries started at
      // least a week ago are removed. A null daysbefore keeps the cutoff at now.
      datebefore = DateUtil.offsetDay(new Date(), -daysbefore).toJdkDate();
    }
    jobLogService.clearLog(jobid, datebefore);
  }

  /**
   * 立即执行
   *
   * @param jobId 定时任务id
   */
  @Transactional(rollbackFor = Exception.class)
  public void run(Long jobId) {
    ScheduleUtils.run(scheduler, baseMapper.selectById(jobId));
  }

  /**
   * 暂停运行
   *
   * @param jobId 定时任务id
   * @return 定时任务
   */
  @Transactional(rollbackFor = Exception.class)
  public BaseJob pause(Long jobId) {
    BaseJob job = baseMapper.selectById(jobId);
    // Pausing an already paused job touches neither the scheduler nor the row, and the loaded job
    // is returned either way.
    if (job.getJobStatus() != JobStatus.PAUSE) {
      ScheduleUtils.pauseJob(scheduler, jobId);
      job.setJobStatus(JobStatus.PAUSE);
      this.saveOrUpdate(job);
    }
    return job;
  }

  /**
   * 恢复运行
   *
   * @param jobId 定时任务id
   * @return 任务
   */
  @Transactional(rollbackFor = Exception.class)
  public BaseJob resume(Long jobId) {
    BaseJob job = baseMapper.selectById(jobId);
    // Same guard as pause, but any status other than RUN, not just PAUSE, leads to a resume call
    // and the RUN status.
    if (job.getJobStatus() != JobStatus.RUN) {
      ScheduleUtils.resumeJob(scheduler, jobId);
      job.setJobStatus(JobStatus.RUN);
      this.saveOrUpdate(job);
    }
    return job;
  }

  /**
   * 任务下拉框
   *
   * @return 任务列表
   */
  public List<ComboNode> jobListCombo() {
    List<ComboNode> comboNodeList = new ArrayList<>();
    // Each entry pairs the bean name with the bean's runtime class name.
    for (String key : jobClassMap.keySet())
      comboNodeList.add(ComboNode.of(key, jobClassMap.get(key).getClass().getName()));
    return comboNodeList;
  }

}
