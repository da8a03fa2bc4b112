/*
 * Describes one historical log file, with its name, size, absolute path and path all held as
 * strings.
 */
package com.callevex.uframe.web.base.model;

/**
 * @ClassName HisLog
 * @Description 历史日志
 **/
public class HisLog {

    /**
     * The fields are public, so they can be read or written directly as well as through the
     * accessors below.
     */
    public String fileName;
    /**
     * Size is text, so its unit and format are whatever the code filling it chose.
     */
    public String fileSize;
    public String fileAbsolutePath;
    public String filePath;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
