/*
 * Holds constants shared across services for trace propagation and paging limits; the class
 * exposes only static final values.
 */
package com.crm.base.constant;

/**
 * 全平台跨服务统一常量（仅放跨服务通用常量）
 *
 */
public final class CommonConstants {

    /**
     * The private constructor blocks instantiation, since only the static fields are meant to be
     * used.
     */
    private CommonConstants() {
    }

    // ========== 链路追踪 ==========

    /** TraceId 的 HTTP 请求头名称 */
    public static final String TRACE_ID_HEADER = "X-Trace-Id";

    /** TraceId 在 MDC 日志上下文中的 key */
    public static final String TRACE_ID_MDC_KEY = "traceId";

    // ========== 分页 ==========

    /** 默认分页大小 */
    public static final long DEFAULT_PAGE_SIZE = 10L;

    /** 分页最大值 */
    public static final long MAX_PAGE_SIZE = 500L;

    /** 批量操作的单批次大小 */
    public static final int BATCH_SIZE = 500;
}
