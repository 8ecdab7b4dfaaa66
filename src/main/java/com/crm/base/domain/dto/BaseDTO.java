/*
 * Base of the DTOs that services save and update; it carries the id, so an update finds its row,
 * and copies its same-named properties into an entity.
 */
package com.crm.base.domain.dto;

import cn.hutool.core.bean.BeanUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.function.Supplier;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO 基类
 */
@Data
@NoArgsConstructor
public class BaseDTO {

    @Schema(description = "主键ID")
    private Long id;

    /**
     * 复制同名属性到实体
     */
    public <T> T toEntity(Supplier<T> entitySupplier) {
        T entity = entitySupplier.get();
        BeanUtil.copyProperties(this, entity);
        return entity;
    }
}
