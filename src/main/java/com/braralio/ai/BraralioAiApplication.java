/*
 * Boots the Spring application and registers every interface in the mapper package as a MyBatis
 * mapper bean.
 */
package com.braralio.ai;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 服务启动类
 */
@SpringBootApplication
@MapperScan("com.braralio.ai.mapper")
public class BraralioAiApplication {

    public static void main(String[] args) {
        SpringApplication.run(BraralioAiApplication.class, args);
    }
}
