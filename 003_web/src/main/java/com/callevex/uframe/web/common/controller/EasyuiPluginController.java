/*
 * Backs easyui plugin widgets under /easyui/plugin: a cron box page, two endpoints that check a
 * cron expression with Quartz and preview its fire times, and an icon list built by parsing the
 * bundled SVG icon font. The cron endpoints report failures through JsonResult.error instead of
 * throwing.
 */
package com.callevex.uframe.web.common.controller;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.common.model.JsonResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.quartz.CronExpression;
import org.quartz.TriggerUtils;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * easyui插件
 *
 *
 */
@Controller
@RequestMapping("/easyui/plugin")
public class EasyuiPluginController extends BaseController {

    /**
     * CronBox index
     *
     * @return
     */
    @RequestMapping("/cron/index")
    public ModelAndView cronIndex() {
        return view("easyuiplugin/cronbox.html");
    }

    /**
     * 校验cron是否合法
     * @param cron
     * @return
     */
    @RequestMapping("/cron/validate")
    @ResponseBody
    public JsonResult cronValidate(@NotNull(message = "cron表达式不能为空") String cron){
        // Blank input gets the same message as a parse failure.
        if(StrUtil.isBlank(cron))
            return JsonResult.error("表达式不合法");
        try {
            // Built only for its check: the Quartz constructor throws on an expression that does
            // not parse.
            new CronExpression(cron);
            return JsonResult.ok();
        } catch (Exception e) {
            return JsonResult.error("表达式不合法");
        }
    }


    @RequestMapping("/cron/exectime")
    @ResponseBody
    public JsonResult cronExectime(@NotNull(message = "cron表达式不能为空") String cron){
        try {
            List<String> list = new ArrayList<>();
            CronTriggerImpl cronTriggerImpl   = new CronTriggerImpl();
            cronTriggerImpl.setCronExpression(cron);
            // A null calendar excludes no days; at most ten fire times are returned, each
            // formatted as yyyy-MM-dd HH:mm:ss.
            List<Date> dates = TriggerUtils.computeFireTimes(cronTriggerImpl, null, 10);
            dates.forEach(date -> {
                list.add(DateUtil.formatDateTime(date));
            });
            return JsonResult.ok().data(list);
        } catch (Exception e) {
            // Quartz's parse message becomes the error text.
            return JsonResult.error(e.getMessage());
        }
    }

    /**
     * 获取字体图标列表
     * @return
     */
    @RequestMapping("/icon/icons")
    @ResponseBody
    public JsonResult iconList(){
        Map<String, String> iconMap = new HashMap<>();
        // Icons come from the glyph elements of this font file.
        String svgContent = ResourceUtil.readUtf8Str("static\\css\\themes\\fonts\\zenicon.svg");
        Document document = Jsoup.parse(svgContent);
        Elements glyphs = document.getElementsByTag("glyph");
        glyphs.forEach(element -> {
            String code = element.attr("unicode");
            String names = element.attr("glyph-name");
            if(StrUtil.isNotEmpty(names)) {
                // A glyph may list several comma-separated names; only the first per unicode code
                // is kept, e.g. "home, house" gives just icon-home.
                StrUtil.splitTrim(names, ',').forEach(s -> {
                    if(!iconMap.containsKey(code))
                        iconMap.put(code, "icon-" +s);
                });
            }
        });
        // Values come from a HashMap, so their order is unspecified.
        return JsonResult.ok().data(iconMap.values());
    }
}
