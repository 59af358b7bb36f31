/*
 * Mapper interface for User rows: insert, count by user name, and look up by name or id.
 */
package com.braralio.ai.mapper;

import com.braralio.ai.model.User;

public interface UserMapper {
    //插入一条用户信息
    void insertUser(User user);
    //通过用户名查找用户（也就是用户名查重）
    int countUserByName(String userName);

    // 根据用户名查询用户
    User getUserByName(String userName);

    // 根据用户编号获取用户信息
    User getUserById(String userId);
}
