package com.callevex.uframe.web.common.model;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

/**
 * @Description: 分块文件写入器, 各分块按偏移量写入同一临时文件, 所有分块到达(顺序不限)后文件完整
 */
public class ChunkFileWriter {

    /**
     * 总块数
     */
    private final int chunks;

    /**
     * 已写入的块序号
     */
    private final Set<Integer> writtenChunks = new HashSet<>();

    /**
     * 临时文件
     */
    private final File file;

    /**
     * @param uuid 文件唯一编码, 临时文件以此命名
     * @param chunks 总块数
     */
    public ChunkFileWriter(String uuid, Integer chunks) {
        this.chunks = chunks;
        this.file = FileUtil.file(FileUtil.getTmpDir(), "uframe_chunk_" + uuid);
        FileUtil.del(this.file);
    }

    /**
     * 写入一个分块
     * @param chunk 块序号
     * @param offset 块在文件中的偏移量
     * @param bytes 块内容
     * @return 所有块均已写入时返回true
     */
    public synchronized boolean writeBytes(Integer chunk, Long offset, byte[] bytes) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(offset);
            raf.write(bytes);
        }
        writtenChunks.add(chunk);
        return writtenChunks.size() >= chunks;
    }

    /**
     * 临时文件
     */
    public File getFile() {
        return file;
    }
}
