/*
 * Runs the crm-base service layer, the data-scope interceptor and the web error answers against a
 * real database, using the Contact types from Fixtures. Each test starts from an empty t_contact
 * table and ends with the security context and DataVisibilityContext cleared. signIn loads a
 * LoginUser principal and a DataVisibility, and the saved rows then show that user as creator and
 * owner.
 */
package com.crm.base;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crm.base.domain.exception.ResourceNotExistException;
import com.crm.base.domain.param.BaseParam;
import com.crm.base.domain.result.PageResult;
import com.crm.base.security.DataScopeHelper;
import com.crm.base.security.DataScopeLevel;
import com.crm.base.security.DataVisibility;
import com.crm.base.security.DataVisibilityContext;
import com.crm.base.security.LoginUser;
import com.crm.base.support.Fixtures.Contact;
import com.crm.base.support.Fixtures.ContactDTO;
import com.crm.base.support.Fixtures.ContactMapper;
import com.crm.base.support.Fixtures.ContactService;

import java.time.LocalDateTime;
import java.util.List;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class CrmBaseIntegrationTest {

    @Autowired
    private ContactService contactService;

    @Autowired
    private ContactMapper contactMapper;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private MockMvc mockMvc;

    @BeforeEach
    void cleanTable() {
        // Plain JDBC also deletes logically deleted rows, which a service remove would only flag,
        // so no earlier phone blocks the unique index.
        jdbcTemplate.update("DELETE FROM t_contact");
    }

    @AfterEach
    void signOut() {
        // signIn and visibleNames leave state on the test thread, so both contexts are cleared
        // after each test.
        SecurityContextHolder.clearContext();
        DataVisibilityContext.clear();
    }

    /** 模拟调用方：写入 LoginUser 主体与数据可见性。 */
    private static void signIn(long userId, Long deptId, DataScopeLevel level, List<Long> deptIds) {
        LoginUser user = new LoginUser() {
            public String getUserId() {
                return String.valueOf(userId);
            }

            public String getUsername() {
                return "user" + userId;
            }
        };
        SecurityContextHolder.getContext().setAuthentication(
                UsernamePasswordAuthenticationToken.authenticated(user, null, List.of()));
        // deptIds fills both list arguments. The scope test shows that DEPT filters on the third
        // and DEPT_AND_CHILDREN on the fifth.
        DataVisibilityContext.load(new DataVisibility(userId, deptId, deptIds, level, deptIds));
    }

    private static ContactDTO dto(String name, String phone) {
        ContactDTO dto = new ContactDTO();
        dto.setName(name);
        dto.setPhone(phone);
        return dto;
    }

    @Test
    void saveUpdateAndGetFillIdAuditAndOwnership() {
        // ALL leaves reads unfiltered, while the audit and ownership columns still come from user
        // 1 in department 10.
        signIn(1L, 10L, DataScopeLevel.ALL, List.of(10L));
        ContactDTO saved = contactService.saveDTO(dto("张三", "13800000001"), Contact::new, ContactDTO::new);

        // 雪花ID携带配置的 worker-id=3 / datacenter-id=1
        assertThat((saved.getId() >> 12) & 31).isEqualTo(3);
        // The low 12 bits hold the sequence, the next five the worker id and the five above those
        // the datacenter id. Shifting and then masking with 31 pulls each one out.
        assertThat((saved.getId() >> 17) & 31).isEqualTo(1);
        Contact row = contactService.getByIdOrThrow(saved.getId());
        assertThat(row.getName()).isEqualTo("张三");
        assertThat(row.getCreateTime()).isNotNull().isEqualTo(row.getUpdateTime());
        assertThat(row.getCreatorId()).isEqualTo("1");
        assertThat(row.getUpdaterId()).isEqualTo("1");
        // Ownership follows the signed-in user: owner 1 and department 10. The creator and updater
        // ids name the same user as text.
        assertThat(row.getOwnerId()).isEqualTo(1L);
        assertThat(row.getDeptId()).isEqualTo(10L);
        assertThat(row.getDeleted()).isFalse();

        signIn(2L, 20L, DataScopeLevel.ALL, List.of(20L));
        // A null phone in the update DTO leaves the stored phone unchanged, as the check below
        // confirms.
        ContactDTO change = dto("李四", null);
        change.setId(saved.getId());
        assertThat(contactService.updateDTO(change, Contact::new)).isTrue();
        row = contactService.getByIdOrThrow(saved.getId());
        assertThat(row.getName()).isEqualTo("李四");
        assertThat(row.getPhone()).isEqualTo("13800000001");
        assertThat(row.getCreatorId()).isEqualTo("1");
        assertThat(row.getUpdaterId()).isEqualTo("2");
        // Neither the owner nor the creator moves to the user who made the update.
        assertThat(row.getOwnerId()).isEqualTo(1L);

        assertThatThrownBy(() -> contactService.getByIdOrThrow(-1L))
                .isInstanceOf(ResourceNotExistException.class)
                .hasMessage("资源[-1]不存在或已被删除");
    }

    @Test
    void batchUpsertInsertsNewRowsAndRevivesCollidingOnes() {
        signIn(1L, 10L, DataScopeLevel.ALL, List.of(10L));
        ContactDTO old = contactService.saveDTO(dto("旧名", "13800000002"), Contact::new, ContactDTO::new);
        Contact original = contactService.getById(old.getId());
        // removeById only flags the row, so getById hides it, yet the row and its phone remain for
        // the upsert below.
        assertThat(contactService.removeById(old.getId())).isTrue();
        assertThat(contactService.getById(old.getId())).isNull();

        signIn(2L, 20L, DataScopeLevel.ALL, List.of(20L));
        Contact fresh = dto("新客户", "13800000003").toEntity(Contact::new);
        // This entity reuses the deleted row's phone, so its insert collides on the unique key.
        Contact colliding = dto("新名", "13800000002").toEntity(Contact::new);
        // These future times must not survive: the revived row keeps its create time and gets an
        // update time set at upsert.
        colliding.setCreateTime(LocalDateTime.of(2030, 1, 1, 0, 0));
        colliding.setUpdateTime(LocalDateTime.of(2030, 1, 1, 0, 0));

        // 新插入计 1 行，唯一键冲突更新计 2 行
        assertThat(contactService.batchUpsert(List.of(fresh, colliding))).isEqualTo(3);
        // An empty or null list reports zero rows.
        assertThat(contactService.batchUpsert(List.of())).isZero();
        assertThat(contactService.batchUpsert(null)).isZero();

        // batchUpsert writes the generated snowflake id back into the entity it was given.
        assertThat((fresh.getId() >> 12) & 31).isEqualTo(3);
        Contact inserted = contactService.getById(fresh.getId());
        assertThat(inserted.getCreatorId()).isEqualTo("2");
        assertThat(inserted.getOwnerId()).isEqualTo(2L);
        assertThat(inserted.getDeleted()).isFalse();

        // The collision revives the old row under its own id with the new name. It clears the
        // deleted flag and keeps user 1 as creator along with the original create time.
        Contact revived = contactService.getById(old.getId());
        assertThat(revived.getName()).isEqualTo("新名");
        assertThat(revived.getDeleted()).isFalse();
        assertThat(revived.getCreatorId()).isEqualTo("1");
        assertThat(revived.getCreateTime()).isEqualTo(original.getCreateTime());
        assertThat(revived.getUpdaterId()).isEqualTo("2");
        // Being before 2030 shows the supplied update time was ignored, and not being before the
        // original shows it was reset.
        assertThat(revived.getUpdateTime()).isBefore(LocalDateTime.of(2030, 1, 1, 0, 0))
                .isAfterOrEqualTo(original.getUpdateTime());
    }

    @Test
    void pageResultHonoursPageSizeTotalAndOrder() {
        // No one is signed in here and the cleared context leaves selects unfiltered. The phones
        // all differ, so the unique index accepts all five rows.
        for (int i = 1; i <= 5; i++) {
            contactService.saveDTO(dto("c" + i, "1390000000" + i), Contact::new, ContactDTO::new);
        }
        BaseParam param = new BaseParam();
        // Sorted by name ascending, c1 and c2 fill page 1, so page 2 of size 2 holds c3 and c4.
        param.setCurrent(2);
        param.setSize(2);
        param.setOrderBy("name");
        param.setAsc(true);
        PageResult<Contact> page = contactService.pageResult(param);
        assertThat(page.getTotal()).isEqualTo(5);
        assertThat(page.getCurrent()).isEqualTo(2);
        assertThat(page.getSize()).isEqualTo(2);
        assertThat(page.getRecords()).extracting(Contact::getName).containsExactly("c3", "c4");

        // Sorted descending, c5 and c4 fill page 1, so page 2 holds c3 and c2.
        param.setAsc(false);
        assertThat(contactService.pageResult(param).getRecords()).extracting(Contact::getName)
                .containsExactly("c3", "c2");
    }

    private List<String> visibleNames(DataVisibility visibility) {
        // Only visibility is loaded, with no principal, and selectList(null) has no wrapper, so
        // any filtering comes from the interceptor alone.
        DataVisibilityContext.load(visibility);
        return contactMapper.selectList(null).stream().map(Contact::getName).toList();
    }

    @Test
    void dataScopeFiltersSelectsOfAnnotatedMappers() {
        // User 1 saves a1 and a2 in department 10, user 2 saves b1 in department 20, and user 3
        // saves c1 in department 10.
        signIn(1L, 10L, DataScopeLevel.ALL, List.of(10L));
        contactService.saveDTO(dto("a1", "13700000001"), Contact::new, ContactDTO::new);
        contactService.saveDTO(dto("a2", "13700000002"), Contact::new, ContactDTO::new);
        signIn(2L, 20L, DataScopeLevel.ALL, List.of(20L));
        contactService.saveDTO(dto("b1", "13700000003"), Contact::new, ContactDTO::new);
        signIn(3L, 10L, DataScopeLevel.ALL, List.of(10L));
        contactService.saveDTO(dto("c1", "13700000004"), Contact::new, ContactDTO::new);

        // SELF returns only user 1's own rows, a1 and a2.
        assertThat(visibleNames(new DataVisibility(1L, 10L, List.of(10L), DataScopeLevel.SELF, null)))
                .containsExactlyInAnyOrder("a1", "a2");
        // DEPT over department 10 adds user 3's c1.
        assertThat(visibleNames(new DataVisibility(1L, 10L, List.of(10L), DataScopeLevel.DEPT, null)))
                .containsExactlyInAnyOrder("a1", "a2", "c1");
        // DEPT_AND_CHILDREN filters on the last list, 20 and 30, and ignores department 10, so
        // only b1 shows.
        assertThat(visibleNames(new DataVisibility(1L, 10L, List.of(10L), DataScopeLevel.DEPT_AND_CHILDREN,
                List.of(20L, 30L)))).containsExactlyInAnyOrder("b1");
        assertThat(visibleNames(new DataVisibility(1L, 10L, List.of(), DataScopeLevel.DEPT, null))).isEmpty();
        assertThat(visibleNames(new DataVisibility(1L, 10L, null, DataScopeLevel.ALL, null))).hasSize(4);
        DataVisibilityContext.clear();
        // With no visibility loaded, the count covers all four rows.
        assertThat(contactMapper.selectCount(null)).isEqualTo(4);

        DataScopeHelper.skip();
        assertThat(visibleNames(new DataVisibility(1L, 10L, List.of(10L), DataScopeLevel.SELF, null))).hasSize(4);
        DataScopeHelper.clear();

        // 上下文仍为 SELF：过滤条件的参数与查询自身的参数各就其位，分页总数只计可见行
        assertThat(contactService.lambdaQuery().in(Contact::getName, "a2", "c1").list())
                .extracting(Contact::getName).containsExactly("a2");
        // Size 1 over user 1's two visible rows gives total 2 and one record.
        BaseParam param = new BaseParam();
        param.setSize(1);
        PageResult<Contact> page = contactService.pageResult(param);
        assertThat(page.getTotal()).isEqualTo(2);
        assertThat(page.getRecords()).hasSize(1);
    }

    @Test
    void exceptionAdviceAnswersResultBodies() throws Exception {
        // A missing name fails validation with HTTP 200, code 40001 and a message that starts with
        // the field name.
        mockMvc.perform(post("/test/contacts").contentType(MediaType.APPLICATION_JSON).content("{\"phone\":\"1\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.code").value(40001))
                .andExpect(jsonPath("$.message").value(Matchers.startsWith("name: ")));
        mockMvc.perform(post("/test/contacts").contentType(MediaType.APPLICATION_JSON).content("{bad"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(40002));
        // A valid body comes back inside a success Result with code 0.
        mockMvc.perform(post("/test/contacts").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"王五\"}"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.name").value("王五"));
        // A business error keeps HTTP 200 and carries its own code and message.
        mockMvc.perform(get("/test/business"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(60002))
                .andExpect(jsonPath("$.message").value("余额不足"));
        mockMvc.perform(get("/test/denied"))
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.code").value(40301));
        // An unknown path answers 404 and names the path without its leading slash.
        mockMvc.perform(get("/test/nowhere"))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.code").value(40401))
                .andExpect(jsonPath("$.message").value("接口不存在：test/nowhere"));
        // An unexpected error answers 500 with a generic message.
        mockMvc.perform(get("/test/boom"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.code").value(50001))
                .andExpect(jsonPath("$.message").value("系统内部错误，请稍后重试"));
    }
}
