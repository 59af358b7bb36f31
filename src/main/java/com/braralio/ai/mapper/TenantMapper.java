/*
 * MyBatis mapper giving create, read, update and delete access to Tenant rows; int results are
 * affected-row counts.
 */
package com.braralio.ai.mapper;

import com.braralio.ai.model.Tenant;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TenantMapper {
    Tenant getTenantById(String id);
    List<Tenant> getAllTenants();
    int insertTenant(Tenant tenant);
    int updateTenant(Tenant tenant);
    int deleteTenant(String id);
}
