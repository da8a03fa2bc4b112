package com.callevex.uframe.web.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.base.entity.BaseJobLog;

/**
 * @ClassName BaseJobLogMapper
 * @Description 定时任务日志 Mapper 接口
 **/
public interface BaseJobLogMapper extends BaseMapper<BaseJobLog> {

}
