package com.callevex.uframe.web.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.base.entity.BaseJob;

/**
 * @ClassName BaseJobMapper
 * @Description 定时任务 Mapper 接口
 **/
public interface BaseJobMapper extends BaseMapper<BaseJob> {

}
