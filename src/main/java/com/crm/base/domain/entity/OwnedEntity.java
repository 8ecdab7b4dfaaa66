/*
 * Mapped superclass that adds department and owner columns, used as data-permission filter
 * columns, on top of whatever BaseEntity declares; subclasses inherit both the JPA column
 * definitions and the MyBatis-Plus field mappings.
 */
package com.crm.base.domain.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.Comment;

/**
 * Because callSuper is true, equality includes BaseEntity's fields as well as deptId and ownerId.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@MappedSuperclass
@ToString
@NoArgsConstructor
public class OwnedEntity extends BaseEntity {
    /**
     * 归属部门ID（数据权限过滤列）
     */
    @TableField(value = "dept_id", fill = FieldFill.INSERT)
    @Comment(value = "归属部门ID（数据权限过滤列）")
    @Column(name = "dept_id", columnDefinition = "bigint comment '归属部门ID（数据权限过滤列）'")
    private Long deptId;

    /**
     * 归属人用户ID（数据权限过滤列）
     */
    @TableField(value = "owner_id", fill = FieldFill.INSERT)
    @Comment(value = "归属人用户ID（数据权限过滤列）")
    @Column(name = "owner_id", columnDefinition = "bigint comment '归属人用户ID（数据权限过滤列）'")
    private Long ownerId;
}
