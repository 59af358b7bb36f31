/*
 * After startup, reads the WebSocket ServerContainer from the servlet context and logs its default
 * text and binary buffer sizes and idle timeout. It then checks only the text buffer against a 1
 * MB floor. Spring supplies the servlet context through the setter before the runner's run method
 * is called, and nothing here changes the configuration.
 */
package com.braralio.ai.config;

import javax.servlet.ServletContext;
import javax.websocket.server.ServerContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

@Component
public class WebSocketConfigValidator implements CommandLineRunner, ServletContextAware {
    
    private static final Logger logger = LoggerFactory.getLogger(WebSocketConfigValidator.class);
    
    /**
     * Stays null when the application context is not a web context, because the setter is then not
     * called; run reports that case with a warning.
     */
    private ServletContext servletContext;
    
    @Override
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
    
    @Override
    public void run(String... args) throws Exception {
        logger.info("开始验证WebSocket配置...");
        
        try {
            if (servletContext != null) {
                // 获取ServerContainer
                ServerContainer serverContainer = (ServerContainer) servletContext.getAttribute(
                    "javax.websocket.server.ServerContainer");
                
                if (serverContainer != null) {
                    // 获取配置值
                    int textBufferSize = serverContainer.getDefaultMaxTextMessageBufferSize();
                    int binaryBufferSize = serverContainer.getDefaultMaxBinaryMessageBufferSize();
                    long sessionTimeout = serverContainer.getDefaultMaxSessionIdleTimeout();
                    
                    logger.info("WebSocket配置验证结果:");
                    // Uses integer division, so 2097152 bytes prints as 2048 KB and a 300000 ms
                    // timeout prints as 5 minutes. Any value below one whole unit prints as 0.
                    logger.info("  - 文本消息缓冲区大小: {} bytes ({} KB)", textBufferSize, textBufferSize / 1024);
                    logger.info("  - 二进制消息缓冲区大小: {} bytes ({} KB)", binaryBufferSize, binaryBufferSize / 1024);
                    logger.info("  - 会话超时时间: {} ms ({} 分钟)", sessionTimeout, sessionTimeout / 60000);
                    
                    // 验证配置是否正确应用
                    if (textBufferSize >= 1024 * 1024) { // 至少1MB
                        logger.info("✅ WebSocket缓冲区配置正常，应该能够处理大消息");
                    } else {
                        logger.warn("⚠️  WebSocket缓冲区可能过小 ({}KB)，建议增加到至少1MB", textBufferSize / 1024);
                        logger.warn("   如果仍然出现1009错误，请检查Tomcat配置或考虑使用消息分片");
                    }
                    
                } else {
                    logger.warn("⚠️  无法获取ServerContainer，WebSocket配置验证失败");
                    logger.warn("   这可能意味着WebSocket配置没有正确加载");
                }
            } else {
                logger.warn("⚠️  ServletContext为空，无法验证WebSocket配置");
            }
            
        } catch (Exception e) {
            logger.error("WebSocket配置验证过程中出现异常", e);
        }
        
        logger.info("WebSocket配置验证完成");
    }
}
