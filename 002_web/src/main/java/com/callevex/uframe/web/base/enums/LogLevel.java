/*
 * Log levels for the "日志级别" dictionary.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

@Dic("日志级别")
public enum LogLevel implements IDic {
    TRACE,DEBUG,INFO,WARN,ERROR,ALL,OFF;

    /**
     * Returns the constant's own name, so WARN gives "WARN" and not a translated label.
     */
    @Override
    public String text() {
        return this.name();
    }
}
