/*
 * Adds default helpers on top of MyBatis-Plus IService. DTO save and update go through the DTO's
 * toEntity and the entity's toDTO, using constructors the caller supplies. A lookup throws when
 * the row is absent, and paging converts a BaseParam into a MyBatis-Plus page. batchUpsert is left
 * to the implementing class.
 */
package com.crm.base.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.crm.base.domain.dto.BaseDTO;
import com.crm.base.domain.entity.BaseEntity;
import com.crm.base.domain.exception.ResourceNotExistException;
import com.crm.base.domain.param.BaseParam;
import com.crm.base.domain.result.PageResult;
import com.crm.base.utils.PageConverter;

import java.io.Serializable;
import java.util.List;
import java.util.function.Supplier;

/**
 * 业务 Service 基类：在 IService 基础上增加 DTO 互转与分页便捷方法。
 *
 * @param <T> 实体类
 */
public interface IBaseService<T extends BaseEntity> extends IService<T> {

    /**
     * 保存 DTO：DTO→Entity→save→Entity→DTO。dto 为空时返回 null。
     */
    default <D extends BaseDTO> D saveDTO(D dto, Supplier<T> entitySupplier, Supplier<D> dtoSupplier) {
        if (dto == null) {
            return null;
        }
        T entity = dto.toEntity(entitySupplier);
        // The returned DTO is built from the entity after save, so values that save fills on the
        // entity, such as a generated id, appear in it.
        this.save(entity);
        return entity.toDTO(dtoSupplier);
    }

    /**
     * 更新 DTO（updateById）。dto 为空时返回 false。
     */
    default <D extends BaseDTO> boolean updateDTO(D dto, Supplier<T> entitySupplier) {
        if (dto == null) {
            return false;
        }
        T entity = dto.toEntity(entitySupplier);
        // Returns updateById's result; a null dto also returns false, so callers cannot tell the
        // two cases apart.
        return this.updateById(entity);
    }

    /**
     * 按主键获取；不存在抛 {@link ResourceNotExistException}。
     */
    default T getByIdOrThrow(Serializable id) {
        T entity = this.getById(id);
        if (entity == null) {
            // The id goes into the message through %s, so a null id prints as "null".
            throw new ResourceNotExistException(String.format("资源[%s]不存在或已被删除", id));
        }
        return entity;
    }

    /**
     * 分页查询。
     */
    default PageResult<T> pageResult(BaseParam param) {
        return new PageResult<>(this.page(PageConverter.toMpPage(param)));
    }

    /**
     * 批量 UPSERT（按唯一键存在则更新，不存在则插入）。
     *
     * @return 影响行数总和
     */
    int batchUpsert(List<T> list);
}
