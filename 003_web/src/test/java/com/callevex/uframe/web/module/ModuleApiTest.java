package com.callevex.uframe.web.module;

import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModuleApiTest extends WebTest {

    @Test
    void moduleListShowsTheBaseModule() throws Exception {
        MockHttpSession admin = admin();
        JSONObject list = get(admin, "/api/base/module/getModuleList");
        assertTrue(list.getBoolean("success"));
        assertEquals("UFRAME_BASE", list.getJSONArray("data").getJSONObject(0).getString("code"));
    }
}
