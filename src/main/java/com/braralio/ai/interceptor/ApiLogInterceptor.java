/*
 * Times each handled request: preHandle stamps the start time onto the request, and
 * afterCompletion reads it back to log method, URI, status, elapsed milliseconds and client
 * address.
 */
package com.braralio.ai.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * API 请求日志拦截器：记录 /api/** 请求的方法、路径、状态码和耗时
 */
@Component
public class ApiLogInterceptor implements HandlerInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(ApiLogInterceptor.class);

    /**
     * The class-name prefix keeps this attribute from colliding with other attributes stored on
     * the same request.
     */
    private static final String START_TIME = ApiLogInterceptor.class.getName() + ".startTime";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        request.setAttribute(START_TIME, System.currentTimeMillis());
        // Always returns true, so the interceptor never stops a request from reaching its handler.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Depends on preHandle having stored the start for this same request; a start of 1000 and
        // an end of 3000 give a cost of 2000 ms.
        long cost = System.currentTimeMillis() - (Long) request.getAttribute(START_TIME);
        logger.info("API请求: {} {} 状态码={} 耗时={}ms 来源={}", request.getMethod(), request.getRequestURI(),
                response.getStatus(), cost, request.getRemoteAddr());
    }
}
