/*
 * Lists the operation kinds that an operation log can record. Each constant carries the display
 * text that `text()` returns for the IDic contract. `@Dic` marks the enum as a dictionary, and
 * OptLog defaults its `type` to SELECT.
 */
package com.callevex.uframe.common.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

/**
 * 操作类型
 */
@Dic(value = "日志类型")
public enum LogType implements IDic {
    PAGE("访问页面"),
    /**
     * 查询
     */
    SELECT("查询"),
    /**
     * 新增
     */
    INSERT("插入"),
    /**
     * 修改
     */
    UPDATE("更新"),
    /**
     * 删除
     */
    DELETE("删除"),
    /**
     * 导入
     */
    IMPORT("导入"),

    /**
     * 导出
     */
    EXPORT("导出"),

    /**
     * 登录
     */
    LOGIN("登录"),
    /**
     * 登出
     */
    LOGOUT("注销登陆"),
    /**
     * 修改密码
     */
    CHANGE_PASSWORD("修改密码"),
    /**
     * 授权
     */
    CHANGE_ROLE("权限修改"),

    GENCODE("生成代码"),

    UNAUTHORIZED_ACCESS("越权访问"),

    OTHER("其他操作")
    ;

    /**
     * Set once by the constructor and returned unchanged by `text()`, so the display text cannot
     * change after the enum loads.
     */
    private String text;

    LogType(String text){
        this.text = text;
    }
    @Override
    public String text(){
        return text;
    }
}
