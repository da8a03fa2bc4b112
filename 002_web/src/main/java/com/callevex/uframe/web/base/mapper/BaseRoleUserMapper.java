package com.callevex.uframe.web.base.mapper;

import com.callevex.uframe.mybatis.core.UFrameMapper;
import com.callevex.uframe.web.base.entity.BaseRoleUser;

/**
 * @ClassName BaseRoleUserMapper
 * @Description 角色用户关联 Mapper 接口
 **/
public interface BaseRoleUserMapper extends UFrameMapper<BaseRoleUser> {

}
