/*
 * Unchecked counterpart of UFrameException: its varargs constructors format `{}` placeholders with
 * Hutool `StrUtil.format`, then pass the result on to RuntimeException.
 */
package com.callevex.uframe.common.exception;

import cn.hutool.core.util.StrUtil;

/**
 * 运行时异常类
 *
 * 消息支持 StrUtil.format 格式的占位参数
 */
public class UFrameRuntimeException extends RuntimeException {

    public UFrameRuntimeException(String format, Object ...args) {
        this(StrUtil.format(format, args));
    }

    public UFrameRuntimeException(String format, Throwable cause, Object ...args) {
        this(StrUtil.format(format, args), cause);
    }

    /**
     * A call with only a message string resolves to this constructor rather than the varargs one,
     * so no placeholder formatting is applied.
     */
    public UFrameRuntimeException(String message) {
        super(message);
    }

    public UFrameRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UFrameRuntimeException(Throwable cause) {
        super(cause);
    }
}
