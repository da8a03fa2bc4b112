package com.callevex.uframe.web.base.mapper;

import com.callevex.uframe.mybatis.core.UFrameMapper;
import com.callevex.uframe.web.base.entity.BaseRole;

/**
 * @ClassName BaseRoleMapper
 * @Description 角色表 Mapper 接口
 **/
public interface BaseRoleMapper extends UFrameMapper<BaseRole> {

}
