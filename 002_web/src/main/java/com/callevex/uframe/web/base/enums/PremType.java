/*
 * Permission kinds, a menu or a button, each with a label that text() returns for the "权限类型"
 * dictionary.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

/**
* 权限类型
*/
@Dic("权限类型")
public enum PremType implements IDic {

    MENU("菜单"),BUTTON("按钮");

    private String text;

    PremType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }

}
