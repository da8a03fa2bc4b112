/*
 * Serves a paged list of online users and lets an operator end a session, both gated by the
 * ONLINE-USER page and delegated to BaseOnlineUserService.
 */
package com.callevex.uframe.web.base.api;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.service.BaseOnlineUserService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.constraints.NotBlank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * BaseOnlineUser管理
 * </p>
 */
@Api(value = "在线用户管理", tags = "在线用户管理")
@RestController
@RequestMapping(value = "/api/base/onlineuser")
@Validated
public class ApiOnlineUserController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(ApiOnlineUserController.class);
    @Autowired
    BaseOnlineUserService onlineUserService;

    @RequiresPages("ONLINE-USER")
    @ApiOperation(value = "分页定时任务列表")
    @GetMapping("/pageOnlineUser")
    public JsonResult pageOnlineUser(@ApiParam("模糊搜索用户名")String search, PageRequest pageRequest) {
        // The service is handed pageRequest and the same object is returned as data, so results
        // reach the caller through it; search is passed along as the user name filter.
        onlineUserService.pageOnlineUser(search, pageRequest);
        return JsonResult.ok().data(pageRequest);
    }

    @RequiresPages("ONLINE-USER")
    @ApiOperation(value = "下线用户")
    @GetMapping("/kickSession")
    public JsonResult kickSession(@ApiParam(value = "会话ID", required = true)@NotBlank(message = "会话ID不能为空") String sessionId) {
        // Because the class is @Validated, @NotBlank rejects an empty or blank session id before
        // the service is called.
        onlineUserService.kickSession(sessionId);
        return JsonResult.ok();
    }

}
