/*
 * Request and spreadsheet shape of a customer: name must not be blank, and each Excel column is
 * matched by its header.
 */
package com.crm.example;

import com.alibaba.excel.annotation.ExcelProperty;
import com.crm.base.domain.dto.BaseDTO;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomerDTO extends BaseDTO {

    @NotBlank
    @ExcelProperty("客户名称")
    private String name;

    @ExcelProperty("手机号")
    private String phone;
}
