package com.braralio.ai.mapper;

import com.braralio.ai.model.ServicePayBill;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 服务费支付账单Mapper
 */
public interface ServicePayBillMapper {

    /**
     * 插入支付账单
     */
    int insert(ServicePayBill bill);

    /**
     * 根据ID查询
     */
    ServicePayBill selectById(@Param("id") Long id);

    /**
     * 根据商户订单号查询
     */
    List<ServicePayBill> selectByOutTradeNo(@Param("outTradeNo") String outTradeNo);

    /**
     * 根据商户订单号和状态查询
     */
    ServicePayBill selectByOutTradeNoAndStatus(@Param("outTradeNo") String outTradeNo, @Param("status") Integer status);

    /**
     * 根据商户订单号查询已支付的账单
     */
    ServicePayBill selectPaySuccessByOutTradeNo(@Param("outTradeNo") String outTradeNo);

    /**
     * 更新支付账单
     */
    int update(ServicePayBill bill);

    /**
     * 删除支付账单
     */
    int deleteById(@Param("id") Long id);
}
