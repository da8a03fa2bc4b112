/*
 * Drives the file endpoints through MockMvc with real login sessions from WebTest, covering
 * whole-file upload and download, chunked upload, user avatars and the login background image. The
 * private helpers build each request, attach the CSRF token to writes and parse the JSON reply.
 * uid() keeps created names fresh, and the login image test restores the parameter it changes.
 */
package com.callevex.uframe.document;

import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callevex.uframe.WebTest;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;

/**
 * Uploads, downloads, avatars and login images, stored by the local DocumentSession.
 */
class DocumentApiTest extends WebTest {

    /**
     * Classpath image used both as avatar data and as the expected default login background.
     */
    private static final String LOGIN_BG = "static/images/login_bg.png";

    @Test
    void uploadDownloadAndNames() throws Exception {
        MockHttpSession admin = admin();
        byte[] bytes = RandomUtil.randomBytes(3000);
        JSONObject info = upload(admin, "doc 文档.bin", bytes).getJSONObject("data");
        String id = info.getString("id");
        // The download URL has a leading slash, unlike the avatar path checked below.
        assertThat(info.getString("url")).isEqualTo("/api/base/file/download?id=" + id);
        assertThat(info.getLong("fileSize")).isEqualTo(3000L);

        MockHttpServletResponse file = download(admin, id);
        assertThat(file.getContentAsByteArray()).isEqualTo(bytes);
        // The file name comes back percent-encoded as UTF-8, with the space as %20.
        assertThat(file.getHeader("Content-Disposition")).contains("doc%20%E6%96%87%E6%A1%A3.bin");
        // An unknown id and a blank id both give an empty body rather than an error page.
        assertThat(download(admin, IdUtil.randomUUID()).getContentAsByteArray()).isEmpty();
        assertThat(download(admin, " ").getContentAsByteArray()).isEmpty();

        // getName maps each comma-separated key to a file name and keeps a key it cannot resolve,
        // so "x" comes back unchanged.
        assertThat(json(MockMvcRequestBuilders.get("/api/base/file/getName").param("keys", id + ",x").session(admin))
                .getString("data")).isEqualTo("doc 文档.bin,x");
    }

    @Test
    void chunksInAnyOrderAndAMissingChunkKeepsTheFileIncomplete() throws Exception {
        MockHttpSession admin = admin();
        // chunk() splits these 2500 bytes into 0-999, 1000-1999 and 2000-2499.
        byte[] bytes = RandomUtil.randomBytes(2500);
        String uuid = uid();
        // Chunk 2 arrives first; data stays null while chunks are missing.
        assertThat(chunk(admin, uuid, bytes, 2).getString("data")).isNull();
        // This message comes back even though chunk 1 is still outstanding.
        assertThat(chunk(admin, uuid, bytes, 0).getString("msg")).isEqualTo("分片上传完成");
        // a chunk sent twice is no missing chunk
        assertThat(chunk(admin, uuid, bytes, 0).getString("data")).isNull();
        // The last missing chunk completes the file, and the reply carries its info named after
        // the name parameter, not after the part's "blob".
        JSONObject info = chunk(admin, uuid, bytes, 1).getJSONObject("data");
        assertThat(info.getString("fileName")).isEqualTo("big.bin");
        // Parts are placed by offset, so the order 2, 0, 0, 1 still rebuilds the original bytes.
        assertThat(download(admin, info.getString("id")).getContentAsByteArray()).isEqualTo(bytes);
        // a chunk that cannot be written is an error, not a pending chunk
        JSONObject bad = json(MockMvcRequestBuilders.multipart("/api/base/file/upload").file(new MockMultipartFile("file", "blob", null, bytes))
                .with(csrf()).session(admin).param("chunk", "0").param("chunks", "3").param("offset", "-1").param("name", "big.bin").param("uuid", uid()));
        // Offset -1 with a fresh uuid makes the write fail, so success is false.
        assertThat(bad.getBoolean("success")).isFalse();
    }

