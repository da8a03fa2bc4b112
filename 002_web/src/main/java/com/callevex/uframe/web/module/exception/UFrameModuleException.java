/*
 * Runtime exception for module errors; every constructor passes its arguments straight to
 * UFrameRuntimeException without adding state.
 */
package com.callevex.uframe.web.module.exception;

import com.callevex.uframe.common.exception.UFrameRuntimeException;

/**
 * 模块业务相关异常
 */
public class UFrameModuleException extends UFrameRuntimeException {
    /**
     * Takes a format string plus arguments, and the superclass decides how the arguments are
     * merged into the message.
     */
    public UFrameModuleException(String format, Object... arguments) {
        super(format, arguments);
    }

    public UFrameModuleException(String format, Throwable cause, Object... arguments) {
        super(format, cause, arguments);
    }

    public UFrameModuleException(String message) {
        super(message);
    }

    public UFrameModuleException(String message, Throwable cause) {
        super(message, cause);
    }

    public UFrameModuleException(Throwable cause) {
        super(cause);
    }
}
