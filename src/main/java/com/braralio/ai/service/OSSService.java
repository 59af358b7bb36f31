package com.braralio.ai.service;

import java.io.IOException;
import java.io.InputStream;

/**
 * 对象存储服务：把上传的文件存入阿里云 OSS
 */
public interface OSSService {
    /**
     * 上传文件
     *
     * @param inputStream    文件内容
     * @param conversationId 会话 ID，作为对象名的目录
     * @param fileName       原始文件名，保留其扩展名
     * @return 文件访问 URL
     * @throws IOException 上传失败时抛出
     */
    String uploadFile(InputStream inputStream, String conversationId, String fileName) throws IOException;
}
