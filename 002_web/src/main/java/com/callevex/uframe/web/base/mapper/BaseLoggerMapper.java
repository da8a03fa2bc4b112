package com.callevex.uframe.web.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.base.entity.BaseLogger;

/**
 * @ClassName BaseLoggerMapper
 * @Description 系统运行日志 Mapper 接口
 **/
public interface BaseLoggerMapper extends BaseMapper<BaseLogger> {

}
