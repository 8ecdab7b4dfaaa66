/*
 * Unchecked business exception that carries an integer result code; the message-only constructor
 * defaults the code to BUSINESS_ERROR's 60001, and the enum constructor takes both the message and
 * the code from the enum.
 */
package com.crm.base.domain.exception;

import com.crm.base.domain.result.ResultCodeEnum;

import lombok.Getter;

@Getter
public class BusinessErrorException extends RuntimeException {

    private final Integer code;

    public BusinessErrorException(String msg) {
        super(msg);
        code = ResultCodeEnum.BUSINESS_ERROR.getCode();
    }

    public BusinessErrorException(ResultCodeEnum resultCodeEnum) {
        super(resultCodeEnum.getMessage());
        code = resultCodeEnum.getCode();
    }

    public BusinessErrorException(Integer code, String msg) {
        super(msg);
        this.code = code;
    }
}
