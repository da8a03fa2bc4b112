/*
 * Service over the login log table. It inserts entries off the calling thread, pages them newest
 * first with an optional user-name filter, and purges entries by age.
 */
package com.callevex.uframe.web.base.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.base.entity.BaseLoginLog;
import com.callevex.uframe.web.base.mapper.BaseLoginLogMapper;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.config.ConfigConst;

import java.util.Date;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 登录日志 服务接口
 */
@Service
public class BaseLoginLogService extends ServiceImpl<BaseLoginLogMapper, BaseLoginLog> {

    /**
     * 异步保存登录日志
     *
     * @param loginLog 登录日志
     */
    @Async(ConfigConst.ASYNC_LOG_EXECUTOR_NAME)
    public void asyncSaveLoginLog(BaseLoginLog loginLog) {
        // Runs on the executor named by ASYNC_LOG_EXECUTOR_NAME, so the caller neither waits nor
        // sees an insert failure. A call from inside this class skips the proxy and runs
        // synchronously.
        baseMapper.insert(loginLog);
    }

    /**
     * 分页查询登录日志
     *
     * @param pageRequest 分页参数
     * @param search      模糊搜索用户名
     * @return 分页日志
     */
    public PageRequest pageLoginLog(PageRequest pageRequest, String search) {
        // selectPage writes the rows and total into pageRequest itself, which is why that same
        // object is returned.
        baseMapper.selectPage(pageRequest, new QueryWrapper<BaseLoginLog>().lambda()
                .like(StrUtil.isNotEmpty(search), BaseLoginLog::getUserName, search)
                .orderByDesc(BaseLoginLog::getLoginTime));
        return pageRequest;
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
            // Deletes entries at or before the same time of day daysbefore days ago. For example,
            // 30 keeps only the last 30 days, and 0 deletes everything up to now.
            baseMapper.delete(new QueryWrapper<BaseLoginLog>().lambda()
                    .le(BaseLoginLog::getLoginTime, DateUtil.offsetDay(new Date(), -daysbefore)));
        }
    }
}
