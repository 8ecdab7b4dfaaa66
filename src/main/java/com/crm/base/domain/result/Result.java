/*
 * JSON body that every endpoint answers with: a success flag, a numeric code, a message and the
 * data. The fail factories take their code and message from ResultCodeEnum or from a project
 * exception.
 */
package com.crm.base.domain.result;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一返回结果
 *
 * @param <T> 数据类型
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Result<T> {

    private Boolean success;

    private Integer code;

    private String message;

    private T data;

    public static <T> Result<T> success(T data) {
        ResultCodeEnum ok = ResultCodeEnum.SUCCESS;
        return new Result<>(ok.getSuccess(), ok.getCode(), ok.getMessage(), data);
    }

    public static <T> Result<T> fail(ResultCodeEnum resultCodeEnum) {
        return fail(resultCodeEnum, resultCodeEnum.getMessage());
    }

    public static <T> Result<T> fail(ResultCodeEnum resultCodeEnum, String message) {
        return fail(resultCodeEnum.getCode(), message);
    }

    public static <T> Result<T> fail(Integer code, String message) {
        return new Result<>(false, code, message, null);
    }
}
