/*
 * Dictionary-type enum whose two constants each carry a display label, which text() returns to
 * satisfy the IDic contract.
 */
package com.callevex.uframe.web.module.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

@Dic("字典类型")
public enum DicType implements IDic {
    LIST("列表"),
    TREE("树形")
    ;
    private String text;

    DicType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
