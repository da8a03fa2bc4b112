package com.callevex.uframe.web.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.base.entity.BaseOptLog;

/**
 * @ClassName BaseOptLogMapper
 * @Description 操作信息 Mapper 接口
 **/
public interface BaseOptLogMapper extends BaseMapper<BaseOptLog> {

}
