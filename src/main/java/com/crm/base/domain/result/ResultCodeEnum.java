/*
 * Catalogue of API result statuses, each pairing a success flag, a numeric code and a default
 * message; the exception classes read their code and message from it. Codes are grouped by layer:
 * 4xxxx for request problems, 5xxxx for system and external failures, and 6xxxx for business
 * errors.
 */
package com.crm.base.domain.result;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 统一返回结果状态信息类
 *
 */
@AllArgsConstructor
@Getter
public enum ResultCodeEnum {

    // ========== 成功 ==========
    /**
     * 成功
     */
    SUCCESS(true, 0, "成功"),

    // ========== 400x ~ 405x: 路由 & 请求层 ==========
    /**
     * 缺少请求参数或参数类型错误
     */
    MISSING_PARAMETER(false, 40001, "请求参数缺失或格式错误"),

    /**
     * 无效的请求体
     */
    INVALID_REQUEST_BODY(false, 40002, "无效的请求体"),

    /**
     * 签名验证失败
     */
    SIGNATURE_VERIFICATION_FAIL(false, 40101, "API签名验证失败"),

    /**
     * 时间戳错误
     */
    TIMESTAMP_INVALID(false, 40102, "请求时间戳已过期"),

    /**
     * 用户身份信息丢失
     */
    USER_NOT_FIND(false, 40103, "用户身份信息缺失"),

    /**
     * 请求的资源或实体拒绝访问
     */
    PERMISSION_DENIED(false, 40301, "操作权限不足"),

    /**
     * 读取的路由或资源未找到
     */
    RESOURCE_NOT_EXIST(false, 40401, "请求的资源不存在"),

    /**
     * 请求方式不支持
     */
    REQUEST_METHOD_NOT_SUPPORTED(false, 40501, "错误的请求方式"),

    // ========== 50x ~ 60x: 服务层 ==========
    /**
     * 系统故障
     */
    INTERNAL_SYSTEM_ERROR(false, 50001, "系统内部错误，请稍后重试"),

    /**
     * 外部服务调用失败
     */
    EXTERNAL_CALL_ERROR(false, 50002, "外部服务调用失败"),

    /**
     * 业务错误
     */
    BUSINESS_ERROR(false, 60001, "业务错误"),

    /**
     * 未知错误
     */
    UNKNOWN_ERROR(false, -1, "未知错误");

    /**
     * Only SUCCESS has this flag set to true.
     */
    private final Boolean success;

    private final Integer code;

    private final String message;

    /**
     * Scans every constant in turn and compares codes with equals; a null or unmatched code, such
     * as 12345, falls through to UNKNOWN_ERROR, and -1 also maps to it directly.
     */
    public static ResultCodeEnum getResultCodeEnumByCode(Integer code) {
        for (ResultCodeEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return UNKNOWN_ERROR;
    }
}
