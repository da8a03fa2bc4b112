/*
 * REST endpoints for the organisation hierarchy: the full tree, a single organisation by id, and
 * save and delete. Only save and delete carry the BASE_ORG page requirement; tree and get have no
 * RequiresPages annotation. Method validation, enabled by @Validated on the class, checks ids
 * non-null before the service is called.
 */
package com.callevex.uframe.web.base.api;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.entity.BaseOrg;
import com.callevex.uframe.web.base.service.BaseOrgService;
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
 * 组织机构管理Controller
 */
@Api(value = "组织机构管理", tags = "组织机构管理")
@RestController
@RequestMapping("/api/base/org")
@Validated
public class ApiBaseOrgController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(ApiBaseOrgController.class);

    @Autowired
    private BaseOrgService baseorgService;

    /**
     * 获取组织机构列表
     */
    @ApiOperation("获取树形组织机构列表")
    @GetMapping("/tree")
    public JsonResult<List<BaseOrg>> tree() {
        // The service builds the whole tree, which is returned in one response with no paging.
        return JsonResult.ok().data(baseorgService.tree());
    }

    /**
     * 根据组织机构id获取组织机构信息
     */
    @ApiOperation("获取组织机构信息")
    @GetMapping("/get")
    public JsonResult<BaseOrg> get(@ApiParam(value = "组织机构ID", required = true) @NotNull(message = "组织机构id不能为空") Long id) {
        // Whatever getById returns, including null, is wrapped as success data with no not-found
        // check.
        BaseOrg entity = baseorgService.getById(id);
        return JsonResult.ok().data(entity);
    }

    /**
     * 保存组织机构信息
     */
    @ApiOperation("保存组织机构信息")
    @PostMapping("/save")
    @RequiresPages("BASE_ORG")
    public JsonResult<BaseOrg> save(@Validated BaseOrg entity) {
        // @Validated on the parameter runs bean validation on the bound form fields before saveOrg
        // is called. The value saveOrg returns, not the input entity, becomes the response data.
        return JsonResult.ok().data(baseorgService.saveOrg(entity));
    }

    /**
     * 删除组织机构
     */
    @ApiOperation("删除组织机构")
    @GetMapping("/delete")
    @RequiresPages("BASE_ORG")
    public JsonResult delete(@ApiParam(value = "组织机构ID", required = true) @NotNull(message = "组织机构id不能为空") Long id) {
        baseorgService.deleteOrg(id);
        return JsonResult.ok();
    }
}
