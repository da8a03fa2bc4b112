/*
 * Serves the organisation page under base/org in the same way as the department page. The GET
 * /index handler, tagged with page code BASE_ORG, stores the current LoginUser in the Spring Model
 * and passes the model's map to view().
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
 * ORG模块的Controller
 */
@Controller
@Validated
@RequestMapping("base/org")
public class BaseOrgController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(BaseOrgController.class);

    @RequiresPages("BASE_ORG")
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index(LoginUser loginUser, Model model) {
        // Exposed to the template under the key loginUser.
        model.addAttribute("loginUser", loginUser);
        // Passing model.asMap() hands the attribute added above to view() explicitly, together
        // with the template path.
        return view("base/baseOrg.html", model.asMap());
    }


}
