/*
 * Exposes create, read, update, status change and delete for service merchant configuration
 * records over HTTP, each record tied to a hospital id (organId) and an application code, by
 * delegating to ServiceMerchantConfigService. Handlers log each call and reject missing required
 * fields before touching the service. Every outcome is wrapped in a BaseResponse whose string code
 * is "400" for bad input or a write the service reports as failed, "404" for a single-record
 * lookup that finds nothing, and "500" for any caught exception. Create and update copy request
 * fields into a fresh ServiceMerchantConfig one by one, so a field added to the request type
 * reaches the service only if it is also copied here. Updates and deletes are POSTs carrying the
 * record id xId in the body.
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.ServiceMerchantConfig;
import com.braralio.ai.model.ServiceMerchantConfigRequest;
import com.braralio.ai.service.ServiceMerchantConfigService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 服务商户配置 Controller
 */
@RestController
@RequestMapping("/api/service-merchant-config")
@CrossOrigin(origins = "*")
public class ServiceMerchantConfigController {

    private static final Logger logger = LoggerFactory.getLogger(ServiceMerchantConfigController.class);

    /**
     * Field-injected by Spring; the handlers call it directly with no null check.
     */
    @Autowired
    private ServiceMerchantConfigService serviceMerchantConfigService;

    /**
     * 创建服务商户配置
     */
    @PostMapping
    public BaseResponse<ServiceMerchantConfig> create(@RequestBody ServiceMerchantConfigRequest request) {
        // Anything thrown while copying, saving or reading the result lands in the catch below and
        // becomes code 500 with the exception message appended.
        try {
            logger.info("创建服务商户配置: organId={}, appCode={}", request.getOrganId(), request.getAppCode());

            // 验证必填字段
            if (request.getOrganId() == null) {
                // Only organId is required on create; appCode, status and the apply fields may
                // arrive null and are passed to the service as they are.
                return BaseResponse.error("400", "医院ID不能为空");
            }

            // xId is left unset here, so the id logged after saving comes from the object the
            // service returns; a null return from the service fails at getXId() and ends as a 500.
            ServiceMerchantConfig config = new ServiceMerchantConfig();
            config.setXRemark(request.getXRemark());
            config.setStatus(request.getStatus());
            config.setMerchantSeq(request.getMerchantSeq());
            config.setAppCode(request.getAppCode());
            config.setOrganName(request.getOrganName());
            config.setBizSysSeq(request.getBizSysSeq());
            config.setApplyId(request.getApplyId());
            config.setApplyKey(request.getApplyKey());
            config.setApplyName(request.getApplyName());
            config.setOrganId(request.getOrganId());

            ServiceMerchantConfig result = serviceMerchantConfigService.create(config);
            logger.info("创建服务商户配置成功: xId={}", result.getXId());
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("创建服务商户配置失败", e);
            return BaseResponse.error("500", "创建服务商户配置失败: " + e.getMessage());
        }
    }

    /**
     * 根据ID查询
     */
    @GetMapping("/{id}")
    public BaseResponse<ServiceMerchantConfig> getById(@PathVariable Long id) {
        try {
            logger.info("根据ID查询服务商户配置: id={}", id);

            // A null from the service is the only not-found signal and becomes code 404, while
            // exceptions become 500.
            ServiceMerchantConfig result = serviceMerchantConfigService.getById(id);
            if (result == null) {
                return BaseResponse.error("404", "配置不存在");
            }

            logger.info("查询服务商户配置成功: id={}", id);
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询服务商户配置失败: id={}", id, e);
            return BaseResponse.error("500", "查询服务商户配置失败: " + e.getMessage());
        }
    }

    /**
     * 根据医院ID查询
     */
    @GetMapping("/organ/{organId}")
    public BaseResponse<ServiceMerchantConfig> getByOrganId(@PathVariable Integer organId) {
        try {
            logger.info("根据医院ID查询服务商户配置: organId={}", organId);

            // Returns a single config object, not a list, for the hospital id; its 404 message
            // says the hospital has no payment configuration.
            ServiceMerchantConfig result = serviceMerchantConfigService.getByOrganId(organId);
            if (result == null) {
                return BaseResponse.error("404", "该医院未配置支付信息");
            }

            logger.info("查询服务商户配置成功: organId={}", organId);
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询服务商户配置失败: organId={}", organId, e);
            return BaseResponse.error("500", "查询服务商户配置失败: " + e.getMessage());
        }
    }

    /**
     * 根据应用code查询
     */
    @GetMapping("/app/{appCode}")
    public BaseResponse<ServiceMerchantConfig> getByAppCode(@PathVariable String appCode) {
        try {
            logger.info("根据应用code查询服务商户配置: appCode={}", appCode);

            ServiceMerchantConfig result = serviceMerchantConfigService.getByAppCode(appCode);
            if (result == null) {
                return BaseResponse.error("404", "配置不存在");
            }

            logger.info("查询服务商户配置成功: appCode={}", appCode);
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询服务商户配置失败: appCode={}", appCode, e);
            return BaseResponse.error("500", "查询服务商户配置失败: " + e.getMessage());
        }
    }

