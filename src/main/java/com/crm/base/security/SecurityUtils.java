package com.crm.base.security;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 当前登录用户工具类：从 Spring Security 上下文读取 {@link LoginUser}。
 */
public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * @return 当前登录用户 ID；未登录或主体不是 {@link LoginUser} 时返回 null
     */
    public static String getUserId() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication != null && authentication.getPrincipal() instanceof LoginUser user
                ? user.getUserId() : null;
    }
}
