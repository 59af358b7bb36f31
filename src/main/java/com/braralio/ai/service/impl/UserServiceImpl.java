package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.UserMapper;
import com.braralio.ai.model.User;
import com.braralio.ai.service.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户服务接口实现类
 *
 * 该服务类实现了用户相关的操作逻辑，包括注册、查询用户等功能。
 * 使用 UserMapper 来与数据库交互。
 */
@Service
public class UserServiceImpl implements UserService {

    private final UserMapper userMapper;  // 使用 userMapper 进行数据库操作

    /**
     * 构造函数注入 UserMapper
     *
     * @param userMapper 用户数据访问对象
     */
    @Autowired
    public UserServiceImpl(UserMapper userMapper) {
        this.userMapper = userMapper;
    }

    /**
     * 注册新用户
     *
     * @param user 用户实体对象
     */
    @Override
    public void registerUser(User user) {
        // The user is inserted as given. This method does not check whether the name is taken, so
        // countUserByName must be checked first where names must be unique.
        userMapper.insertUser(user);  // 使用 Mapper 进行数据库插入操作
    }

    /**
     * 获取用户名的数量
     *
     * @param userName 用户名
     * @return 用户名的数量
     */
    @Override
    public int countUserByName(String userName) {
        // A result above 0 means the name is already in use.
        return userMapper.countUserByName(userName);  // 使用 Mapper 查询用户名数量
    }

    /**
     * 根据用户名查询用户
     *
     * @param userName 用户名
     * @return 用户实体对象
     */
    @Override
    public User getUserByName(String userName) {
        return userMapper.getUserByName(userName);  // 使用 Mapper 进行数据库查询
    }

    /**
     * 根据用户ID查询用户
     *
     * @param id 用户ID
     * @return 用户实体对象
     */
    @Override
    public User getUserById(String id) {
        // The ID is passed through as a string, with no parsing or checks here.
        return userMapper.getUserById(id);  // 使用 Mapper 进行数据库查询
    }
}
