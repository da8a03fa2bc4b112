/*
 * Lists the states of a scheduled job's log entry, each with a Chinese label that text() returns
 * for the "任务日志状态" dictionary.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 调度任务日志状态
 */
@Dic("任务日志状态")
@ApiModel("任务日志状态")
public enum JobLogStatus implements IDic {

    @ApiModelProperty("成功")
    SUCCESS("成功"),

    @ApiModelProperty("出错")
    ERROR("出错"),

    @ApiModelProperty("执行中")
    EXECUTING("执行中");

    private String text;

    JobLogStatus(String text) {
        this.text = text;
    }

    /**
     * Returns the label given to the constructor, so EXECUTING gives "执行中".
     */
    @Override
    public String text() {
        return text;
    }

}
