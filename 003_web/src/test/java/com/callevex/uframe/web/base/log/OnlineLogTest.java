/*
 * Exercises the online-log endpoints under an admin session: reading and changing the root level,
 * applying logger levels with or without storing them, resetting to the stored settings, and
 * listing and downloading log files. Tests put back what they change in finally blocks, and logger
 * levels are read back from loggerList through the level helper.
 */
package com.callevex.uframe.web.base.log;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/** Online log settings: root level, logger levels stored and reloaded, history files. */
class OnlineLogTest extends WebTest {

    private static final String URL = "/api/base/onlinelog/";

    @Test
    void rootLevelChanges() throws Exception {
        MockHttpSession admin = admin();
        // The current root level is kept so the finally block can restore it.
        String before = get(admin, URL + "rootLevel").getString("data");
        try {
            assertThat(get(admin, URL + "changeRootLevel", "level", "WARN").getString("msg")).contains("[WARN]");
            assertThat(get(admin, URL + "rootLevel").getString("data")).isEqualTo("WARN");
        } finally {
            get(admin, URL + "changeRootLevel", "level", before);
        }
    }

    @Test
    void appliedLoggersAreStoredAndResetRestoresOnlyKeptOnes() throws Exception {
        MockHttpSession admin = admin();
        String keep = "zz.keep" + uid();
        String gone = "zz.gone" + uid();
        String rootLevel = get(admin, URL + "rootLevel").getString("data");
        try {
            // A first, unstored apply creates the gone logger at WARN, so the stored call that
            // follows has something to remove.
            post(admin, URL + "applyLogs", "store", "false", "logs", logs(gone, "WARN", false));
            // Stored apply: keep becomes DEBUG, and gone, marked removed, disappears from
            // loggerList. The reply data is the root level.
            JSONObject res = post(admin, URL + "applyLogs", "store", "true",
                    "logs", "[" + log(keep, "DEBUG", false) + "," + log(gone, "WARN", true) + "]");
            assertThat(res.getString("data")).isEqualTo(rootLevel);
            assertThat(level(admin, keep)).isEqualTo("DEBUG");
            assertThat(level(admin, gone)).isNull();

            // not stored: the level changes until the reset reloads the stored settings (as a restart does)
            post(admin, URL + "applyLogs", "store", "false", "logs", logs(keep, "ERROR", false));
            // resetLogger then reloads the stored settings, which undoes the unstored ERROR and
            // keeps gone absent.
            assertThat(level(admin, keep)).isEqualTo("ERROR");
            get(admin, URL + "resetLogger");
            assertThat(level(admin, keep)).isEqualTo("DEBUG");
            assertThat(level(admin, gone)).isNull();
        } finally {
            // Stores keep as removed so the logger does not stay in the stored settings.
            post(admin, URL + "applyLogs", "store", "true", "logs", "[" + log(keep, "DEBUG", true) + "]");
        }
    }

    @Test
    void historyLogFilesListAndDownload() throws Exception {
        MockHttpSession admin = admin();
        String mark = uid();
        // Writes a marked line to the current log file so the download can be checked for it.
        LoggerFactory.getLogger(OnlineLogTest.class).info("history line {}", mark);
        JSONArray files = get(admin, URL + "hisLogList").getJSONArray("data");
        JSONObject current = (JSONObject) files.stream()
                .filter(f -> ((JSONObject) f).getString("fileName").equals("uframe")).findFirst().orElseThrow();
        // The file parameter is the filePath from hisLogList, passed back unchanged.
        MockHttpServletResponse file = mvc.perform(MockMvcRequestBuilders.get(URL + "download")
                .param("file", current.getString("filePath")).session(admin)).andReturn().getResponse();
        assertThat(file.getStatus()).isEqualTo(200);
        assertThat(file.getHeader("Content-Disposition")).contains("uframe.log");
        assertThat(file.getContentAsString()).contains("history line " + mark);
        // a file outside the log folder is not served
        String outside = Base64.encode(new File("pom.xml").getAbsolutePath());
        assertThatThrownBy(() -> mvc.perform(MockMvcRequestBuilders.get(URL + "download").param("file", outside).session(admin)))
                .hasMessageContaining("文件未找到");
    }

    /**
     * Returns null when the logger is not in loggerList.
     */
    private String level(MockHttpSession admin, String name) throws Exception {
        return get(admin, URL + "loggerList").getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(l -> l.getString("name").equals(name)).map(l -> l.getString("level")).findFirst().orElse(null);
    }

    private static String logs(String name, String level, boolean removed) {
        return "[" + log(name, level, removed) + "]";
    }

    private static String log(String name, String level, boolean removed) {
        // Builds one entry of the JSON array that applyLogs reads: logger name, level and removed
        // flag.
        return "{\"loggername\":\"" + name + "\",\"level\":\"" + level + "\",\"removed\":" + removed + "}";
    }
}
