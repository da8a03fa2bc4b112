/*
 * MyBatis-Plus mapper that gives BaseDic the inherited CRUD methods and adds none.
 */
package com.callevex.uframe.web.module.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.module.entity.BaseDic;

public interface BaseDicMapper extends BaseMapper<BaseDic> {
}
