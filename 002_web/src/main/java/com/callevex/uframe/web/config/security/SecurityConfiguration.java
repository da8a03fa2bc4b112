/*
 * Sets up Spring Security in one of two modes, chosen by uFrameProperties.isFontBackend(). In the
 * stateless mode a JWT filter runs before logout. In the session mode there is form login,
 * optional password decryption and a limit on sessions per user. Both modes share a BCrypt
 * encoder, a CORS source for every path, and a URL whitelist made of a fixed list plus the module
 * manager's entries. Logins go through super admin, devops and regular-user lookups, in that
 * order. CSRF uses a cookie token unless a property turns it off or JWT mode turns it off later in
 * configure.
 */
package com.callevex.uframe.web.config.security;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.web.common.enums.BaseParamEnum;
import com.callevex.uframe.web.config.UFrameProperties;
import com.callevex.uframe.web.config.jwt.JWTAuthorizationFilter;
import com.callevex.uframe.web.config.mvc.UFrameRequiresCsrfMatcher;
import com.callevex.uframe.web.config.security.details.BaseUserDetailService;
import com.callevex.uframe.web.config.security.details.DevopserDetailService;
import com.callevex.uframe.web.config.security.details.SuperAdminDetailService;
import com.callevex.uframe.web.config.security.filter.DecryptionFilter;
import com.callevex.uframe.web.config.security.handler.AuthenticationEntryPointImpl;
import com.callevex.uframe.web.config.security.handler.AuthenticationHandler;
import com.callevex.uframe.web.config.security.handler.LogoutSuccessHandlerImpl;
import com.callevex.uframe.web.module.UFrameModuleManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.firewall.DefaultHttpFirewall;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

