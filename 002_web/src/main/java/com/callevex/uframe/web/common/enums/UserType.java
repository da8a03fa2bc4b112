/*
 * Ranks the three user types by level, where a smaller level means more privilege; callers compare
 * levels numerically, so SUPERADMIN (0) passes any "level <= DEVOPS" check.
 */
package com.callevex.uframe.web.common.enums;

/**
 * 用户类型: 超级管理员 --> 开发运维人员 --> 普通用户
 */
public enum UserType {
    /**
     * 超级管理员
     */
    SUPERADMIN("超级管理员", 0),
    /**
     * 开发运维人员
     */
    DEVOPS("开发运维人员", 1),
    /**
     * 普通用户
     */
    USER("普通用户", 2);

    private String text;
    private Integer level;

    UserType(String text, Integer level) {
        this.text = text;
        this.level = level;
    }

    public String getText() {
        return text;
    }

    public Integer getLevel() {
        return level;
    }
}
