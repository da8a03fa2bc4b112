/*
 * Plain carrier of a document's id, name, size in bytes and download url. LocalDocumentSession
 * fills id, fileName and fileSize but never url, which stays null unless the caller sets it.
 */
package com.callevex.uframe.document.modal;

/**
 * @Description: 文档信息
 */
public class DocumentInfo {

    /**
     * 文档ID(UUID)
     */
    private String id;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件大小(字节)
     */
    private Long fileSize;

    /**
     * 下载地址
     */
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Boxed, so it is null when a stored record has no fileSize.
     */
    public Long getFileSize() {
        return fileSize;
    }

    public String getUrl() {
        return url;
    }
}
