/*
 * Serves the parameter pages under /base/param. GET /index returns the list view and GET /form
 * returns the edit form view. Both are tagged with page code BASE_PARAM and rendered through
 * view() without model data.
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
 * PARAM模块的Controller
 */
@Controller
@RequestMapping("/base/param")
@Validated
public class BaseParamController extends BaseController {

    @RequiresPages("BASE_PARAM")
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index(){
        return view("base/baseParam.html");
    }

    @RequiresPages("BASE_PARAM")
    @RequestMapping(value = "/form", method = RequestMethod.GET)
    public ModelAndView form(){
        return view("base/baseParam_form.html");
    }
}
