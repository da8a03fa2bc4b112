/*
 * Tests the menu API and the cron and icon endpoints behind the EasyUI plugins. The menu test
 * saves a menu under BASE_SYS, checks the duplicate refusal and both trees, then moves the menu
 * around the built-in BASE_DIC with adjustLevel. It reads each position back through
 * BaseMenuService and finally checks the delete rules. menus turns a tree response into a map
 * keyed by code through the recursive flatten.
 */
package com.callevex.uframe.web.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.callevex.uframe.WebTest;
import com.callevex.uframe.web.module.entity.BaseMenu;
import com.callevex.uframe.web.module.service.BaseMenuService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

import static com.callevex.uframe.web.module.ModuleApiTest.msg;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MenuApiTest extends WebTest {

    @Autowired
    BaseMenuService menuService;

    @Test
    void menuApiSavesTreesAdjustsAndDeletes() throws Exception {
        MockHttpSession admin = admin();
        String code = "M_" + uid();
        // Parent BASE_SYS with orderNo 3. The answer's data carries the new id.
        String id = post(admin, "/api/base/menu/save", "code", code, "name", "m", "url", "/m", "pcode", "BASE_SYS", "orderNo", "3")
                .getJSONObject("data").getString("id");
        assertEquals("菜单编码重复", msg(post(admin, "/api/base/menu/save", "code", code, "name", "again")));
        assertEquals("BASE_SYS", menus(admin, "/api/base/menu/tree").get(code).getString("pcode"));
        // The admin's user menu tree holds the new menu next to built-ins.
        assertThat(menus(admin, "/api/base/menu/userMenuTree")).containsKeys(code, "BASE_DIC", "MODULE_INFO");

        // The target row is read once, so every offset below is measured against this snapshot's
        // orderNo.
        BaseMenu target = menuService.getOne(new QueryWrapper<BaseMenu>().lambda().eq(BaseMenu::getCode, "BASE_DIC"));
        List<String> results = new ArrayList<>();
        for (String point : new String[]{"top", "bottom", "append", "sideways"}) {
            // point places the source relative to the target: top before it under the same parent,
            // bottom after it, append as its child. Any other value is refused.
            JSONObject answer = get(admin, "/api/base/menu/adjustLevel", "targetId", target.getId().toString(), "sourceId", id, "point", point);
            BaseMenu source = menuService.getById(Long.valueOf(id));
            // Each result records the source's parent, its orderNo minus the target's, and the
            // answer's message. Example: top gives BASE_SYS and -1, just before BASE_DIC.
            results.add(source.getPcode() + " " + (source.getOrderNo() - target.getOrderNo()) + " " + msg(answer));
        }
        // After append the source sits under BASE_DIC. The refused sideways move leaves it there
        // unchanged.
        assertThat(results).containsExactly("BASE_SYS -1 操作成功", "BASE_SYS 1 操作成功", "BASE_DIC 1 操作成功",
                "BASE_DIC 1 不匹配的调整类型:sideways");

        // Built-in menus cannot be deleted.
        assertEquals("内置菜单不允许删除", msg(get(admin, "/api/base/menu/delete", "id", target.getId().toString())));
        get(admin, "/api/base/menu/delete", "id", id);
        assertThat(menus(admin, "/api/base/menu/tree")).doesNotContainKey(code);
    }

    @Test
    void cronBoxValidatesAndPreviewsAndIconsAreListed() throws Exception {
        MockHttpSession admin = admin();
        // A six-field expression with ?, firing every 5 minutes, is accepted.
        assertTrue(get(admin, "/easyui/plugin/cron/validate", "cron", "0 0/5 * * * ?").getBoolean("success"));
        // Hour 25 is out of range, so the expression is refused.
        assertEquals("表达式不合法", msg(get(admin, "/easyui/plugin/cron/validate", "cron", "0 0 25 * * ?")));
        List<String> times = get(admin, "/easyui/plugin/cron/exectime", "cron", "0 30 12 * * ?").getJSONArray("data").toJavaList(String.class);
        // The preview gives the next 10 fire times, all at 12:30:00, ascending and distinct.
        assertThat(times).hasSize(10).allMatch(t -> t.endsWith(" 12:30:00")).isSorted().doesNotHaveDuplicates();
        assertFalse(get(admin, "/easyui/plugin/cron/exectime", "cron", "bad").getBoolean("success"));
        List<String> icons = get(admin, "/easyui/plugin/icon/icons").getJSONArray("data").toJavaList(String.class);
        // Every entry is an icon- CSS class name.
        assertThat(icons).contains("icon-home", "icon-user").allMatch(i -> i.startsWith("icon-"));
    }

    /** url's menu tree, flattened by code. */
    private Map<String, JSONObject> menus(MockHttpSession admin, String url) throws Exception {
        return flatten(get(admin, url).getJSONArray("data"), new HashMap<>());
    }

    private static Map<String, JSONObject> flatten(JSONArray nodes, Map<String, JSONObject> map) {
        // Null children are treated as empty, which ends the recursion at leaves.
        for (Object o : nodes == null ? new JSONArray() : nodes) {
            // Keyed by code; a repeated code keeps the node seen last.
            map.put(((JSONObject) o).getString("code"), (JSONObject) o);
            flatten(((JSONObject) o).getJSONArray("children"), map);
        }
        return map;
    }
}
