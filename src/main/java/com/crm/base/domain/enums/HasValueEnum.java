/*
 * Contract for enums that carry a typed value alongside their constant name.
 */
package com.crm.base.domain.enums;

public interface HasValueEnum<T> {

    String name();

    T getValue();

    default boolean caseCompare() {
        return true;
    }

}
