/*
 * Checked business exception whose varargs constructors fill `{}` placeholders through Hutool
 * `StrUtil.format` before handing the text to the plain message constructors.
 */
package com.callevex.uframe.common.exception;

import cn.hutool.core.util.StrUtil;

/**
 * 业务异常类
 *
 * 消息支持 StrUtil.format 格式的占位参数
 */
public class UFrameException extends Exception {

    public UFrameException(String format, Object ...args) {
        this(StrUtil.format(format, args));
    }

    /**
     * The cause comes before the varargs, so it is never taken as a format argument; for example
     * `("id {} missing", e, 7)` gives "id 7 missing".
     */
    public UFrameException(String format, Throwable cause, Object ...args) {
        this(StrUtil.format(format, args), cause);
    }

    public UFrameException(String message) {
        super(message);
    }

    public UFrameException(String message, Throwable cause) {
        super(message, cause);
    }

    public UFrameException(Throwable cause) {
        super(cause);
    }
}
