/*
 * Tells whether an organization node is an organization or a department, with labels that text()
 * returns for the "机构类型" dictionary.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

/**
 * 机构类型
 */
@Dic("机构类型")
public enum OrgType implements IDic {

    ORG("机构"),DEPT("部门");

    private String text;

    OrgType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }

}
