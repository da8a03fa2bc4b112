/*
 * Enabled-state enum; Y and N each hold a display label that text() returns for the IDic contract.
 */
package com.callevex.uframe.web.module.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

@Dic("启用状态")
public enum Enabled implements IDic {
    Y("启用"),
    N("停用");
    
    private String text;

    Enabled(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
