/*
 * Serves the role pages under /base/role: the role list, the role form and the role-user form,
 * each tagged with page code BASE_ROLE. The list handler reads two settings through
 * UFrameModuleManager, keyed by the names of PERMISSION_MUTEX and ROLE_MUTEX. It turns each
 * setting into a boolean and passes it to the page as 1 or 0.
 */
package com.callevex.uframe.web.base.controller;

import cn.hutool.core.util.BooleanUtil;

import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * ROLE模块的Controller
 */
@Controller
@RequestMapping("/base/role")
@Validated
public class BaseRoleController extends BaseController {

    @Autowired
    private UFrameModuleManager moduleManager;


    @RequiresPages("BASE_ROLE")
    @RequestMapping(value = "/index",method = RequestMethod.GET)
    public ModelAndView index() {
        // Hutool's BooleanUtil.toBoolean treats text such as "true", "yes", "1" or "on" as true,
        // and anything else, including null, as false. A missing setting therefore shows up on the
        // page as 0.
        boolean permissionMutex = BooleanUtil.toBoolean(
                moduleManager.getParamText(BaseParamEnum.PERMISSION_MUTEX.name()));
        boolean roleMutex = BooleanUtil.toBoolean(
                moduleManager.getParamText(BaseParamEnum.ROLE_MUTEX.name()));

        Map<String, Object> params = new HashMap<>();
        //布尔参数以1/0传给页面
        params.put("PERMISSION_MUTEX", permissionMutex ? 1 : 0);
        params.put("ROLE_MUTEX", roleMutex ? 1 : 0);
        return view("base/baseRole.html", params);
    }

    @RequiresPages("BASE_ROLE")
    @RequestMapping(value = "/roleForm", method = RequestMethod.GET)
    public ModelAndView roleForm() {
        return view("base/baseRole_form.html");
    }

    @RequiresPages("BASE_ROLE")
    @RequestMapping(value = "/roleUserForm", method = RequestMethod.GET)
    public ModelAndView roleUserForm() {
        return view("base/baseRoleUser_form.html");
    }
}
