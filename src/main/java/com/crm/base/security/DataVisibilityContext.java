package com.crm.base.security;

import java.util.Optional;

/**
 * 登录用户的数据可见性 ThreadLocal 容器。
 *
 * <p>提供：
 * <ul>
 *   <li>通过 {@link #currentScope()} 读取查询作用域</li>
 *   <li>通过 {@link #currentOwnership()} 读取归属</li>
 * </ul>
 * 请求结束时应清理以避免线程池串包。
 *
 * @see DataVisibility
 */
public final class DataVisibilityContext {

    private static final ThreadLocal<DataVisibility> CURRENT = new ThreadLocal<>();

    private DataVisibilityContext() {
    }

    /**
     * 写入当前可见性范围。
     *
     * @param visibility 可见性范围快照
     */
    public static void load(DataVisibility visibility) {
        CURRENT.set(visibility);
    }

    /**
     * 清理上下文。请求结束时调用，避免线程池复用时串包。
     */
    public static void clear() {
        CURRENT.remove();
    }

    /**
     * 读取当前查询作用域。
     *
     * @return 已绑定可见性时返回其导出的作用域，未绑定时返回全量可见
     */
    public static VisibilityScope currentScope() {
        DataVisibility visibility = CURRENT.get();
        return visibility != null
                ? visibility.visibilityScope()
                : VisibilityScope.allVisible();
    }

    /**
     * 读取当前记录归属。
     *
     * @return 已绑定可见性时返回其导出的归属，未绑定时返回空
     */
    public static Optional<DataOwnership> currentOwnership() {
        DataVisibility visibility = CURRENT.get();
        return visibility != null
                ? Optional.of(visibility.dataOwnership())
                : Optional.empty();
    }
}
