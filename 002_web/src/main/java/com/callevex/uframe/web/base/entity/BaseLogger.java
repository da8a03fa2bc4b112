/*
 * Entity pairing a logger name with a LogLevel in base_logger. It only carries values, and
 * applying the levels is left to whatever reads them.
 */
package com.callevex.uframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.uframe.web.base.enums.LogLevel;
import com.callevex.uframe.web.common.entity.BaseEntity;

import java.io.Serializable;

/**
 * 日志配置(base_logger): 日志名称及其级别, 启动时由 UFrameModuleManager.loadLoggerSetting 加载
 */
@TableName("base_logger")
public class BaseLogger extends BaseEntity implements Serializable {

    /**
     * 主键
     */
    @TableId
    private Long id;

    /**
     * 日志名称
     */
    private String name;

    /**
     * 日志级别
     */
    private LogLevel level;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * name is the logger's name as text; nothing here checks that such a logger exists.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }
}
