/*
 * Fills audit and ownership fields as MyBatis-Plus inserts or updates an entity: timestamps, the
 * current user's id as creator and updater, and owner and department from DataVisibilityContext.
 * Inserts set all of these, while updates refresh only updateTime and updaterId.
 */
package com.crm.base.config;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.crm.base.security.DataVisibilityContext;
import com.crm.base.security.SecurityUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import lombok.extern.slf4j.Slf4j;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

/**
 * 自动填充处理器
 * <p>
 * 使用 strictInsertFill/strictUpdateFill 填充,
 * 仅在字段为 null 时才填充自动值, 允许手动设置优先。
 * </p>
 */
@Slf4j
@Component
public class MetaObjectFillHandler implements MetaObjectHandler {

    @Override
    public void insertFill(MetaObject metaObject) {
        // One truncated value feeds both timestamps so they match on insert; for example,
        // 10:15:30.789 is stored as 10:15:30.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        strictInsertFill(metaObject, "createTime", LocalDateTime.class, now);
        strictInsertFill(metaObject, "updateTime", LocalDateTime.class, now);

        String userId = SecurityUtils.getUserId();
        // With no user id, the creator and updater fields are left as they are.
        if (userId != null) {
            strictInsertFill(metaObject, "creatorId", String.class, userId);
            strictInsertFill(metaObject, "updaterId", String.class, userId);
        }

        // 按当前数据归属填充负责人与部门
        DataVisibilityContext.currentOwnership().ifPresent(ownership -> {
            strictInsertFill(metaObject, "ownerId", Long.class, ownership.ownerId());
            // ownerId is filled whenever an ownership is present, deptId only if it has a primary
            // department.
            if (ownership.primaryDeptId() != null) {
                strictInsertFill(metaObject, "deptId", Long.class, ownership.primaryDeptId());
            }
        });
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        strictUpdateFill(metaObject, "updateTime", LocalDateTime.class, now);

        String userId = SecurityUtils.getUserId();
        if (userId != null) {
            strictUpdateFill(metaObject, "updaterId", String.class, userId);
        }
    }
}
