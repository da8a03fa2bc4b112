/*
 * Script execution status enum with four states, each holding a display label that text() returns
 * for the IDic contract.
 */
package com.callevex.uframe.web.module.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

@Dic("脚本执行状态")
public enum ScriptExecuted implements IDic {
    Y("已经执行"),
    N("未执行"),
    TODO("待执行"),
    ERROR("执行失败");
    
    private String text;

    ScriptExecuted(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
