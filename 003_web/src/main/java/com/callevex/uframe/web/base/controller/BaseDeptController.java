/*
 * Serves the department page under base/dept. The GET /index handler, tagged with page code
 * BASE_DEPT, puts the current LoginUser into the Spring Model and hands the model's contents to
 * view() from BaseController.
 */
package com.callevex.uframe.web.base.controller;

import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * DEPT模块的Controller
 */
@Controller
@Validated
@RequestMapping("base/dept")
public class BaseDeptController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(BaseDeptController.class);


    @RequiresPages("BASE_DEPT")
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index(LoginUser loginUser, Model model) {
        // Exposes the user to the template under the key loginUser.
        model.addAttribute("loginUser", loginUser);
        // Passing model.asMap() hands the attribute added above to view() explicitly, together
        // with the template path.
        return view("base/baseDept.html", model.asMap());
    }
}
