/*
 * Unchecked not-found exception; the message-only constructor sets the code to
 * RESOURCE_NOT_EXIST's 40401, and the other constructor accepts any code.
 */
package com.crm.base.domain.exception;

import com.crm.base.domain.result.ResultCodeEnum;

import lombok.Getter;

/**
 * 请求的资源不存在异常
 *
 */
@Getter
public class ResourceNotExistException extends RuntimeException {

    private final Integer code;

    public ResourceNotExistException(String msg) {
        super(msg);
        code = ResultCodeEnum.RESOURCE_NOT_EXIST.getCode();
    }

    public ResourceNotExistException(Integer code, String msg) {
        super(msg);
        this.code = code;
    }
}
