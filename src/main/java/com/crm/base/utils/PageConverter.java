/*
 * Builds a MyBatis-Plus Page from BaseParam paging and sorting fields, clamping page number and
 * size and adding at most one ORDER BY column that passes a character whitelist.
 */
package com.crm.base.utils;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.crm.base.constant.CommonConstants;
import com.crm.base.domain.param.BaseParam;

import java.util.regex.Pattern;

public class PageConverter {

    /** 允许作为 ORDER BY 字段的安全正则 */
    private static final Pattern SAFE_COLUMN_PATTERN =
            Pattern.compile("^[A-Za-z0-9_]+$");

    private PageConverter() {
    }

    public static <T> Page<T> toMpPage(BaseParam param) {
        // Null or values below 1 fall back to page 1.
        long current = (param.getCurrent() != null && param.getCurrent() >= 1)
                ? param.getCurrent() : 1;

        // Oversized requests are capped at MAX_PAGE_SIZE; null or below 1 uses DEFAULT_PAGE_SIZE.
        long size = (param.getSize() != null && param.getSize() >= 1)
                ? Math.min(param.getSize(), CommonConstants.MAX_PAGE_SIZE)
                : CommonConstants.DEFAULT_PAGE_SIZE;

        Page<T> page = new Page<>(current, size);

        if (StrUtil.isNotBlank(param.getOrderBy())) {

            // 将类似 createdAt -> created_at
            String column = StringUtils.camelToUnderline(param.getOrderBy().trim());

            // "createdAt" becomes "created_at" and matches; "name desc" keeps its space and fails,
            // so the page is simply left unsorted.
            if (SAFE_COLUMN_PATTERN.matcher(column).matches()) {
                // Ascending only when asc is exactly TRUE; null or false sorts descending.
                page.addOrder(
                        Boolean.TRUE.equals(param.getAsc())
                                ? OrderItem.asc(column)
                                : OrderItem.desc(column)
                );
            }
        }
        return page;

    }


}
