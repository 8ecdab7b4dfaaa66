/*
 * Customer row in crm_customer, mapped for MyBatis-Plus and for JPA table creation; its other
 * columns come from OwnedEntity.
 */
package com.crm.example;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.OwnedEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Comment;

/**
 * 客户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Table(name = "crm_customer")
@TableName("crm_customer")
public class Customer extends OwnedEntity {

    @Comment(value = "客户名称")
    @Column(name = "name", columnDefinition = "varchar(64) comment '客户名称'")
    private String name;

    /**
     * unique = true gives phone a unique index when Hibernate builds the table, so a second
     * customer with the same number fails to insert.
     */
    @Comment(value = "手机号")
    @Column(name = "phone", unique = true, columnDefinition = "varchar(32) comment '手机号'")
    private String phone;
}
