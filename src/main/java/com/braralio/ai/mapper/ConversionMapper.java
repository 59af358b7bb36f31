/*
 * MyBatis mapper for Conversion rows keyed by a string id; the int results of insert, update and
 * delete are affected-row counts.
 */
package com.braralio.ai.mapper;

import com.braralio.ai.model.Conversion;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ConversionMapper {
    Conversion getConversionById(String id);
    List<Conversion> getAllConversions();
    int insertConversion(Conversion conversion);
    int updateConversion(Conversion conversion);
    int deleteConversion(String id);
    List<Conversion> getConversionsByUserId(String userId);
}
