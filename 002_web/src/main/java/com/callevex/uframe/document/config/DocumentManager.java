/*
 * Spring bean that hands out local-disk document sessions rooted at uframe.document.path, which
 * defaults to ./data/documents relative to the working directory.
 */
package com.callevex.uframe.document.config;

import com.callevex.uframe.document.interfaces.DocumentSession;
import com.callevex.uframe.document.local.LocalDocumentSession;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @Description: 文档管理器, 文档保存在本地目录 uframe.document.path 下
 */
@Component
public class DocumentManager {

    @Value("${uframe.document.path:./data/documents}")
    private String documentPath;

    /**
     * 获取文档会话
     */
    public DocumentSession getSession() {
        // A new session is built per call, and it holds nothing but the root directory.
        return new LocalDocumentSession(new File(documentPath));
    }
}
