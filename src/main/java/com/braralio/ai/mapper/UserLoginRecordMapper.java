/*
 * Mapper interface that writes one UserLoginRecord per call and returns nothing.
 */
package com.braralio.ai.mapper;

import com.braralio.ai.model.UserLoginRecord;

public interface UserLoginRecordMapper {
    // 插入一条登录记录
    void insertLoginRecord(UserLoginRecord loginRecord);
}