    /**
     * 查询所有配置
     */
    @GetMapping
    public BaseResponse<List<ServiceMerchantConfig>> getAll() {
        try {
            logger.info("查询所有服务商户配置");

            // An empty list succeeds with a logged count of 0; a null list would fail at size()
            // and be reported as 500.
            List<ServiceMerchantConfig> result = serviceMerchantConfigService.getAll();
            logger.info("查询服务商户配置成功: 数量={}", result.size());
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询服务商户配置失败", e);
            return BaseResponse.error("500", "查询服务商户配置失败: " + e.getMessage());
        }
    }

    /**
     * 更新服务商户配置
     */
    @PostMapping("/update")
    public BaseResponse<ServiceMerchantConfig> update(@RequestBody ServiceMerchantConfigRequest request) {
        try {
            logger.info("更新服务商户配置: xId={}", request.getXId());

            // xId picks the record to change; unlike create, organId is not required here.
            if (request.getXId() == null) {
                return BaseResponse.error("400", "ID不能为空");
            }

            // Every field is copied including nulls, so what an omitted field does to the stored
            // record is decided by ServiceMerchantConfigService.update.
            ServiceMerchantConfig config = new ServiceMerchantConfig();
            config.setXId(request.getXId());
            config.setXRemark(request.getXRemark());
            config.setStatus(request.getStatus());
            config.setMerchantSeq(request.getMerchantSeq());
            config.setAppCode(request.getAppCode());
            config.setOrganName(request.getOrganName());
            config.setBizSysSeq(request.getBizSysSeq());
            config.setApplyId(request.getApplyId());
            config.setApplyKey(request.getApplyKey());
            config.setApplyName(request.getApplyName());
            config.setOrganId(request.getOrganId());

            boolean success = serviceMerchantConfigService.update(config);
            // A false result from the service is reported as 400, not 404, even though the message
            // suggests the record may be missing.
            if (!success) {
                return BaseResponse.error("400", "更新失败，配置可能不存在");
            }

            // The record is read back by id after a successful update, so the response shows what
            // the service now returns rather than echoing the request.
            ServiceMerchantConfig result = serviceMerchantConfigService.getById(request.getXId());
            logger.info("更新服务商户配置成功: xId={}", request.getXId());
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("更新服务商户配置失败: xId={}", request.getXId(), e);
            return BaseResponse.error("500", "更新服务商户配置失败: " + e.getMessage());
        }
    }

    /**
     * 更新服务商户配置状态
     */
    @PostMapping("/update-status")
    public BaseResponse<String> updateStatus(@RequestBody ServiceMerchantConfigRequest request) {
        try {
            logger.info("更新服务商户配置状态: xId={}, status={}", request.getXId(), request.getStatus());

            if (request.getXId() == null) {
                return BaseResponse.error("400", "ID不能为空");
            }
            // Status must be present, but no range or value check happens here.
            if (request.getStatus() == null) {
                return BaseResponse.error("400", "状态不能为空");
            }

            boolean success = serviceMerchantConfigService.updateStatus(request.getXId(), request.getStatus());
            if (!success) {
                return BaseResponse.error("400", "更新失败，配置可能不存在");
            }

            logger.info("更新服务商户配置状态成功: xId={}, status={}", request.getXId(), request.getStatus());
            // On success the data holds a fixed confirmation string, not the updated record.
            return BaseResponse.success("状态更新成功");
        } catch (Exception e) {
            logger.error("更新服务商户配置状态失败: xId={}, status={}", request.getXId(), request.getStatus(), e);
            return BaseResponse.error("500", "更新服务商户配置状态失败: " + e.getMessage());
        }
    }

    /**
     * 删除服务商户配置
     */
    @PostMapping("/delete")
    public BaseResponse<String> delete(@RequestBody ServiceMerchantConfigRequest request) {
        try {
            logger.info("删除服务商户配置: xId={}", request.getXId());

            if (request.getXId() == null) {
                return BaseResponse.error("400", "ID不能为空");
            }

            // A false result is reported as 400 with a message that the record may not exist.
            boolean success = serviceMerchantConfigService.deleteById(request.getXId());
            if (!success) {
                return BaseResponse.error("400", "删除失败，配置可能不存在");
            }

            logger.info("删除服务商户配置成功: xId={}", request.getXId());
            return BaseResponse.success("删除成功");
        } catch (Exception e) {
            logger.error("删除服务商户配置失败: xId={}", request.getXId(), e);
            return BaseResponse.error("500", "删除服务商户配置失败: " + e.getMessage());
        }
    }
}
