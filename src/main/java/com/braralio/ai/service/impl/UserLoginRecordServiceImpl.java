/*
 * Records a user's login by passing the given record unchanged to UserLoginRecordMapper for
 * insertion, with no checks or changes added by the service itself.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.UserLoginRecordMapper;
import com.braralio.ai.model.UserLoginRecord;
import com.braralio.ai.service.UserLoginRecordService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户登录记录服务接口实现类
 */
@Service
public class UserLoginRecordServiceImpl implements UserLoginRecordService {

    /**
     * Assigned once in the constructor and final, so the mapper Spring injects stays fixed for the
     * whole lifetime of the service and cannot be swapped later.
     */
    private final UserLoginRecordMapper userLoginRecordMapper;

    /**
     * 构造方法注入 UserLoginRecordMapper
     *
     * @param userLoginRecordMapper 用户登录记录Mapper
     */
    @Autowired
    public UserLoginRecordServiceImpl(UserLoginRecordMapper userLoginRecordMapper) {
        this.userLoginRecordMapper = userLoginRecordMapper;
    }

    /**
     * 记录用户的登录信息
     *
     * @param userLoginRecord 用户登录记录对象
     */
    @Override
    public void recordLogin(UserLoginRecord userLoginRecord) {
        // 调用Mapper方法将登录记录插入数据库
        userLoginRecordMapper.insertLoginRecord(userLoginRecord);
    }
}
