/*
 * Service contract for Conversion records; creating one returns the saved Conversion, while update
 * and delete report no result.
 */
package com.braralio.ai.service;

import com.braralio.ai.model.Conversion;

import java.util.List;

public interface ConversionService {
    Conversion getConversionById(String id);
    List<Conversion> getAllConversions();
    List<Conversion> getConversionsByUserId(String userId);
    Conversion createConversion(Conversion conversion);
    void updateConversion(Conversion conversion);
    void deleteConversion(String id);
}
