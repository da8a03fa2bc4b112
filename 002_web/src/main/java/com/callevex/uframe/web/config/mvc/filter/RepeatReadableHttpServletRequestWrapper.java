/*
 * Lets the request body be read more than once. The first getInputStream or getReader call copies
 * the wrapped request's stream into a byte array, and each later call builds a fresh stream over
 * that array from byte 0. getReader decodes the same bytes, so mixing the two calls yields the
 * same content. The original stream is drained by the copy, so this wrapper has to stand in for
 * the request everywhere downstream.
 */
package com.callevex.uframe.web.config.mvc.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * 请求体可重复读取的请求包装：第一次读取时缓存请求体，此后每次getInputStream/getReader都从头读取缓存
 */
public class RepeatReadableHttpServletRequestWrapper extends HttpServletRequestWrapper {

    /**
     * Null until the first read, and never refreshed after that. An empty body becomes a
     * zero-length array, not null.
     */
    private byte[] body;

    public RepeatReadableHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        final ByteArrayInputStream stream = new ByteArrayInputStream(getBody());
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // True once the in-memory stream has no bytes left. With an empty body this is
                // true at once.
                return stream.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Non-blocking reads are not supported. The data is already in memory, which is
                // why isReady returns true.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return stream.read();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                return stream.read(b, off, len);
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        String encoding = getCharacterEncoding();
        // Without a declared request encoding, UTF-8 is used instead of the servlet default.
        Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        return new BufferedReader(new InputStreamReader(getInputStream(), charset));
    }

    /**
     * 请求体，首次调用时从原请求读取并缓存
     */
    private byte[] getBody() throws IOException {
        if (body == null) {
            body = StreamUtils.copyToByteArray(getRequest().getInputStream());
        }
        return body;
    }
}
