/*
 * Unchecked permission exception whose code defaults to PERMISSION_DENIED's 40301; the no-argument
 * form also reuses that enum's message, while the two-argument form lets callers override both.
 */
package com.crm.base.domain.exception;

import com.crm.base.domain.result.ResultCodeEnum;

import lombok.Getter;

@Getter
public class PermissionErrorException extends RuntimeException {

    private final Integer code;

    public PermissionErrorException() {
        super(ResultCodeEnum.PERMISSION_DENIED.getMessage());
        code = ResultCodeEnum.PERMISSION_DENIED.getCode();
    }

    public PermissionErrorException(String msg) {
        super(msg);
        code = ResultCodeEnum.PERMISSION_DENIED.getCode();
    }

    public PermissionErrorException(Integer code, String msg) {
        super(msg);
        this.code = code;
    }
}
