/*
 * Issues and reads HS256-signed JWTs that carry a LoginUser, stored as JSON under the "user"
 * claim. createToken serializes the user, and generatorToken signs the claims with the secret and
 * sets a random id, the issue time and the expiry. The configured prefix is then put in front. On
 * the way back, getLoginUser(request) reads the configured header and strips the prefix, then
 * getTokenBody checks the signature with the same secret before the user JSON is parsed. Signing
 * and parsing share the secret field, so a token verifies only while that value is unchanged.
 */
package com.callevex.uframe.web.config.jwt;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.callevex.uframe.web.config.security.LoginUser;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * JWT TOKEN服务
 *
 */
@Component
public class TokenService {

    private static final Logger log = LoggerFactory.getLogger(TokenService.class);

    @Value("${jwt.header:Authorization}")
    private String tokenHeader;

    @Value("${uframe.jwt.token.prefix:Bearer }")
    private String tokenPrefix;

    // Without uframe.jwt.secret a random key is made at each start, so tokens end with a restart.
    @Value("${uframe.jwt.secret:#{T(cn.hutool.core.util.IdUtil).fastSimpleUUID()}}")
    private String secret;//私钥


    @Value("${uframe.jwt.expiration:86400}")
    private long expiration = 86400;//有效期 24小时代码

    /**
     * Multiplier applied to expiration for remember-me tokens.
     */
    private Integer rememberMeTimes  =  15;

    /**
     * 用户信息key
     */
    public static final String USER_KEY = "user";

    /**
     * 创建token
     */
    public String createToken(LoginUser loginUser, boolean rememberMe) {
        Map<String, Object> claim = new HashMap<String, Object>();

        claim.put(USER_KEY, JSON.toJSONString(loginUser));

        // The prefix added here is what getToken strips from the header later.
        return tokenPrefix + generatorToken(claim, rememberMe);

    }

    /**
     * 从 HttpServletRequest header 请求头中获取当前登录用户
     *
     * @param request
     */
    public LoginUser getLoginUser(HttpServletRequest request) {
        String token = getToken(request);
        if (StrUtil.isNotEmpty(token)) {
            return getLoginUser(token);
        }
        return null;
    }

    /**
     * 生成token
     */
    private String generatorToken(Map<String, Object> claim, boolean rememberMe) {

       // With the defaults, a remember-me token lives 15 * 86400 = 1,296,000 seconds (15 days),
       // and a normal one lives 86400 seconds.
       long tokenexpiration = rememberMe ? rememberMeTimes*expiration : expiration ;

        // Expiry is the current time plus the lifetime, converted from seconds to milliseconds.
        return Jwts.builder().setClaims(claim)
                .setId(IdUtil.fastSimpleUUID())
                .signWith(SignatureAlgorithm.HS256, secret)
                .setIssuedAt(new Date())
                .setExpiration(new Date(System.currentTimeMillis() + (tokenexpiration * 1000))).compact();
    }

    public String getTokenHeader() {
        return tokenHeader;
    }

    public String getTokenPrefix() {
        return tokenPrefix;
    }


    /**
     * 校验token是否过期失效
     */
    public boolean isExpiration(String token) {
        try {
            // The parser throws ExpiredJwtException for an expired token, hence the catch. Other
            // parse failures, such as a bad signature, reach the caller.
            return getTokenBody(token).getExpiration().before(new Date());
        } catch (ExpiredJwtException e) {
            return true;
        }
    }

    //获取token内容
    private Claims getTokenBody(String token) {
        return Jwts.parser()
                .setSigningKey(secret)
                .parseClaimsJws(token)
                .getBody();
    }

    /**
     * 从token中获取登录用户
     */
    public LoginUser getLoginUser(String token) {
        // Any failure, such as a bad signature, an expired token or a missing user claim (NPE on
        // toString), is logged and gives null.
        try {
            Object userObject = getTokenBody(token).get(USER_KEY);
            return JSON.parseObject(userObject.toString(), LoginUser.class);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 从请求头中取出token
     */
    private String getToken(HttpServletRequest request) {
        String token = request.getHeader(tokenHeader);
        // A header without the prefix is returned as is and still parsed as a token.
        if (StrUtil.isNotEmpty(token) && token.startsWith(tokenPrefix)) {
            token = token.replace(tokenPrefix, "");
        }
        return token;
    }
}
