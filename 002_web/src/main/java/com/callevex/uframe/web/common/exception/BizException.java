/*
 * Unchecked business failure carrying either a message or a wrapped cause, so throwers need no
 * throws clause.
 */
package com.callevex.uframe.web.common.exception;

/**
 * 业务异常，消息会直接返回给前端
 */
public class BizException extends RuntimeException {

    public BizException(String message) {
        super(message);
    }

    public BizException(Throwable cause) {
        super(cause);
    }
}
