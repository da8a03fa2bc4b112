/*
 * REST endpoints for maintaining system parameters: a paged search by code or name, save, and
 * delete, each requiring the BASE_PARAM page. Save and delete are marked with OptLog as update and
 * delete operations without a title. Listing writes its results into the caller's PageRequest,
 * which is then returned as the response body.
 */
package com.callevex.uframe.web.base.api;

import com.callevex.uframe.common.anno.OptLog;
import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.aspect.RequiresPages;
import com.callevex.uframe.web.module.entity.BaseParam;
import com.callevex.uframe.web.module.service.BaseParamService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能描述: 系统参数Controller
 */
@Api(value = "系统参数管理", tags = "系统参数管理")
@RestController
@RequestMapping("/api/base/param")
@Validated
public class ApiBaseParamController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(ApiBaseParamController.class);

    /**
     * This is the only collaborator, and every endpoint delegates to it.
     */
    @Autowired
    BaseParamService paramService;

    /**
     * 获取系统参数列表
     *
     * @return 分页的参数列表
     */
    @RequiresPages("BASE_PARAM")
    @ApiOperation("分页参数列表")
    @GetMapping("/pageParam")
    public JsonResult pageParam(@ApiParam("模糊搜索参数编码或名称") String search,
                                PageRequest pageRequest) {
        // Any return value of pageParam is ignored. The response is the same pageRequest instance
        // that was passed in, carrying whatever the service set on it. search is optional and is
        // null when omitted.
        paramService.pageParam(pageRequest, search);
        return JsonResult.ok().data(pageRequest);
    }

    /**
     * 保存系统参数
     *
     * @param entity 系统参数
     * @return 保存后的系统参数
     */
    @RequiresPages("BASE_PARAM")
    @OptLog(type = LogType.UPDATE)
    @ApiOperation("保存参数")
    @PostMapping("/saveParam")
    public JsonResult<BaseParam> saveParam(@Validated BaseParam entity) {
        // The bound entity is bean-validated before saveParam runs, and the service's result, not
        // the input entity, is returned.
        return JsonResult.ok().data(paramService.saveParam(entity));
    }

    /**
     * 删除系统参数
     *
     * @param id 系统参数ID
     * @return 提示消息
     */
    @RequiresPages("BASE_PARAM")
    @OptLog(type = LogType.DELETE)
    @ApiOperation("删除参数")
    @GetMapping("/deleteParam")
    public JsonResult<BaseParam> deleteParam(@ApiParam(value = "参数ID", required = true) @NotNull(message = "参数ID不能为空") Long id) {
        // Despite the generic type, no BaseParam is returned. The response is a plain success once
        // deleteParam completes without throwing.
        paramService.deleteParam(id);
        return JsonResult.ok();
    }

}
