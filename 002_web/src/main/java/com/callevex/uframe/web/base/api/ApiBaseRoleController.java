/*
 * REST endpoints for role administration: paging roles by organisation, listing users inside or
 * outside a role, assigning and removing users, reading and saving a role's menu permissions, and
 * saving or deleting roles. Two behaviours depend on module parameters that are read at call time,
 * ROLE_MUTEX and PERMISSION_MUTEX, so a change to either takes effect on the next request. Paging
 * endpoints return the bound PageRequest itself after the service has had the chance to fill it.
 * Every endpoint requires the BASE_ROLE page.
 */
package com.callevex.uframe.web.base.api;

import cn.hutool.core.util.BooleanUtil;

import com.callevex.uframe.common.anno.OptLog;
import com.callevex.uframe.common.enums.LogType;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.entity.BaseRole;
import com.callevex.uframe.web.base.service.BaseRolePermService;
import com.callevex.uframe.web.base.service.BaseRoleService;
import com.callevex.uframe.web.base.service.BaseRoleUserService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能描述: 角色管理
 */
@Api(value = "角色管理", tags = "角色管理")
@RestController
@RequestMapping("/api/base/role")
@Validated
public class ApiBaseRoleController extends BaseController {
    @Autowired
    BaseRoleService baseRoleService;
    @Autowired
    BaseRoleUserService baseRoleUserService;
    @Autowired
    BaseRolePermService rolePermService;
    /**
     * Used only to read the ROLE_MUTEX and PERMISSION_MUTEX parameter texts.
     */
    @Autowired
    private UFrameModuleManager moduleManager;

    /**
     * 获取角色列表
     *
     * @param pageRequest 分页对象
     * @param orgId       查询参数,组织ID
     * @return 分页的角色列表
     */
    @RequiresPages("BASE_ROLE")
    @OptLog(type = LogType.SELECT, title = "查询角色列表")
    @ApiOperation(value = "分页指定组织机构下的角色列表")
    @GetMapping("/pageRoles")
    public JsonResult pageRoles(PageRequest pageRequest, @ApiParam("组织机构ID") Long orgId) {
        // Without an orgId no query runs, and the PageRequest goes back as it was bound from the
        // request, so no roles are fetched.
        if (orgId != null) {
            baseRoleService.pageRoleByOrgId(pageRequest, orgId);
        }
        return JsonResult.ok().data(pageRequest);
    }

    /**
     * 获取当前角色下的用户列表，用于用户分配界面
     *
     * @return 用户信息
     */
    @RequiresPages("BASE_ROLE")
    @OptLog(type = LogType.SELECT, title = "查询角色用户")
    @ApiOperation("分页指定角色下的用户")
    @GetMapping("/pageUsersInRole")
    public JsonResult pageUsersInRole(PageRequest pageRequest, @ApiParam("角色ID") Long roleId,
                                      @ApiParam("模糊搜索用户名") String search) {
        // Same guard as pageRoles: a missing roleId skips the query, and search passes through as
        // null when omitted.
        if (roleId != null) {
            baseRoleUserService.pageUsersInRole(pageRequest, roleId, search);
        }
        return JsonResult.ok().data(pageRequest);
    }

    /**
     * 获取当前角色不在的用户列表，用于用户分配界面
     *
     * @return 用户信息
     */
    @RequiresPages("BASE_ROLE")
    @ApiOperation(value = "分页指定角色下未分配的用户", notes = "返回的是角色对应组织机构下的未分配的用户")
    @GetMapping("/pageUsersNotInRole")
    public JsonResult pageUsersNotInRole(PageRequest pageRequest, @ApiParam("角色ID") Long roleId, @ApiParam("组织ID") Long orgId, @ApiParam("模糊搜索用户名") String search) {
        // The flag is read before the id check, so it is fetched even when no query follows.
        // BooleanUtil.toBoolean turns text such as "true", "yes" or "1" into true, and null or
        // unrecognised text into false, so an unset parameter means false.
        boolean roleMutex = BooleanUtil.toBoolean(moduleManager.getParamText(BaseParamEnum.ROLE_MUTEX.name()));
        // Both ids are required; if either is null, the query is skipped.
        if (roleId != null && orgId != null) {
            baseRoleUserService.pageUsersNotInRole(roleMutex, pageRequest, roleId, orgId, search);
        }
        return JsonResult.ok().data(pageRequest);
    }

