package com.crm.base.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.base.domain.exception.ResourceNotExistException;

import java.util.Collection;

/**
 * 业务断言工具，断言失败时抛出业务异常，消息支持 {} 占位符格式化。
 */
public class AssertUtils {
    private AssertUtils() {}

    /**
     * Assert that a condition is {@code true}.
     *
     * @param condition   the condition to check
     * @param msg the exception message to use if the assertion fails
     */
    public static void isTrue(boolean condition, String msg, Object... args) {
        if (!condition) {
            throw new BusinessErrorException(StrUtil.format(msg, args));
        }
    }

    /**
     * Assert that a condition is {@code false}.
     *
     * @param condition   the condition to check
     * @param msg the exception message to use if the assertion fails
     */
    public static void isFalse(boolean condition, String msg, Object... args) {
        isTrue(!condition, msg, args);
    }

    public static void notNull(Object o, String msg, Object... args){
        isTrue(o != null, msg, args);
    }

    public static void isNull(Object o, String msg, Object... args){
        isTrue(o == null, msg, args);
    }
    public static void notBlank(String o, String msg, Object... args){
        isTrue(StrUtil.isNotBlank(o), msg, args);
    }

    public static void notEmpty(Collection<?> collection, String msg, Object... args) {
        isTrue(CollUtil.isNotEmpty(collection), msg, args);
    }

    public static void exist(Object obj, String entityName, Object... args) {
        if(obj == null){
            throw new ResourceNotExistException(StrUtil.format(entityName, args));
        }
    }

}
