/*
 * Uploads a stream to a configured OSS bucket and returns a URL made from a configured prefix and
 * the object name. The OSS client is built once from the endpoint and access keys after injection,
 * and shut down when the bean is destroyed. uploadFile relies on being called between those two
 * callbacks. Each object name is the conversation id as a directory plus a random UUID and the
 * original extension, so uploads with the same file name do not collide.
 */
package com.braralio.ai.service.impl;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSException;
import com.braralio.ai.service.OSSService;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class OSSServiceImpl implements OSSService {
    private static final Logger log = LoggerFactory.getLogger(OSSServiceImpl.class);

    @Value("${aliyun.oss.endpoint}")
    private String endpoint;

    @Value("${aliyun.oss.bucket-name}")
    private String bucketName;

    // 文件访问地址前缀
    @Value("${aliyun.oss.url-prefix}")
    private String urlPrefix;

    @Value("${aliyun.accessKeyId}")
    private String accessKeyId;

    @Value("${aliyun.accessKeySecret}")
    private String accessKeySecret;

    // OSS 客户端，启动时创建一次，关闭时释放
    private OSS ossClient;

    @PostConstruct
    public void init() {
        ossClient = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret);
    }

    @PreDestroy
    public void destroy() {
        ossClient.shutdown();
    }

    @Override
    public String uploadFile(InputStream inputStream, String conversationId, String fileName) throws IOException {
        // 对象名：会话ID/随机UUID + 原文件扩展名
        String extension = "";
        // Takes the last dot: "report.v2.pdf" gives ".pdf", a name ending in a dot keeps just ".",
        // and a null name or one without a dot gets no extension.
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            extension = fileName.substring(fileName.lastIndexOf('.'));
        }
        String objectName = conversationId + "/" + UUID.randomUUID() + extension;
        try {
            // This method never closes inputStream itself.
            ossClient.putObject(bucketName, objectName, inputStream);
        } catch (OSSException e) {
            // OSS 服务端拒绝（如签名错误、bucket 不存在）
            log.error("上传文件到 OSS 失败，对象名：{}", objectName, e);
            // Both SDK exception types are wrapped in IOException, so callers handle only the
            // checked type declared by the interface.
            throw new IOException("上传文件到 OSS 失败：" + e.getErrorCode() + " " + e.getErrorMessage(), e);
        } catch (ClientException e) {
            // 网络等客户端错误
            log.error("上传文件到 OSS 失败，对象名：{}", objectName, e);
            throw new IOException("上传文件到 OSS 失败：" + e.getErrorMessage(), e);
        }
        log.info("文件已上传到 OSS，对象名：{}", objectName);
        // The prefix and object name are joined with a slash, so a prefix ending in a slash would
        // produce a double slash.
        return urlPrefix + "/" + objectName;
    }
}
