/*
 * Mapped superclass of every entity: the snowflake id, audit columns filled by
 * MetaObjectFillHandler and the logic-delete flag. Each field carries both its MyBatis-Plus
 * mapping and its JPA column definition, so Hibernate can create the tables.
 */
package com.crm.base.domain.entity;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.time.LocalDateTime;
import java.util.function.Supplier;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Comment;

/**
 * 实体基类
 */
@Data
@MappedSuperclass
@NoArgsConstructor
public class BaseEntity {
    /**
     * 主键ID（雪花算法）
     */
    @Id
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    @Comment(value = "主键ID")
    @Column(name = "id", columnDefinition = "bigint comment '主键ID'")
    private Long id;

    /**
     * 创建时间
     */
    @TableField(value = "create_time", fill = FieldFill.INSERT)
    @Comment(value = "创建时间")
    @Column(name = "create_time", columnDefinition = "datetime comment '创建时间'")
    private LocalDateTime createTime;

    /**
     * 创建人ID
     */
    @TableField(value = "creator_id", fill = FieldFill.INSERT)
    @Comment(value = "创建人ID")
    @Column(name = "creator_id", columnDefinition = "varchar(64) comment '创建人ID'")
    private String creatorId;

    /**
     * 更新时间
     */
    @TableField(value = "update_time", fill = FieldFill.INSERT_UPDATE)
    @Comment(value = "更新时间")
    @Column(name = "update_time", columnDefinition = "datetime comment '更新时间'")
    private LocalDateTime updateTime;

    /**
     * 更新人ID
     */
    @TableField(value = "updater_id", fill = FieldFill.INSERT_UPDATE)
    @Comment(value = "更新人ID")
    @Column(name = "updater_id", columnDefinition = "varchar(64) comment '更新人ID'")
    private String updaterId;

    /**
     * 逻辑删除标记（false 正常，true 已删除）
     */
    @TableLogic
    @TableField(value = "deleted")
    @Comment(value = "逻辑删除标记")
    @Column(name = "deleted", columnDefinition = "tinyint(1) default 0 comment '逻辑删除标记'")
    private Boolean deleted;

    /**
     * 复制同名属性到 DTO
     */
    public <D> D toDTO(Supplier<D> dtoSupplier) {
        // The supplier must return a new, non-null target. That same object is filled and
        // returned, so the caller's constructor reference picks the DTO type.
        D dto = dtoSupplier.get();
        // Only properties present on both sides by name are copied. CustomerDTO receives id, name
        // and phone, but not the audit times, the creator and updater ids or the deleted flag,
        // because it declares none of them. The get endpoint's data.id and data.name come from
        // this copy.
        BeanUtil.copyProperties(this, dto);
        // The entity and the DTO are separate objects, so setting a DTO field afterwards leaves
        // the entity's field unchanged.
        return dto;
    }
}
