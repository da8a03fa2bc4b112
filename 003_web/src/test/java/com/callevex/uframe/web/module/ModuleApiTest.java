/*
 * Checks module bootstrap and the module and param APIs. After the first start, UFRAME_BASE is the
 * only version row, at 1.0.0 with its scripts run. Every BaseParamEnum value is stored, UserStatus
 * has a dictionary whose items follow the enum's declaration order, and built-in menus are linked
 * to their parents. A second init of a new UFrameModuleManager must run no script, keep row counts
 * and keep admin edits; a Logback ListAppender captures its log. Other tests cover saved params
 * showing at once, module config, param rules and JSON error answers. msg is shared with the other
 * tests in this package.
 */
package com.callevex.uframe.web.module;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.callevex.uframe.WebTest;
import com.callevex.uframe.web.base.enums.UserStatus;
import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.config.UFrameProperties;
import com.callevex.uframe.web.module.entity.BaseDicItem;
import com.callevex.uframe.web.module.entity.BaseMenu;
import com.callevex.uframe.web.module.entity.BaseModuleVersion;
import com.callevex.uframe.web.module.entity.BaseParam;
import com.callevex.uframe.web.module.enums.ScriptExecuted;
import com.callevex.uframe.web.module.service.BaseDicItemService;
import com.callevex.uframe.web.module.service.BaseMenuService;
import com.callevex.uframe.web.module.service.BaseModuleVersionService;
import com.callevex.uframe.web.module.service.BaseParamService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ModuleApiTest extends WebTest {

    /**
     * Handed to a new UFrameModuleManager to run startup a second time on the same database.
     */
    @Autowired
    ConfigurableApplicationContext context;
    @Autowired
    BaseModuleVersionService versionService;
    @Autowired
    BaseParamService paramService;
    @Autowired
    BaseMenuService menuService;
    @Autowired
    BaseDicItemService dicItemService;

    @Test
    void firstStartStoresModuleVersionParamsDicsAndMenus() throws Exception {
        MockHttpSession admin = admin();
        assertEquals("UFRAME_BASE", get(admin, "/api/base/module/getModuleList").getJSONArray("data").getJSONObject(0).getString("code"));
        // containsExactly means exactly one version row exists.
        assertThat(versionService.list()).extracting(BaseModuleVersion::getModuleCode, BaseModuleVersion::getVersion, BaseModuleVersion::getExecuted)
                .containsExactly(tuple("UFRAME_BASE", "1.0.0", ScriptExecuted.Y));
        JSONObject params = get(admin, "/api/base/module/getParamValues").getJSONObject("data");
        // Each enum constant's name must be a key of the parameter map.
        assertThat(params).containsKeys(Arrays.stream(BaseParamEnum.values()).map(Enum::name).toArray(String[]::new));
        // a dictionary per @Dic enum, items in declaration order
        assertThat(dicItemService.listItemsByDicCode("UserStatus")).extracting(BaseDicItem::getValue)
                .containsExactly(Arrays.stream(UserStatus.values()).map(Enum::name).toArray(String[]::new));
        assertThat(menuService.list()).extracting(BaseMenu::getCode, BaseMenu::getPcode).contains(tuple("BASE_SYS", "0"),
                tuple("BASE_DIC", "BASE_SYS"), tuple("ONLINE-LOG", "BASE_MONITOR"));
    }

    @Test
    void secondStartRerunsNothingAndKeepsEdits() throws Exception {
        // Built-in rows edited before the rerun to see whether startup overwrites them.
        BaseParam param = paramService.getOne(new QueryWrapper<BaseParam>().lambda().eq(BaseParam::getCode, "SYS_NAME"));
        BaseMenu menu = menuService.getOne(new QueryWrapper<BaseMenu>().lambda().eq(BaseMenu::getCode, "UI_VIEW"));
        BaseDicItem item = dicItemService.getOne(new QueryWrapper<BaseDicItem>().lambda().eq(BaseDicItem::getDicCode, "MenuOpenType"));
        // The original values are kept so finally can restore them.
        String[] old = {param.getValue(), menu.getName(), item.getText()};
        String edit = "E" + uid();
        // Row counts before the rerun, compared after it.
        List<Integer> rows = counts();
        ListAppender<ILoggingEvent> logs = new ListAppender<>();
        logs.start();
        // Cast to Logback's Logger to attach the appender, with INFO set so info messages are
        // captured.
        Logger logger = (Logger) LoggerFactory.getLogger(UFrameModuleManager.class);
        logger.addAppender(logs);
        logger.setLevel(Level.INFO);
        try {
            edit(param, menu, item, edit, edit, edit);
            // Builds the manager outside Spring with the context's own beans and runs init as
            // startup would.
            new UFrameModuleManager(context, context.getBean(UFrameProperties.class), context.getBean(DataSource.class)).init();
            assertThat(logs.list).extracting(ILoggingEvent::getFormattedMessage)
                    .contains("ModuleManager inited.").noneMatch(m -> m.startsWith("Execute script"));
            // No version, param, menu or item rows were added or removed.
            assertEquals(rows, counts());
            // containsOnly(edit) shows all three edits survived the rerun.
            assertThat(List.of(paramService.getById(param.getId()).getValue(), menuService.getById(menu.getId()).getName(),
                    dicItemService.getById(item.getId()).getText())).containsOnly(edit);
        } finally {
            logger.detachAppender(logs);
            // Setting null makes the logger inherit its level again.
            logger.setLevel(null);
            // The original values are restored even if an assertion failed.
            edit(param, menu, item, old);
        }
    }

    private void edit(BaseParam param, BaseMenu menu, BaseDicItem item, String... values) {
        param.setValue(values[0]);
        paramService.updateById(param);
        // setName returns the menu, so the call can be passed straight to updateById.
        menuService.updateById(menu.setName(values[1]));
        item.setText(values[2]);
        // The item is saved through the service's saveDicItem rather than updateById.
        dicItemService.saveDicItem(item);
    }

    @Test
    void savedParamsAreSeenAtOnceAndModuleConfigIsServed() throws Exception {
        MockHttpSession admin = admin();
        // The current name is kept and restored in finally because the parameter is global.
        String old = get(admin, "/api/base/module/getParamValues").getJSONObject("data").getString("SYS_NAME");
        String name = "Sys" + uid();
        try {
            post(admin, "/api/base/module/saveParams", "SYS_NAME", name);
            assertEquals(name, get(admin, "/api/base/module/getParamValues").getJSONObject("data").getString("SYS_NAME"));
            // BaseParams, the Beetl shared variable of the login page
            assertThat(mvc.perform(MockMvcRequestBuilders.get("/login")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8))
                    .contains("<h2>" + name + "</h2>");
        } finally {
            post(admin, "/api/base/module/saveParams", "SYS_NAME", old);
        }
        // The config arrives as a JSON string in data and is parsed a second time.
        String config = get(admin, "/api/base/module/getModuleConfig", "code", "UFRAME_BASE").getString("data");
        assertEquals("UFRAME_BASE", JSON.parseObject(config).getString("code"));
        assertEquals("模块不存在", msg(get(admin, "/api/base/module/getModuleConfig", "code", "NOPE")));
    }

    @Test
    void paramApiPagesSavesRefusesAndDeletes() throws Exception {
        MockHttpSession admin = admin();
        String code = "P_" + uid();
        Long a = post(admin, "/api/base/param/saveParam", "code", code + "_A", "name", "n", "value", "1").getJSONObject("data").getLong("id");
        post(admin, "/api/base/param/saveParam", "code", code + "_B", "name", "n", "value", "2");
        // orders code desc puts _B before _A.
        JSONObject page = get(admin, "/api/base/param/pageParam", "search", code, "orders", "code desc", "page", "1", "rows", "10").getJSONObject("data");
        assertEquals(2, page.getIntValue("total"));
        assertThat(codes(page)).containsExactly(code + "_B", code + "_A");
        assertEquals("参数编码重复", msg(post(admin, "/api/base/param/saveParam", "code", code + "_A", "name", "x")));

        String builtIn = get(admin, "/api/base/param/pageParam", "search", "SYS_NAME").getJSONObject("data")
                .getJSONArray("records").getJSONObject(0).getString("id");
        // A built-in parameter can be neither changed nor deleted.
        assertEquals("内置参数不可修改", msg(post(admin, "/api/base/param/saveParam", "id", builtIn, "code", "SYS_NAME", "value", "x")));
        assertEquals("内置参数不可删除", msg(get(admin, "/api/base/param/deleteParam", "id", builtIn)));

        get(admin, "/api/base/param/deleteParam", "id", a.toString());
        assertThat(codes(get(admin, "/api/base/param/pageParam", "search", code).getJSONObject("data"))).containsExactly(code + "_B");
    }

    @Test
    void missingParameterAndBizExceptionAnswerJsonError() throws Exception {
        MockHttpSession admin = admin();
        // findById without an id and deleteDicById with an unknown id both answer a JSON error
        // with success false and a message.
        JSONObject missing = get(admin, "/api/base/dic/findById"), biz = get(admin, "/api/base/dic/deleteDicById", "id", "1");
        assertEquals("false 字典ID不能为空", missing.getBoolean("success") + " " + msg(missing));
        assertEquals("false 字典不存在", biz.getBoolean("success") + " " + msg(biz));
    }

    private List<Integer> counts() {
        // The counts are in a fixed order (version, param, menu, dic item), so the two lists can
        // be compared with equals.
        return Arrays.asList(versionService.count(), paramService.count(), menuService.count(), dicItemService.count());
    }

    private static List<String> codes(JSONObject page) {
        return page.getJSONArray("records").stream().map(o -> ((JSONObject) o).getString("code")).collect(Collectors.toList());
    }

    /**
     * Static so the other tests import it to read an answer's msg.
     */
    static String msg(JSONObject answer) {
        return answer.getString("msg");
    }
}