@Configuration
@ServletComponentScan
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfiguration extends WebSecurityConfigurerAdapter {

    private static final Logger log = LoggerFactory.getLogger(SecurityConfiguration.class);

    @Autowired
    UFrameModuleManager moduleManager;

    /**
     * These are fixed paths that need no login; configure appends the module manager's entries to
     * this list.
     */
    private static String[] WHITE_LIST = {"/login", "/login/image/*", "/login/file/*",
            "logout", "/doc.html", "/swagger-resources/**", "/v2/api-docs"};

    @Autowired
    UFrameProperties uFrameProperties;
    @Autowired
    BaseUserDetailService baseUserDetailService;
    @Autowired
    DevopserDetailService devopserDetailService;
    @Autowired
    SuperAdminDetailService superAdminDetailService;
    @Autowired
    AuthenticationEntryPointImpl authenticationEntryPointImpl;
    @Autowired
    LogoutSuccessHandlerImpl logoutSuccessHandler;
    @Autowired
    AuthenticationHandler authenticationHandler;

    /**
     * One BCrypt encoder checks the stored passwords of all three user sources.
     */
    @Bean
    public PasswordEncoder passwordEncoder(){
        return new BCryptPasswordEncoder();
    }

    /**
     * Exposing the manager as a bean lets other components inject it and run logins themselves.
     */
    @Override
    @Bean
    public AuthenticationManager authenticationManagerBean() throws Exception {
        return super.authenticationManagerBean();
    }

    /**
     * Only created when the property is "true"; configure calls it only in the JWT branch.
     */
    @ConditionalOnProperty(name = "uframe.font-backend",havingValue = "true")
    @Bean
    JWTAuthorizationFilter jwtAuthorizationFilter(){
        return new JWTAuthorizationFilter();
    }

    //配置session监听
    @Bean
    public SessionRegistry sessionRegistry() {
        return new SessionRegistryImpl();
    }
    /**
     * Publishes servlet session create and destroy events into the Spring context, so a session
     * registry can drop ended sessions and the session limit frees up.
     */
    @Bean
    public HttpSessionEventPublisher httpSessionEventPublisher() {
        return new HttpSessionEventPublisher();
    }

    @Override
    public void configure(WebSecurity web) throws Exception {
        super.configure(web);
        // Requests for these paths skip the security filter chain entirely.
        web.ignoring().antMatchers("/static/**","/webjars/**");
        web.httpFirewall(new DefaultHttpFirewall());
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        //跨站请求防护: 除 uframe.csrf-exclude-urls 外的非GET请求须在请求头 X-XSRF-TOKEN 中带回 cookie XSRF-TOKEN
        if (uFrameProperties.isCsrf()) {
            // The list is split on commas with trimming and blank parts dropped, so "/a, /b,,/c"
            // gives ["/a","/b","/c"]. The cookie is not httpOnly so page scripts can read it and
            // copy it into the header.
            http.csrf().requireCsrfProtectionMatcher(new UFrameRequiresCsrfMatcher(StrUtil.split(uFrameProperties.getCsrfExcludedUrls(), ',', true, true)))
                    .csrfTokenRepository(CookieCsrfTokenRepository.withHttpOnlyFalse());
        } else {
            http.csrf().disable();
        }
        // http.cors() picks up the corsConfigurationSource bean defined below.
        http.cors().and()
                .headers().frameOptions().sameOrigin();//只允许本站页面在iframe中加载

        String[] whiteList = ArrayUtil.addAll(WHITE_LIST, moduleManager.getWhiteList().toArray(new String[0]));
        http.authorizeRequests()
                //配置不拦截的资源
                .antMatchers(whiteList).permitAll()
                .anyRequest().authenticated();
        //前后端分离时走jwt逻辑
        if(uFrameProperties.isFontBackend()){
            // This turns CSRF off again even when the block above turned it on, and STATELESS
            // means no HTTP session is created.
            http.formLogin().disable().csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
            // 在退出过滤器之前解析 token, 退出日志才能记下当前用户
            http.addFilterBefore(jwtAuthorizationFilter(), LogoutFilter.class);
            // 添加自定义未授权和未登录结果返回
            http.exceptionHandling().authenticationEntryPoint(authenticationEntryPointImpl);
            //退出登录处理器
            http.logout().logoutUrl("/logout").logoutSuccessHandler(logoutSuccessHandler);
        }else {
            http.headers().frameOptions().sameOrigin();
            //是否需要对前端登录信息进行解密
            boolean encryptPassword = BooleanUtil.toBoolean(moduleManager.getParamText(BaseParamEnum.ENCRYPT_PASSWORD.name()));
            // The filter is placed before UsernamePasswordAuthenticationFilter, so it runs before
            // the submitted credentials are read.
            if(encryptPassword) http.addFilterBefore(new DecryptionFilter(), UsernamePasswordAuthenticationFilter.class);
            // The success handler set after defaultSuccessUrl replaces the redirect that
            // defaultSuccessUrl sets up, so authenticationHandler decides the response to both
            // success and failure.
            http.formLogin()
                .loginPage("/login")//登录页面
                .loginProcessingUrl("/login")
                .defaultSuccessUrl("/", true)//默认成功页面
                .successHandler(authenticationHandler)
                .failureHandler(authenticationHandler);
            //配置最大会话数
            log.info("max-session:"+uFrameProperties.getMaxSession());
            // Once a user goes past the limit, the older session is marked expired and its next
            // request is sent to /login.
            http.sessionManagement()
                .maximumSessions(uFrameProperties.getMaxSession())
                .expiredUrl("/login");
            //退出登录配置
            http.logout()
                .logoutRequestMatcher(new AntPathRequestMatcher("/logout"))//退出链接仍为GET
                .logoutSuccessHandler(authenticationHandler).logoutSuccessUrl("/login")
                .invalidateHttpSession(true);
        }
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        // Each call adds its own provider, and the manager tries them in this order. A username
        // not found in one source, or a wrong password, moves on to the next source.
        auth.userDetailsService(superAdminDetailService).passwordEncoder(passwordEncoder());
        auth.userDetailsService(devopserDetailService).passwordEncoder(passwordEncoder());
        auth.userDetailsService(baseUserDetailService).passwordEncoder(passwordEncoder());
    }
    //跨域配置
    @Bean
    CorsConfigurationSource corsConfigurationSource() {
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        CorsConfiguration config = new CorsConfiguration();
        // The method list is already set here, so applyPermitDefaultValues keeps "*" and only
        // fills in the default origins, headers and max age.
        config.addAllowedMethod("*");
        config.applyPermitDefaultValues();
        source.registerCorsConfiguration("/**",config);
        return source;
    }
}
