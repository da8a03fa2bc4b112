/*
 * Service over the operation log table. It inserts entries asynchronously, pages them with
 * optional filters on user name, status, type and time range, fetches one entry by id, and purges
 * entries by age.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.web.base.entity.BaseOptLog;
import com.callevex.uframe.web.base.enums.LogStatus;
import com.callevex.uframe.web.base.mapper.BaseOptLogMapper;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.config.ConfigConst;

import java.util.Date;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 操作日志 服务接口
 */
@Service
public class BaseOptLogService extends ServiceImpl<BaseOptLogMapper, BaseOptLog> {

    /**
     * 异步保存操作日志
     *
     * @param optLog 操作日志
     */
    @Async(ConfigConst.ASYNC_LOG_EXECUTOR_NAME)
    public void asyncSaveOptLog(BaseOptLog optLog) {
        // Runs on the log executor, so the caller neither waits for the insert nor sees its
        // failure.
        baseMapper.insert(optLog);
    }

    /**
     * 分页查询操作日志
     *
     * @param pageRequest 分页参数
     * @param status      日志状态
     * @param search      模糊搜索用户名
     * @param time1       开始时间
     * @param time2       结束时间(只有日期时包含当天)
     * @param type        日志类型
     * @return 分页日志
     */
    public PageRequest pageOptLog(PageRequest pageRequest, LogStatus status, String search, String time1, String time2, LogType type) {
        // A date-only start parses to midnight, so the whole start day is included.
        Date start = StrUtil.isNotBlank(time1) ? DateUtil.parse(time1.trim()) : null;
        Date end = null;
        if (StrUtil.isNotBlank(time2)) {
            end = DateUtil.parse(time2.trim());
            // Ten characters or fewer is taken as a date only, as in yyyy-MM-dd. Such an end moves
            // to the last moment of that day so the day is included, while a value with a time is
            // used exactly.
            if (time2.trim().length() <= 10) {
                end = DateUtil.endOfDay(end);
            }
        }
        // Each condition is added only when its value is present, so with all filters empty every
        // entry is paged, newest first.
        baseMapper.selectPage(pageRequest, new QueryWrapper<BaseOptLog>().lambda()
                .like(StrUtil.isNotEmpty(search), BaseOptLog::getUserName, search)
                .eq(status != null, BaseOptLog::getOptStatus, status)
                .eq(type != null, BaseOptLog::getOptType, type)
                .ge(start != null, BaseOptLog::getOptTime, start)
                .le(end != null, BaseOptLog::getOptTime, end)
                .orderByDesc(BaseOptLog::getOptTime));
        return pageRequest;
    }

    /**
     * 获取日志详细信息
     *
     * @param id 日志id
     * @return 操作日志
     */
    public BaseOptLog getExceptUpdate(Long id) {
        // Plain lookup by id; returns null when no entry has that id.
        return baseMapper.selectById(id);
    }

    /**
     * 清除日志
     *
     * @param daysbefore 多少天前的日志, 为空时清除全部
     */
    public void clearLog(Integer daysbefore) {
        if (daysbefore == null) {
            baseMapper.delete(null);
        } else {
            // Same cut-off as the login log: entries at or before now minus daysbefore days are
            // deleted.
            baseMapper.delete(new QueryWrapper<BaseOptLog>().lambda()
                    .le(BaseOptLog::getOptTime, DateUtil.offsetDay(new Date(), -daysbefore)));
        }
    }
}
