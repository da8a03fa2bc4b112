/*
 * Renders example UI pages under base/example, both guarded by the UI_VIEW page permission
 * annotation: an index page and any named page from the /example/ template folder.
 */
package com.callevex.uframe.web.common.controller;

import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.web.common.exception.BizException;
import com.callevex.uframe.web.config.security.LoginUser;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("base/example")
public class ExampleController extends BaseController {


    @RequiresPages("UI_VIEW")
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index(LoginUser loginUser, Model model){
        return view("/example/index.html");
    }

    @RequiresPages("UI_VIEW")
    @RequestMapping(value = "/ui/{page}", method = RequestMethod.GET)
    public ModelAndView uiPage(@PathVariable String page){
        // The page name comes straight from the URL, so blank names or names containing path or
        // expression characters such as .., /, $ or {} are refused before being joined into a
        // template path; e.g. button maps to /example/button.html.
        if (StrUtil.isBlank(page) || StrUtil.containsAny(page, "..", "/", "\\", ":", "$", "{", "}", "~", "*", "#", "@", "__")) {
            throw new BizException("页面不存在");
        }
        return view("/example/" + page + ".html");
    }

}
