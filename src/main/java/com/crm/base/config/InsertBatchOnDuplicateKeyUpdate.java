/*
 * Builds a batchUpsert statement for each mapper from the MyBatis-Plus table metadata. The column
 * list puts the key first, then every mapped field in metadata order. The VALUES tuple lists the
 * matching item properties in that same order, so the two must stay aligned. A row that collides
 * on a unique key updates the existing row instead of failing.
 */
package com.crm.base.config;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;

import java.util.stream.Collectors;

import org.apache.ibatis.executor.keygen.NoKeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;

/**
 * 自定义批量插入方法：基于 MySQL ON DUPLICATE KEY UPDATE 的 Upsert
 * <p>
 * 通过 foreach SQL 生成 {@code INSERT INTO t (...) VALUES (...),(...),(...) ON DUPLICATE KEY UPDATE ...}，
 * 在唯一索引冲突时执行更新。
 * </p>
 */
public class InsertBatchOnDuplicateKeyUpdate extends AbstractMethod {

    public static final String METHOD_NAME = "batchUpsert";

    /**
     * Kept out of the update clause so a conflicting row keeps its original creation time and
     * creator.
     */
    private static final String COL_CREATE_TIME = "create_time";
    private static final String COL_CREATOR_ID = "creator_id";

    protected InsertBatchOnDuplicateKeyUpdate() {
        super(METHOD_NAME);
    }

    @Override
    public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
        // 构造列名列表
        String columnScript = '(' + tableInfo.getKeyColumn() + ","
                + tableInfo.getFieldList().stream()
                .map(TableFieldInfo::getColumn)
                .collect(Collectors.joining(","))
                + ')';

        // 构造 VALUES 表达式
        String valuesScript = "(#{item." + tableInfo.getKeyProperty() + "},"
                + tableInfo.getFieldList().stream()
                .map(i -> {
                    // Null logic-delete values are inserted as 0 rather than NULL.
                    if (i.isLogicDelete()) {
                        return "IFNULL(#{item." + i.getProperty() + "}, 0)";
                    } else if (i.getTypeHandler() != null) {
                        // Passes the field's type handler by class name, so that handler converts
                        // the value.
                        return "#{item." + i.getProperty() + ",typeHandler=" + i.getTypeHandler().getName() + "}";
                    } else {
                        return "#{item." + i.getProperty() + "}";
                    }
                })
                .collect(Collectors.joining(","))
                + ')';

        // 构造 ON DUPLICATE KEY UPDATE 表达式：除 create_time / creator_id 外的所有非主键字段，并刷新 update_time
        String updateScript = tableInfo.getFieldList().stream()
                .filter(i -> !i.getColumn().equals(COL_CREATE_TIME)
                        && !i.getColumn().equals(COL_CREATOR_ID))
                .map(i -> {
                    if (i.isLogicDelete()) {
                        // On conflict the logic-delete column is set to 0, whatever the item
                        // holds.
                        return i.getColumn() + " = 0";
                    }
                    return i.getColumn() + " = VALUES(" + i.getColumn() + ")";
                })
                .collect(Collectors.joining(","))
                + ", update_time = NOW()";

        // Example: key id with fields name and create_time renders columns (id,name,create_time),
        // rows (#{item.id},#{item.name},#{item.createTime}) and the update clause name =
        // VALUES(name), update_time = NOW(). Items are read from the parameter named list, which
        // must be non-empty because foreach renders no rows for an empty list.
        String sql = String.format(
                "<script>INSERT INTO %s %s VALUES <foreach collection=\"list\" item=\"item\" separator=\",\">%s</foreach> ON DUPLICATE KEY UPDATE %s</script>",
                tableInfo.getTableName(), columnScript, valuesScript, updateScript);

        SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, modelClass);
        // NoKeyGenerator means no generated keys are read back into the items.
        return addInsertMappedStatement(mapperClass, modelClass, METHOD_NAME, sqlSource,
                new NoKeyGenerator(), null, null);
    }
}
