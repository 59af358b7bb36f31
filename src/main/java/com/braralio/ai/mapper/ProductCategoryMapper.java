package com.braralio.ai.mapper;

import com.braralio.ai.model.ProductCategory;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商品分类Mapper
 */
public interface ProductCategoryMapper {

    /**
     * 插入商品分类
     */
    int insert(ProductCategory category);

    /**
     * 根据ID查询
     */
    ProductCategory selectById(@Param("id") Long id);

    /**
     * 根据分类编码查询
     */
    ProductCategory selectByCategoryCode(@Param("categoryCode") String categoryCode);

    /**
     * 查询所有分类
     */
    List<ProductCategory> selectAll(@Param("status") Integer status);

    /**
     * 根据父分类ID查询
     */
    List<ProductCategory> selectByParentId(@Param("parentId") Long parentId);

    /**
     * 根据分类类型查询
     */
    List<ProductCategory> selectByCategoryType(@Param("categoryType") String categoryType);

    /**
     * 根据医院ID查询
     */
    List<ProductCategory> selectByHospitalId(@Param("hospitalId") String hospitalId);

    /**
     * 更新分类
     */
    int update(ProductCategory category);

    /**
     * 根据分类编码更新
     */
    int updateByCategoryCode(ProductCategory category);

    /**
     * 更新分类状态
     */
    int updateStatus(@Param("id") Long id, @Param("status") Integer status);

    /**
     * 根据分类编码更新状态
     */
    int updateStatusByCategoryCode(@Param("categoryCode") String categoryCode, @Param("status") Integer status);

    /**
     * 删除分类
     */
    int deleteById(@Param("id") Long id);

    /**
     * 根据分类编码删除
     */
    int deleteByCategoryCode(@Param("categoryCode") String categoryCode);

    /**
     * 统计数量
     */
    long count();
}
