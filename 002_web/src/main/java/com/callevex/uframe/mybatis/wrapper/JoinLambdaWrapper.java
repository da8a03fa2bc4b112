/*
 * Lambda query wrapper for join queries that maps getters of classes with no MyBatis-Plus table
 * info onto columns of the main table, aliased t.
 */
package com.callevex.uframe.mybatis.wrapper;

import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.github.yulichang.toolkit.LambdaUtils;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

/**
 * 联表查询的Lambda条件构造器，主表为调用的Mapper对应的表（别名t）
 *
 * @param <T> 主表实体类型
 */
public class JoinLambdaWrapper<T> extends MPJLambdaWrapper<T> {

    /**
     * 主表别名
     */
    private static final String MAIN_TABLE_ALIAS = "t";

    public JoinLambdaWrapper() {
        super();
    }

    /**
     * 实体基类（如BaseEntity::getDeleted）没有表信息，其字段按主表的列处理
     */
    @Override
    protected String columnToString(SFunction<?, ?> column) {
        if (TableInfoHelper.getTableInfo(LambdaUtils.getEntityClass(column)) == null) {
            // For example, BaseEntity::getDeleted becomes t.deleted, and a property createTime
            // becomes t.create_time.
            return MAIN_TABLE_ALIAS + "." + StringUtils.camelToUnderline(LambdaUtils.getName(column));
        }
        // Mapped entities keep the join library's own column and alias handling.
        return super.columnToString(column);
    }
}
