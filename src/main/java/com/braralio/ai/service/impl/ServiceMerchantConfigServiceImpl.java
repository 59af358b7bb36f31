/*
 * Forwards create, lookup, update and delete of service merchant configuration rows to
 * ServiceMerchantConfigMapper, and only create adds logic, filling defaults before it inserts.
 * Write methods run under @Transactional and turn the mapper's affected-row count into a boolean,
 * while reads pass their arguments and results straight through.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.ServiceMerchantConfigMapper;
import com.braralio.ai.model.ServiceMerchantConfig;
import com.braralio.ai.service.ServiceMerchantConfigService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 服务商配置服务实现类
 */
@Service
public class ServiceMerchantConfigServiceImpl implements ServiceMerchantConfigService {

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Override
    @Transactional
    public ServiceMerchantConfig create(ServiceMerchantConfig config) {
        // 设置默认值
        if (config.getStatus() == null) {
            // A missing status defaults to 1, but any status the caller supplies, including 0, is
            // kept.
            config.setStatus(1);
        }
        if (config.getXCreateTime() == null) {
            // Each timestamp gets its own new Date(), so when both are filled here the create and
            // update times can differ by a few milliseconds.
            config.setXCreateTime(new Date());
        }
        if (config.getXUpdateTime() == null) {
            config.setXUpdateTime(new Date());
        }
        
        serviceMerchantConfigMapper.insert(config);
        // Returns the row read back by config.getXId() after the insert rather than the passed
        // object, and @Transactional keeps the insert and the read in one transaction.
        return serviceMerchantConfigMapper.selectById(config.getXId());
    }

    @Override
    public ServiceMerchantConfig getById(Long xId) {
        return serviceMerchantConfigMapper.selectById(xId);
    }

    @Override
    public ServiceMerchantConfig getByOrganId(Integer organId) {
        return serviceMerchantConfigMapper.selectByOrganId(organId);
    }

    @Override
    public ServiceMerchantConfig getByAppCode(String appCode) {
        return serviceMerchantConfigMapper.selectByAppCode(appCode);
    }

    @Override
    public List<ServiceMerchantConfig> getAll() {
        return serviceMerchantConfigMapper.selectAll();
    }

    @Override
    public List<ServiceMerchantConfig> getByStatus(Integer status) {
        return serviceMerchantConfigMapper.selectByStatus(status);
    }

    @Override
    @Transactional
    public boolean update(ServiceMerchantConfig config) {
        // True only when the mapper reports more than zero affected rows, so a count of 0 gives
        // false rather than an exception.
        return serviceMerchantConfigMapper.update(config) > 0;
    }

    @Override
    @Transactional
    public boolean updateStatus(Long xId, Integer status) {
        return serviceMerchantConfigMapper.updateStatus(xId, status) > 0;
    }

    @Override
    @Transactional
    public boolean deleteById(Long xId) {
        return serviceMerchantConfigMapper.deleteById(xId) > 0;
    }

    @Override
    public ServiceMerchantConfig getByConditions(String appCode, String hospitalId, String bizSysSeq, String applyName) {
        return serviceMerchantConfigMapper.selectByConditions(appCode, hospitalId, bizSysSeq, applyName);
    }
}
