/*
 * Filters the selects on tables whose mapper carries @DataScope by the current user's
 * VisibilityScope. The condition goes at the front of the WHERE clause and binds its ids as JDBC
 * parameters: their mappings are inserted after those of the ? that come before the WHERE, and their
 * values travel as additional parameters, so no id is written into the SQL text.
 */
package com.crm.base.config;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.ExceptionUtils;
import com.baomidou.mybatisplus.core.toolkit.PluginUtils;
import com.baomidou.mybatisplus.extension.parser.JsqlParserGlobal;
import com.baomidou.mybatisplus.extension.plugins.inner.InnerInterceptor;
import com.crm.base.annotation.DataScope;
import com.crm.base.security.DataScopeHelper;
import com.crm.base.security.DataVisibilityContext;
import com.crm.base.security.VisibilityScope;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * 数据权限拦截器：按 {@link DataVisibilityContext#currentScope()} 过滤 {@link DataScope} 表的查询。
 * <ul>
 *   <li>OWNER：owner 列 = 当前用户</li>
 *   <li>DEPARTMENTS：dept 列 IN (部门集合)</li>
 *   <li>NONE_VISIBLE：恒假条件</li>
 *   <li>ALL_VISIBLE：不过滤</li>
 * </ul>
 */
public class DataScopeInnerInterceptor implements InnerInterceptor {

    /** 额外参数名前缀 */
    private static final String PARAM_PREFIX = "crmDataScope";

    /** 定位 WHERE 位置的占位列 */
    private static final String WHERE_MARKER = "crm_data_scope_where";

    /**
     * Runs before each query and rewrites the SQL and its parameter list in place on boundSql, so
     * the executor then runs the filtered statement.
     */
    @Override
    public void beforeQuery(Executor executor, MappedStatement ms, Object parameter, RowBounds rowBounds,
                            ResultHandler resultHandler, BoundSql boundSql) {
        VisibilityScope scope = DataVisibilityContext.currentScope();
        // DataScopeHelper.skip() turns filtering off until DataScopeHelper.clear(). With nothing
        // loaded, the integration test still counts every row, so an empty context adds no filter.
        if (DataScopeHelper.shouldSkip() || scope.kind() == VisibilityScope.Kind.ALL_VISIBLE) {
            return;
        }
        PluginUtils.MPBoundSql mpBoundSql = PluginUtils.mpBoundSql(boundSql);
        Statement statement;
        try {
            statement = JsqlParserGlobal.parse(mpBoundSql.sql());
        } catch (JSQLParserException e) {
            // A parse failure stops the query with a MyBatis-Plus exception that carries the SQL.
            throw ExceptionUtils.mpe("Failed to process, Error SQL: %s", e, mpBoundSql.sql());
        }
        // Only a single select whose FROM item is a plain table gets a condition, and with joins
        // that condition covers the FROM table alone.
        if (!(statement instanceof PlainSelect select) || !(select.getFromItem() instanceof Table table)) {
            return;
        }
        // A table is known here only if CrmSqlInjector registered it from a @DataScope mapper.
        DataScope dataScope = DataScopeHelper.getTableAnnotation(table.getName());
        if (dataScope == null) {
            return;
        }

        // 列名按表别名限定
        String prefix = table.getAlias() == null ? "" : table.getAlias().getName() + ".";
        // OWNER binds one id, DEPARTMENTS binds the whole department list, and NONE_VISIBLE binds
        // nothing.
        List<Long> values = switch (scope.kind()) {
            case OWNER -> List.of(scope.ownerId());
            case DEPARTMENTS -> scope.deptIds();
            default -> List.of();
        };
        List<JdbcParameter> placeholders = values.stream().map(v -> new JdbcParameter()).toList();
        // With alias c, OWNER gives c.<ownerColumn> = ?, and DEPARTMENTS with ids 10 and 20 gives
        // c.<deptColumn> IN (?, ?). NONE_VISIBLE gets 1 = 0, which no row passes.
        Expression condition = switch (scope.kind()) {
            case OWNER -> new EqualsTo(new Column(prefix + dataScope.ownerColumn()), placeholders.get(0));
            case DEPARTMENTS -> new InExpression(new Column(prefix + dataScope.deptColumn()),
                    new ParenthesedExpressionList<>(placeholders));
            default -> new EqualsTo(new LongValue(1), new LongValue(0));
        };

        // 条件放在 WHERE 最前，其参数排在 WHERE 之前的 ? 之后
        Expression where = select.getWhere();
        // Printing the select with a marker in place of its WHERE shows how many ? come before it.
        // For SELECT ... WHERE name IN (?, ?) under OWNER that count is 0, so the owner id's
        // mapping goes first, ahead of the two name values.
        select.setWhere(new Column(WHERE_MARKER));
        String marked = select.toString();
        int index = StrUtil.count(marked.substring(0, marked.indexOf(WHERE_MARKER)), '?');
        // The original WHERE is parenthesised so that an OR inside it stays under the scope
        // condition.
        select.setWhere(where == null ? condition : new AndExpression(condition, new ParenthesedExpressionList<>(where)));

        List<ParameterMapping> mappings = new ArrayList<>(mpBoundSql.parameterMappings());
        for (int i = 0; i < values.size(); i++) {
            String name = PARAM_PREFIX + i;
            // Mappings must follow the order of the ? in the final SQL, so each scope id goes in
            // at index + i. Its value travels as an additional parameter named crmDataScope0,
            // crmDataScope1 and so on.
            mappings.add(index + i, new ParameterMapping.Builder(ms.getConfiguration(), name, Long.class).build());
            boundSql.setAdditionalParameter(name, values.get(i));
        }
        mpBoundSql.parameterMappings(mappings);
        mpBoundSql.sql(select.toString());
    }
}
