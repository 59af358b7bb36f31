/*
 * Exposes tenant lookup, listing, creation, update and deletion as POST endpoints that forward the
 * posted Tenant body to TenantService. No handler validates input or catches exceptions, so a
 * service failure leaves the handler instead of becoming a BaseResponse error. The write endpoints
 * return a fixed success message, not the stored record.
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.Tenant;
import com.braralio.ai.service.TenantService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tenant")
public class TenantController {

    @Autowired
    private TenantService tenantService;

    @PostMapping("/getById")
    public BaseResponse<Tenant> getTenantById(@RequestBody Tenant tenant) {
        Tenant result = tenantService.getTenantById(tenant.getId());
        // A null result becomes a "404" error. Only the id field of the posted tenant is used for
        // the lookup.
        return result != null ? BaseResponse.success(result) : BaseResponse.error("404", "Tenant not found");
    }
    @PostMapping("/getAll")
    public BaseResponse<List<Tenant>> getAllTenants() {
        List<Tenant> tenants = tenantService.getAllTenants();
        return BaseResponse.success(tenants);
    }

    @PostMapping("/create")
    public BaseResponse<String> createTenant(@RequestBody Tenant tenant) {
        tenantService.createTenant(tenant);
        return BaseResponse.success("Tenant created successfully");
    }

    @PostMapping("/update")
    public BaseResponse<String> updateTenant(@RequestBody Tenant tenant) {
        tenantService.updateTenant(tenant);
        return BaseResponse.success("Tenant updated successfully");
    }

    @PostMapping("/delete")
    public BaseResponse<String> deleteTenant(@RequestBody Tenant tenant) {
        // Only the id is taken from the body; the other fields are ignored.
        tenantService.deleteTenant(tenant.getId());
        return BaseResponse.success("Tenant logically deleted");
    }
}
