/*
 * Reads and stores logging configuration from the running Logback context. This covers the root
 * level, the loggers with an explicit level, a database copy of logger settings, and the log files
 * beside the rolling file appender's current file. LoggerFactory's factory is cast to Logback's
 * LoggerContext, so these methods need Logback as the SLF4J binding.
 */
package com.callevex.uframe.web.base.service;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.uframe.web.base.entity.BaseLogger;
import com.callevex.uframe.web.base.enums.LogLevel;
import com.callevex.uframe.web.base.mapper.BaseLoggerMapper;
import com.callevex.uframe.web.base.model.HisLog;
import com.callevex.uframe.web.common.exception.BizException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 日志配置 服务接口
 */
@Service
public class BaseLoggerService extends ServiceImpl<BaseLoggerMapper, BaseLogger> {

  /**
   * 存储日志配置信息
   *
   * @param loggersList 日志配置
   */
  public void storeLoggerSetting(List<BaseLogger> loggersList) {
    // A null wrapper deletes every row, so the saved list fully replaces the stored settings
    // instead of merging with them.
    baseMapper.delete(null);
    this.saveBatch(loggersList);
  }

  /**
   * 获取根日志级别
   *
   * @return 日志级别
   */
  public String getRootLevel() {
    LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    Logger logger = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
    return logger == null ? null : logger.getLevel().toString();
  }

  /**
   * 当前的日志配置信息列表
   *
   * @return 日志配置列表
   */
  public List<BaseLogger> currentLoggerList() {
    List<BaseLogger> loggerList = new ArrayList<>();
    LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
    List<Logger> list = loggerContext.getLoggerList();
    list.forEach(l -> {
      // Loggers that only inherit a level return null here and are skipped, so the list holds only
      // explicitly set levels.
      if (l.getLevel() != null && StrUtil.isNotEmpty(l.getName())) {
        BaseLogger baseLogger = new BaseLogger();
        baseLogger.setName(l.getName());
        // Relies on each Logback level name existing as a LogLevel constant; valueOf throws
        // otherwise.
        baseLogger.setLevel(LogLevel.valueOf(l.getLevel().toString()));
        loggerList.add(baseLogger);
      }
    });
    return loggerList;
  }

  /**
   * 历史日志列表 查询 ROLLING_FILE 配置的目录下的log文件
   *
   * @return 日志列表
   */
  public List<HisLog> hisLogList() {
    List<HisLog> hisLogList = new ArrayList<>();
    LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
    // 名称为ROOT的Logger
    Logger logger = context.getLogger(Logger.ROOT_LOGGER_NAME);
    // 获取文件对象
    Appender appender = logger.getAppender("ROLLING_FILE");
    if (appender == null) {
      throw new BizException("未找到名称为[ROLLING_FILE]appender 请检查日志配置文件中的 appender-name");
    }
    if (appender instanceof FileAppender) {
      FileAppender fileAppender = (FileAppender) appender;
      File currentLogFile = new File(fileAppender.getFile());
      File logDir = currentLogFile.getParentFile();
      // loopFiles walks the directory recursively, so .log files in subfolders are listed too.
      // Files with other extensions, such as .gz archives, are not.
      List<File> fileList = FileUtil.loopFiles(logDir);
      for (File logfile : fileList) {
        if ("log".equalsIgnoreCase(FileUtil.extName(logfile))) {
          String filePath = FileUtil.getAbsolutePath(logfile);
          HisLog hisLog = new HisLog();
          hisLog.setFileName(FileUtil.mainName(logfile));
          hisLog.setFileSize(FileUtil.readableFileSize(logfile));
          hisLog.setFileAbsolutePath(filePath);
          // filePath carries the Base64 form of the absolute path, while fileAbsolutePath keeps
          // the plain one.
          hisLog.setFilePath(Base64.encode(filePath));
          hisLogList.add(hisLog);
        }
      }
      // Sorted by name in descending order, so "app-2" comes before "app-1". The third argument
      // places null names last; it does not ignore case.
      Collections.sort(hisLogList, (o1, o2) -> StrUtil.compare(o2.getFileName(), o1.getFileName(), true));

      return hisLogList;
    } else {
      throw new BizException("名称为[ROLLING_FILE]的appender class属性不是FileAppender的实例,请检查配置,使用FileAppender或RollingFileAppender");
    }
  }
}
