/*
 * Serves the authentication API under /api/auth. Login is handed to LoginService unchanged.
 * baseInfo builds the current user's profile from three sources: the logged-in user, that user's
 * menu tree and a list of home tabs. The home tabs are chosen by comparing the user's UserType
 * level, where a lower number means more privilege.
 */
package com.callevex.uframe.web.common.api;

import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.web.base.model.UserInfo;
import com.callevex.uframe.web.base.service.BaseUserService;
import com.callevex.uframe.web.common.consts.ComConst;
import com.callevex.uframe.web.common.consts.PageConst;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.common.enums.UserType;
import com.callevex.uframe.web.common.service.LoginService;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.entity.BaseMenu;
import com.callevex.uframe.web.module.service.BaseMenuService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "用户认证接口", tags = "用户认证接口")
@RestController
@RequestMapping(ComConst.API_PERFIX + "/auth")
@Validated
public class ApiAuthController extends BaseController {

    @Autowired
    LoginService loginService;
    @Autowired
    BaseUserService baseUserService;
    @Autowired
    BaseMenuService menuService;
    /**
     * Supplies the configurable main tab URL that baseInfo reads for the ordinary home tab.
     */
    @Autowired
    UFrameModuleManager moduleManager;

    @ApiOperation("登陆")
    @PostMapping("login")
    public JsonResult login(
            @ApiParam(value = "用户名", required = true) @NotBlank(message = "用户名不能为空") String username,
            @ApiParam(value = "密码", required = true) @NotBlank(message = "密码不能为空") String password,
            boolean rememberMe
    ) {
        // The JsonResult from LoginService is returned as is; this controller adds no checks
        // beyond the two @NotBlank constraints.
        return loginService.login(username, password, rememberMe);
    }

    @ApiOperation("注销")
    @PostMapping("logout")
    public JsonResult logout() {
        return JsonResult.ok();
    }

    @ApiOperation("获取当前用户基本信息")
    @GetMapping("baseInfo")
    public JsonResult baseInfo() {
        // The login user drives both the menu tree and the level checks below.
        LoginUser loginUser = loginUser();
        // 统计用户基本信息
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginUser(loginUser);
        List<BaseMenu> menuTree = menuService.userMenuTree(loginUser);
        userInfo.setMenus(menuTree);
        // 首页
        List<BaseMenu> homes = new ArrayList<>();
        BaseMenu userHome = new BaseMenu();
        String homeUrl = moduleManager.getParamStr(BaseParamEnum.MAIN_TAB_URL);
        // An empty or null configured URL falls back to PageConst.DEF_HOME_URL ("home"). Every
        // user gets this tab, and it is always first.
        userHome.setName("首页").setUrl(StrUtil.isEmpty(homeUrl) ? PageConst.DEF_HOME_URL : homeUrl).setIcon("icon-home");
        homes.add(userHome);
        // DEVOPS has level 1, so SUPERADMIN (0) and DEVOPS (1) get this tab and USER (2) does not.
        if (loginUser.getUserType().getLevel() <= UserType.DEVOPS.getLevel()) {
            BaseMenu devopsHome = new BaseMenu();
            devopsHome.setName("运维首页").setUrl(PageConst.DEVOPS_HOME_URL).setIcon("icon-code");
            homes.add(devopsHome);
        }
        // Only SUPERADMIN (0) passes this check. A super admin therefore gets three tabs in this
        // order: 首页, 运维首页, 超级管理员首页.
        if (loginUser.getUserType().getLevel() <= UserType.SUPERADMIN.getLevel()) {
            BaseMenu rootHome = new BaseMenu();
            rootHome.setName("超级管理员首页").setUrl(PageConst.ADMIN_HOME_URL).setIcon("icon-desktop");
            homes.add(rootHome);
        }
        userInfo.setHomes(homes);
        return JsonResult.ok().data(userInfo);
    }
}
