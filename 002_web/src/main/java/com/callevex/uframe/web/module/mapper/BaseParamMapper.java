/*
 * MyBatis-Plus mapper that gives BaseParam the inherited CRUD methods and adds none.
 */
package com.callevex.uframe.web.module.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.module.entity.BaseParam;

public interface BaseParamMapper extends BaseMapper<BaseParam> {
}
