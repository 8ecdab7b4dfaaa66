package com.crm.base.security;

/**
 * 当前登录用户的最小视图，仅包含标识字段。
 */
public interface LoginUser {

    /**
     * 用户 ID。
     * @return 用户 ID
     */
    String getUserId();

    /**
     * 用户名（登录名）。
     * @return 用户名
     */
    String getUsername();
}
