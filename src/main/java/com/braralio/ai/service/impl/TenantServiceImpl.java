/*
 * Tenant create, read, update and delete service that passes each call straight to TenantMapper;
 * the one added step is in createTenant, which sets a newly generated id on the tenant before
 * inserting it.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.TenantMapper;
import com.braralio.ai.model.Tenant;
import com.braralio.ai.service.TenantService;
import com.braralio.ai.util.NumericIdGenerator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TenantServiceImpl implements TenantService {

    @Autowired
    private TenantMapper tenantMapper;

    @Override
    public Tenant getTenantById(String id) {
        return tenantMapper.getTenantById(id);
    }

    @Override
    public List<Tenant> getAllTenants() {
        return tenantMapper.getAllTenants();
    }

    @Override
    public void createTenant(Tenant tenant) {
        // This replaces any id the caller set, so the inserted row always carries the generated
        // id, and the caller's Tenant object holds that id afterwards.
        tenant.setId(NumericIdGenerator.generate9NumericId());
        tenantMapper.insertTenant(tenant);
    }

    @Override
    public void updateTenant(Tenant tenant) {
        tenantMapper.updateTenant(tenant);
    }

    @Override
    public void deleteTenant(String id) {
        tenantMapper.deleteTenant(id);
    }
}
