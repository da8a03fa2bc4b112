package com.callevex.uframe.web.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.base.entity.BaseDept;

/**
 * @ClassName BaseDeptMapper
 * @Description 部门信息 Mapper 接口
 **/
public interface BaseDeptMapper extends BaseMapper<BaseDept> {

}
