/*
 * Declares CRUD for service-merchant configuration records keyed by a Long id. It also offers
 * lookups by organId, appCode or status.
 */
package com.braralio.ai.service;

import com.braralio.ai.model.ServiceMerchantConfig;

import java.util.List;

/**
 * 服务商配置服务
 */
public interface ServiceMerchantConfigService {
    ServiceMerchantConfig create(ServiceMerchantConfig config);
    ServiceMerchantConfig getById(Long xId);
    ServiceMerchantConfig getByOrganId(Integer organId);
    ServiceMerchantConfig getByAppCode(String appCode);
    List<ServiceMerchantConfig> getAll();
    List<ServiceMerchantConfig> getByStatus(Integer status);
    boolean update(ServiceMerchantConfig config);
    boolean updateStatus(Long xId, Integer status);
    boolean deleteById(Long xId);
    /**
     * Matches on four fields at once and returns a single config, not a list.
     */
    ServiceMerchantConfig getByConditions(String appCode, String hospitalId, String bizSysSeq, String applyName);
}
