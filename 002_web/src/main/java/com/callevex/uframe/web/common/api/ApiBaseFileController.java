/*
 * Serves the file API under /api/base/file. Uploads are stored through BaseFileService, either
 * whole or chunk by chunk. A finished upload gets a download URL that points back at this
 * controller's /download endpoint, which reads the file through a DocumentManager session. getName
 * turns a comma-separated list of ids into matching file names. Checked DocumentException failures
 * are wrapped in UFrameRuntimeException.
 */
package com.callevex.uframe.web.common.api;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.common.exception.UFrameRuntimeException;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.document.config.DocumentManager;
import com.callevex.uframe.document.exception.DocumentException;
import com.callevex.uframe.document.interfaces.DocumentSession;
import com.callevex.uframe.document.modal.DocumentInfo;
import com.callevex.uframe.web.common.consts.ComConst;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.service.BaseFileService;
import com.callevex.uframe.web.module.util.FrameUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(value = "文档接口", tags = "文档接口")
@RestController
@RequestMapping(ComConst.API_PERFIX + "/base/file")
@Validated
public class ApiBaseFileController  extends BaseController {

    @Autowired
    private DocumentManager documentManager;

    @Autowired
    private BaseFileService fileService;

    @ApiOperation(value = "文档上传", notes = "文档上传,支持分片上传,chunk和chunks参数不为空时开启分片上传支持,同时需要传递offset,name,uuid")
    @PostMapping("/upload")
    public JsonResult upload(
            @RequestParam("file") MultipartFile file,
            @ApiParam(value = "分片上传:当前分片数") Integer chunk,
            @ApiParam(value = "分片上传:总片数") Integer chunks,
            @ApiParam(value = "分片上传:偏移量") Long offset,
            @ApiParam(value = "分片上传:文件名") String name,
            @ApiParam(value = "分片上传:文件唯一编码") String uuid) {
        DocumentInfo info;
        // Chunked mode needs both chunk and chunks; offset, uuid and name are passed through
        // without being checked here. If either count is missing, the file is stored in one piece.
        if(chunk != null && chunks != null) {
            // 分片上传
            info =  fileService.uploadFileWithChunk(file, chunk, chunks, offset, uuid, name);
        } else {
            // 普通上传
            info =  fileService.uploadFile(file);
        }
        // A null result is answered with the "chunk upload finished" message and no data. A
        // non-null result is the stored document.
        if(info != null) {
            // For example, id "abc" gives the URL "/api/base/file/download?id=abc", which matches
            // the mapping of download below.
            info.setUrl(ComConst.API_PERFIX + "/base/file/download?id=" + info.getId());
            return JsonResult.ok("上传完成").data(info);
        } else {
            return JsonResult.ok("分片上传完成");
        }
    }

    @ApiOperation(value = "文件下载", notes = "返回文件流")
    @GetMapping("/download")
    public ResponseEntity download(@ApiParam(value = "文件id", required = true) String id) {
        // A blank id gets a null response before any session is opened; so does an id that the
        // session reports as not existing.
        if(StrUtil.isBlank(id)) {
            return null;
        }
        try {
            DocumentSession session = documentManager.getSession();
            if(!session.exist(id)) {
                return null;
            }
            DocumentInfo fileInfo = session.getFileInfo(id);
            InputStream stream = session.readFile(id);
            // The stored file name and size go to BaseController.renderFile together with the
            // stream, so the response describes the original file.
            return renderFile(stream, fileInfo.getFileName(), fileInfo.getFileSize());
        } catch (DocumentException e) {
            throw new UFrameRuntimeException("文件下载出错", e);
        }
    }

    @ApiOperation(value = "获取文件名", notes = "支持多个文件ID,多个文件ID用逗号分隔,返回逗号分隔的文件名")
    @GetMapping("/getName")
    public JsonResult fileInfo(@ApiParam(value = "文件id,多个用逗号分隔", required = true) String keys) {
        DocumentSession session = documentManager.getSession();
        List<String> names = new ArrayList<>();
        try {
            if(StrUtil.isNotEmpty(keys)) {
                // Each token is handled separately. For "a.txt,<uuid>" the result is
                // "a.txt,<stored name of that uuid>".
                String[] keyArray = keys.split(",");
                for (String key : keyArray) {
                    // Only tokens that pass FrameUtil.isUUID are looked up in storage; any other
                    // token is copied into the result as is.
                    if(FrameUtil.isUUID(key)) {
                        DocumentInfo fileInfo = session.getFileInfo(key);
                        names.add(fileInfo.getFileName());
                    } else {
                        names.add(key);
                    }
                }
            }
        } catch (DocumentException e) {
            throw new UFrameRuntimeException("文件上传出错", e);
        }
        // Null or empty keys leave the list empty, so the data is an empty joined string.
        return JsonResult.ok().data(CollUtil.join(names, ","));
    }
}
