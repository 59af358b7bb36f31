package com.braralio.ai.service;

// AI供应商：百川API的接口。
public interface BaichuanApiService {

    /**
     * 查询百川智能 API 并获取响应。
     *
     * @param prompt 用户输入的问题
     * @return AI 生成的回答
     */
    String queryBaichuanAPI(String prompt);

    /**
     * 调用百川智能的向量化服务，将文本转换为向量表示。
     *
     * @param text 要向量化的文本内容
     * @return 文本对应的向量表示
     */
    float[] vectorizeText(String text);
}
