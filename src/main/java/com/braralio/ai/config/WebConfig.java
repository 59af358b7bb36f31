/*
 * Hooks the API logging interceptor into Spring MVC for requests under /api and registers the
 * multipart resolver that the dispatcher servlet uses for uploads.
 */
package com.braralio.ai.config;

import com.braralio.ai.interceptor.ApiLogInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfig implements WebMvcConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(WebConfig.class);

    @Autowired
    private ApiLogInterceptor apiLogInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(apiLogInterceptor)
                .addPathPatterns("/api/**")  // 拦截所有API请求
                .excludePathPatterns("/ws/**");  // 排除WebSocket
    }

    /**
     * 配置 MultipartResolver
     * 
     * 不手动设置 maxUploadSize，使用 MultipartConfigElement 中的配置
     */
    @Bean
    public MultipartResolver multipartResolver() {
        // 使用 StandardServletMultipartResolver，大小限制取自 MultipartConfigElement
        StandardServletMultipartResolver resolver = new StandardServletMultipartResolver();
        
        // The resolver parses uploads through the servlet container's Part API, so the size limits
        // come from the MultipartConfigElement registered with the container, not from this
        // object. The bean name multipartResolver is the one DispatcherServlet looks up.
        logger.info("MultipartResolver 已配置，将使用 MultipartConfigElement 中的设置");
        
        return resolver;
    }
}
