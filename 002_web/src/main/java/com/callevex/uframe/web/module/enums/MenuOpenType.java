package com.callevex.uframe.web.module.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

@Dic("菜单打开方式")
public enum MenuOpenType implements IDic {
    /**
     * TAB opens the menu page in a tab of the main page.
     */
    TAB("标签页");

    private String text;

    MenuOpenType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
