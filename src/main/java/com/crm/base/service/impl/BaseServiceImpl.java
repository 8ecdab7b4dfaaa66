package com.crm.base.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.crm.base.constant.CommonConstants;
import com.crm.base.domain.entity.BaseEntity;
import com.crm.base.mapper.CrmBaseMapper;
import com.crm.base.service.IBaseService;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 业务 ServiceImpl 基类：MP 通用实现 + {@link #batchUpsert} 分批执行。
 *
 * @param <M> Mapper（业务 Mapper 继承 {@link CrmBaseMapper}）
 * @param <T> 实体类
 */
public class BaseServiceImpl<M extends CrmBaseMapper<T>, T extends BaseEntity>
        extends ServiceImpl<M, T> implements IBaseService<T> {

    /**
     * 按 500 分批后交由 {@link CrmBaseMapper#batchUpsert} 执行，返回受影响行数总和。
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int batchUpsert(List<T> list) {
        if (CollUtil.isEmpty(list)) {
            return 0;
        }
        int affected = 0;
        for (List<T> partition : Lists.partition(list, CommonConstants.BATCH_SIZE)) {
            affected += baseMapper.batchUpsert(partition);
        }
        return affected;
    }
}
