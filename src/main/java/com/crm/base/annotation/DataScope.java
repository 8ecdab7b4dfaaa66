package com.crm.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据范围注解
 * <p>
 * 标注在 Mapper 接口上，指定数据范围过滤使用的 owner_id / dept_id 列。
 * </p>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataScope {

    /** 用于过滤的列名（默认 owner_id） */
    String ownerColumn() default "owner_id";

    /** 用于过滤的部门列名（默认 dept_id） */
    String deptColumn() default "dept_id";
}
