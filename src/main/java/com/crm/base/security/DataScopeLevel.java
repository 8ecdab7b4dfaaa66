/*
 * Maps the numeric data-scope codes 1 to 4 to levels, from narrowest to widest.
 */
package com.crm.base.security;

/**
 * 数据范围档位：决定"当前登录用户能看到哪些业务记录"。
 *
 * @see DataVisibility
 */
public enum DataScopeLevel {

    /**
     * 仅本人
     */
    SELF(1),

    /**
     * 本部门
     */
    DEPT(2),

    /**
     * 本部门及下级
     */
    DEPT_AND_CHILDREN(3),

    /**
     * 全部
     */
    ALL(4);

    private final int code;

    DataScopeLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * 根据 code 解析档位；任何空值或未知 code 均抛出 {@link IllegalArgumentException}。
     */
    public static DataScopeLevel fromCode(Integer code) {
        if (code == null) {
            throw new IllegalArgumentException("数据范围档位缺失");
        }
        for (DataScopeLevel level : values()) {
            // Unboxes the Integer for the comparison; a code such as 5 matches no level, leaves
            // the loop and reaches the throw below.
            if (level.code == code) {
                return level;
            }
        }
        throw new IllegalArgumentException("未知的数据范围档位: " + code);
    }
}
