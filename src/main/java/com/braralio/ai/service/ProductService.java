/*
 * Declares product catalogue operations: create, lookups by id, product code, category, type or a
 * paged filter, and full or status updates keyed by id or by code. Stock can be set, raised,
 * lowered or checked against a requested quantity. Sales and view counts have only increment
 * methods.
 */
package com.braralio.ai.service;

import com.braralio.ai.model.Product;

import java.util.List;

/**
 * 产品服务
 */
public interface ProductService {
    Product create(Product product);
    Product getById(Long id);
    Product getByProductCode(String productCode);
    List<Product> getByCondition(String categoryCode, String productType, Integer status, String hospitalId, String keyword, int page, int size);
    List<Product> getByCategoryCode(String categoryCode);
    List<Product> getByProductType(String productType);
    boolean update(Product product);
    boolean updateByProductCode(Product product);
    boolean updateStatus(Long id, Integer status);
    boolean updateStatusByProductCode(String productCode, Integer status);
    boolean updateStock(Long id, Integer quantity);
    boolean updateStockByProductCode(String productCode, Integer quantity);
    boolean decreaseStock(Long id, Integer quantity);
    boolean increaseStock(Long id, Integer quantity);
    boolean checkStock(Long id, Integer quantity);
    boolean increaseSalesCount(Long id, Integer count);
    boolean increaseViewCount(Long id);
    boolean deleteById(Long id);
    boolean deleteByProductCode(String productCode);
    /**
     * Takes the same five filters as getByCondition, without page and size.
     */
    long countByCondition(String categoryCode, String productType, Integer status, String hospitalId, String keyword);
}
