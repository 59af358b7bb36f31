/*
 * Stores Conversion records, passing reads, updates and deletes straight through to
 * ConversionMapper. Creation first asks CozeSearchService for a new remote conversation and uses
 * that id as the record key, so each stored Conversion shares its id with its Coze conversation.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.ConversionMapper;
import com.braralio.ai.model.Conversion;
import com.braralio.ai.service.ConversionService;
import com.braralio.ai.service.CozeSearchService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConversionServiceImpl implements ConversionService {

    @Autowired
    private ConversionMapper conversionMapper;


    @Autowired
    private CozeSearchService cozeSearchService;

    @Override
    public Conversion getConversionById(String id) {
        return conversionMapper.getConversionById(id);
    }

    @Override
    public List<Conversion> getAllConversions() {
        return conversionMapper.getAllConversions();
    }

    @Override
    public List<Conversion> getConversionsByUserId(String userId) {
        return conversionMapper.getConversionsByUserId(userId);
    }

    @Override
    public Conversion createConversion(Conversion conversion) {
        // 创建一个空的会话，这样就拿到会话ID
        conversion.setId(cozeSearchService.createConversation());
        // The insert runs only after the remote call returns; if createConversation throws,
        // nothing is stored. The insert's row count is discarded, and the same object, now
        // carrying the id, is returned.
        conversionMapper.insertConversion(conversion);
        return conversion;
    }

    @Override
    public void updateConversion(Conversion conversion) {
        conversionMapper.updateConversion(conversion);
    }

    @Override
    public void deleteConversion(String id) {
        conversionMapper.deleteConversion(id);
    }
}
