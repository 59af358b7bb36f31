package com.braralio.ai.mapper;

import com.braralio.ai.model.ShoppingCart;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 购物车Mapper
 */
public interface ShoppingCartMapper {

    /**
     * 插入购物车项
     */
    int insert(ShoppingCart cartItem);

    /**
     * 根据ID查询
     */
    ShoppingCart selectById(@Param("id") Long id);

    /**
     * 根据用户ID查询购物车列表
     */
    List<ShoppingCart> selectByUserId(@Param("userId") String userId);

    /**
     * 根据用户ID和商品ID查询购物车项
     */
    ShoppingCart selectByUserIdAndProductId(@Param("userId") String userId, @Param("productId") Long productId);

    /**
     * 更新购物车项
     */
    int update(ShoppingCart cartItem);

    /**
     * 更新购物车项数量
     */
    int updateQuantity(@Param("id") Long id, @Param("quantity") Integer quantity);

    /**
     * 删除购物车项
     */
    int deleteById(@Param("id") Long id);

    /**
     * 根据用户ID和商品ID删除购物车项
     */
    int deleteByUserIdAndProductId(@Param("userId") String userId, @Param("productId") Long productId);

    /**
     * 根据用户ID删除所有购物车项
     */
    int deleteByUserId(@Param("userId") String userId);

    /**
     * 批量删除购物车项
     */
    int deleteByIds(@Param("ids") List<Long> ids);

    /**
     * 删除用户指定商品的购物车项
     */
    int deleteByUserIdAndProductIds(@Param("userId") String userId, @Param("productIds") List<Long> productIds);
}
