/*
 * Superclass that gives entities a deleted flag. With @TableLogic, MyBatis-Plus turns deletes into
 * flag updates and filters flagged rows out of queries.
 */
package com.callevex.uframe.web.common.entity;

import com.baomidou.mybatisplus.annotation.TableLogic;

/**
 * 实体基类，持有逻辑删除标记（取值见Deleted）
 */
public class BaseEntity {

    /**
     * 逻辑删除标记：0未删除，1已删除
     */
    @TableLogic
    private Integer deleted;

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }
}
