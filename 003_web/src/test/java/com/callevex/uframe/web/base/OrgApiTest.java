/*
 * Drives the org and dept APIs end to end as the super admin. It builds a three-level org chain
 * and a two-level dept tree, then reads them back through the tree and get endpoints. It checks
 * the duplicate-code and missing-org refusals by their messages, and deletes a parent to see its
 * subtree go with it. node finds an entry by code within one level of a tree.
 */
package com.callevex.uframe.web.base;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OrgApiTest extends OrgTestSupport {

    @Test
    void orgTreeGetSaveDelete() throws Exception {
        MockHttpSession admin = admin();
        String a = uid(), b = uid(), c = uid();
        String aId = org(admin, a, "");
        String bId = org(admin, b, a);
        String cId = org(admin, c, b);
        // The root entry is located by code rather than by position, since the root list may hold
        // other top orgs as well.
        JSONObject top = node(get(admin, "/api/base/org/tree").getJSONArray("data"), a);
        JSONObject mid = node(top.getJSONArray("children"), b);
        // c is b's only child, so it sits at index 0.
        assertEquals(c, mid.getJSONArray("children").getJSONObject(0).getString("code"));
        assertEquals("n" + a, get(admin, "/api/base/org/get", "id", aId).getJSONObject("data").getString("name"));

        // A save with a's code and no id is refused with the duplicate-code message.
        JSONObject repeat = post(admin, "/api/base/org/save", "code", a, "name", "x");
        assertEquals("组织机构编码重复", msg(repeat));

        // deleting an org takes the orgs below it too
        assertTrue(get(admin, "/api/base/org/delete", "id", bId).getBoolean("success"));
        top = node(get(admin, "/api/base/org/tree").getJSONArray("data"), a);
        // With b gone, a has no children left, and the field reads as null rather than as an empty
        // array.
        assertNull(top.getJSONArray("children"));
        assertNull(get(admin, "/api/base/org/get", "id", cId).get("data"));
        // Deleting the same id a second time answers the not-found message instead of success.
        assertEquals("组织机构不存在", msg(get(admin, "/api/base/org/delete", "id", bId)));
    }

    @Test
    void deptTreeSearchSaveDelete() throws Exception {
        MockHttpSession admin = admin();
        String orgId = org(admin, uid(), "");
        String d1 = uid(), d2 = uid();
        JSONObject saved = post(admin, "/api/base/dept/save", "orgId", orgId, "code", d1, "name", "RD", "fullName", "RD Dept");
        String d1Id = saved.getJSONObject("data").getString("id");
        // pcode d1 makes d2 a child of d1 within the same org.
        post(admin, "/api/base/dept/save", "orgId", orgId, "code", d2, "pcode", d1, "name", "T1", "fullName", "Team One");

        JSONArray tree = get(admin, "/api/base/dept/tree", "orgId", orgId).getJSONArray("data");
        assertEquals(1, tree.size());
        assertEquals(d2, tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("code"));
        // a search hit whose parent does not match still shows, as a root
        tree = get(admin, "/api/base/dept/tree", "orgId", orgId, "search", "Team").getJSONArray("data");
        // Only d2's full name, Team One, contains Team, so d2 comes back alone at the top.
        assertEquals(1, tree.size());
        assertEquals(d2, tree.getJSONObject(0).getString("code"));
        assertEquals("RD Dept", get(admin, "/api/base/dept/get", "id", d1Id).getJSONObject("data").getString("fullName"));

        // Org id "1" names no org made here, so the save is refused with the missing-org message.
        assertEquals("所属组织机构不存在", msg(post(admin, "/api/base/dept/save", "orgId", "1", "code", uid())));
        assertEquals("部门编码重复", msg(post(admin, "/api/base/dept/save", "orgId", orgId, "code", d1)));

        assertTrue(get(admin, "/api/base/dept/delete", "id", d1Id).getBoolean("success"));
        assertFalse(get(admin, "/api/base/dept/tree", "orgId", orgId).getJSONArray("data").stream()
                .anyMatch(d -> d1.equals(((JSONObject) d).getString("code"))));
    }

    /**
     * Scans a single level and does not descend. It answers null when the array is null or no
     * entry has the code.
     */
    private static JSONObject node(JSONArray nodes, String code) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            if (code.equals(nodes.getJSONObject(i).getString("code"))) {
                return nodes.getJSONObject(i);
            }
        }
        return null;
    }
}
