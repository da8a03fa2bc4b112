/*
 * Gives the org-area tests shared steps that go through the HTTP APIs with a given session. These
 * steps create orgs and users, page users, read and write system params, find menu ids in the menu
 * tree and read a bare status code. Each save asserts success, using the server's message as the
 * failure text. It then hands back the new id or the returned password.
 */
package com.callevex.uframe.web.base;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;

import java.util.ArrayList;
import java.util.List;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Helpers the org area's tests share: orgs, users, params and menus made through the APIs.
 */
abstract class OrgTestSupport extends WebTest {

    /** Saves an org (pcode null for a top one) and answers its id. */
    protected String org(MockHttpSession admin, String code, String pcode) throws Exception {
        // The name is always "n" plus the code, which tests later compare against orgName.
        JSONObject r = post(admin, "/api/base/org/save", "code", code, "pcode", pcode, "name", "n" + code);
        assertTrue(r.getBoolean("success"), r.getString("msg"));
        return r.getJSONObject("data").getString("id");
    }

    /** Saves a new user and answers the password the API returned. */
    protected String user(MockHttpSession admin, String orgId, String deptId, String name) throws Exception {
        // fullName is "F" plus the user name, which tests later compare against the fullName field
        // of user rows.
        JSONObject r = post(admin, "/api/base/user/saveUser", "orgId", orgId, "deptId", deptId,
                "userName", name, "fullName", "F" + name);
        assertTrue(r.getBoolean("success"), r.getString("msg"));
        return r.getString("data");
    }

    protected JSONObject pageUser(MockHttpSession session, String orgId, String search) throws Exception {
        return get(session, "/api/base/user/pageUser", "orgId", orgId, "search", search).getJSONObject("data");
    }

    protected String userId(MockHttpSession admin, String orgId, String name) throws Exception {
        // Takes the first row of a search by name, so the name should pick out this user alone.
        return pageUser(admin, orgId, name).getJSONArray("records").getJSONObject(0).getString("userId");
    }

    /** The values of one field over the rows of a page. */
    protected static List<String> col(JSONObject page, String field) {
        List<String> list = new ArrayList<>();
        // Keeps row order, and adds null for a row that lacks the field.
        page.getJSONArray("records").forEach(r -> list.add(((JSONObject) r).getString(field)));
        return list;
    }

    /** The message of an answer. */
    protected static String msg(JSONObject r) {
        return r.getString("msg");
    }

    protected String param(MockHttpSession admin, String code) throws Exception {
        // Reads the whole param map and picks one code from it, answering null if the code is
        // absent.
        return get(admin, "/api/base/module/getParamValues").getJSONObject("data").getString(code);
    }

    protected void setParam(MockHttpSession admin, String code, String value) throws Exception {
        // The param code itself serves as the form field name, and the value goes with it.
        assertTrue(post(admin, "/api/base/module/saveParams", code, value).getBoolean("success"));
    }

    protected String menuId(MockHttpSession admin, String code) throws Exception {
        return find(get(admin, "/api/base/menu/tree").getJSONArray("data"), code);
    }

    private static String find(JSONArray menus, String code) {
        for (int i = 0; menus != null && i < menus.size(); i++) {
            JSONObject m = menus.getJSONObject(i);
            // A matching node answers its own id. Otherwise the search goes down into its
            // children, so the first match in depth-first order wins.
            String id = code.equals(m.getString("code")) ? m.getString("id") : find(m.getJSONArray("children"), code);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    protected int status(MockHttpSession session, String url) throws Exception {
        // No status expectation is set, so a 403 refusal comes back as a number to compare.
        return mvc.perform(MockMvcRequestBuilders.get(url).session(session)).andReturn().getResponse().getStatus();
    }
}
