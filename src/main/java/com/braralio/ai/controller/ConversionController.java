/*
 * Wraps ConversionService in POST endpoints that read, create, update and delete conversion
 * records, using the Conversion model itself as the request body. Lookups by id or user id read
 * only that one field from the posted body and ignore the rest. Only the create handler validates
 * input and catches exceptions. The read, update and delete handlers pass the body straight to the
 * service and report success once it returns.
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.Conversion;
import com.braralio.ai.service.ConversionService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/conversion")
public class ConversionController {

    private static final Logger log = LoggerFactory.getLogger(ConversionController.class);

    @Autowired
    private ConversionService conversionService;

    @PostMapping("/getById")
    public BaseResponse<Conversion> getConversionById(@RequestBody Conversion conversion) {
        Conversion result = conversionService.getConversionById(conversion.getId());
        // A null from the service is the not-found case and is mapped to code "404" rather than to
        // an empty success.
        return result != null ? BaseResponse.success(result) : BaseResponse.error("404", "Conversion not found");
    }

    /**
     * This endpoint takes no body but is still mapped to POST, like the other read endpoints.
     */
    @PostMapping("/getAll")
    public BaseResponse<List<Conversion>> getAllConversions() {
        List<Conversion> conversions = conversionService.getAllConversions();
        return BaseResponse.success(conversions);
    }

    @PostMapping("/getByUserId")
    public BaseResponse<List<Conversion>> getConversionsByUserId(@RequestBody Conversion conversion) {
        List<Conversion> conversions = conversionService.getConversionsByUserId(conversion.getUserId());
        return BaseResponse.success(conversions);
    }

    @PostMapping("/create")
    public BaseResponse<Conversion> createConversion(@RequestBody Conversion conversion) {
        // Both fields must be set before the service is called. For example, a body with only
        // userId set gets a "400" and never reaches the service.
        if (conversion.getConversionName() == null || conversion.getUserId() == null) {
            return BaseResponse.error("400", "conversionName and userId are required");
        }
        try {
            Conversion createdConversion = conversionService.createConversion(conversion);
            return BaseResponse.success(createdConversion);
        } catch (Exception e) {
            log.error("创建会话失败", e);
            return BaseResponse.error("500", "Failed to create conversion");
        }
    }

    @PostMapping("/update")
    public BaseResponse<String> updateConversion(@RequestBody Conversion conversion) {
        conversionService.updateConversion(conversion);
        return BaseResponse.success("Conversion updated successfully");
    }

    @PostMapping("/delete")
    public BaseResponse<String> deleteConversion(@RequestBody Conversion conversion) {
        // Only the id is read from the posted body.
        conversionService.deleteConversion(conversion.getId());
        return BaseResponse.success("Conversion logically deleted");
    }
}
