/*
 * One page of a paged query: its records, the total row count, the current page and the page
 * size, copied from a MyBatis-Plus IPage.
 */
package com.crm.base.domain.result;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页结果
 *
 * @param <T> 记录类型
 */
@Data
@NoArgsConstructor
public class PageResult<T> {

    private List<T> records;

    private long total;

    private long current;

    private long size;

    public PageResult(IPage<T> page) {
        this.records = page.getRecords();
        this.total = page.getTotal();
        this.current = page.getCurrent();
        this.size = page.getSize();
    }
}
