/*
 * Serves the job pages under /base/job: the job list, the job form, the job history log list, and
 * a detail page for the error of one log entry. Every handler is a GET tagged with page code
 * BASE_JOB. Only jobLogErrorInfo touches data: it loads a BaseJobLog by id through
 * BaseJobLogService and passes it to the template.
 */
package com.callevex.uframe.web.base.controller;

import cn.hutool.core.map.MapUtil;

import com.callevex.uframe.web.base.entity.BaseJobLog;
import com.callevex.uframe.web.base.service.BaseJobLogService;
import com.callevex.uframe.web.base.service.BaseJobService;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.module.aspect.RequiresPages;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 *
 * JOB模块的Controller
 */
@Controller
@RequestMapping("/base/job")
@Validated
public class BaseJobController extends BaseController {

    @Autowired
    BaseJobService jobService;

    @Autowired
    BaseJobLogService jobLogService;

    @RequiresPages("BASE_JOB")
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("base/baseJob.html");
    }

    @RequiresPages("BASE_JOB")
    @RequestMapping(value = "/form", method = RequestMethod.GET)
    public ModelAndView form() {
        return view("base/baseJob_form.html");
    }

    @RequiresPages("BASE_JOB")
    @RequestMapping(value = "/hisLog", method = RequestMethod.GET)
    public ModelAndView hisLog() {
        return view("base/baseJobLog.html");
    }

    @RequiresPages("BASE_JOB")
    @RequestMapping(value = "/jobLogErrorInfo", method = RequestMethod.GET)
    public ModelAndView jobLogErrorInfo(Long id){
        // id is bound from the request parameter of the same name and arrives as null when that
        // parameter is absent. This local named log shadows nothing in this class, and it holds
        // whatever getById returns.
        BaseJobLog log = jobLogService.getById(id);
        // The template reads the entry under the key joblog.
        return view("base/basejob_errorinfo.html", MapUtil.of("joblog", log));
    }
}
