/*
 * Drives the customer endpoints through MockMvc with sign-in headers. It checks that a saved
 * customer is readable by its creator, hidden from another user at scope 1, and visible to that
 * user at scope 2 through a shared department. Hibernate creates the tables when the context
 * starts, so rows from earlier runs don't carry over.
 */
package com.crm.example;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 在库测试用的 crm_base_test 库上运行，不动示例服务自己的 crm_example 库。
 */
@SpringBootTest(properties = {"spring.jpa.hibernate.ddl-auto=create-drop",
        "spring.datasource.url=${CRM_DB_URL:jdbc:mariadb://localhost:3306/crm_base_test}"})
@AutoConfigureMockMvc
class ExampleApplicationTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void customersAreSavedReadAndScopedPerSignedInUser() throws Exception {
        String body = mockMvc.perform(post("/customers").contentType(MediaType.APPLICATION_JSON)
                        .header("X-User-Id", "1").header("X-Dept-Id", "10").header("X-Dept-Ids", "10")
                        .header("X-Data-Scope", "1")
                        .content("{\"name\":\"张三\",\"phone\":\"13800000001\"}"))
                .andExpect(jsonPath("$.code").value(0))
                .andReturn().getResponse().getContentAsString();
        // The new id is read from the create response, so the reads below address the same row.
        long id = JsonPath.parse(body).read("$.data.id", Long.class);

        mockMvc.perform(get("/customers/" + id).header("X-User-Id", "1").header("X-Data-Scope", "1"))
                .andExpect(jsonPath("$.data.name").value("张三"));
        // User 2 at scope 1 sees only their own rows, so looking up user 1's customer answers code
        // 40401 instead of the record.
        mockMvc.perform(get("/customers/" + id).header("X-User-Id", "2").header("X-Data-Scope", "1"))
                .andExpect(jsonPath("$.code").value(40401));
        // At scope 2, with department 10 in X-Dept-Ids, user 2 sees exactly the one customer that
        // user 1 created under department 10, and the record shows user 1 as its creator.
        mockMvc.perform(get("/customers").header("X-User-Id", "2").header("X-Dept-Ids", "10")
                        .header("X-Data-Scope", "2"))
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.records[0].creatorId").value("1"));
    }
}
