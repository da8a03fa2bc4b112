/*
 * Lets an operator inspect and change the running logback configuration and fetch past log files,
 * with every endpoint gated by the ONLINE-LOG page. Level changes go directly to the logback
 * LoggerContext obtained from SLF4J, so they take effect at once in this process. applyLogs can
 * also hand the same changes to BaseLoggerService to persist them. resetLogger asks
 * UFrameModuleManager to load the logger settings again. The read endpoints and the download check
 * rely on BaseLoggerService for the root level, the logger list and the history log files.
 */
package com.callevex.uframe.web.base.api;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.common.exception.UFrameRuntimeException;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.entity.BaseLogger;
import com.callevex.uframe.web.base.enums.LogLevel;
import com.callevex.uframe.web.base.service.BaseLoggerService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.entity.Deleted;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.validation.constraints.NotBlank;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 日志管理
 * </p>
 */
@Api(value = "在线日志", tags = "在线日志")
@RestController
@RequestMapping(value = "/api/base/onlinelog")
@Validated
public class ApiOnlineLogController extends BaseController {

    @Autowired
    BaseLoggerService loggerService;

    @Autowired
    UFrameModuleManager moduleManager;

    @RequiresPages("ONLINE-LOG")
    @ApiOperation("更改根级别日志等级")
    @GetMapping(value = "/changeRootLevel")
    public JsonResult changeRootLevel(@ApiParam(value = "日志级别:OFF,ERROR,WARN,INFO,DEBUG,TRACE,ALL", required = true) @NotBlank String level) {
        // The cast holds only when logback is the SLF4J binding; otherwise it throws
        // ClassCastException.
        LoggerContext logbackContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = logbackContext.getLogger(Logger.ROOT_LOGGER_NAME);
        // Logback's Level.valueOf maps a name it does not recognise to DEBUG instead of failing,
        // and the change reaches every logger that inherits from root.
        logger.setLevel(Level.valueOf(level));
        return JsonResult.ok("成功设置当前日志级别为[" + level + "]");
    }

    @RequiresPages("ONLINE-LOG")
    @ApiOperation(
            value = "保存日志更改",
            notes = "logs:json格式的数组[{loggername:xxx,level:debug,removed:true}], store:为true时会保存到数据库中,下次启动仍会生效"
    )
    @PostMapping(value = "/applyLogs")
    public JsonResult applyLogs(@ApiParam(value = "日志json数组", required = true) String logs, @ApiParam("是否持久化") boolean store) {
        // Each array element is expected to be an object with loggername, level and removed; a
        // non-object element fails the cast below.
        JSONArray logArray = JSONArray.parseArray(logs);
        LoggerContext logbackContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        Iterator<Object> iterator = logArray.iterator();
        List<BaseLogger> storelist = new ArrayList<>();
        while (iterator.hasNext()) {
            JSONObject log = (JSONObject) iterator.next();
            boolean removed = log.getBoolean("removed");
            String level = log.getString("level");
            String name = log.getString("loggername");
            // Logback's getLogger creates the named logger when it does not exist yet.
            Logger logger = logbackContext.getLogger(name);
            if (logger != null) {
                if (removed) {
                    // A null level makes the logger inherit its effective level from its nearest
                    // ancestor again.
                    logger.setLevel(null);
                } else {
                    logger.setLevel(Level.valueOf(level));
                }
            }
            // Persisted entries are only collected here and written in one call after the loop;
            // removed entries are kept with Deleted.YES rather than dropped.
            if (store) {
                BaseLogger storelog = new BaseLogger();
                storelog.setName(name);
                storelog.setLevel(LogLevel.valueOf(level));
                storelog.setDeleted(removed ? Deleted.YES : Deleted.NO);
                storelist.add(storelog);
            }
        }
        if (store) {
            loggerService.storeLoggerSetting(storelist);
        }
        // The response carries the root level as it stands after all changes.
        Logger rootlogger = logbackContext.getLogger(Logger.ROOT_LOGGER_NAME);

        return JsonResult.ok("日志设置更新成功").data(rootlogger.getLevel().toString());
    }

    @RequiresPages("ONLINE-LOG")
    @ApiOperation(
            value = "还原日志设置",
            notes = "将日志设置还原为初始状态(数据库储存的日志设置信息)"
    )
    @GetMapping(value = "/resetLogger")
    public JsonResult resetLogger() {
        // Delegates the reload of the logger settings to the module manager.
        moduleManager.loadLoggerSetting();
        return JsonResult.ok("成功重置日志规则为启动时的初始设置");
    }


    @RequiresPages("ONLINE-LOG")
    @ApiOperation(value = "获取根日志级别")
    @GetMapping("/rootLevel")
    public JsonResult rootLevel() {
        return JsonResult.ok().data(loggerService.getRootLevel());
    }

    @RequiresPages("ONLINE-LOG")
    @ApiOperation(value = "获取日志列表")
    @GetMapping("/loggerList")
    public JsonResult loggerList() {
        return JsonResult.ok().data(loggerService.currentLoggerList());
    }

    @RequiresPages("ONLINE-LOG")
    @ApiOperation(value = "获取历史日志列表")
    @GetMapping("/hisLogList")
    public JsonResult hisLogList() {
        return JsonResult.ok().data(loggerService.hisLogList());
    }

    @RequiresPages("ONLINE-LOG")
    @ApiOperation(
            value = "下载指定文件",
            notes = "file为base64编码过后的文件地址"
    )
    @GetMapping(value = "/download")
    public ResponseEntity<FileSystemResource> download(@ApiParam(value = "Base64编码的文件路径", required = true) @NotBlank String file) {
        // The path arrives Base64-encoded; hutool decodes it as UTF-8 text.
        String decodePath = Base64.decodeStr(file);
        File logfile = new File(decodePath);
        // Only the files of the history log list (the log folder) are served.
        boolean listed = loggerService.hisLogList().stream().anyMatch(l -> l.getFileAbsolutePath().equals(FileUtil.getAbsolutePath(logfile)));
        // Matching compares absolute paths exactly, so the decoded path must resolve to the same
        // string as a listed entry; existence is checked afterwards, and either failure gives the
        // same not-found error.
        if (listed && logfile.exists()) {
            return renderFile(logfile);
        } else {
            throw new UFrameRuntimeException("file[" + decodePath + "]文件未找到");
        }
    }
}
