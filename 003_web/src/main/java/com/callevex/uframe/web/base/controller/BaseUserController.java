/*
 * Serves the user management pages under /base/user. /index returns the list view and /userForm
 * returns the form view, both tagged with page code BASE_USER. Neither mapping names an HTTP
 * method, so each answers any method.
 */
package com.callevex.uframe.web.base.controller;

import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * 用户管理模块的Controller
 */
@Controller
@RequestMapping("/base/user")
@Validated
public class BaseUserController extends BaseController {

    @RequiresPages("BASE_USER")
    @RequestMapping("/index")
    public ModelAndView index() {
        return view("/base/baseUser.html");
    }

    @RequiresPages("BASE_USER")
    @RequestMapping("/userForm")
    public ModelAndView userForm() {
        return view("/base/baseUser_form.html");
    }

}
