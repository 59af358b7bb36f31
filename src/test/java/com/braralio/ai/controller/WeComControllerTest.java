/*
 * Posts JSON bodies to the WeCom send and contacts endpoints through MockMvc and checks the code
 * and data fields of each reply. Sending text to an external contact must report success. Listing
 * the contacts of staff member zhangsan must give exactly two ids, the first wmEXT0001zhangsanA.
 * An unknown staff member must give code 60111.
 */
package com.braralio.ai.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class WeComControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void sendsTextMessageToExternalContact() throws Exception {
        // A random UUID is appended so that no two runs send identical message text.
        mockMvc.perform(post("/api/wecom/send").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"toUser\":\"wmEXT0001zhangsanA\",\"message\":\"您好，订单已发货 " + UUID.randomUUID() + "\"}"))
                .andExpect(jsonPath("$.code").value("200"))
                .andExpect(jsonPath("$.data").value("Message sent successfully"));
    }

    @Test
    void listsExternalContactsOfStaffMember() throws Exception {
        // The length check makes the expected list exact: two entries, with the given id first.
        mockMvc.perform(post("/api/wecom/contacts").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"fromUser\":\"zhangsan\"}"))
                .andExpect(jsonPath("$.code").value("200"))
                .andExpect(jsonPath("$.data[0]").value("wmEXT0001zhangsanA"))
                .andExpect(jsonPath("$.data.length()").value(2));
    }

    @Test
    void unknownStaffMemberGivesWeComErrorCode() throws Exception {
        // A random suffix keeps the staff id from matching any real member.
        mockMvc.perform(post("/api/wecom/contacts").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"fromUser\":\"nobody-" + UUID.randomUUID() + "\"}"))
                .andExpect(jsonPath("$.code").value("60111"));
    }
}
