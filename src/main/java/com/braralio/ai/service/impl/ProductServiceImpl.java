/*
 * Provides product create, read, update and delete, filtered listing, and the stock, sales and
 * view counters that order processing uses. create fills in defaults, inserts, and returns the
 * stored row. Stock checks treat a stockQuantity of -1 as unlimited. Most methods pass straight to
 * ProductMapper and report success as more than zero affected rows.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.ProductMapper;
import com.braralio.ai.model.Product;
import com.braralio.ai.service.ProductService;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 产品服务实现
 */
@Service
public class ProductServiceImpl implements ProductService {
    
    private static final Logger logger = LoggerFactory.getLogger(ProductServiceImpl.class);
    
    @Autowired
    private ProductMapper productMapper;
    
    /**
     * A missing or blank product code becomes "PROD" plus a random UUID with its dashes removed,
     * upper-cased, 36 characters in all. Null counters, the sort order and the recommend flag
     * default to 0, status to 1 (listed), unit to "件" and timestamps to now; values already
     * provided are kept.
     */
    @Override
    @Transactional
    public Product create(Product product) {
        // 自动生成产品编码（如果未提供）
        if (product.getProductCode() == null || product.getProductCode().trim().isEmpty()) {
            String productCode = "PROD" + UUID.randomUUID().toString()
                    .replace("-", "").toUpperCase();
            product.setProductCode(productCode);
            logger.info("自动生成产品编码: productCode={}", productCode);
        }
        // 设置默认值
        if (product.getStatus() == null) {
            product.setStatus(1);  // 默认上架
        }
        if (product.getIsRecommended() == null) {
            product.setIsRecommended(0);  // 默认不推荐
        }
        if (product.getSortOrder() == null) {
            product.setSortOrder(0);
        }
        if (product.getStockQuantity() == null) {
            product.setStockQuantity(0);
        }
        if (product.getSalesCount() == null) {
            product.setSalesCount(0);
        }
        if (product.getViewCount() == null) {
            product.setViewCount(0);
        }
        if (product.getUnit() == null || product.getUnit().isEmpty()) {
            product.setUnit("件");
        }
        if (product.getCreateTime() == null) {
            product.setCreateTime(new Date());
        }
        if (product.getUpdateTime() == null) {
            product.setUpdateTime(new Date());
        }

        productMapper.insert(product);
        // Returns the row read back by product.getId(), so the insert must have filled in the id.
        return productMapper.selectById(product.getId());
    }

    @Override
    public Product getById(Long id) {
        // Reading a product here increments its view count, and that includes the reads made while
        // creating orders. The returned object holds the count from before the increment.
        Product product = productMapper.selectById(id);
        if (product != null) {
            // 增加浏览次数
            productMapper.increaseViewCount(id);
        }
        return product;
    }

    @Override
    public Product getByProductCode(String productCode) {
        return productMapper.selectByProductCode(productCode);
    }

    @Override
    public List<Product> getByCondition(String categoryCode, String productType, Integer status,
                                       String hospitalId, String keyword, int page, int size) {
        // Pages are zero-based: page 3 with size 20 gives offset 60.
        int offset = page * size;
        return productMapper.selectByCondition(categoryCode, productType, status, hospitalId, keyword, size, offset);
    }

    @Override
    public List<Product> getByCategoryCode(String categoryCode) {
        return productMapper.selectByCategoryCode(categoryCode);
    }

    @Override
    public List<Product> getByProductType(String productType) {
        return productMapper.selectByProductType(productType);
    }

    @Override
    @Transactional
    public boolean update(Product product) {
        return productMapper.update(product) > 0;
    }

    @Override
    @Transactional
    public boolean updateByProductCode(Product product) {
        return productMapper.updateByProductCode(product) > 0;
    }

    @Override
    @Transactional
    public boolean updateStatus(Long id, Integer status) {
        return productMapper.updateStatus(id, status) > 0;
    }

    @Override
    @Transactional
    public boolean updateStatusByProductCode(String productCode, Integer status) {
        return productMapper.updateStatusByProductCode(productCode, status) > 0;
    }

    @Override
    @Transactional
    public boolean updateStock(Long id, Integer quantity) {
        return productMapper.updateStock(id, quantity) > 0;
    }

    @Override
    @Transactional
    public boolean updateStockByProductCode(String productCode, Integer quantity) {
        return productMapper.updateStockByProductCode(productCode, quantity) > 0;
    }

    @Override
    @Transactional
    public boolean decreaseStock(Long id, Integer quantity) {
        // Returns false for an unknown product or when stock is below the quantity, for example
        // stock 2 with quantity 3. A stock of -1 skips the comparison, but the mapper decrement
        // still runs. Otherwise the result reports whether the mapper changed a row.
        Product product = productMapper.selectById(id);
        if (product == null) {
            return false;
        }

        // -1 表示无限库存
        if (product.getStockQuantity() != -1 && product.getStockQuantity() < quantity) {
            return false;
        }

        return productMapper.decreaseStock(id, quantity) > 0;
    }

    @Override
    @Transactional
    public boolean increaseStock(Long id, Integer quantity) {
        // Adds the quantity back with no bounds check. ProductOrderServiceImpl calls this when it
        // cancels or refunds an order.
        return productMapper.increaseStock(id, quantity) > 0;
    }

    @Override
    public boolean checkStock(Long id, Integer quantity) {
        // Reads through the mapper rather than getById, so checking stock does not count as a
        // view. Stock 5 passes quantity 5 but not 6, and stock -1 passes any quantity.
        Product product = productMapper.selectById(id);
        if (product == null) {
            return false;
        }

        // -1 表示无限库存
        if (product.getStockQuantity() == -1) {
            return true;
        }

        return product.getStockQuantity() >= quantity;
    }

    @Override
    @Transactional
    public boolean increaseSalesCount(Long id, Integer count) {
        // payOrder calls the mapper's increaseSalesCount directly rather than this method.
        return productMapper.increaseSalesCount(id, count) > 0;
    }

    @Override
    @Transactional
    public boolean increaseViewCount(Long id) {
        return productMapper.increaseViewCount(id) > 0;
    }

    @Override
    @Transactional
    public boolean deleteById(Long id) {
        return productMapper.deleteById(id) > 0;
    }

    @Override
    @Transactional
    public boolean deleteByProductCode(String productCode) {
        return productMapper.deleteByProductCode(productCode) > 0;
    }

    @Override
    public long countByCondition(String categoryCode, String productType, Integer status,
                                String hospitalId, String keyword) {
        return productMapper.countByCondition(categoryCode, productType, status, hospitalId, keyword);
    }
}
