/*
 * Record status flag whose value marks deletion: false means normal and true means deleted.
 */
package com.crm.base.domain.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 数据状态枚举
 *
 */
@AllArgsConstructor
@Getter
public enum StatusEnum implements HasValueEnum<Boolean> {

    /**
     * 正常
     */
    NORMAL(false),
    /**
     * 已删除
     */
    DELETED(true);

    private final Boolean value;

}
