/*
 * Serves the operation-log pages under /base/optlog. GET /index returns the log list view and GET
 * /form returns a form view. Both are tagged with page code OPT-LOG, and both pass no model data
 * to view() from BaseController.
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
 * 操作日志模块的Controller
 */
@Controller
@RequestMapping("/base/optlog")
@Validated
public class BaseOptLogController extends BaseController{

    @RequiresPages("OPT-LOG")
    @RequestMapping(value = "/index",method = RequestMethod.GET)
    public ModelAndView index() {
        return view("base/baseOptLog.html");
    }

    @RequiresPages("OPT-LOG")
    @RequestMapping(value = "/form", method = RequestMethod.GET)
    public ModelAndView form() {
        return view("base/baseOptLog_form.html");
    }

}
