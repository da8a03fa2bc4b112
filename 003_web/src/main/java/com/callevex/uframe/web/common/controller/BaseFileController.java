/*
 * Serves the file-upload widget page: a GET on /base/file/uploader returns the
 * base/baseFileUploader.html view through the inherited view helper, with no model data added.
 */
package com.callevex.uframe.web.common.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/base/file")
public class BaseFileController extends BaseController {
    /**
     * 上传控件
     *
     * @return
     */
    @RequestMapping(value = "/uploader", method = RequestMethod.GET)
    public ModelAndView uploader() {
        return view("base/baseFileUploader.html");
    }
}
