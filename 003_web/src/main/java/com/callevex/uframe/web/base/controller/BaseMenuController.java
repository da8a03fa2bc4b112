/*
 * Serves the menu management page under base/menu through a single GET /index handler tagged with
 * page code BASE_MENU. That handler returns base/baseMenu.html from view(), inherited from
 * BaseController, with no model attributes.
 */
package com.callevex.uframe.web.base.controller;

import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;
import com.callevex.uframe.web.module.service.BaseMenuService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * MENU模块的Controller
 */
@Controller
@RequestMapping("base/menu")
@Validated
public class BaseMenuController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseMenuController.class);

    @Autowired
    BaseMenuService menuService;


    @RequiresPages("BASE_MENU")
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("base/baseMenu.html");
    }

}
