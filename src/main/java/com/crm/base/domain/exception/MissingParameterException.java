/*
 * Unchecked exception for missing or malformed parameters, whose code defaults to
 * MISSING_PARAMETER's 40001 unless a code is passed explicitly.
 */
package com.crm.base.domain.exception;

import com.crm.base.domain.result.ResultCodeEnum;

import lombok.Getter;

@Getter
public class MissingParameterException extends RuntimeException {

    private final Integer code;

    public MissingParameterException(String msg) {
        super(msg);
        code = ResultCodeEnum.MISSING_PARAMETER.getCode();
    }

    public MissingParameterException(Integer code, String msg) {
        super(msg);
        this.code = code;
    }
}
