package com.crm.base.security;

/**
 * 记录归属：表达"这条数据属于谁、归哪个部门"。
 * <p>
 * 可通过 {@link DataVisibilityContext#currentOwnership()} 读取。它与"谁能看到"无关，
 * 无论当前用户的数据范围档位如何，归属始终是当前用户本人及其主部门。
 *
 * @param ownerId       记录归属用户 ID
 * @param primaryDeptId 记录归属主部门 ID
 */
public record DataOwnership(Long ownerId, Long primaryDeptId) {
}
