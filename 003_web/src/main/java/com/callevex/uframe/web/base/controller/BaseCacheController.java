/*
 * Serves the cache page under base/cache. A GET to /index, tagged with the RequiresPages code
 * CACHE-MONITOR, returns the /base/baseCache.html view with no model data. Rendering goes through
 * view(), which is inherited from BaseController.
 */
package com.callevex.uframe.web.base.controller;

import com.callevex.uframe.web.base.service.BaseCacheService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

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
 * CACHE模块的Controller
 */
@Controller
@RequestMapping("base/cache")
@Validated
public class BaseCacheController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseCacheController.class);

    @Autowired
    BaseCacheService cacheService;


    @RequiresPages("CACHE-MONITOR")
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        // This template path begins with a slash, while most controllers here pass paths without
        // one; view() receives it exactly as written.
        return view("/base/baseCache.html");
    }

}
