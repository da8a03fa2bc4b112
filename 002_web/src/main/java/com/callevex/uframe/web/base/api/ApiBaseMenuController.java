/*
 * REST endpoints under /api/base/menu for the full menu tree, the current user's menu tree, and
 * deleting, saving and re-leveling menus. The tree endpoint narrows the menus by role type only
 * when the PERMISSION_MUTEX parameter is true and a roleId is supplied; otherwise it passes null
 * to the service. Only delete, save and adjustLevel require the BASE_MENU page permission; the two
 * tree reads carry no @RequiresPages. adjustLevel loads both menus before delegating and reports a
 * missing one as an error result, not an exception.
 */
package com.callevex.uframe.web.base.api;

import cn.hutool.core.util.BooleanUtil;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.entity.BaseRole;
import com.callevex.uframe.web.base.service.BaseRoleService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.aspect.RequiresPages;
import com.callevex.uframe.web.module.entity.BaseMenu;
import com.callevex.uframe.web.module.service.BaseMenuService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.constraints.NotBlank;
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
 * 菜单管理接口
 *
 **/
@Api(value = "菜单管理", tags = {"菜单管理"})
@RestController
@RequestMapping("/api/base/menu")
@Validated
public class ApiBaseMenuController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(ApiBaseMenuController.class);

    @Autowired
    BaseMenuService menuService;

    @Autowired
    private UFrameModuleManager moduleManager;

    @Autowired
    private BaseRoleService roleService;

    @ApiOperation("属性菜单列表")
    @GetMapping("/tree")
    public JsonResult tree(Long roleId) {
        // BooleanUtil.toBoolean returns false for null, so a missing PERMISSION_MUTEX parameter
        // leaves the tree unfiltered, while text such as "true" turns filtering on.
        boolean permissionMutex = BooleanUtil.toBoolean(moduleManager.getParamText(BaseParamEnum.PERMISSION_MUTEX.name()));
        // This stays null unless the mutex flag is on and roleId is present. For example, with the
        // flag "false" and roleId 5, allMenuTree(null) is called.
        String functionType = null;
        if (permissionMutex && null != roleId) {
            BaseRole role = roleService.getById(roleId);
            // An unknown role raises BizException instead of falling back to the unfiltered tree.
            if (role == null) {
                throw new BizException("角色不存在");
            }
            // The role's type becomes the functionType that allMenuTree uses to narrow the menus.
            functionType = role.getRoleType();
        }
        List<BaseMenu> list = menuService.allMenuTree(functionType);
        return JsonResult.ok().data(list);
    }

    @ApiOperation("当前用户菜单树形列表")
    @GetMapping("/userMenuTree")
    public JsonResult userMenuTree(LoginUser loginUser) {
        // The menu tree is built by the service from the LoginUser argument.
        return JsonResult.ok().data(menuService.userMenuTree(loginUser));
    }


    @RequiresPages("BASE_MENU")
    @ApiOperation("删除菜单")
    @GetMapping("/delete")
    public JsonResult delete(@ApiParam(value = "菜单ID", required = true) @NotNull(message = "菜单ID不能为空") Long id) {
        menuService.deleteMenu(id);
        return JsonResult.ok();
    }


    @RequiresPages("BASE_MENU")
    @ApiOperation(value = "保存菜单", notes = "主键存在则更新,不存在则新增")
    @PostMapping("/save")
    public JsonResult saveMenu(@Validated BaseMenu menu) {
        // According to the notes, a menu with an existing primary key is updated and one without a
        // key is inserted; the service's saved result is returned.
        return JsonResult.ok().data(menuService.saveMenu(menu));
    }

    @RequiresPages("BASE_MENU")
    @ApiOperation(value = "调整菜单层级", notes = "调整类型:top,bottom,append")
    @GetMapping("/adjustLevel")
    public JsonResult adjustLevel(@ApiParam(value = "目标菜单ID", required = true) @NotNull(message = "目标菜单ID不能为空") Long targetId,
                                  @ApiParam(value = "源菜单ID", required = true) @NotNull(message = "源菜单ID不能为空") Long sourceId,
                                  @ApiParam(value = "调整类型", required = true) @NotBlank(message = "调整类型不能为空") String point) {
        // The target is checked first, so when both menus are missing only the target error is
        // reported and the source is never loaded.
        BaseMenu target = menuService.getById(targetId);
        if (target == null) {
            return JsonResult.error("目标菜单不存在");
        }
        BaseMenu source = menuService.getById(sourceId);
        if (source == null) {
            return JsonResult.error("源菜单不存在");
        }
        // point is passed through unchecked apart from @NotBlank; the notes list top, bottom and
        // append as its values.
        menuService.adjustLevel(target, source, point);
        return JsonResult.ok();
    }

}
