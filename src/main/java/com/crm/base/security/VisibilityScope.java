/*
 * Immutable result of a visibility decision: a Kind plus an owner id for OWNER or a department
 * list for DEPARTMENTS. ALL_VISIBLE and NONE_VISIBLE are shared singletons with both fields null.
 * The factories are package-private, so instances come only from this package, such as
 * DataVisibility.
 */
package com.crm.base.security;

import java.util.List;

/**
 * 当前登录用户的记录可见性作用域
 * <ul>
 *   <li>{@link Kind#OWNER}：仅 ownerId 本人的记录（档位 1：仅本人）</li>
 *   <li>{@link Kind#DEPARTMENTS}：deptIds 内部门的记录（档位 2：本部门，档位 3：本部门及下级）</li>
 *   <li>{@link Kind#ALL_VISIBLE}：全部可见（档位 4：全部）</li>
 *   <li>{@link Kind#NONE_VISIBLE}：不可见任何记录</li>
 * </ul>
 *
 * @see DataVisibility#visibilityScope()
 */
public final class VisibilityScope {

    public enum Kind {
        OWNER,
        DEPARTMENTS,
        ALL_VISIBLE,
        NONE_VISIBLE
    }

    private static final VisibilityScope ALL = new VisibilityScope(Kind.ALL_VISIBLE, null, null);
    private static final VisibilityScope NONE = new VisibilityScope(Kind.NONE_VISIBLE, null, null);

    private final Kind kind;
    private final Long ownerId;
    private final List<Long> deptIds;

    private VisibilityScope(Kind kind, Long ownerId, List<Long> deptIds) {
        this.kind = kind;
        this.ownerId = ownerId;
        this.deptIds = deptIds;
    }

    static VisibilityScope ownedBy(Long ownerId) {
        return new VisibilityScope(Kind.OWNER, ownerId, null);
    }

    static VisibilityScope withinDepartments(List<Long> deptIds) {
        // The copy makes deptIds unmodifiable; departmentsOrNone in DataVisibility only passes a
        // non-empty list.
        return new VisibilityScope(Kind.DEPARTMENTS, null, List.copyOf(deptIds));
    }

    static VisibilityScope allVisible() {
        return ALL;
    }

    static VisibilityScope noneVisible() {
        return NONE;
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Null for every kind except OWNER.
     */
    public Long ownerId() {
        return ownerId;
    }

    /**
     * 仅当 {@link #kind()} == {@link Kind#DEPARTMENTS} 时有意义；不可变副本。
     */
    public List<Long> deptIds() {
        return deptIds;
    }
}
