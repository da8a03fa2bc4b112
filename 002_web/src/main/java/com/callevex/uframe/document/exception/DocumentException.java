/*
 * Checked exception that the document session methods throw on storage failures, optionally
 * wrapping the cause.
 */
package com.callevex.uframe.document.exception;

/**
 * @Description: 文档存储异常
 */
public class DocumentException extends Exception {

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
