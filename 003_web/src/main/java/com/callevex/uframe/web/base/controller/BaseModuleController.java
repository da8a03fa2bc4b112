/*
 * Serves the module information pages under base/module. /index lists the modules held by
 * UFrameModuleManager, and /configContent returns a configuration view. Both are GET handlers
 * tagged with page code MODULE_INFO.
 */
package com.callevex.uframe.web.base.controller;

import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.UFrameModuleManager;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * MODULE模块的Controller
 */
@Controller
@RequestMapping("base/module")
@Validated
public class BaseModuleController extends BaseController {

    @Autowired
    private UFrameModuleManager moduleManager;

    @RequiresPages("MODULE_INFO")
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index(Model model) {
        // Adds the module list to the request's Model under the key moduleList. The view() call
        // below receives only the template path.
        model.addAttribute("moduleList", moduleManager.getModules());
        return view("base/baseModule.html");
    }

    @RequiresPages("MODULE_INFO")
    @RequestMapping(value = "/configContent", method = RequestMethod.GET)
    public ModelAndView configContent() {
        // Returns the configuration view with no model data.
        return view("base/baseModule_config.html");
    }
}
