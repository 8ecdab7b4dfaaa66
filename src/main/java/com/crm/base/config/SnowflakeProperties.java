package com.crm.base.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 雪花ID配置属性
 */
@Data
@Component
@ConfigurationProperties(prefix = "crm.snowflake")
public class SnowflakeProperties {

    /**
     * 工作机器ID，默认 0。
     */
    private long workerId = 0L;

    /**
     * 数据中心ID，默认 0。
     */
    private long datacenterId = 0L;
}
