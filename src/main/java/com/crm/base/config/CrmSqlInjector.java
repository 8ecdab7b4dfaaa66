/*
 * SQL injector that MyBatis-Plus asks for each mapper's statements: it adds the batchUpsert
 * statement to the default methods, which CrmBaseMapper declares, and registers the table of a
 * mapper annotated @DataScope for data-scope filtering.
 */
package com.crm.base.config;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.crm.base.annotation.DataScope;
import com.crm.base.security.DataScopeHelper;

import java.util.List;

import org.apache.ibatis.session.Configuration;
import org.springframework.stereotype.Component;

/**
 * 自定义 SQL 注入器：在默认方法外注入 {@link InsertBatchOnDuplicateKeyUpdate}，并登记 {@link DataScope} 表。
 */
@Component
public class CrmSqlInjector extends DefaultSqlInjector {

    @Override
    public List<AbstractMethod> getMethodList(Configuration configuration, Class<?> mapperClass, TableInfo tableInfo) {
        DataScope dataScope = mapperClass.getAnnotation(DataScope.class);
        if (dataScope != null) {
            DataScopeHelper.registerTable(tableInfo.getTableName(), dataScope);
        }
        List<AbstractMethod> methodList = super.getMethodList(configuration, mapperClass, tableInfo);
        methodList.add(new InsertBatchOnDuplicateKeyUpdate());
        return methodList;
    }
}
