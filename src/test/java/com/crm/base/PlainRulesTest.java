/*
 * Unit tests for the library's plain helpers, run without starting a Spring context. Each test
 * builds inputs by hand, calls a static helper or constructor, and checks the result with AssertJ:
 * visibility scopes, the data-scope holder, page conversion, tree building, enum lookup, assertion
 * helpers, result codes, exception defaults and an Excel round trip. The data-scope test is the
 * only one that depends on shared static state. Its sequence of initContext, skip, clear and
 * clearContext calls must stay in this order, because each later assertion reads what the earlier
 * calls left behind.
 */
package com.crm.base;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.crm.base.domain.enums.HasValueEnum;
import com.crm.base.domain.enums.StatusEnum;
import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.base.domain.exception.MissingParameterException;
import com.crm.base.domain.exception.PermissionErrorException;
import com.crm.base.domain.exception.ResourceNotExistException;
import com.crm.base.domain.param.BaseParam;
import com.crm.base.domain.result.ResultCodeEnum;
import com.crm.base.security.DataScopeHelper;
import com.crm.base.security.DataScopeLevel;
import com.crm.base.security.DataVisibility;
import com.crm.base.security.VisibilityScope;
import com.crm.base.security.VisibilityScope.Kind;
import com.crm.base.support.Fixtures.ContactDTO;
import com.crm.base.utils.AssertUtils;
import com.crm.base.utils.EnumUtils;
import com.crm.base.utils.ExcelUtil;
import com.crm.base.utils.PageConverter;
import com.crm.base.utils.TreeUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class PlainRulesTest {

    @Test
    void dataVisibilityExportsScopeByLevel() {
        // At SELF level the scope is keyed by the first constructor argument, 7, and not by the
        // department id.
        VisibilityScope self = new DataVisibility(7L, 1L, List.of(1L), DataScopeLevel.SELF, null).visibilityScope();
        assertThat(self.kind()).isEqualTo(Kind.OWNER);
        assertThat(self.ownerId()).isEqualTo(7L);
        // DEPT takes its departments from the third argument, while DEPT_AND_CHILDREN below takes
        // them from the fifth (expanded) list, which gives 1, 3 rather than 1.
        VisibilityScope dept = new DataVisibility(7L, 1L, List.of(1L, 2L), DataScopeLevel.DEPT, null).visibilityScope();
        assertThat(dept.kind()).isEqualTo(Kind.DEPARTMENTS);
        assertThat(dept.deptIds()).containsExactly(1L, 2L);
        VisibilityScope children = new DataVisibility(7L, 1L, List.of(1L), DataScopeLevel.DEPT_AND_CHILDREN,
                List.of(1L, 3L)).visibilityScope();
        assertThat(children.deptIds()).containsExactly(1L, 3L);
        // A DEPT level with a null department id and a null list collapses to NONE_VISIBLE instead
        // of throwing.
        assertThat(new DataVisibility(7L, null, null, DataScopeLevel.DEPT, null).visibilityScope().kind())
                .isEqualTo(Kind.NONE_VISIBLE);
        // An empty expanded list yields NONE_VISIBLE, whereas a null expanded list makes the
        // constructor throw, as checked further down.
        assertThat(new DataVisibility(7L, 1L, List.of(1L), DataScopeLevel.DEPT_AND_CHILDREN, List.of())
                .visibilityScope().kind()).isEqualTo(Kind.NONE_VISIBLE);
        // Code 4 resolves to the level whose scope is ALL_VISIBLE, and 4 is also what the helper
        // reports when no context is set.
        assertThat(new DataVisibility(7L, 1L, null, DataScopeLevel.fromCode(4), null).visibilityScope().kind())
                .isEqualTo(Kind.ALL_VISIBLE);
        // dataOwnership exposes the second argument as primaryDeptId, even at SELF level with no
        // department list.
        assertThat(new DataVisibility(7L, 1L, null, DataScopeLevel.SELF, null).dataOwnership().primaryDeptId())
                .isEqualTo(1L);

        assertThatThrownBy(() -> new DataVisibility(7L, 1L, List.of(1L), DataScopeLevel.DEPT_AND_CHILDREN, null))
                .isInstanceOf(IllegalArgumentException.class);
        // fromCode rejects an unknown code such as 9, and also null, rather than falling back to a
        // default level.
        assertThatThrownBy(() -> DataScopeLevel.fromCode(9)).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> DataScopeLevel.fromCode(null)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void dataScopeHelperHoldsNumericContextUntilCleared() {
        // This only holds on a holder with no context set; with nothing initialised the scope
        // reads 4.
        assertThat(DataScopeHelper.getDataScope()).isEqualTo(4);
        DataScopeHelper.initContext(7L, 1L, List.of(1L), 3, List.of(1L, 2L));
        // The skip flag is set after initContext, so the later clear() can be shown to reset it.
        DataScopeHelper.skip();
        assertThat(DataScopeHelper.getDataScope()).isEqualTo(3);
        assertThat(DataScopeHelper.getExpandedDeptIds()).containsExactly(1L, 2L);
        // 展开集合为 null 时不覆盖
        DataScopeHelper.initContext(8L, 2L, List.of(2L), 2, null);
        assertThat(DataScopeHelper.getUserId()).isEqualTo(8L);
        assertThat(DataScopeHelper.getExpandedDeptIds()).containsExactly(1L, 2L);
        // clear() drops only the skip flag; context values such as department id 2 survive, as the
        // next two assertions show.
        DataScopeHelper.clear();
        assertThat(DataScopeHelper.shouldSkip()).isFalse();
        assertThat(DataScopeHelper.getDeptId()).isEqualTo(2L);

        DataScopeHelper.skip();
        // clearContext resets everything: the skip flag, the scope back to 4, and the department
        // ids to null.
        DataScopeHelper.clearContext();
        assertThat(DataScopeHelper.shouldSkip()).isFalse();
        assertThat(DataScopeHelper.getDataScope()).isEqualTo(4);
        assertThat(DataScopeHelper.getDeptIds()).isNull();
    }

    @Test
    void pageConverterAppliesDefaultsCapAndSafeOrder() {
        BaseParam param = new BaseParam();
        param.setCurrent(null);
        param.setSize(0);
        // A null current page becomes 1 and a size of 0 becomes 10; with no orderBy set, no sort
        // order is added.
        Page<Object> page = PageConverter.toMpPage(param);
        assertThat(page.getCurrent()).isEqualTo(1);
        assertThat(page.getSize()).isEqualTo(10);
        assertThat(page.orders()).isEmpty();

        param.setCurrent(3);
        param.setSize(1000);
        param.setOrderBy("createTime");
        param.setAsc(true);
        // Size 1000 is capped to 500 while current page 3 is kept, and the camelCase property
        // createTime becomes the snake_case column create_time.
        page = PageConverter.toMpPage(param);
        assertThat(page.getCurrent()).isEqualTo(3);
        assertThat(page.getSize()).isEqualTo(500);
        assertThat(page.orders()).extracting(OrderItem::getColumn, OrderItem::isAsc)
                .containsExactly(tuple("create_time", true));

        // An orderBy holding more than a plain property name is dropped entirely, leaving the page
        // unsorted rather than raising an error.
        param.setOrderBy("name; drop table t");
        assertThat(PageConverter.toMpPage(param).orders()).isEmpty();
        param.setOrderBy("name");
        // A null asc flag means descending order.
        param.setAsc(null);
        assertThat(PageConverter.toMpPage(param).orders().get(0).isAsc()).isFalse();
    }

    /**
     * Tree node for the test; buildTree receives the id, parent id and children setter as method
     * references, so the node needs no shared interface.
     */
    @Data
    @AllArgsConstructor
    static class Node {
        private Integer id;
        private Integer pid;
        private List<Node> children;
    }

    @Test
    void treeUtilsBuildsAndFlattens() {
        Node root = new Node(1, 0, null);
        Node child = new Node(2, 1, null);
        Node grandChild = new Node(3, 2, null);
        // Parent id 9 matches no node in the list, so this node becomes a root just like root,
        // whose parent 0 is also absent.
        Node otherRoot = new Node(4, 9, null);
        List<Node> tree = TreeUtils.buildTree(List.of(child, root, grandChild, otherRoot),
                Node::getId, Node::getPid, Node::setChildren);
        // Roots keep their input order: root came before otherRoot in the list.
        assertThat(tree).containsExactly(root, otherRoot);
        assertThat(root.getChildren()).containsExactly(child);
        assertThat(child.getChildren()).containsExactly(grandChild);
        // A leaf gets an empty children list, not null.
        assertThat(grandChild.getChildren()).isEmpty();
        // Flattening is depth-first pre-order: root, child, grandChild, then the next root,
        // otherRoot.
        assertThat(TreeUtils.tree2List(tree, Node::getChildren)).containsExactly(root, child, grandChild, otherRoot);

        // 成环时没有根节点，原样返回
        List<Node> cycle = List.of(new Node(1, 2, null), new Node(2, 1, null));
        // The same list instance is returned, not a copy, while a null input below yields an empty
        // list.
        assertThat(TreeUtils.buildTree(cycle, Node::getId, Node::getPid, Node::setChildren)).isSameAs(cycle);
        assertThat(TreeUtils.buildTree(null, Node::getId, Node::getPid, Node::setChildren)).isEmpty();
    }

    /**
     * Because caseCompare returns false, getByName matches this enum ignoring case ("low" finds
     * LOW), whereas StatusEnum needs the exact name.
     */
    enum Level implements HasValueEnum<Integer> {
        LOW;

        public Integer getValue() {
            return 1;
        }

        public boolean caseCompare() {
            return false;
        }
    }

    @Test
    void enumUtilsLooksUpByValueAndName() {
        // StatusEnum values are Booleans, and true maps to DELETED.
        assertThat(EnumUtils.getByValue(StatusEnum.class, true)).isEqualTo(StatusEnum.DELETED);
        assertThat(EnumUtils.getByValue(StatusEnum.class, null)).isNull();
        assertThat(EnumUtils.getByName(StatusEnum.class, "NORMAL")).isEqualTo(StatusEnum.NORMAL);
        assertThat(EnumUtils.getByName(StatusEnum.class, "normal")).isNull();
        assertThat(EnumUtils.getByName(Level.class, "low")).isEqualTo(Level.LOW);
        // A value that no constant carries, here 2, gives null instead of an exception.
        assertThat(EnumUtils.getByValue(Level.class, 2)).isNull();
    }

    @Test
    void assertUtilsThrowsFormattedBusinessErrors() {
        AssertUtils.notBlank("x", "不会抛出");
        // Each {} placeholder is filled in order from the trailing arguments (5, then the contact
        // label), and the thrown business error carries the default code 60001.
        assertThatThrownBy(() -> AssertUtils.notEmpty(new ArrayList<>(), "客户[{}]的{}为空", 5, "联系人"))
                .isInstanceOf(BusinessErrorException.class)
                .hasMessage("客户[5]的联系人为空")
                .extracting("code").isEqualTo(60001);
        // isFalse throws when its condition is true.
        assertThatThrownBy(() -> AssertUtils.isFalse(true, "状态错误"))
                .isInstanceOf(BusinessErrorException.class);
        // exist throws on null with the not-found type and code 40401, formatting its message the
        // same way notEmpty does.
        assertThatThrownBy(() -> AssertUtils.exist(null, "客户[{}]", 5))
                .isInstanceOf(ResourceNotExistException.class)
                .hasMessage("客户[5]")
                .extracting("code").isEqualTo(40401);
    }

    @Test
    void resultCodesAndExceptionDefaults() {
        assertThat(ResultCodeEnum.getResultCodeEnumByCode(40002)).isEqualTo(ResultCodeEnum.INVALID_REQUEST_BODY);
        // Both an unknown code and null fall back to UNKNOWN_ERROR.
        assertThat(ResultCodeEnum.getResultCodeEnumByCode(12345)).isEqualTo(ResultCodeEnum.UNKNOWN_ERROR);
        assertThat(ResultCodeEnum.getResultCodeEnumByCode(null)).isEqualTo(ResultCodeEnum.UNKNOWN_ERROR);

        // Message-only constructors take a fixed code per exception type: business 60001, missing
        // parameter 40001, permission 40301, not found 40401.
        assertThat(new BusinessErrorException("x").getCode()).isEqualTo(60001);
        // The enum-based constructor takes both the code, 50002, and the message from the result
        // code.
        BusinessErrorException external = new BusinessErrorException(ResultCodeEnum.EXTERNAL_CALL_ERROR);
        assertThat(external.getCode()).isEqualTo(50002);
        assertThat(external.getMessage()).isEqualTo("外部服务调用失败");
        assertThat(new MissingParameterException("x").getCode()).isEqualTo(40001);
        assertThat(new PermissionErrorException().getMessage()).isEqualTo("操作权限不足");
        assertThat(new PermissionErrorException("x").getCode()).isEqualTo(40301);
        assertThat(new ResourceNotExistException("x").getCode()).isEqualTo(40401);
    }

    @Test
    void excelExportsAndReadsBack() {
        ContactDTO dto = new ContactDTO();
        dto.setName("张三");
        dto.setPhone("13800000001");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The download file name is the fourth argument plus .xlsx, percent-encoded as UTF-8 in
        // Content-Disposition.
        ExcelUtil.exportExcel(response, List.of(dto), "客户", "客户列表", ContactDTO.class);

        assertThat(response.getContentType()).startsWith("application/vnd.openxmlformats");
        assertThat(response.getHeader("Content-Disposition"))
                .isEqualTo("attachment;filename=%E5%AE%A2%E6%88%B7%E5%88%97%E8%A1%A8.xlsx");
        // Reading back the written bytes restores both fields, because the @ExcelProperty headers
        // map the columns onto the same DTO fields.
        List<ContactDTO> read = ExcelUtil.readExcel(new ByteArrayInputStream(response.getContentAsByteArray()),
                ContactDTO.class);
        assertThat(read).extracting(ContactDTO::getName, ContactDTO::getPhone)
                .containsExactly(tuple("张三", "13800000001"));
    }
}
