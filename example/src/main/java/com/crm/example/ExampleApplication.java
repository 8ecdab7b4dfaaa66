/*
 * Spring Boot entry point of the example customer service: main hands its arguments straight to
 * SpringApplication.
 */
package com.crm.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例客户服务：扫描 com.crm 以加载 crm-base 的组件。
 */
@SpringBootApplication(scanBasePackages = "com.crm")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
