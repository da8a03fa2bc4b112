/*
 * Serves the operation-log screen: a paged, filtered listing of recorded user operations, fetching
 * a single entry, and purging old entries, all behind the OPT-LOG page. Each endpoint is itself
 * marked with OptLog, as a select or a delete operation with its own title.
 */
package com.callevex.uframe.web.base.api;

import com.callevex.uframe.common.anno.OptLog;
import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.enums.LogStatus;
import com.callevex.uframe.web.base.service.BaseOptLogService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能描述: 操作日志控制类
 */
@Api(value = "用户操作日志", tags = "用户操作日志")
@RestController
@RequestMapping("/api/base/optlog")
@Validated
public class ApiBaseOptLogController extends BaseController {

    @Autowired
    private BaseOptLogService optLogService;

    /**
     * 分页查询日志列表
     *
     * @return 日志列表
     */
    @RequiresPages("OPT-LOG")
    @OptLog(type = LogType.SELECT, title = "查询操作日志列表")
    @ApiOperation("分页登陆日志列表")
    @GetMapping("/pageOptLog")
    public JsonResult pageOptLog(@ApiParam("模糊搜索用户名") String search,
                                 @ApiParam("日志状态") LogStatus status,
                                 @ApiParam("开始时间") String time1,
                                 @ApiParam("结束时间") String time2,
                                 @ApiParam("日志类型") LogType type,
                                 PageRequest pageRequest) {
        // The bound PageRequest is handed to the service, and that same instance is returned as
        // data, so the client sees only what the service writes into it. Every filter is optional
        // and arrives as null when omitted. time1 and time2 pass through as raw strings, and any
        // parsing is left to the service.
        optLogService.pageOptLog(pageRequest, status, search, time1, time2, type);
        return JsonResult.ok().data(pageRequest);
    }

    /**
     * 获取日志详细信息
     *
     * @param id 日志id
     * @return 详细日志
     */
    @RequiresPages("OPT-LOG")
    @OptLog(type = LogType.SELECT, title = "查询详细操作日志列表")
    @ApiOperation("获取日志详细信息")
    @GetMapping("/get")
    public JsonResult get(@ApiParam(value = "日志ID", required = true) @NotNull Long id) {
        // Uses getExceptUpdate rather than a plain lookup by id. The id has already been checked
        // non-null by method validation before this runs.
        return JsonResult.ok().data(optLogService.getExceptUpdate(id));
    }

    /**
     * 清除历史日志
     * @param daysbefore 保留天数
     * @return 提示消息
     */
    @RequiresPages("OPT-LOG")
    @OptLog(type = LogType.DELETE, title = "清除操作日志")
    @ApiOperation(value = "清除日志", notes = "清除指定天数之前的日志,如未指定则清除全部日志")
    @GetMapping("/clearLog")
    public JsonResult clearLog(@ApiParam("多少天前的日志") Integer daysbefore) {
        // daysbefore is optional, so an omitted value reaches the service as null.
        optLogService.clearLog(daysbefore);
        return JsonResult.ok();
    }
}
