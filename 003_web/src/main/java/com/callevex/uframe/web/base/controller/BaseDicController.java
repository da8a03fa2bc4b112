/*
 * Serves the dictionary pages under base/dic: an index view, a form view and an item form for one
 * dictionary. All three GET handlers carry page code BASE_DIC. Only itemForm reads data: it looks
 * up the dictionary through BaseDicService and passes that dictionary's type to the template.
 */
package com.callevex.uframe.web.base.controller;

import cn.hutool.core.map.MapUtil;

import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;
import com.callevex.uframe.web.module.entity.BaseDic;
import com.callevex.uframe.web.module.service.BaseDicService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * DIC模块的Controller
 */
@Controller
@RequestMapping("base/dic")
@Validated
public class BaseDicController extends BaseController {

    @Autowired
    private BaseDicService baseDicService;


    @RequiresPages("BASE_DIC")
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("base/baseDic.html");
    }

    @RequiresPages("BASE_DIC")
    @RequestMapping(value = "/form", method = RequestMethod.GET)
    public ModelAndView form() {
        return view("base/baseDic_form.html");
    }

    @RequiresPages("BASE_DIC")
    @RequestMapping(value = "/itemForm", method = RequestMethod.GET)
    public ModelAndView itemForm(String code) {
        // The code request parameter selects the dictionary. If findByCode returns null, the next
        // line throws a NullPointerException before any view is built.
        BaseDic baseDic = baseDicService.findByCode(code);
        // Only dicType reaches the template, as a single-entry map under the key dicType.
        return view("base/baseDicItem_form.html", MapUtil.of("dicType", baseDic.getDicType()));
    }
}
