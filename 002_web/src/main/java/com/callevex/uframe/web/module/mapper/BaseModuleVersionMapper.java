/*
 * MyBatis-Plus mapper that gives BaseModuleVersion the inherited CRUD methods and adds none of its
 * own.
 */
package com.callevex.uframe.web.module.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.module.entity.BaseModuleVersion;

public interface BaseModuleVersionMapper extends BaseMapper<BaseModuleVersion> {
}
