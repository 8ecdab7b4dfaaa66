package com.crm.base;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 测试用服务：像业务服务一样扫描 com.crm 并使用本库。
 */
@SpringBootApplication(scanBasePackages = "com.crm")
@MapperScan("com.crm.base.support")
public class TestApplication {
}
