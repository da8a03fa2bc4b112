/*
 * Dictionary enum of user account states, each carrying a Chinese display text that text()
 * returns.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

/**
 * 用户状态
 */
@Dic("用户状态")
public enum UserStatus implements IDic {

    /**
     * LOCK 由密码错误次数达到上限产生, DORMANT 为长时间未登录, EXPIRE 为密码过期。
     */
    NORMAL("正常"), LOCK("锁定"), EXPIRE("密码过期"), DORMANT("休眠"), DISABLE("禁用");

    private String text;

    /**
     * The text is fixed per constant and never changed after construction.
     */
    UserStatus(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }

}
