/*
 * Mutable tenant record with an id and a name; the nine-digit form of the id is not checked here.
 */
package com.braralio.ai.model;

/**
 * 租户模型
 */
public class Tenant {
    // 9位数字租户ID
    private String id;
    // 租户名称
    private String tenantName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

}
