package com.braralio.ai.mapper;

import com.braralio.ai.model.ProductOrderItem;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商品订单明细Mapper
 */
public interface ProductOrderItemMapper {

    /**
     * 插入订单明细
     */
    int insert(ProductOrderItem orderItem);

    /**
     * 批量插入订单明细
     */
    int batchInsert(@Param("items") List<ProductOrderItem> items);

    /**
     * 根据ID查询
     */
    ProductOrderItem selectById(@Param("id") Long id);

    /**
     * 根据订单ID查询
     */
    List<ProductOrderItem> selectByOrderId(@Param("orderId") Long orderId);

    /**
     * 根据订单号查询
     */
    List<ProductOrderItem> selectByOrderNo(@Param("orderNo") String orderNo);

    /**
     * 删除订单明细
     */
    int deleteById(@Param("id") Long id);

    /**
     * 根据订单ID删除
     */
    int deleteByOrderId(@Param("orderId") Long orderId);
}
