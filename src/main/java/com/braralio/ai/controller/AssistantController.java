/*
 * Exposes two POST endpoints under /api/assist. One passes a search query to
 * MedicalDocSearchService and the other passes a new document's title and content; both wrap the
 * outcome in BaseResponse. The search handler catches nothing, so any exception from the service
 * leaves the handler. The add handler turns any exception into an error response with code "500".
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.MedicalDoc;
import com.braralio.ai.model.MedicalDocRequest;
import com.braralio.ai.model.QueryRequest;
import com.braralio.ai.service.MedicalDocSearchService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * AssistantController处理与AI助手交互的请求。
 * 本控制器允许搜索和添加医学文档。
 */
@RestController
@RequestMapping("/api/assist")
public class AssistantController {

    // 使用 SLF4J 进行日志管理
    private static final Logger log = LoggerFactory.getLogger(AssistantController.class);

    /**
     * Field injection. This service is the only collaborator and holds all of the search and
     * storage logic.
     */
    @Autowired
    private MedicalDocSearchService medicalDocSearchService;

    /**
     * 根据查询搜索医学文档。
     *
     * @param request 包含搜索查询的请求。
     * @return 搜索结果列表，返回相关的医学文档。
     */
    @PostMapping("/searchMedicalDocs")
    public BaseResponse<List<MedicalDoc>> searchMedicalDocs(@RequestBody QueryRequest request) {
        log.info("收到搜索请求: query={}", request.getQuery());
        
        // 搜索医学文档
        List<MedicalDoc> result = medicalDocSearchService.searchMedicalDocs(request.getQuery());
        
        // size() is called on the result, so no matches should come back as an empty list (logged
        // as 0). A null here would throw.
        log.info("搜索返回 {} 条结果", result.size());
        return BaseResponse.success(result);
    }

    /**
     * 添加新的医学文档。
     *
     * @param request 包含标题和内容的新医学文档请求。
     * @return 成功或错误信息的响应。
     */
    @PostMapping("/addMedicalDoc")
    public BaseResponse<String> addMedicalDoc(@RequestBody MedicalDocRequest request) {
        log.info("收到添加医学文档请求: title={}, content={}", request.getTitle(), request.getContent());

        try {
            // 保存医学文档
            medicalDocSearchService.saveMedicalDoc(request.getTitle(), request.getContent());
            log.info("医学文档添加成功: {}", request.getTitle());
            return BaseResponse.success("医学文档已添加");
        } catch (Exception e) {
            log.error("添加医学文档失败: {}", e.getMessage(), e);
            // The exception message goes into both the log and the returned text, so the caller
            // sees "添加失败: " followed by the cause.
            return BaseResponse.error("500", "添加失败: " + e.getMessage());
        }
    }
}
