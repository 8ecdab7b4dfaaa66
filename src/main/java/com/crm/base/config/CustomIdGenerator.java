/*
 * Supplies MyBatis-Plus with entity IDs by delegating every nextId call to one SnowflakeIdWorker
 * built from the configured workerId and datacenterId. The entity argument is ignored, so all
 * tables draw from one sequence.
 */
package com.crm.base.config;

import com.baomidou.mybatisplus.core.incrementer.IdentifierGenerator;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 自定义 ID 生成器（MyBatis-Plus 集成）
 * <p>
 * 使用雪花算法生成唯一 ID。
 * </p>
 */
@Slf4j
@Component
public class CustomIdGenerator implements IdentifierGenerator {

    private final SnowflakeIdWorker idWorker;

    public CustomIdGenerator(SnowflakeProperties properties) {
        this.idWorker = new SnowflakeIdWorker(properties.getWorkerId(), properties.getDatacenterId());
        log.info("雪花ID生成器初始化完成，workerId={}, datacenterId={}",
                properties.getWorkerId(), properties.getDatacenterId());
    }

    @Override
    public Long nextId(Object entity) {
        return idWorker.nextId();
    }
}
