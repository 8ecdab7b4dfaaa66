/*
 * Looks up constants of enums implementing HasValueEnum, by exposed value or by constant name,
 * scanning getEnumConstants in declaration order and returning the first match or null.
 */
package com.crm.base.utils;

import cn.hutool.core.util.StrUtil;

import com.crm.base.domain.enums.HasValueEnum;

import java.util.Objects;

public class EnumUtils {

    private EnumUtils() {
    }

    public static <E extends Enum<E> & HasValueEnum<V>, V> E getByValue(Class<E> clazz, V value) {
        // A null value returns null before the loop, so a constant whose getValue is null can
        // never be matched.
        if (value == null) {
            return null;
        }
        for (E e : clazz.getEnumConstants()) {
            if (Objects.equals(e.getValue(), value)) {
                return e;
            }
        }
        return null;
    }

    public static <E extends Enum<E> & HasValueEnum<?>> E getByName(Class<E> clazz, String name) {
        if (StrUtil.isBlank(name)) {
            return null;
        }
        for (E e : clazz.getEnumConstants()) {
            // caseCompare 为 true 时区分大小写比较，否则忽略大小写
            boolean compare;
            // Each constant sets its own case rule, so within one enum some names may accept
            // "active" for ACTIVE while others need exact case.
            if (e.caseCompare()) {
                compare = e.name().equals(name);
            } else {
                compare = e.name().equalsIgnoreCase(name);
            }
            if (compare) {
                return e;
            }
        }
        return null;
    }

}
