/*
 * Checks the multipart upload endpoint through MockMvc. An image upload must return code 200 and a
 * URL in data that contains the conversation id and ends in .png. Fetching that URL with the JDK
 * HTTP client must give status 200 and exactly the uploaded bytes. An upload with msgType video
 * must be refused with code 400.
 */
package com.braralio.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class UploadControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void uploadedImageIsServedAtReturnedUrl() throws Exception {
        // 4096 random bytes make the byte-for-byte comparison catch any change to the stored
        // content. They are not a real PNG, yet the test expects the upload to succeed.
        byte[] bytes = new byte[4096];
        new Random().nextBytes(bytes);
        // A fresh conversation id per run lets the URL check find it as its own path segment.
        String conversationId = "conv-" + UUID.randomUUID();
        String body = mockMvc.perform(multipart("/api/upload/uploadFile")
                        .file(new MockMultipartFile("file", "photo.png", "image/png", bytes))
                        .param("msgType", "image")
                        .param("conversationId", conversationId))
                .andExpect(jsonPath("$.code").value("200"))
                .andReturn().getResponse().getContentAsString();
        // data holds the URL as a plain JSON string.
        String url = new ObjectMapper().readTree(body).get("data").asText();
        assertThat(url).contains("/" + conversationId + "/").endsWith(".png");

        // HttpRequest.newBuilder needs an absolute http or https URI, so a relative path in data
        // would fail here before any request is sent.
        HttpResponse<byte[]> response = HttpClient.newHttpClient()
                .send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertThat(response.statusCode()).isEqualTo(200);
        assertThat(response.body()).isEqualTo(bytes);
    }

    @Test
    void otherMsgTypeIsRefused() throws Exception {
        // Only msgType decides the outcome here; a three-byte body is enough to expect code 400.
        mockMvc.perform(multipart("/api/upload/uploadFile")
                        .file(new MockMultipartFile("file", "clip.mp4", "video/mp4", new byte[]{1, 2, 3}))
                        .param("msgType", "video")
                        .param("conversationId", "conv-" + UUID.randomUUID()))
                .andExpect(jsonPath("$.code").value("400"));
    }
}
