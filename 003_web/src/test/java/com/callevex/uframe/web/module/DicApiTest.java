/*
 * Tests the dictionary API with an admin session. It creates a dictionary and refuses a duplicate
 * code, then adds items including a child under value A. It lists the items in orderNo order,
 * reorders them with a JSON body and reads the tree. It deletes items, then dictionaries by id and
 * by code, and checks that built-in Sex cannot be deleted. A second test checks that pageUser rows
 * get *_text fields filled from the enum dictionaries. The array helper reads endpoints that
 * answer a bare JSON array instead of WebTest's result object.
 */
package com.callevex.uframe.web.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;
import com.callevex.uframe.web.base.enums.Sex;
import com.callevex.uframe.web.base.enums.UserStatus;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static com.callevex.uframe.web.module.ModuleApiTest.msg;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;

class DicApiTest extends WebTest {

    @Test
    void dictionaryApiSavesListsOrdersDeletesAndKeepsBuiltIns() throws Exception {
        MockHttpSession admin = admin();
        // A unique code for each run, plus the path of the flat item list for that code.
        String code = "D_" + uid(), code2 = code + "_2", list = "/api/base/dic/list/" + code;
        // saveDic answers the saved dictionary, and its id is used for lookups and deletion below.
        String id = post(admin, "/api/base/dic/saveDic", "code", code, "name", "dic").getJSONObject("data").getString("id");
        assertEquals("字典编码重复", msg(post(admin, "/api/base/dic/saveDic", "code", code, "name", "again")));
        assertEquals(1, get(admin, "/api/base/dic/pageDic", "search", code).getJSONObject("data").getIntValue("total"));
        assertEquals(code, get(admin, "/api/base/dic/findById", "id", id).getJSONObject("data").getString("code"));

        // OrderNo values 0, 1 and 2. A1's pvalue A makes it a child of A.
        String a = item(admin, code, "A", "", "0"), b = item(admin, code, "B", "", "1"), a1 = item(admin, code, "A1", "A", "2");
        assertEquals("存在重复的字典项值:A", msg(post(admin, "/api/base/dic/saveItem", "dicCode", code, "value", "A", "text", "x")));
        // pageDicItem answers a tree. A1 sits under the first root A, and its ptext is the
        // parent's text, tA.
        JSONArray tree = get(admin, "/api/base/dic/pageDicItem", "code", code).getJSONArray("data");
        JSONObject child = tree.getJSONObject(0).getJSONArray("children").getJSONObject(0);
        assertEquals("A1 tA", child.getString("value") + " " + child.getString("ptext"));

        // The list endpoint is flat and ordered by orderNo, so the child A1 comes after both
        // roots.
        assertThat(values(array(admin, list))).containsExactly("A", "B", "A1");
        // updateItemsOrder takes a JSON array of item ids in the new order. csrf() is added by
        // hand because mvc is used directly instead of WebTest's post. The response is not
        // checked; the next list shows the effect.
        mvc.perform(MockMvcRequestBuilders.post("/api/base/dic/updateItemsOrder").with(csrf()).session(admin)
                .contentType(MediaType.APPLICATION_JSON).content("[" + b + "," + a + "," + a1 + "]"));
        assertThat(values(array(admin, list))).containsExactly("B", "A", "A1");
        // The tree endpoint gives roots B and A, and A, now at index 1, holds A1.
        JSONArray dicTree = array(admin, "/api/base/dic/tree/" + code);
        assertThat(values(dicTree)).containsExactly("B", "A");
        assertThat(values(dicTree.getJSONObject(1).getJSONArray("children"))).containsExactly("A1");

        get(admin, "/api/base/dic/deleteDicItem", "id", b);
        assertThat(values(array(admin, list))).containsExactly("A", "A1");
        get(admin, "/api/base/dic/deleteDicById", "id", id);
        // A deleted dictionary is no longer found, so data is null.
        assertNull(get(admin, "/api/base/dic/findById", "id", id).get("data"));
        // Deleting the dictionary also takes its items out of the list.
        assertThat(array(admin, list)).isEmpty();

        post(admin, "/api/base/dic/saveDic", "code", code2, "name", "dic2");
        item(admin, code2, "X", "", "0");
        get(admin, "/api/base/dic/deleteDicByCode", "code", code2);
        // Deleting by code removes the items as well.
        assertThat(array(admin, "/api/base/dic/list/" + code2)).isEmpty();

        // Built-in dictionaries are refused by code, and so are their items.
        assertEquals("内置字典不允许删除", msg(get(admin, "/api/base/dic/deleteDicByCode", "code", "Sex")));
        // The first item of the built-in Sex dictionary.
        String item = get(admin, "/api/base/dic/pageDicItem", "code", "Sex").getJSONArray("data").getJSONObject(0).getString("id");
        assertEquals("内置字典项不允许删除", msg(get(admin, "/api/base/dic/deleteDicItem", "id", item)));
    }

    @Test
    void dicConvertFillsTextFieldsOfQueryResults() throws Exception {
        MockHttpSession admin = admin();
        // A new root org (pcode 0), so the user page filtered by it holds only the user saved
        // next.
        String org = post(admin, "/api/base/org/save", "code", "O" + uid(), "name", "org", "pcode", "0").getJSONObject("data").getString("id");
        post(admin, "/api/base/user/saveUser", "orgId", org, "userName", "u" + uid(), "fullName", "U", "sex", "F");
        JSONObject user = get(admin, "/api/base/user/pageUser", "orgId", org).getJSONObject("data").getJSONArray("records").getJSONObject(0);
        // sex_text is filled with the Sex enum's text for F.
        assertEquals(Sex.F.text(), user.getString("sex_text"));
        // userStatus was not sent, yet the row shows NORMAL's text, so new users start as NORMAL.
        assertEquals(UserStatus.NORMAL.text(), user.getString("userStatus_text"));
    }

    private String item(MockHttpSession admin, String dicCode, String value, String pvalue, String orderNo) throws Exception {
        // The item text is "t" plus the value, for example tA, which is the ptext checked above.
        return post(admin, "/api/base/dic/saveItem", "dicCode", dicCode, "value", value, "text", "t" + value, "orderNo", orderNo,
                "pvalue", pvalue).getJSONObject("data").getString("id");
    }

    private static List<String> values(JSONArray array) {
        return array.stream().map(o -> ((JSONObject) o).getString("value")).collect(Collectors.toList());
    }

    private JSONArray array(MockHttpSession session, String url) throws Exception {
        // These endpoints answer a bare array, so the body is parsed with parseArray rather than
        // through WebTest's get.
        return JSON.parseArray(mvc.perform(MockMvcRequestBuilders.get(url).session(session)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }
}
