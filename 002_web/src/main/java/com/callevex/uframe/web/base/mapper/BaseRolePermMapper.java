package com.callevex.uframe.web.base.mapper;

import com.callevex.uframe.mybatis.core.UFrameMapper;
import com.callevex.uframe.web.base.entity.BaseRolePerm;

/**
 * @ClassName BaseRolePermMapper
 * @Description 角色资源关联 Mapper 接口
 **/
public interface BaseRolePermMapper extends UFrameMapper<BaseRolePerm> {

}
