/*
 * Manages per-user shopping cart lines, checking each product through ProductService before
 * writing through ShoppingCartMapper. addToCart rejects a product that is missing or whose status
 * is not 1. It then either merges the quantity into the user's existing line for that product or
 * inserts a new line, and in both cases it checks stock against the resulting quantity.
 * updateQuantity runs the same stock check for an explicit quantity, and the delete methods report
 * whether any row was removed. Failures throw RuntimeException, which under @Transactional rolls
 * the transaction back.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.ShoppingCartMapper;
import com.braralio.ai.model.Product;
import com.braralio.ai.model.ShoppingCart;
import com.braralio.ai.service.ProductService;
import com.braralio.ai.service.ShoppingCartService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 购物车服务实现类
 */
@Service
public class ShoppingCartServiceImpl implements ShoppingCartService {

    @Autowired
    private ShoppingCartMapper shoppingCartMapper;

    @Autowired
    private ProductService productService;

    @Override
    @Transactional
    public ShoppingCart addToCart(ShoppingCart shoppingCart) {
        // 检查产品是否存在且已上架
        Product product = productService.getById(shoppingCart.getProductId());
        if (product == null) {
            throw new RuntimeException("产品不存在");
        }
        // Only status 1 counts as on sale, and the product is rejected before the cart is read.
        if (product.getStatus() != 1) {
            throw new RuntimeException("产品已下架");
        }

        // 检查购物车中是否已存在该产品
        ShoppingCart existingCart = shoppingCartMapper.selectByUserIdAndProductId(
                shoppingCart.getUserId(), shoppingCart.getProductId());
        
        // A null or non-positive quantity is replaced by 1, for a new line and for a merge alike.
        if (shoppingCart.getQuantity() == null || shoppingCart.getQuantity() <= 0) {
            shoppingCart.setQuantity(1);
        }

        // The merge path keeps one line per user and product. For example, with 2 already in the
        // cart and 3 requested, stock is checked for 5 and the existing line is updated to 5.
        if (existingCart != null) {
            // 如果已存在，更新数量
            int newQuantity = existingCart.getQuantity() + shoppingCart.getQuantity();
            
            // 检查库存
            if (!productService.checkStock(shoppingCart.getProductId(), newQuantity)) {
                throw new RuntimeException("库存不足");
            }
            
            existingCart.setQuantity(newQuantity);
            existingCart.setUpdateTime(new Date());
            shoppingCartMapper.update(existingCart);
            // Returns the updated in-memory line, whereas the insert branch returns a fresh read
            // from the mapper.
            return existingCart;
        } else {
            // 如果不存在，添加到购物车
            // 检查库存
            if (!productService.checkStock(shoppingCart.getProductId(), shoppingCart.getQuantity())) {
                throw new RuntimeException("库存不足");
            }
            
            if (shoppingCart.getCreateTime() == null) {
                shoppingCart.setCreateTime(new Date());
            }
            if (shoppingCart.getUpdateTime() == null) {
                shoppingCart.setUpdateTime(new Date());
            }
            
            shoppingCartMapper.insert(shoppingCart);
            return shoppingCartMapper.selectById(shoppingCart.getId());
        }
    }

    @Override
    public ShoppingCart getById(Long id) {
        return shoppingCartMapper.selectById(id);
    }

    @Override
    public List<ShoppingCart> getByUserId(String userId) {
        return shoppingCartMapper.selectByUserId(userId);
    }

    @Override
    @Transactional
    public boolean updateQuantity(Long id, Integer quantity) {
        // A zero or negative quantity returns false here instead of being forced to 1 as it is in
        // addToCart, so removing a line takes one of the delete methods.
        if (quantity == null || quantity <= 0) {
            return false;
        }
        
        ShoppingCart cart = shoppingCartMapper.selectById(id);
        if (cart == null) {
            return false;
        }
        
        // 检查库存
        if (!productService.checkStock(cart.getProductId(), quantity)) {
            throw new RuntimeException("库存不足");
        }
        
        return shoppingCartMapper.updateQuantity(id, quantity) > 0;
    }

    @Override
    @Transactional
    public boolean deleteById(Long id) {
        return shoppingCartMapper.deleteById(id) > 0;
    }

    @Override
    @Transactional
    public boolean deleteByUserIdAndProductId(String userId, Long productId) {
        return shoppingCartMapper.deleteByUserIdAndProductId(userId, productId) > 0;
    }

    @Override
    @Transactional
    public boolean clearCart(String userId) {
        // Returns false for a user whose cart was already empty, because no rows were deleted.
        return shoppingCartMapper.deleteByUserId(userId) > 0;
    }
    
    @Override
    @Transactional
    public boolean batchDelete(List<Long> ids) {
        // A null or empty id list returns false without calling the mapper.
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        return shoppingCartMapper.deleteByIds(ids) > 0;
    }
    
    @Override
    @Transactional
    public boolean deleteByUserIdAndProductIds(String userId, List<Long> productIds) {
        if (productIds == null || productIds.isEmpty()) {
            return false;
        }
        return shoppingCartMapper.deleteByUserIdAndProductIds(userId, productIds) > 0;
    }
}
