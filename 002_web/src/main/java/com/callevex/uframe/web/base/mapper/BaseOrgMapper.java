package com.callevex.uframe.web.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.uframe.web.base.entity.BaseOrg;

/**
 * @ClassName BaseOrgMapper
 * @Description 机构表 Mapper 接口
 **/
public interface BaseOrgMapper extends BaseMapper<BaseOrg> {
}
