/*
 * Serves the online-user page under /base/onlineuser. GET /index, tagged with page code
 * ONLINE-USER, returns the /base/onlineUser.html view with no model data.
 */
package com.callevex.uframe.web.base.controller;

import com.callevex.uframe.web.base.service.BaseOnlineUserService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * ONLINEUSER模块的Controller
 */
@Controller
@RequestMapping("/base/onlineuser")
@Validated
public class OnlineUserController extends BaseController {

    @Autowired
    SessionRegistry sessionRegistry;

    @Autowired
    BaseOnlineUserService onlineUserService;

    @RequiresPages("ONLINE-USER")
    @RequestMapping(value = "/index",method = RequestMethod.GET)
    public ModelAndView index() {
        return view("/base/onlineUser.html");
    }

}
