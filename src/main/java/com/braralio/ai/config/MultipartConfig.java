/*
 * Builds the multipart upload limits for the servlet container and, once the application is ready,
 * logs the bound spring.servlet.multipart properties and compares them with the same 500 MB
 * target. The two methods share only the size constants. The bean sets limits on a
 * MultipartConfigElement, while the startup check reads MultipartProperties, so a passing check
 * does not show that the bean's values are in force, and the reverse also holds.
 */
package com.braralio.ai.config;

import javax.servlet.MultipartConfigElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.event.EventListener;
import org.springframework.util.unit.DataSize;

@Configuration
public class MultipartConfig {

    /**
     * Optional injection: when no MultipartProperties bean exists, the field stays null and the
     * ready-event check logs an error instead of failing startup.
     */
    @Autowired(required = false)
    private MultipartProperties multipartProperties;

    private static final Logger logger = LoggerFactory.getLogger(MultipartConfig.class);

    // 配置文件大小：500MB
    private static final long MAX_FILE_SIZE_MB = 500;
    private static final long MAX_REQUEST_SIZE_MB = 500;

    /**
     * 创建 MultipartConfigElement，并配置文件大小限制
     * 使用 @Primary 确保覆盖 Spring Boot 的自动配置
     */
    @Bean
    @Primary
    public MultipartConfigElement multipartConfigElement() {
        // DataSize uses binary units, so each 500 MB limit becomes 500 × 1024 × 1024 = 524288000
        // bytes and the 2 KB threshold becomes 2048 bytes, which the log lines below print back.
        MultipartConfigFactory factory = new MultipartConfigFactory();

        // 设置最大文件大小：500MB
        factory.setMaxFileSize(DataSize.ofMegabytes(MAX_FILE_SIZE_MB));

        // 设置最大请求大小：500MB
        factory.setMaxRequestSize(DataSize.ofMegabytes(MAX_REQUEST_SIZE_MB));

        // 设置文件大小阈值：超过此值将写入磁盘，不占用内存
        factory.setFileSizeThreshold(DataSize.ofKilobytes(2));

        // 创建配置
        MultipartConfigElement configElement = factory.createMultipartConfig();

        // The byte values are read back from the built element rather than recomputed, so the log
        // shows what the factory actually produced for each megabyte constant.
        logger.warn("========== 文件上传配置已加载（MultipartConfigElement Bean） ==========");
        logger.warn("maxFileSize: {}MB ({}字节)", MAX_FILE_SIZE_MB, configElement.getMaxFileSize());
        logger.warn("maxRequestSize: {}MB ({}字节)", MAX_REQUEST_SIZE_MB, configElement.getMaxRequestSize());
        logger.warn("fileSizeThreshold: {}字节", configElement.getFileSizeThreshold());
        logger.warn("========================================================================");

        return configElement;
    }

    /**
     * 应用启动完成后，验证 MultipartProperties 配置是否生效
     */
    @EventListener(ApplicationReadyEvent.class)
    public void printMultipartConfig() {
        logger.warn("==================== 应用启动完成，验证文件上传配置 ====================");

        if (multipartProperties != null) {
            logger.warn("从配置中心/配置文件加载的 MultipartProperties:");
            logger.warn("  - maxFileSize: {}", multipartProperties.getMaxFileSize());
            logger.warn("  - maxRequestSize: {}", multipartProperties.getMaxRequestSize());
            logger.warn("  - fileSizeThreshold: {}", multipartProperties.getFileSizeThreshold());
            logger.warn("  - location: {}", multipartProperties.getLocation());

            // 检查配置是否生效
            DataSize expectedSize = DataSize.ofMegabytes(MAX_FILE_SIZE_MB);
            // Both limits are compared in bytes against the file-size constant. For example, a
            // bound max-file-size of 10MB gives 10485760 < 524288000 and logs the error pair,
            // while 500MB or more logs the success line. A smaller value is only reported and is
            // left unchanged.
            if (multipartProperties.getMaxFileSize().toBytes() < expectedSize.toBytes()) {
                logger.error("❌ 警告：maxFileSize ({}) 小于预期的 {}MB！", multipartProperties.getMaxFileSize(), MAX_FILE_SIZE_MB);
                logger.error("❌ 配置中心的配置可能未生效，请检查配置中心的 spring.servlet.multipart.max-file-size 配置");
            } else {
                logger.warn("✅ maxFileSize 配置正确：{}", multipartProperties.getMaxFileSize());
            }

            if (multipartProperties.getMaxRequestSize().toBytes() < expectedSize.toBytes()) {
                logger.error("❌ 警告：maxRequestSize ({}) 小于预期的 {}MB！", multipartProperties.getMaxRequestSize(), MAX_REQUEST_SIZE_MB);
                logger.error("❌ 配置中心的配置可能未生效，请检查配置中心的 spring.servlet.multipart.max-request-size 配置");
            } else {
                logger.warn("✅ maxRequestSize 配置正确：{}", multipartProperties.getMaxRequestSize());
            }
        } else {
            logger.error("❌ MultipartProperties 未注入，配置可能有严重问题！");
        }

        logger.warn("========================================================================");
    }
}
