/*
 * Sign-in stand-in: the CRM's real sign-in service is not rebuilt here. This filter trusts the
 * request headers X-User-Id, X-Dept-Id, X-Dept-Ids (a comma list, also the expanded set for scope
 * 3) and X-Data-Scope (1-4) and loads the LoginUser principal and the DataVisibility that the real
 * service would, clearing both after the request. Without X-User-Id the request is anonymous.
 */
package com.crm.example;

import cn.hutool.core.convert.Convert;

import com.crm.base.security.DataScopeLevel;
import com.crm.base.security.DataVisibility;
import com.crm.base.security.DataVisibilityContext;
import com.crm.base.security.LoginUser;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 登录替身：按请求头写入登录用户与数据可见性，请求结束后清理。
 */
@Component
public class HeaderSignInFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String userId = request.getHeader("X-User-Id");
        if (userId == null) {
            chain.doFilter(request, response);
            return;
        }
        LoginUser user = new LoginUser() {
            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getUsername() {
                return "user" + userId;
            }
        };
        List<Long> deptIds = Convert.toList(Long.class, request.getHeader("X-Dept-Ids"));
        DataScopeLevel level = DataScopeLevel.fromCode(Convert.toInt(request.getHeader("X-Data-Scope")));
        try {
            SecurityContextHolder.getContext().setAuthentication(
                    UsernamePasswordAuthenticationToken.authenticated(user, null, List.of()));
            DataVisibilityContext.load(new DataVisibility(Long.valueOf(userId),
                    Convert.toLong(request.getHeader("X-Dept-Id")), deptIds, level, deptIds));
            chain.doFilter(request, response);
        } finally {
            SecurityContextHolder.clearContext();
            DataVisibilityContext.clear();
        }
    }
}
