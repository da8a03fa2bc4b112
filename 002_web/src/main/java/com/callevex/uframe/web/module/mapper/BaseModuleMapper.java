/*
 * MyBatis-Plus mapper that gives BaseModule the inherited CRUD methods and adds none.
 */
package com.callevex.uframe.web.module.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.module.entity.BaseModule;

public interface BaseModuleMapper extends BaseMapper<BaseModule> {
}
