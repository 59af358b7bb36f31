/*
 * Customizes the embedded Tomcat server to allow WebSocket messages up to 2 MB and five-minute
 * idle sessions. It works in two places. First, it sets string properties on each connector.
 * Second, it adds a servlet container initializer that, when the context starts, applies the same
 * limits to the WebSocket ServerContainer found in the servlet context.
 */
package com.braralio.ai.config;

import javax.websocket.server.ServerContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebSocketBufferConfig {
    
    private static final Logger logger = LoggerFactory.getLogger(WebSocketBufferConfig.class);
    
    /**
     * 配置Tomcat的WebSocket缓冲区大小
     */
    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> tomcatCustomizer() {
        return factory -> {
            factory.addConnectorCustomizers(connector -> {
                logger.info("配置Tomcat WebSocket缓冲区大小");
                
                // 设置WebSocket消息缓冲区大小 (单位：字节)
                connector.setProperty("maxTextMessageBufferSize", "2097152");      // 文本消息 2MB
                // 2097152 is 2 × 1024 × 1024, the same 2 MB used for the ServerContainer defaults
                // below, so change both together when changing the limit.
                connector.setProperty("maxBinaryMessageBufferSize", "2097152");    // 二进制消息 2MB
                
                // 设置会话超时时间 (毫秒) - 5分钟
                connector.setProperty("sessionTimeout", "300000");
                
            });
            
            // 配置WebSocket上下文参数
            factory.addContextCustomizers(context -> {
                // Runs at context start-up. If the ServerContainer attribute is not present yet,
                // it only logs a warning, and the container keeps its own defaults.
                context.addServletContainerInitializer((classes, servletContext) -> {
                    // Any failure is caught and logged, so a problem here does not stop the server
                    // from starting.
                    try {
                        // 获取WebSocket ServerContainer
                        ServerContainer serverContainer = (ServerContainer) servletContext.getAttribute(
                            "javax.websocket.server.ServerContainer");
                        
                        if (serverContainer != null) {
                            // 设置最大文本消息大小 (2MB)
                            serverContainer.setDefaultMaxTextMessageBufferSize(2 * 1024 * 1024);
                            
                            // 设置最大二进制消息大小 (2MB)
                            serverContainer.setDefaultMaxBinaryMessageBufferSize(2 * 1024 * 1024);
                            
                            // 设置会话空闲超时 (5分钟)
                            serverContainer.setDefaultMaxSessionIdleTimeout(300000);
                            
                            logger.info("WebSocket缓冲区配置成功: 文本消息=2MB, 二进制消息=2MB, 超时=5分钟");
                        } else {
                            logger.warn("无法获取ServerContainer，WebSocket缓冲区配置可能未生效");
                        }
                        
                    } catch (Exception e) {
                        logger.error("配置WebSocket缓冲区失败", e);
                    }
                }, null);
            });
        };
    }
}
