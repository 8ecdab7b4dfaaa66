/*
 * Snowflake id source for one worker and datacenter; the algorithm itself is hutool's Snowflake.
 */
package com.crm.base.config;

import cn.hutool.core.lang.Snowflake;

/**
 * 雪花ID生成器
 */
public class SnowflakeIdWorker {

    private final Snowflake snowflake;

    public SnowflakeIdWorker(long workerId, long datacenterId) {
        this.snowflake = new Snowflake(workerId, datacenterId);
    }

    public long nextId() {
        return snowflake.nextId();
    }
}
