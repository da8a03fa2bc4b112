package com.callevex.uframe.web.common.service;

import cn.hutool.core.io.FileUtil;

import com.callevex.uframe.document.config.DocumentManager;
import com.callevex.uframe.document.exception.DocumentException;
import com.callevex.uframe.document.interfaces.DocumentSession;
import com.callevex.uframe.document.modal.DocumentInfo;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.common.model.ChunkFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description: 基础功能文件
 */
@Service
public class BaseFileService {

    @Autowired
    private DocumentManager documentManager;

    //分块文件
    private Map<String, ChunkFileWriter> fileWriterMap = new ConcurrentHashMap<>();


    /**
     * 上传文件
     * @param file
     * @return
     */
    public DocumentInfo uploadFile(MultipartFile file){
        // A new session is taken on every call; nothing here closes it.
        DocumentSession session = documentManager.getSession();
        try {
            return session.putFile("", file.getInputStream(), file.getOriginalFilename());
        } catch (DocumentException | IOException e) {
            throw new BizException(e);
        }
    }

    /**
     * 分块上传
     * @param file
     * @param chunk 当前第几块
     * @param chunks 共多少块
     * @param offSet 偏移量
     * @param uuid
     * @return
     */
    public DocumentInfo uploadFileWithChunk(MultipartFile file, Integer chunk, Integer chunks, Long offSet, String uuid,String name){

        // All chunk requests that share a uuid share one writer. The chunks count given by the
        // first request that creates it is the one that counts.
        ChunkFileWriter writer = fileWriterMap.computeIfAbsent(uuid, key -> new ChunkFileWriter(key, chunks));

        try {
            // writeBytes returning true marks the last missing chunk. Any other result means more
            // requests with this uuid are still expected.
            if (writer.writeBytes(chunk,offSet,file.getBytes())) {
                //所有块都上传完毕,执行文件写存储
                File completeFile = writer.getFile();
                // The writer is dropped before storing, so a later request with the same uuid
                // starts a fresh writer.
                fileWriterMap.remove(uuid);
                DocumentSession session = documentManager.getSession();
                try {
                    return session.putFile("", completeFile, name);
                } finally {
                    // The assembled file is deleted whether putFile stores it or throws.
                    FileUtil.del(completeFile);
                }
            } else {
                //尚有块未上传完成
                return null;
            }
        } catch (IOException | DocumentException e) {
            // A failed upload drops its writer and temporary file and is reported, not taken for a
            // pending chunk.
            fileWriterMap.remove(uuid);
            FileUtil.del(writer.getFile());
            throw new BizException(e);
        }
    }
}
