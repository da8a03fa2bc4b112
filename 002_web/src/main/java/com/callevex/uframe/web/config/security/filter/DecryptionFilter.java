/*
 * Decrypts the password of a POST /login before the login filter reads it. doFilterInternal takes
 * the password parameter of that request only and decrypts it with aesDecrypt. It passes the chain
 * a DecryptedRequest whose getParameter returns the plaintext for that name and defers to the
 * original request for every other name. Other requests, and login posts without a password, pass
 * through unchanged.
 */
package com.callevex.uframe.web.config.security.filter;

import com.callevex.uframe.web.common.exception.BizException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 登录密码解密过滤器
 * 页面以 AES/CBC/PKCS7(浏览器 Web Crypto 的 AES-CBC) 加密密码并 Base64 编码提交, 这里解密后交给登录过滤器
 */
public class DecryptionFilter extends OncePerRequestFilter {

    /**
     * AES 密钥(16 字节), 页面加密使用同一个值
     */
    public static final String AES_KEY = "uFrameLoginKey16";

    /**
     * AES 初始向量(16 字节), 页面加密使用同一个值
     */
    public static final String AES_IV = "uFrameLoginIv16!";

    private static final String PASSWORD_PARAMETER = "password";

    /**
     * Matches the path /login with method POST only, so a GET to /login passes through untouched.
     */
    private static final RequestMatcher LOGIN_MATCHER = new AntPathRequestMatcher("/login", "POST");

    /**
     * 解密 Base64 编码的 AES/CBC/PKCS5Padding 密文
     *
     * @param encrypted 密文
     * @return 明文
     */
    public static String aesDecrypt(String encrypted) {
        try {
            // A new Cipher is created on each call, because Cipher instances hold state and must
            // not be shared across threads.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            // Bad Base64, a wrong block length and bad padding all raise exceptions that become
            // the same BizException, so callers cannot tell these cases apart.
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new BizException("密码解密失败");
        }
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        // 只处理登录表单的提交
        String password = LOGIN_MATCHER.matches(request) ? request.getParameter(PASSWORD_PARAMETER) : null;
        if (password == null) {
            chain.doFilter(request, response);
            return;
        }
        String plain;
        try {
            plain = aesDecrypt(password);
        } catch (BizException e) {
            // 无法解密时按错误密码处理
            plain = "";
        }
        // The request is wrapped even when decryption fails, so the ciphertext itself is never
        // passed on as the password.
        chain.doFilter(new DecryptedRequest(request, plain), response);
    }

    /**
     * getParameter("password") 返回解密后的密码
     */
    private static class DecryptedRequest extends HttpServletRequestWrapper {

        private final String password;

        DecryptedRequest(HttpServletRequest request, String password) {
            super(request);
            this.password = password;
        }

        @Override
        public String getParameter(String name) {
            // Only getParameter is overridden; getParameterMap and getParameterValues still return
            // the value as submitted.
            if (PASSWORD_PARAMETER.equals(name)) {
                return password;
            }
            return super.getParameter(name);
        }
    }
}
