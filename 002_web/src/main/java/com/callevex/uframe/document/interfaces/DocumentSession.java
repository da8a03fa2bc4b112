package com.callevex.uframe.document.interfaces;

import com.callevex.uframe.document.exception.DocumentException;
import com.callevex.uframe.document.modal.DocumentInfo;

import java.io.File;
import java.io.InputStream;

/**
 * @Description: 文档存储会话, 文档以UUID为ID存取
 */
public interface DocumentSession {

    /**
     * 保存文档
     * @param path 存储目录(相对文档根目录, 空串为根目录)
     * @param stream 文件内容, 读完后关闭
     * @param fileName 文件名
     * @return 文档信息, 含新的文档ID
     */
    DocumentInfo putFile(String path, InputStream stream, String fileName) throws DocumentException;

    /**
     * 保存文档
     * @param path 存储目录(相对文档根目录, 空串为根目录)
     * @param file 文件, 内容被复制, 原文件保留
     * @param fileName 文件名
     * @return 文档信息, 含新的文档ID
     */
    DocumentInfo putFile(String path, File file, String fileName) throws DocumentException;

    /**
     * 文档是否存在
     */
    boolean exist(String id) throws DocumentException;

    /**
     * 文档信息, 文档不存在时抛出异常
     */
    DocumentInfo getFileInfo(String id) throws DocumentException;

    /**
     * 读取文档内容, 由调用方关闭
     */
    InputStream readFile(String id) throws DocumentException;
}
