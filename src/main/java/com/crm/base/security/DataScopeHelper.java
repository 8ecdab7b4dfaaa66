/*
 * Keeps per-thread data-scope state for the current request: user, primary department, department
 * list, scope code, expanded department list and a skip flag. It also holds one table-name to
 * DataScope annotation map shared by all threads. Callers fill the thread state with initContext
 * and must call clearContext when finished, because pooled threads otherwise carry the previous
 * request's values. skip and clear change only the flag, and clearContext never touches the
 * annotation map.
 */
package com.crm.base.security;

import com.crm.base.annotation.DataScope;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据权限上下文（静态工具类 + ThreadLocal），通过 {@link #skip()} / {@link #clear()} 控制是否跳过数据权限。
 * <p>
 * 调用方通过 {@link #initContext} 写入，通过 {@link #clearContext()} 清理。
 */
public class DataScopeHelper {

    private static final Logger log = LoggerFactory.getLogger(DataScopeHelper.class);

    /**
     * 是否跳过数据权限拦截。
     */
    private static final ThreadLocal<Boolean> SKIP = ThreadLocal.withInitial(() -> false);

    // ==================== 上下文 ====================
    private static final ThreadLocal<Integer> DATA_SCOPE = new ThreadLocal<>();
    private static final ThreadLocal<Long> USER_ID = new ThreadLocal<>();
    private static final ThreadLocal<Long> DEPT_ID = new ThreadLocal<>();
    private static final ThreadLocal<List<Long>> DEPT_IDS = new ThreadLocal<>();

    /**
     * DEPT_AND_CHILDREN 的展开集合。
     */
    private static final ThreadLocal<List<Long>> EXPANDED_DEPT_IDS = new ThreadLocal<>();

    /**
     * 表注解缓存（表名 -> 注解），线程安全。
     */
    private static final ConcurrentMap<String, DataScope> TABLE_ANNO_CACHE = new ConcurrentHashMap<>();

    private DataScopeHelper() {
    }

    // ==================== 初始化 / 清理 ====================

    /**
     * 初始化数据权限上下文。
     *
     * @param userId          当前用户 ID
     * @param primaryDeptId   主部门 ID
     * @param deptIds         归属部门 ID 集合
     * @param dataScope       解析后的数据范围（1=本人 2=本部门 3=本部门及下级 4=全部）
     * @param expandedDeptIds 展开后的部门集合（为 null 时不写入）
     */
    public static void initContext(Long userId,
                                   Long primaryDeptId,
                                   List<Long> deptIds,
                                   int dataScope,
                                   List<Long> expandedDeptIds) {
        USER_ID.set(userId);
        DEPT_ID.set(primaryDeptId);
        DEPT_IDS.set(deptIds);
        DATA_SCOPE.set(dataScope);
        // A null expandedDeptIds leaves any earlier EXPANDED_DEPT_IDS value on this thread in
        // place, so a previous request's expansion survives unless clearContext ran first.
        if (expandedDeptIds != null) {
            EXPANDED_DEPT_IDS.set(expandedDeptIds);
        }
    }

    /**
     * 清理数据权限上下文（含跳过标记）。
     */
    public static void clearContext() {
        USER_ID.remove();
        DEPT_ID.remove();
        DEPT_IDS.remove();
        DATA_SCOPE.remove();
        EXPANDED_DEPT_IDS.remove();
        // After remove, the next read of SKIP goes back to the withInitial default of false, so
        // the flag does not carry over to the next task on a reused thread.
        SKIP.remove();
    }

    // ==================== 跳过控制 ====================

    /**
     * 跳过数据权限拦截
     */
    public static void skip() {
        SKIP.set(true);
    }

    /**
     * 是否应跳过数据权限拦截
     */
    public static boolean shouldSkip() {
        // Compares against TRUE instead of unboxing the stored Boolean, so the check cannot throw
        // on unboxing.
        return Boolean.TRUE.equals(SKIP.get());
    }

    /**
     * 清除跳过标记。仅清除 SKIP，不清除其它上下文。
     */
    public static void clear() {
        // Sets false instead of removing, and leaves the user, department and scope values
        // untouched, so an open context stays usable after a skipped section.
        SKIP.set(false);
    }

    // ==================== 数据读取 ====================

    public static Long getUserId() {
        return USER_ID.get();
    }

    public static Long getDeptId() {
        return DEPT_ID.get();
    }

    public static List<Long> getDeptIds() {
        return DEPT_IDS.get();
    }

    /**
     * @return dataScope 解析结果，未设置时返回 4（全部）
     */
    public static int getDataScope() {
        Integer v = DATA_SCOPE.get();
        // With no initContext on this thread the result is 4 (ALL); for example, getDataScope()
        // returns 4 straight after clearContext.
        return v != null ? v : DataScopeLevel.ALL.getCode();
    }

    /**
     * @return 展开后的部门 ID 集合（仅 DEPT_AND_CHILDREN 有效）
     */
    public static List<Long> getExpandedDeptIds() {
        return EXPANDED_DEPT_IDS.get();
    }

    // ==================== 注解注册 ====================

    public static void registerTable(String tableName, DataScope annotation) {
        // put replaces any earlier annotation for the same table name, so the last registration
        // wins; annotation must not be null, since ConcurrentHashMap rejects null values and the
        // log line reads its columns.
        TABLE_ANNO_CACHE.put(tableName, annotation);
        log.debug("注册数据权限表: {} -> owner={}, dept={}",
                tableName, annotation.ownerColumn(), annotation.deptColumn());
    }

    public static DataScope getTableAnnotation(String tableName) {
        // Returns null for a table that was never registered.
        return TABLE_ANNO_CACHE.get(tableName);
    }
}
