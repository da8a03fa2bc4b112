/*
 * Serves two pages under /base/devopser, both tagged with page code BASE_DEVOPSER and neither
 * passing model data. /index returns the list view and /userForm returns the form view. Neither
 * mapping names an HTTP method, so both paths answer any method.
 */
package com.callevex.uframe.web.base.controller;

import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/base/devopser")
@Validated
public class BaseDevopserController extends BaseController {

    @RequiresPages("BASE_DEVOPSER")
    @RequestMapping("/index")
    public ModelAndView index() {
        return view("/base/baseDevopser.html");
    }

    @RequiresPages("BASE_DEVOPSER")
    @RequestMapping("/userForm")
    public ModelAndView userForm() {
        return view("/base/baseDevopser_form.html");
    }

}
