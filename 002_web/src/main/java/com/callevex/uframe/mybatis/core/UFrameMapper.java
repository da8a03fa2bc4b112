package com.callevex.uframe.mybatis.core;

import com.github.yulichang.base.MPJBaseMapper;

/**
 * 支持联表查询的Mapper（selectJoinPage、selectJoinOne等）
 *
 * @param <T> 实体类型
 */
public interface UFrameMapper<T> extends MPJBaseMapper<T> {
}
