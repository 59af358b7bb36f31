package com.braralio.ai.mapper;

import com.braralio.ai.model.Product;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商品/服务Mapper
 */
public interface ProductMapper {

    /**
     * 插入商品
     */
    int insert(Product product);

    /**
     * 根据ID查询
     */
    Product selectById(@Param("id") Long id);

    /**
     * 根据商品编码查询
     */
    Product selectByProductCode(@Param("productCode") String productCode);

    /**
     * 根据条件查询商品列表
     */
    List<Product> selectByCondition(
            @Param("categoryCode") String categoryCode,
            @Param("productType") String productType,
            @Param("status") Integer status,
            @Param("hospitalId") String hospitalId,
            @Param("keyword") String keyword,
            @Param("limit") int limit,
            @Param("offset") int offset
    );

    /**
     * 根据分类编码查询
     */
    List<Product> selectByCategoryCode(@Param("categoryCode") String categoryCode);

    /**
     * 根据商品类型查询
     */
    List<Product> selectByProductType(@Param("productType") String productType);

    /**
     * 更新商品
     */
    int update(Product product);

    /**
     * 根据商品编码更新
     */
    int updateByProductCode(Product product);

    /**
     * 更新商品状态
     */
    int updateStatus(@Param("id") Long id, @Param("status") Integer status);

    /**
     * 根据商品编码更新状态
     */
    int updateStatusByProductCode(@Param("productCode") String productCode, @Param("status") Integer status);

    /**
     * 更新库存
     */
    int updateStock(@Param("id") Long id, @Param("quantity") Integer quantity);

    /**
     * 根据商品编码更新库存
     */
    int updateStockByProductCode(@Param("productCode") String productCode, @Param("quantity") Integer quantity);

    /**
     * 减少库存
     */
    int decreaseStock(@Param("id") Long id, @Param("quantity") Integer quantity);

    /**
     * 增加库存
     */
    int increaseStock(@Param("id") Long id, @Param("quantity") Integer quantity);

    /**
     * 增加销量
     */
    int increaseSalesCount(@Param("id") Long id, @Param("count") Integer count);

    /**
     * 增加浏览量
     */
    int increaseViewCount(@Param("id") Long id);

    /**
     * 删除商品
     */
    int deleteById(@Param("id") Long id);

    /**
     * 根据商品编码删除
     */
    int deleteByProductCode(@Param("productCode") String productCode);

    /**
     * 统计符合条件的数量
     */
    long countByCondition(
            @Param("categoryCode") String categoryCode,
            @Param("productType") String productType,
            @Param("status") Integer status,
            @Param("hospitalId") String hospitalId,
            @Param("keyword") String keyword
    );
}
