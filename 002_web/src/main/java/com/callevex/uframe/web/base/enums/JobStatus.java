/*
 * Gives the two states of a scheduled job, running or paused, each with a label that text()
 * returns for the "任务状态" dictionary.
 */
package com.callevex.uframe.web.base.enums;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@Dic("任务状态")
@ApiModel("任务状态")
public enum JobStatus implements IDic {

    @ApiModelProperty("运行")
    RUN("运行"),

    @ApiModelProperty("暂停")
    PAUSE("暂停");

    private String text;

    JobStatus(String text) {
        this.text = text;
    }

    /**
     * Returns the constructor label, so PAUSE gives "暂停".
     */
    @Override
    public String text() {
        return text;
    }

}
