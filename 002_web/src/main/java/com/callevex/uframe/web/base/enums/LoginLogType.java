/*
 * Lists the kinds of login log entry: login, logout, failed login and expiry by timeout, each with
 * a label that text() returns for the "登录日志类型" dictionary.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 登录日志类型
 */
@Dic("登录日志类型")
@ApiModel("登录日志类型")
public enum  LoginLogType implements IDic {

    @ApiModelProperty("登录")
    LOGIN("登录"),

    @ApiModelProperty("退出")
    LOGOUT("退出"),

    @ApiModelProperty("退出")
    ERROR("登录失败"),

    @ApiModelProperty("超时失效")
    TIMEOUT("超时失效");

    private String text;

    LoginLogType(String text) {
        this.text = text;
    }

    /**
     * The label comes from the constructor argument, so ERROR returns "登录失败".
     */
    @Override
    public String text() {
        return text;
    }

}
