/*
 * Accepts a multipart file upload for a conversation and checks that the declared message type is
 * image or voice. It then hands the file's stream and original name to OSSService and returns the
 * URL that the service produces.
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.service.OSSService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/upload")
public class UploadController {

    @Autowired
    private OSSService ossService;

    /**
     * 上传文件，支持图片和语音
     *
     * @param file       上传的文件
     * @param msgType    消息类型（image 或 voice）
     * @param conversationId 会话 ID
     * @return 文件访问 URL
     */
    @PostMapping("/uploadFile")
    public BaseResponse<String> uploadFile(@RequestParam("file") MultipartFile file,
                                           @RequestParam("msgType") String msgType,
                                           @RequestParam("conversationId") String conversationId) {
        try {
            // 根据消息类型验证文件类型
            if (!"image".equalsIgnoreCase(msgType) && !"voice".equalsIgnoreCase(msgType)) {
                return BaseResponse.error("400", "Unsupported msgType. Only 'image' and 'voice' are supported.");
            }

            // 上传文件到 OSS
            String url = ossService.uploadFile(file.getInputStream(), conversationId, file.getOriginalFilename());

            return BaseResponse.success(url);
        } catch (IOException e) {
            return BaseResponse.error("500", "File upload failed: " + e.getMessage());
        }
    }
}
