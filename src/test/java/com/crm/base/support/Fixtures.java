/*
 * Test fixtures forming a minimal business module: an owned entity mapped to t_contact for both
 * JPA and MyBatis-Plus, a mapper annotated with DataScope, a service on the base implementation,
 * and a DTO that carries validation and Excel header annotations. The controller's endpoints each
 * end either in a success result or in one kind of exception. TestApplication's mapper scan points
 * at this package, so ContactMapper is registered there.
 */
package com.crm.base.support;

import com.alibaba.excel.annotation.ExcelProperty;
import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.annotation.DataScope;
import com.crm.base.domain.dto.BaseDTO;
import com.crm.base.domain.entity.OwnedEntity;
import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.base.domain.result.Result;
import com.crm.base.mapper.CrmBaseMapper;
import com.crm.base.service.impl.BaseServiceImpl;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试用业务对象：实体、Mapper、Service、DTO 与控制器。
 */
public final class Fixtures {

    /**
     * The class only groups nested fixtures and is never instantiated.
     */
    private Fixtures() {
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @Entity
    @Table(name = "t_contact")
    @TableName("t_contact")
    public static class Contact extends OwnedEntity {
        private String name;

        /**
         * Only phone carries a unique column constraint in the JPA mapping; name does not.
         */
        @Column(unique = true)
        private String phone;
    }

    @DataScope
    public interface ContactMapper extends CrmBaseMapper<Contact> {
    }

    @Service
    public static class ContactService extends BaseServiceImpl<ContactMapper, Contact> {
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class ContactDTO extends BaseDTO {
        @NotBlank
        @ExcelProperty("姓名")
        private String name;

        @ExcelProperty("电话")
        private String phone;
    }

    @RestController
    public static class TestController {

        @PostMapping("/test/contacts")
        public Result<ContactDTO> create(@Valid @RequestBody ContactDTO dto) {
            return Result.success(dto);
        }

        @GetMapping("/test/business")
        public Result<Void> business() {
            // Uses an explicit code 60002, which differs from the default business code 60001.
            throw new BusinessErrorException(60002, "余额不足");
        }

        @GetMapping("/test/denied")
        public Result<Void> denied() {
            // Spring Security's AccessDeniedException, not the library's PermissionErrorException.
            throw new AccessDeniedException("denied");
        }

        @GetMapping("/test/boom")
        public Result<Void> boom() {
            // A plain runtime exception that belongs to none of the library's own exception types.
            throw new IllegalStateException("boom");
        }
    }
}
