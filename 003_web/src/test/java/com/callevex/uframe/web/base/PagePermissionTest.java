/*
 * Checks menu-based access for an ordinary user who logs in with the password returned by user().
 * Each test grants menus through roles built by role() and logs the user into a fresh session. It
 * then compares page and API status codes: 200 when some role of the user holds the menu, and 403
 * once none does. The super admin passes everywhere. Each refusal must also appear as an
 * UNAUTHORIZED_ACCESS operation log, which assertUnauthorizedLogged waits for by polling.
 */
package com.callevex.uframe.web.base;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

class PagePermissionTest extends OrgTestSupport {

    @Test
    void grantedUserPassesAndSeesOnlyEnabledGrantedMenus() throws Exception {
        MockHttpSession admin = admin();
        String orgId = org(admin, uid(), "");
        String name = "p" + uid();
        String pwd = user(admin, orgId, "", name);
        String off = "OFF" + uid();
        // A BIZ menu saved as disabled, so it can be granted to the role yet should stay out of
        // the user's tree.
        String offId = post(admin, "/api/base/menu/save", "code", off, "name", "off", "menuType", "BIZ",
                "enabled", "N", "orderNo", "1").getJSONObject("data").getString("id");
        String role = role(admin, orgId, userId(admin, orgId, name), "BASE_SYS", "BASE_USER");
        // Saves the role's menus again, this time adding the disabled menu's id.
        post(admin, "/api/base/role/saveRoleMenus", "roleId", role, "menuIds",
                menuId(admin, "BASE_SYS") + "," + menuId(admin, "BASE_USER") + "," + offId);

        MockHttpSession user = new MockHttpSession();
        login(user, name, pwd);
        // The user's page of its own org lists only the user itself.
        assertEquals(Arrays.asList(name), col(pageUser(user, orgId, ""), "userName"));
        assertEquals(200, status(user, "/base/user/index"));
        JSONArray tree = get(user, "/api/base/menu/userMenuTree").getJSONArray("data");
        // The tree has one root, BASE_SYS, whose only child is BASE_USER. The OFF menu is granted
        // but disabled, and it is left out.
        assertEquals(1, tree.size());
        assertEquals("BASE_SYS", tree.getJSONObject(0).getString("code"));
        JSONArray children = tree.getJSONObject(0).getJSONArray("children");
        assertEquals(1, children.size());
        assertEquals("BASE_USER", children.getJSONObject(0).getString("code"));

        // a page the roles do not hold
        assertEquals(403, status(user, "/api/base/role/pageRoles?orgId=" + orgId));
        assertUnauthorizedLogged(admin, name, "/api/base/role/pageRoles");
        get(admin, "/api/base/menu/delete", "id", offId);
    }

    @Test
    void grantThroughAnyRoleAndRefusals() throws Exception {
        MockHttpSession admin = admin();
        String orgId = org(admin, uid(), "");
        String name = "q" + uid();
        String pwd = user(admin, orgId, "", name);
        String userId = userId(admin, orgId, name);
        // This OPT-LOG role stays after the BASE_USER grant is taken away, so the user still holds
        // a role but loses the menu.
        role(admin, orgId, userId, "OPT-LOG");
        String granting = role(admin, orgId, userId, "BASE_USER");
        MockHttpSession user = new MockHttpSession();
        login(user, name, pwd);
        assertEquals(200, status(user, "/base/user/index"));

        get(admin, "/api/base/role/moveOutRoleUsers", "roleId", granting, "userIds", userId);
        assertEquals(403, status(user, "/base/user/index"));
        assertEquals(403, status(user, "/api/base/user/pageUser?orgId=" + orgId));
        assertUnauthorizedLogged(admin, name, "/api/base/user/pageUser");

        // the super admin passes everywhere
        assertEquals(200, status(admin, "/base/user/index"));
        assertEquals(200, status(admin, "/api/base/role/pageRoles?orgId=" + orgId));
    }

    /** A role of the org holding the given menus, with the user in it. */
    private String role(MockHttpSession admin, String orgId, String userId, String... menus) throws Exception {
        String role = post(admin, "/api/base/role/saveRole", "orgId", orgId, "code", uid(), "name", "r")
                .getJSONObject("data").getString("id");
        StringBuilder ids = new StringBuilder();
        for (String menu : menus) {
            // Each menu id is followed by a comma, the last one included.
            ids.append(menuId(admin, menu)).append(',');
        }
        post(admin, "/api/base/role/saveRoleMenus", "roleId", role, "menuIds", ids.toString());
        get(admin, "/api/base/role/moveInRoleUsers", "roleId", role, "userIds", userId);
        return role;
    }

    /** The refusal is logged on the async log executor: poll briefly for the row of that url. */
    private void assertUnauthorizedLogged(MockHttpSession admin, String name, String url) throws Exception {
        // Polls up to 50 times, 100 ms apart, so the wait lasts about five seconds before the test
        // fails.
        for (int i = 0; i < 50; i++) {
            JSONArray rows = get(admin, "/api/base/optlog/pageOptLog", "search", name, "type", "UNAUTHORIZED_ACCESS")
                    .getJSONObject("data").getJSONArray("records");
            for (Object o : rows) {
                JSONObject row = (JSONObject) o;
                // optUrl is compared with the bare path. Callers pass the path alone, even when
                // the refused request carried a query such as ?orgId=.
                if (url.equals(row.getString("optUrl"))) {
                    assertEquals("ERROR", row.getString("optStatus"));
                    return;
                }
            }
            Thread.sleep(100);
        }
        fail("no UNAUTHORIZED_ACCESS log for " + name);
    }
}
