/*
 * Checks the live pushes of the running server over a real WebSocket. The test logs in over HTTP
 * to get a session cookie, opens a STOMP session with that cookie, subscribes to the log-line and
 * server-info destinations, and collects each subscription's payloads in its own queue. It then
 * writes a marked WARN log line and waits for it on the log queue, and expects server figures on
 * the info queue before and after.
 */
package com.callevex.uframe.web.base.log;

import cn.hutool.core.util.IdUtil;

import com.callevex.uframe.WebTest;

import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.messaging.converter.CompositeMessageConverter;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.converter.StringMessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

import static org.assertj.core.api.Assertions.assertThat;

/** STOMP pushes over the plain WebSocket at /websocket/websocket, as the pages (uframe.js U.stomp) receive them. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LivePushTest {

    @LocalServerPort
    int port;

    @Test
    void onlineLogLinesAndServerInfoArePushed() throws Exception {
        WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        // Log lines arrive as plain strings and server info as JSON objects, so a string converter
        // and Jackson are combined; subscribe chooses the payload type for each destination.
        client.setMessageConverter(new CompositeMessageConverter(
                List.of(new StringMessageConverter(), new MappingJackson2MessageConverter())));
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        // The WebSocket endpoint needs a logged-in session, so the handshake carries the
        // JSESSIONID obtained by loginCookie.
        headers.add("Cookie", loginCookie());
        StompSession session = client.connect("ws://127.0.0.1:" + port + "/websocket/websocket", headers,
                new StompSessionHandlerAdapter() { }).get(10, TimeUnit.SECONDS);
        BlockingQueue<Object> lines = subscribe(session, "/onlineLog/log", String.class);
        BlockingQueue<Object> infos = subscribe(session, "/serverMonitor/info", Map.class);

        // once a push arrives both subscriptions are in place
        assertThat(((Map<?, ?>) infos.poll(5, TimeUnit.SECONDS)).get("memUsed")).isNotNull();

        // A random mark lets the loop below pick out this line among other log lines pushed at the
        // same time.
        String mark = IdUtil.fastSimpleUUID();
        LoggerFactory.getLogger("zz.live").warn("live line {}", mark);
        // All polls share one 10-second deadline, and the remaining time is clamped to zero so a
        // passed deadline gives one last non-blocking poll. The loop stops at the first line
        // containing the mark, or at null once time runs out, which then fails the assertion.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        Object line;
        do {
            line = lines.poll(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
        } while (line != null && !line.toString().contains(mark));
        assertThat((String) line).contains("WARN", "zz.live", "live line " + mark);

        // A second info push, later than the first, must carry cpuUsage.
        assertThat(((Map<?, ?>) infos.poll(5, TimeUnit.SECONDS)).get("cpuUsage")).isNotNull();
        session.disconnect();
    }

    /**
     * Each subscription gets its own unbounded queue, filled by the STOMP client's thread and read
     * by the test thread with timed polls.
     */
    private static BlockingQueue<Object> subscribe(StompSession session, String destination, Class<?> type) {
        BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        session.subscribe(destination, new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders headers) {
                return type;
            }

            @Override
            public void handleFrame(StompHeaders headers, Object payload) {
                queue.add(payload);
            }
        });
        return queue;
    }

    /** /websocket is behind the login; as the pages do, the login sends back the XSRF-TOKEN cookie of the login page. */
    private String loginCookie() throws Exception {
        // The cookie manager keeps cookies between the two requests, so the POST is sent with the
        // session and the XSRF-TOKEN set by the first GET.
        CookieManager cookies = new CookieManager();
        HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();
        String login = "http://127.0.0.1:" + port + "/login";
        http.send(HttpRequest.newBuilder(URI.create(login)).build(), HttpResponse.BodyHandlers.discarding());
        // The login is a POST with the credentials in the query string and the XSRF-TOKEN cookie
        // value echoed in the X-XSRF-TOKEN header.
        http.send(HttpRequest.newBuilder(URI.create(login + "?username=" + WebTest.ADMIN + "&password=" + WebTest.ADMIN_PASSWORD))
                .header("X-XSRF-TOKEN", cookie(cookies, "XSRF-TOKEN")).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
        return "JSESSIONID=" + cookie(cookies, "JSESSIONID");
    }

    private static String cookie(CookieManager cookies, String name) {
        // Throws NoSuchElementException when the named cookie was not set.
        return cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow().getValue();
    }
}
