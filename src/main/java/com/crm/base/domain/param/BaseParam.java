/*
 * Base request parameter for paging, keyword search and sorting. Field initializers supply the
 * defaults, so a request that omits them gets page 1, 10 rows and descending order, newest first.
 */
package com.crm.base.domain.param;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页/排序入参基类
 *
 */
@Data
@NoArgsConstructor
public class BaseParam {

    @Schema(description = "当前页码，从 1 开始", example = "1")
    private Integer current = 1;

    @Schema(description = "每页条数，上限 500", example = "10")
    private Integer size = 10;

    @Schema(description = "模糊搜索关键字，具体匹配哪些列由各业务接口定义")
    private String keyword;

    @Schema(description = "排序字段，驼峰或下划线均可，如 createTime / create_time")
    private String orderBy;

    @Schema(description = "是否升序，默认 false（新数据在前）")
    private Boolean asc = false;
}
