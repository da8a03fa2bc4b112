/*
 * Spring configuration for MyBatis-Plus that registers mapper interfaces and supplies beans. It
 * turns off the startup banner, adds a pagination interceptor whose SQL dialect comes from the
 * datasource URL, and always registers a dictionary-conversion interceptor. It adds a performance
 * interceptor only in debug mode. It also supplies the primary-key generator.
 */
package com.callevex.uframe.web.config.mybatisplus;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.autoconfigure.MybatisPlusPropertiesCustomizer;
import com.baomidou.mybatisplus.core.incrementer.IdentifierGenerator;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.baomidou.mybatisplus.extension.toolkit.JdbcUtils;
import com.callevex.uframe.web.config.UFrameProperties;
import com.callevex.uframe.web.config.mybatisplus.id.ShortSnowflakeIdGenerator;
import com.callevex.uframe.web.config.mybatisplus.interceptor.DicConvertInterceptor;
import com.callevex.uframe.web.config.mybatisplus.interceptor.PerformanceInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers mapper interfaces found in any package named "mapper" at any depth under com.callevex.
 */
@Configuration
@MapperScan(value = {
        "com.callevex.**.mapper"
})
public class MyBatisPlusConfiguration {
    private static final Logger log = LoggerFactory.getLogger(MyBatisPlusConfiguration.class);

    /**
     * 数据源jdbcUrl，通过JdbcUtils.getDbType确定mybatis的dbType
     */
    @Value("${spring.datasource.url}")
    String jdbcUrl;

    @Autowired
    UFrameProperties uFrameProperties;

    /**
     * 关闭mybatisplus banner
     */
    @Bean
    public MybatisPlusPropertiesCustomizer plusPropertiesCustomizer() {
        // Runs as a customizer on the MyBatis-Plus properties before startup, so the banner is off
        // for the whole global config.
        return plusProperties -> plusProperties.getGlobalConfig().setBanner(false);
    }

    // The performance bean exists only when uframe.debug is exactly "true"; if the property is
    // missing or has any other value, no such bean is created.
    @ConditionalOnProperty(name = "uframe.debug", havingValue = "true")
    @Bean
    public PerformanceInterceptor performanceInterceptor() {
        return new PerformanceInterceptor();
    }

    // Registered with no condition, unlike the performance interceptor above, so it is present in
    // every profile.
    @Bean
    public DicConvertInterceptor dicConvertInterceptor() {
        return new DicConvertInterceptor();
    }

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        // The database type is worked out from spring.datasource.url, so the pagination dialect
        // follows the configured JDBC URL and needs no separate setting.
        DbType dbType = JdbcUtils.getDbType(jdbcUrl);
        //  分页拦截器
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Pagination is the only inner interceptor on this chain; any other MyBatis-Plus inner
        // interceptor must be added here to take effect.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(dbType));
        return interceptor;
    }

    /**
     * 主键生成策略
     */
    @Bean
    public IdentifierGenerator identifierGenerator() {
        // MyBatis-Plus picks up an IdentifierGenerator bean for entity ID generation, so entity
        // IDs come from the short snowflake scheme below.
        return new ShortSnowflakeIdGenerator();
    }

}
