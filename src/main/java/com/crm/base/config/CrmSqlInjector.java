/*
 * SQL injector that MyBatis-Plus asks for each mapper's statements: it adds the batchUpsert
 * statement to the default methods, which CrmBaseMapper declares.
 */
package com.crm.base.config;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.metadata.TableInfo;

import java.util.List;

import org.apache.ibatis.session.Configuration;
import org.springframework.stereotype.Component;

/**
 * 自定义 SQL 注入器：在默认方法外注入 {@link InsertBatchOnDuplicateKeyUpdate}。
 */
@Component
public class CrmSqlInjector extends DefaultSqlInjector {

    @Override
    public List<AbstractMethod> getMethodList(Configuration configuration, Class<?> mapperClass, TableInfo tableInfo) {
        List<AbstractMethod> methodList = super.getMethodList(configuration, mapperClass, tableInfo);
        methodList.add(new InsertBatchOnDuplicateKeyUpdate());
        return methodList;
    }
}
