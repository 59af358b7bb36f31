/*
 * Service contract for Tenant records: fetch one or all, create, update, and delete by id.
 */
package com.braralio.ai.service;

import com.braralio.ai.model.Tenant;

import java.util.List;

public interface TenantService {
    Tenant getTenantById(String id);
    List<Tenant> getAllTenants();
    void createTenant(Tenant tenant);
    void updateTenant(Tenant tenant);
    void deleteTenant(String id);
}
