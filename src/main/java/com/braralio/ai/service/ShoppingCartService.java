/*
 * Declares shopping-cart line operations keyed by line id or by user: adding, reading a user's
 * lines, changing quantity, and deleting one, several or all of a user's lines.
 */
package com.braralio.ai.service;

import com.braralio.ai.model.ShoppingCart;

import java.util.List;

/**
 * 购物车服务
 */
public interface ShoppingCartService {
    ShoppingCart addToCart(ShoppingCart shoppingCart);
    ShoppingCart getById(Long id);
    List<ShoppingCart> getByUserId(String userId);
    boolean updateQuantity(Long id, Integer quantity);
    boolean deleteById(Long id);
    boolean deleteByUserIdAndProductId(String userId, Long productId);
    boolean clearCart(String userId);
    boolean batchDelete(List<Long> ids);
    boolean deleteByUserIdAndProductIds(String userId, List<Long> productIds);
}
