package com.braralio.ai.mapper;

import com.braralio.ai.model.ProductOrder;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 商品订单Mapper
 */
public interface ProductOrderMapper {

    /**
     * 插入订单
     */
    int insert(ProductOrder order);

    /**
     * 根据ID查询
     */
    ProductOrder selectById(@Param("id") Long id);

    /**
     * 根据订单号查询
     */
    ProductOrder selectByOrderNo(@Param("orderNo") String orderNo);

    /**
     * 根据用户ID查询
     */
    List<ProductOrder> selectByUserId(@Param("userId") String userId);

    /**
     * 根据订单状态查询
     */
    List<ProductOrder> selectByOrderStatus(@Param("orderStatus") String orderStatus);

    /**
     * 根据条件查询订单列表
     */
    List<ProductOrder> selectByCondition(
            @Param("userId") String userId,
            @Param("userType") String userType,
            @Param("hospitalId") String hospitalId,
            @Param("orderStatus") String orderStatus,
            @Param("paymentStatus") String paymentStatus,
            @Param("orderNo") String orderNo,
            @Param("limit") int limit,
            @Param("offset") int offset
    );

    /**
     * 更新订单
     */
    int update(ProductOrder order);

    /**
     * 根据订单号更新
     */
    int updateByOrderNo(ProductOrder order);

    /**
     * 更新订单状态
     */
    int updateOrderStatus(@Param("id") Long id, @Param("orderStatus") String orderStatus);

    /**
     * 根据订单号更新订单状态
     */
    int updateOrderStatusByOrderNo(@Param("orderNo") String orderNo, @Param("orderStatus") String orderStatus);

    /**
     * 更新支付状态
     */
    int updatePaymentStatus(@Param("id") Long id, @Param("paymentStatus") String paymentStatus,
                           @Param("paymentMethod") String paymentMethod, @Param("paymentTime") Date paymentTime);

    /**
     * 根据订单号更新支付状态
     */
    int updatePaymentStatusByOrderNo(@Param("orderNo") String orderNo, @Param("paymentStatus") String paymentStatus,
                                    @Param("paymentMethod") String paymentMethod, @Param("paymentTime") Date paymentTime);

    /**
     * 删除订单
     */
    int deleteById(@Param("id") Long id);

    /**
     * 根据订单号删除
     */
    int deleteByOrderNo(@Param("orderNo") String orderNo);

    /**
     * 统计符合条件的数量
     */
    long countByCondition(
            @Param("userId") String userId,
            @Param("userType") String userType,
            @Param("hospitalId") String hospitalId,
            @Param("orderStatus") String orderStatus,
            @Param("paymentStatus") String paymentStatus,
            @Param("orderNo") String orderNo
    );
}
