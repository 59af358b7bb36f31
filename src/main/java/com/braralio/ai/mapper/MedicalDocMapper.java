/*
 * MyBatis mapper that inserts MedicalDoc rows, loads one by numeric id, and lists keyword matches.
 */
package com.braralio.ai.mapper;

import com.braralio.ai.model.MedicalDoc;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MedicalDocMapper {
    void insertMedicalDoc(MedicalDoc doc);
    MedicalDoc findById(long docId);
    List<MedicalDoc> searchByKeyword(String keyword);
}
