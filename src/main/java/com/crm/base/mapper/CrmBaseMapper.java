package com.crm.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 业务 Mapper 基类：继承 MyBatis-Plus BaseMapper，并扩展批量能力。
 */
public interface CrmBaseMapper<T> extends BaseMapper<T> {

    /**
     * 批量 UPSERT（按唯一键存在则更新，不存在则插入）。
     */
    int batchUpsert(@Param("list") List<T> list);
}
