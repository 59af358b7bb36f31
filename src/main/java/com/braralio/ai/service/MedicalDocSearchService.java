package com.braralio.ai.service;

import com.braralio.ai.model.MedicalDoc;

import java.util.List;

/**
 * 接口：医学文档搜索服务类。
 */
public interface MedicalDocSearchService {

    /**
     * 搜索医学文档。
     *
     * @param query 搜索关键词
     * @return 符合关键词的医学文档列表
     */
    List<MedicalDoc> searchMedicalDocs(String query);

    /***
     * 存储医学信息文件
     * */
    void saveMedicalDoc(String title, String content);
}
