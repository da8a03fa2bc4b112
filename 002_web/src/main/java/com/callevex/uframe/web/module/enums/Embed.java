/*
 * Built-in flag enum; Y and N each hold a display label that text() returns for the IDic contract.
 */
package com.callevex.uframe.web.module.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

@Dic("是否内置")
public enum Embed implements IDic {
    Y("内置"),
    N("非内置");
    
    private String text;

    Embed(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
