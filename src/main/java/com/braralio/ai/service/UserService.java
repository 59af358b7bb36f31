/*
 * Service contract for users: registration, counting users by name, and lookup by name or id.
 */
package com.braralio.ai.service;

import com.braralio.ai.model.User;

public interface UserService {
    void registerUser(User user);
    int countUserByName(String userName);
    // 根据用户名查询用户
    User getUserByName(String userName);
    // 根据用户编号查询用户
    User getUserById(String userId);
}
