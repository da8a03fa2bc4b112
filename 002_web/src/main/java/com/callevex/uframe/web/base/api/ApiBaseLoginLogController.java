/*
 * REST endpoints under /api/base/loginlog that page through user login records and clear old ones;
 * both require the LOGIN-LOG page permission and delegate to BaseLoginLogService.
 */
package com.callevex.uframe.web.base.api;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.service.BaseLoginLogService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户登陆日志接口
 *
 **/
@Api(value = "用户登陆日志", tags = {"用户登陆日志"})
@RestController
@RequestMapping("/api/base/loginlog")
@Validated
public class ApiBaseLoginLogController extends BaseController {

    @Autowired
    private BaseLoginLogService loginLogService;


    @RequiresPages("LOGIN-LOG")
    @ApiOperation("分页登陆日志列表")
    @GetMapping("/pageLoginLog")
    public JsonResult pageLoginLog(@ApiParam("模糊搜索用户名") String search,
                                   PageRequest pageRequest) {
        // The service result is discarded, and the client receives the same PageRequest, filled by
        // the service. search filters by user name.
        loginLogService.pageLoginLog(pageRequest, search);
        return JsonResult.ok().data(pageRequest);
    }

    @RequiresPages("LOGIN-LOG")
    @ApiOperation(value = "清除定时任务日志", notes = "清除指定天数之前的日志,如未指定则清除全部日志")
    @GetMapping("/clearLog")
    public JsonResult clearLog(@ApiParam("多少天前的日志") Integer daysbefore) {
        // daysbefore is optional. According to the notes, null clears every login record; how the
        // day limit is applied is left to the service.
        loginLogService.clearLog(daysbefore);
        return JsonResult.ok();
    }


}
