package com.callevex.uframe.web.base.mapper;

import com.callevex.uframe.mybatis.core.UFrameMapper;
import com.callevex.uframe.web.base.entity.BaseDevopser;

/**
 * @ClassName BaseDevopserMapper
 * @Description 开发人员管理 Mapper 接口
 **/
public interface BaseDevopserMapper extends UFrameMapper<BaseDevopser> {

}
