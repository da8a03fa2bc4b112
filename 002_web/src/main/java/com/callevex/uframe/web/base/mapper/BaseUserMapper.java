package com.callevex.uframe.web.base.mapper;

import com.callevex.uframe.mybatis.core.UFrameMapper;
import com.callevex.uframe.web.base.entity.BaseUser;

/**
 * @ClassName BaseUserMapper
 * @Description 用户表 Mapper 接口
 **/
public interface BaseUserMapper extends UFrameMapper<BaseUser> {

}
