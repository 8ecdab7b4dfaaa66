/*
 * Validates a user's id, primary department, department lists and scope level, and keeps
 * unmodifiable copies of the lists so later changes by the caller have no effect. From these it
 * derives a query VisibilityScope that depends on the level, and a DataOwnership that is always
 * the user plus the primary department, whatever the level.
 */
package com.crm.base.security;

import java.util.List;

/**
 * 数据可见性范围值对象。
 *
 * <p>组合数据范围档位与组织信息，导出 {@link VisibilityScope}（用于查询过滤）
 * 与 {@link DataOwnership}（记录归属），是"登录用户视角数据权限"的不可变快照。
 *
 * @see VisibilityScope    导出的查询作用域
 * @see DataOwnership      记录归属
 */
public final class DataVisibility {

    private final Long userId;
    private final Long primaryDeptId;
    private final List<Long> deptIds;
    private final DataScopeLevel level;
    private final List<Long> expandedDeptIds;

    /**
     * @param userId           当前用户 ID
     * @param primaryDeptId    主归属部门 ID
     * @param deptIds          归属的部门 ID 集合，null 视为空
     * @param level            数据范围档位
     * @param expandedDeptIds  展开子树后的部门集合，DEPT_AND_CHILDREN 档位不可为 null
     */
    public DataVisibility(Long userId,
                          Long primaryDeptId,
                          List<Long> deptIds,
                          DataScopeLevel level,
                          List<Long> expandedDeptIds) {
        if (userId == null) {
            throw new IllegalArgumentException("数据可见性范围缺少用户 ID");
        }
        if (level == null) {
            throw new IllegalArgumentException("数据可见性范围缺少数据范围档位");
        }
        // Only DEPT_AND_CHILDREN requires the expanded list; an empty list passes this check and
        // later yields a scope that sees nothing.
        if (level == DataScopeLevel.DEPT_AND_CHILDREN && expandedDeptIds == null) {
            throw new IllegalArgumentException(
                    "档位 " + level + " 要求携带展开子树后的部门集合，空集合请传空 List 而非 null");
        }
        this.userId = userId;
        this.primaryDeptId = primaryDeptId;
        // List.copyOf throws NullPointerException if any element is null.
        this.deptIds = deptIds == null ? List.of() : List.copyOf(deptIds);
        this.level = level;
        // For other levels the field may stay null, since visibilityScope reads it only for
        // DEPT_AND_CHILDREN.
        this.expandedDeptIds = expandedDeptIds == null ? null : List.copyOf(expandedDeptIds);
    }

    /**
     * 导出查询作用域。部门集合为空时返回不可见任何数据的作用域。
     */
    public VisibilityScope visibilityScope() {
        return switch (level) {
            case ALL -> VisibilityScope.allVisible();
            // Example: level DEPT built with a null or empty deptIds gives noneVisible, not
            // allVisible.
            case DEPT -> departmentsOrNone(deptIds);
            case DEPT_AND_CHILDREN -> departmentsOrNone(expandedDeptIds);
            case SELF -> VisibilityScope.ownedBy(userId);
        };
    }

    /**
     * 导出记录归属。所有档位都返回完整归属字段。
     */
    public DataOwnership dataOwnership() {
        return new DataOwnership(userId, primaryDeptId);
    }

    /**
     * Maps null or empty to NONE, so a missing department list never widens visibility.
     */
    private static VisibilityScope departmentsOrNone(List<Long> candidates) {
        return (candidates == null || candidates.isEmpty())
                ? VisibilityScope.noneVisible()
                : VisibilityScope.withinDepartments(candidates);
    }
}
