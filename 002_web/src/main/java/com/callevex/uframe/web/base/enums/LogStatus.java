/*
 * Records the outcome of an operation log entry, error or success, with a label that text()
 * returns for the "操作日志状态" dictionary.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

/**
 * 操作日志状态
 */
@Dic("操作日志状态")
public enum LogStatus implements IDic {

    ERROR("出错"), SUCCESS("成功");

    private String text;

    LogStatus(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }

}
