/*
 * Runs one round trip through the blacklist endpoints with a fresh user id. Adding it makes check
 * return true and puts it in the list; removing it reverses both. The random id keeps these
 * assertions independent of entries already stored.
 */
package com.braralio.ai.controller;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 服务启动后黑名单的添加、检查、列表与移除（Redis）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class BlacklistControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void addCheckListRemove() throws Exception {
        // The UUID makes the id unique per run, so leftovers from earlier runs cannot satisfy
        // hasItem or not(hasItem).
        String userId = "u-" + UUID.randomUUID();
        mockMvc.perform(post("/api/blacklist/add").param("userId", userId))
                .andExpect(jsonPath("$.code").value("200"));
        mockMvc.perform(get("/api/blacklist/check").param("userId", userId))
                .andExpect(jsonPath("$.data").value(true));
        mockMvc.perform(get("/api/blacklist/list"))
                .andExpect(jsonPath("$.data", hasItem(userId)));

        // After removal, both the check endpoint and the list are read, so each view is confirmed
        // to have dropped the id.
        mockMvc.perform(post("/api/blacklist/remove").param("userId", userId))
                .andExpect(jsonPath("$.code").value("200"));
        mockMvc.perform(get("/api/blacklist/check").param("userId", userId))
                .andExpect(jsonPath("$.data").value(false));
        mockMvc.perform(get("/api/blacklist/list"))
                .andExpect(jsonPath("$.data", not(hasItem(userId))));
    }
}
