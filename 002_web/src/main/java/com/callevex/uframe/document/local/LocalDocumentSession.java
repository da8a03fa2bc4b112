/*
 * Stores documents on local disk. Content goes to root/folder/id, and a JSON record with fileName,
 * fileSize and path sits at root/id.json. Saving writes the content first and the record second.
 * Each lookup by id starts from the record, which tells where the content lives.
 */
package com.callevex.uframe.document.local;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.document.exception.DocumentException;
import com.callevex.uframe.document.interfaces.DocumentSession;
import com.callevex.uframe.document.modal.DocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * @Description: 本地磁盘文档会话.
 * 文件内容保存为 根目录/存储目录/文档ID, 文档信息保存为 根目录/文档ID.json (文件名、大小、存储目录)
 */
public class LocalDocumentSession implements DocumentSession {

    private static final String META_SUFFIX = ".json";

    private final File root;

    public LocalDocumentSession(File root) {
        this.root = root;
    }

    @Override
    public DocumentInfo putFile(String path, InputStream stream, String fileName) throws DocumentException {
        // A fresh random UUID per call, so saving the same file name twice yields two separate
        // documents.
        String id = IdUtil.randomUUID();
        // A null path is stored as the empty string, which dataFile maps to the root itself.
        String folder = StrUtil.nullToEmpty(path);
        File target = dataFile(folder, id);
        try {
            FileUtil.writeFromStream(stream, target);
        } catch (IORuntimeException e) {
            throw new DocumentException("文档保存失败:" + fileName, e);
        }
        // The size is read back from the written file, so it is the stored byte count.
        return saveInfo(id, folder, fileName, target.length());
    }

    @Override
    public DocumentInfo putFile(String path, File file, String fileName) throws DocumentException {
        // The stream opened here is closed after the copy. A DocumentException from the inner call
        // passes through unchanged because it is not an IOException.
        try (InputStream stream = FileUtil.getInputStream(file)) {
            return putFile(path, stream, fileName);
        } catch (IOException | IORuntimeException e) {
            throw new DocumentException("文档保存失败:" + fileName, e);
        }
    }

    @Override
    public boolean exist(String id) throws DocumentException {
        File meta = metaFile(id);
        // True only when both files exist. An unreadable record throws instead of returning false,
        // and a record without path looks in the root.
        return meta.isFile() && dataFile(readMeta(meta).getString("path"), id).isFile();
    }

    @Override
    public DocumentInfo getFileInfo(String id) throws DocumentException {
        File meta = metaFile(id);
        // Only the record is checked here, so info is returned even when the content file is gone.
        if (!meta.isFile()) {
            throw new DocumentException("文档不存在:" + id);
        }
        JSONObject json = readMeta(meta);
        DocumentInfo info = new DocumentInfo();
        info.setId(id);
        info.setFileName(json.getString("fileName"));
        info.setFileSize(json.getLong("fileSize"));
        return info;
    }

    @Override
    public InputStream readFile(String id) throws DocumentException {
        File meta = metaFile(id);
        if (!meta.isFile()) {
            throw new DocumentException("文档不存在:" + id);
        }
        try {
            // A record whose content file is missing surfaces here as a read failure, not as not
            // found.
            return new FileInputStream(dataFile(readMeta(meta).getString("path"), id));
        } catch (FileNotFoundException e) {
            throw new DocumentException("文档读取失败:" + id, e);
        }
    }

    /**
     * 写入文档信息
     */
    private DocumentInfo saveInfo(String id, String folder, String fileName, long fileSize) throws DocumentException {
        JSONObject json = new JSONObject();
        json.put("fileName", fileName);
        json.put("fileSize", fileSize);
        json.put("path", folder);
        try {
            FileUtil.writeString(json.toJSONString(), metaFile(id), StandardCharsets.UTF_8);
        } catch (IORuntimeException e) {
            // Removes the content just written, so no content file is left without a record.
            FileUtil.del(dataFile(folder, id));
            throw new DocumentException("文档信息保存失败:" + fileName, e);
        }
        DocumentInfo info = new DocumentInfo();
        info.setId(id);
        info.setFileName(fileName);
        info.setFileSize(fileSize);
        return info;
    }

    private JSONObject readMeta(File meta) throws DocumentException {
        try {
            // I/O errors and malformed JSON both arrive as runtime exceptions and become a
            // DocumentException naming the record file.
            return JSON.parseObject(FileUtil.readString(meta, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new DocumentException("文档信息读取失败:" + meta.getName(), e);
        }
    }

    private File metaFile(String id) {
        // Records sit directly in the root whatever the folder, which is why an id alone finds
        // them.
        return FileUtil.file(root, id + META_SUFFIX);
    }

    /**
     * 文件内容位置, 存储目录为空时在根目录下
     */
    private File dataFile(String folder, String id) {
        // For folder "a/b" and id X this gives root/a/b/X; for "" it gives root/X.
        return StrUtil.isEmpty(folder) ? FileUtil.file(root, id) : FileUtil.file(root, folder, id);
    }
}