    /**
     * 给指定的角色分配用户
     *
     * @param roleId  角色ID
     * @param userIds 用户ID串
     * @return 提示消息
     */
    @RequiresPages("BASE_ROLE")
    @OptLog(type = LogType.UPDATE, title = "添加角色分配用户")
    @ApiOperation(value = "分配用户", notes = "userIds多个用逗号分隔")
    @GetMapping("/moveInRoleUsers")
    public JsonResult moveInRoleUsers(@ApiParam(value = "角色ID", required = true) @NotNull Long roleId, @ApiParam("用户ID,多个逗号分隔") Long[] userIds) {
        // Spring binds a comma-separated userIds value to the array, so userIds=3,7,9 gives [3, 7,
        // 9]. An omitted userIds arrives as null and is passed on unchanged.
        baseRoleUserService.moveInRoleUsers(roleId, userIds);
        return JsonResult.ok();
    }

    /**
     * 删除角色-用户管理
     *
     * @param roleId  角色ID
     * @param userIds 用户ID串
     * @return 提示消息
     */
    @RequiresPages("BASE_ROLE")
    @OptLog(type = LogType.UPDATE, title = "移除角色用户")
    @ApiOperation(value = "移除用户", notes = "userIds多个用逗号分隔")
    @GetMapping("/moveOutRoleUsers")
    public JsonResult moveOutRoleUsers(@ApiParam(value = "角色ID", required = true) @NotNull Long roleId, @ApiParam("用户ID,多个逗号分隔") Long[] userIds) {
        // Uses the same array binding as moveInRoleUsers. roleId is validated non-null, but
        // userIds is not.
        baseRoleUserService.moveOutRoleUsers(roleId, userIds);
        return JsonResult.ok();
    }

    /**
     * 根据角色id获取分配的菜单列表，用于权限分配界面
     *
     * @param roleId 角色ID
     * @return 提示消息、根据权限分配类型返回的菜单列表
     */
    @RequiresPages("BASE_ROLE")
    @OptLog(type = LogType.SELECT, title = "查询角色权限")
    @ApiOperation("获取角色的菜单列表")
    @GetMapping("/roleMenuList")
    public JsonResult roleMenuList(@ApiParam(value = "角色ID", required = true) @NotNull Long roleId) {
        // PERMISSION_MUTEX is parsed the same way as ROLE_MUTEX, so an unset parameter yields
        // false.
        boolean permissionMutex = BooleanUtil.toBoolean(moduleManager.getParamText(BaseParamEnum.PERMISSION_MUTEX.name()));
        // No existence check happens here. Whatever getById returns is passed to the service
        // together with the id.
        BaseRole baseRole = baseRoleService.getById(roleId);
        return JsonResult.ok().data(rolePermService.roleMenuList(permissionMutex, baseRole, roleId));
    }

    /**
     * 保存角色权限设置
     *
     * @param roleId  角色ID
     * @param menuIds 菜单ID串
     * @return 提示消息
     */
    @RequiresPages("BASE_ROLE")
    @OptLog(type = LogType.UPDATE, title = "修改角色权限")
    @ApiOperation(value = "保存角色菜单", notes = "要求同时包含半选状态下的菜单id,多个用逗号分隔")
    @PostMapping("/saveRoleMenus")
    public JsonResult saveRoleMenus(@ApiParam(value = "角色ID", required = true) @NotNull Long roleId, @ApiParam("菜单ID,多个逗号分隔") Long[] menuIds) {
        // The ids reach the service exactly as bound, for example menuIds=1,4,5 becomes [1, 4, 5].
        rolePermService.saveRoleMenus(roleId, menuIds);
        return JsonResult.ok();
    }

    /**
     * 保存角色信息
     *
     * @param entity 角色
     * @return 提示消息
     */
    @RequiresPages("BASE_ROLE")
    @OptLog(type = LogType.UPDATE, title = "新增/修改角色")
    @ApiOperation("保存角色")
    @PostMapping("/saveRole")
    public JsonResult saveRole(@Validated BaseRole entity) {
        // Bean validation of the bound role runs first, and the role returned by saveRole becomes
        // the response data.
        return JsonResult.ok().data(baseRoleService.saveRole(entity));
    }

    /**
     * 删除角色
     *
     * @param id 角色ID
     * @return 提示消息
     */
    @RequiresPages("BASE_ROLE")
    @OptLog(type = LogType.DELETE, title = "删除角色")
    @ApiOperation("删除角色")
    @GetMapping("/deleteRole")
    public JsonResult deleteRole(@ApiParam(value = "角色ID", required = true) @NotNull Long id) {
        // The response is a plain success once removeRole returns without throwing.
        baseRoleService.removeRole(id);
        return JsonResult.ok();
    }


}
