package com.callevex.uframe.web.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.base.entity.BaseLoginLog;

/**
 * @ClassName BaseLoginLogMapper
 * @Description 登录日志记录表 Mapper 接口
 **/
public interface BaseLoginLogMapper extends BaseMapper<BaseLoginLog> {

}
