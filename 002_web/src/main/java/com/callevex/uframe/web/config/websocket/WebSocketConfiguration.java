/*
 * Enables Spring's STOMP message-broker support and registers a single STOMP endpoint at
 * /websocket with SockJS fallback.
 */
package com.callevex.uframe.web.config.websocket;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfiguration implements WebSocketMessageBrokerConfigurer {

    /**
     * 注册STOMP服务端点
     */
    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        //使用addEndpoint注册STOMP服务端点,使用withSockJS可以启动SockJS的回退选项,进而使用SockJS的Fallback功能
        registry.addEndpoint("/websocket").addInterceptors().withSockJS();

    }

}
