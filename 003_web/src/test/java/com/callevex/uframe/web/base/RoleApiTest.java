/*
 * Tests the role APIs as the super admin: listing an org's roles, moving users in and out of a
 * role, saving and reading role menus, the duplicate-code refusal and role deletion. Two tests
 * switch the ROLE_MUTEX or PERMISSION_MUTEX param. Each reads the old value first and restores it
 * in finally, since the param outlives the test. role saves a typed role, notInRole pages the
 * users outside a role, and menuCodes lists a role's menu codes.
 */
package com.callevex.uframe.web.base;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RoleApiTest extends OrgTestSupport {

    @Test
    void roleUsersAndMenus() throws Exception {
        MockHttpSession admin = admin();
        String a = uid();
        // subId lies under org a, so its users are expected in the pages taken over a.
        String orgId = org(admin, a, ""), subId = org(admin, uid(), a);
        String deptId = post(admin, "/api/base/dept/save", "orgId", orgId, "code", uid(), "name", "RD")
                .getJSONObject("data").getString("id");
        String u1 = "a" + uid(), u2 = "b" + uid(), u3 = "c" + uid();
        user(admin, orgId, deptId, u1);
        user(admin, orgId, "", u2);
        // u1 is in org a with dept RD, u2 is in org a with no dept, and u3 is in the sub org.
        user(admin, subId, "", u3);
        String code = uid();
        String role = role(admin, orgId, code, "BIZ");
        assertEquals(Arrays.asList(role), col(get(admin, "/api/base/role/pageRoles", "orgId", orgId).getJSONObject("data"), "id"));

        JSONObject notIn = notInRole(admin, role, orgId);
        // The not-in list over org a includes u3 from the sub org. Rows come in reverse order of
        // creation: u3, u2, u1.
        assertEquals(Arrays.asList(u3, u2, u1), col(notIn, "userName"));
        // Index 2 is u1, whose org a is named "n" plus a.
        assertEquals("n" + a, notIn.getJSONArray("records").getJSONObject(2).getString("orgName"));
        get(admin, "/api/base/role/moveInRoleUsers", "roleId", role,
                "userIds", userId(admin, orgId, u1) + "," + userId(admin, orgId, u2));
        JSONObject in = get(admin, "/api/base/role/pageUsersInRole", "roleId", role).getJSONObject("data");
        assertEquals(Arrays.asList(u2, u1), col(in, "userName"));
        // Index 1 is u1, the only user with a dept.
        JSONObject first = in.getJSONArray("records").getJSONObject(1);
        assertEquals(Arrays.asList("F" + u1, "n" + a, "RD"),
                Arrays.asList(first.getString("fullName"), first.getString("orgName"), first.getString("deptName")));
        assertEquals(Arrays.asList(u1), col(get(admin, "/api/base/role/pageUsersInRole", "roleId", role, "search", u1)
                .getJSONObject("data"), "userName"));
        // With u1 and u2 moved in, only u3 remains outside the role.
        assertEquals(Arrays.asList(u3), col(notInRole(admin, role, orgId), "userName"));
        get(admin, "/api/base/role/moveOutRoleUsers", "roleId", role, "userIds", userId(admin, orgId, u2));
        assertEquals(Arrays.asList(u1), col(get(admin, "/api/base/role/pageUsersInRole", "roleId", role).getJSONObject("data"), "userName"));

        post(admin, "/api/base/role/saveRoleMenus", "roleId", role,
                "menuIds", menuId(admin, "BASE_SYS") + "," + menuId(admin, "BASE_USER"));
        // The codes are sorted, so the check does not depend on the endpoint's order.
        assertEquals(Arrays.asList("BASE_SYS", "BASE_USER"), sorted(menuCodes(admin, role)));

        // Saving another role with the same code is refused.
        assertEquals("角色编码重复", msg(post(admin, "/api/base/role/saveRole", "orgId", orgId, "code", code)));

        // deleting the role takes its users and menus along
        get(admin, "/api/base/role/deleteRole", "id", role);
        assertTrue(col(get(admin, "/api/base/role/pageRoles", "orgId", orgId).getJSONObject("data"), "id").isEmpty());
        assertTrue(col(get(admin, "/api/base/role/pageUsersInRole", "roleId", role).getJSONObject("data"), "userName").isEmpty());
        // The deleted role's menus cannot be read, because the role is reported missing.
        assertEquals("角色不存在", msg(get(admin, "/api/base/role/roleMenuList", "roleId", role)));
    }

    @Test
    void roleMutexLeavesOutUsersWithAnyRole() throws Exception {
        MockHttpSession admin = admin();
        String orgId = org(admin, uid(), "");
        String u1 = "a" + uid(), u2 = "b" + uid();
        user(admin, orgId, "", u1);
        user(admin, orgId, "", u2);
        // Makes two roles and puts u1 into r1 only. Which users r2's not-in list shows then
        // depends on ROLE_MUTEX.
        String r1 = role(admin, orgId, uid(), "BIZ"), r2 = role(admin, orgId, uid(), "BIZ");
        get(admin, "/api/base/role/moveInRoleUsers", "roleId", r1, "userIds", userId(admin, orgId, u1));
        String mutex = param(admin, "ROLE_MUTEX");
        try {
            setParam(admin, "ROLE_MUTEX", "false");
            assertEquals(Arrays.asList(u2, u1), col(notInRole(admin, r2, orgId), "userName"));
            setParam(admin, "ROLE_MUTEX", "true");
            // With the param on, u1 already holds r1, so it drops out and only u2 remains.
            assertEquals(Arrays.asList(u2), col(notInRole(admin, r2, orgId), "userName"));
        } finally {
            setParam(admin, "ROLE_MUTEX", mutex);
        }
    }

    @Test
    void permissionMutexShowsRoleTypeAndCommonMenus() throws Exception {
        MockHttpSession admin = admin();
        String orgId = org(admin, uid(), "");
        String role = role(admin, orgId, uid(), "AUDIT");
        String common = "C" + uid();
        // A menu of type COMMON, granted along with OPT-LOG and BASE_USER.
        String commonId = post(admin, "/api/base/menu/save", "code", common, "name", "common", "menuType", "COMMON",
                "enabled", "Y", "orderNo", "99").getJSONObject("data").getString("id");
        String mutex = param(admin, "PERMISSION_MUTEX");
        try {
            post(admin, "/api/base/role/saveRoleMenus", "roleId", role,
                    "menuIds", menuId(admin, "OPT-LOG") + "," + menuId(admin, "BASE_USER") + "," + commonId);
            setParam(admin, "PERMISSION_MUTEX", "false");
            assertEquals(Arrays.asList("BASE_USER", common, "OPT-LOG"), sorted(menuCodes(admin, role)));
            setParam(admin, "PERMISSION_MUTEX", "true");
            // With PERMISSION_MUTEX on, the AUDIT role's list keeps OPT-LOG and the common menu
            // but drops BASE_USER. Sorted by string, BASE_USER comes before the C-prefixed common
            // code, and that code comes before OPT-LOG.
            assertEquals(Arrays.asList(common, "OPT-LOG"), sorted(menuCodes(admin, role)));
        } finally {
            // Restoring the param and removing the role and menu in finally keeps them out of
            // later tests, even when an assertion fails.
            setParam(admin, "PERMISSION_MUTEX", mutex);
            get(admin, "/api/base/role/deleteRole", "id", role);
            get(admin, "/api/base/menu/delete", "id", commonId);
        }
    }

    private String role(MockHttpSession admin, String orgId, String code, String type) throws Exception {
        return post(admin, "/api/base/role/saveRole", "orgId", orgId, "code", code, "name", "r" + code, "roleType", type)
                .getJSONObject("data").getString("id");
    }

    private JSONObject notInRole(MockHttpSession admin, String role, String orgId) throws Exception {
        return get(admin, "/api/base/role/pageUsersNotInRole", "roleId", role, "orgId", orgId).getJSONObject("data");
    }

    private List<String> menuCodes(MockHttpSession admin, String role) throws Exception {
        List<String> codes = new ArrayList<>();
        get(admin, "/api/base/role/roleMenuList", "roleId", role).getJSONArray("data")
                .forEach(m -> codes.add(((JSONObject) m).getString("code")));
        return codes;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place by natural order and returns the same list.
        list.sort(null);
        return list;
    }
}
