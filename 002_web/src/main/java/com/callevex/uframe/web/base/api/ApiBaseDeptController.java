/*
 * Serves department maintenance under /api/base/dept, each endpoint guarded by
 * RequiresPages("BASE_DEPT"). Each one delegates directly to BaseDeptService and wraps the outcome
 * in JsonResult. Required ids are checked by the NotNull annotations, which apply because the
 * class is @Validated.
 */
package com.callevex.uframe.web.base.api;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.entity.BaseDept;
import com.callevex.uframe.web.base.service.BaseDeptService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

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
  * 部门管理接口类
 */
@Api(value ="部门管理",tags ={"部门管理"} )
@RestController
@RequestMapping("/api/base/dept")
@Validated
public class ApiBaseDeptController extends BaseController{
    private static final Logger log = LoggerFactory.getLogger(ApiBaseDeptController.class);

    @Autowired
    private BaseDeptService basedeptService;

    @RequiresPages("BASE_DEPT")
    @ApiOperation("获取树形部门列表")
    @GetMapping(value = "/tree")
    public JsonResult<List<BaseDept>> tree(@ApiParam(value = "组织机构ID",required = true) @NotNull(message = "组织机构ID不能为空") Long orgId,@ApiParam("模糊搜索部门名称") String search) {
        // The tree for orgId, optionally narrowed by search text, is shaped entirely by the
        // service and returned unchanged.
        return JsonResult.ok().data(basedeptService.tree(orgId,search));
    }

    @RequiresPages("BASE_DEPT")
    @ApiOperation("获取部门信息")
    @GetMapping(value = "/get")
    public JsonResult<BaseDept> get(@ApiParam(value = "部门ID",required = true) @NotNull(message = "部门id不能为空") Long id) {
        // The service result is passed through as is, with no null check here.
        BaseDept entity = basedeptService.get(id);
        return JsonResult.ok().data(entity);
    }

    @RequiresPages("BASE_DEPT")
    @ApiOperation(value = "保存部门信息",notes = "保存部门信息,有ID则更新,没有ID则新增,会校验组织机构是否存在及部门编码是否重复")
    @PostMapping(value = "/save")
    public JsonResult<BaseDept> save(BaseDept entity) {
        // The entity binds from request parameters with no validation at this level. Choosing
        // between insert and update, and any checks, lie with saveDept, whose return value is
        // echoed back.
        return JsonResult.ok().data(basedeptService.saveDept(entity));
    }

    @RequiresPages("BASE_DEPT")
    @ApiOperation("删除部门")
    @GetMapping(value = "/delete")
    public JsonResult delete(@ApiParam(value = "部门ID",required = true) @NotNull(message = "部门id不能为空") Long id) {
        // Exposed as a GET; the reply carries no data, only the ok status once delete returns
        // without throwing.
        basedeptService.delete(id);
        return JsonResult.ok();
    }

}