    @Test
    void uploadUserAvatar() throws Exception {
        byte[] image = ResourceUtil.readBytes(LOGIN_BG);
        String data = Base64.getEncoder().encodeToString(image);
        MockHttpSession admin = admin();
        // The admin account is refused even with valid image data.
        assertThat(avatar(admin, data).getString("msg")).isEqualTo("超级用户暂不支持更改头像");

        for (String type : new String[]{"user", "devopser"}) {
            String name = "av" + uid();
            // saveUser answers with the new user's password in data, and the login below uses it.
            String password = post(admin, "/api/base/" + type + "/saveUser", "userName", name, "fullName", name, "sex", "M").getString("data");
            MockHttpSession user = new MockHttpSession();
            login(user, name, password);
            // Empty data and data with the "data:image/png;base64," prefix are both rejected; only
            // bare Base64 is accepted.
            assertThat(avatar(user, "").getString("msg")).isEqualTo("图片内容为空");
            assertThat(avatar(user, "data:image/png;base64," + data).getString("msg")).isEqualTo("图片数据格式不正确");

            JSONObject done = avatar(user, data);
            assertThat(done.getString("msg")).isEqualTo("头像设置成功!");
            String id = done.getJSONObject("data").getString("id");
            // The stored avatar is the download path of the new document, without a leading slash.
            assertThat(get(user, "/api/base/user/currentUserDetail").getJSONObject("data").getString("avatar"))
                    .isEqualTo("api/base/file/download?id=" + id);
            assertThat(download(user, id).getContentAsByteArray()).isEqualTo(image);
        }
    }

    @Test
    void loginImageFromClasspathOrDocument() throws Exception {
        MockHttpSession admin = admin();
        // The current value is saved so that the finally block can put it back.
        String before = get(admin, "/api/base/module/getParamValues").getJSONObject("data").getString("LOGIN_BG_IMAGE");
        assertThat(image()).isEqualTo(ResourceUtil.readBytes(LOGIN_BG));

        // GIF89a plus a unique suffix gives bytes that cannot match the default image.
        byte[] stored = ("GIF89a" + uid()).getBytes(StandardCharsets.US_ASCII);
        String id = upload(admin, "bg.gif", stored).getJSONObject("data").getString("id");
        // The parameter now holds a document id, so the login image is read from that stored
        // document.
        post(admin, "/api/base/module/saveParams", "LOGIN_BG_IMAGE", id);
        try {
            assertThat(image()).isEqualTo(stored);
        } finally {
            post(admin, "/api/base/module/saveParams", "LOGIN_BG_IMAGE", before);
        }
    }

    /** The login image, fetched without a session. */
    private byte[] image() throws Exception {
        // No session is attached, so this endpoint must answer without a login.
        return mvc.perform(MockMvcRequestBuilders.get("/login/image/LOGIN_BG_IMAGE")).andReturn().getResponse().getContentAsByteArray();
    }

    private JSONObject avatar(MockHttpSession session, String data) throws Exception {
        return json(MockMvcRequestBuilders.post("/api/base/user/uploadUserAvatar").param("imgData", data).with(csrf()).session(session));
    }

    private JSONObject upload(MockHttpSession session, String name, byte[] bytes) throws Exception {
        return json(MockMvcRequestBuilders.multipart("/api/base/file/upload")
                .file(new MockMultipartFile("file", name, null, bytes)).with(csrf()).session(session));
    }

    /** Sends chunk i of three chunks of 1000 bytes (the last shorter). */
    private JSONObject chunk(MockHttpSession session, String uuid, byte[] bytes, int i) throws Exception {
        // For i = 2 this copies bytes 2000 to 2499, since the end is capped at the array length.
        byte[] part = Arrays.copyOfRange(bytes, i * 1000, Math.min(bytes.length, (i + 1) * 1000));
        // chunk, chunks, offset, name and uuid tell the server where the part goes; every part of
        // one file shares the same uuid.
        return json(MockMvcRequestBuilders.multipart("/api/base/file/upload")
                .file(new MockMultipartFile("file", "blob", null, part)).with(csrf()).session(session)
                .param("chunk", String.valueOf(i)).param("chunks", "3").param("offset", String.valueOf(i * 1000))
                .param("name", "big.bin").param("uuid", uuid));
    }

    /** The JSON answer of any request (WebTest's get/post send no multipart). */
    private JSONObject json(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    private MockHttpServletResponse download(MockHttpSession session, String id) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.get("/api/base/file/download").param("id", id).session(session)).andReturn().getResponse();
    }
}
