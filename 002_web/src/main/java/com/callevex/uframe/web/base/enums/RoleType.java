/*
 * Role kinds: administrator, operations staff and ordinary user, each with a Chinese label that
 * text() returns for the "角色类型" dictionary.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

/**
 * 角色类型
 */
@Dic("角色类型")
public enum RoleType implements IDic {

    ADMIN("管理员"), DEVOPS("运维人员"), USER("普通用户");

    private String text;

    RoleType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }

}
