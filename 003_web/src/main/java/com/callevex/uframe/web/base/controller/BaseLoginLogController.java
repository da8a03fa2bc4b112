/*
 * Serves the login-log page under /base/loginlog. A single GET /index handler, tagged with page
 * code LOGIN-LOG, returns its view through view() without model data.
 */
package com.callevex.uframe.web.base.controller;

import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * 登录日志模块的Controller
 */
@Controller
@RequestMapping("/base/loginlog")
@Validated
public class BaseLoginLogController extends BaseController {

    @RequiresPages("LOGIN-LOG")
    @RequestMapping(value = "/index",method = RequestMethod.GET)
    public ModelAndView index() {
        return view("base/baseLoginLog.html");
    }


}
