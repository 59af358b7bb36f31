package com.braralio.ai.mapper;

import com.braralio.ai.model.ServiceMerchantConfig;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 服务商商户配置Mapper
 */
public interface ServiceMerchantConfigMapper {

    /**
     * 插入商户配置
     */
    int insert(ServiceMerchantConfig config);

    /**
     * 根据ID查询
     */
    ServiceMerchantConfig selectById(@Param("xId") Long xId);

    /**
     * 根据机构ID查询
     */
    ServiceMerchantConfig selectByOrganId(@Param("organId") Integer organId);

    /**
     * 根据应用编码查询
     */
    ServiceMerchantConfig selectByAppCode(@Param("appCode") String appCode);

    /**
     * 查询所有配置
     */
    List<ServiceMerchantConfig> selectAll();

    /**
     * 根据状态查询
     */
    List<ServiceMerchantConfig> selectByStatus(@Param("status") Integer status);

    /**
     * 更新配置
     */
    int update(ServiceMerchantConfig config);

    /**
     * 更新状态
     */
    int updateStatus(@Param("xId") Long xId, @Param("status") Integer status);

    /**
     * 删除配置
     */
    int deleteById(@Param("xId") Long xId);

    /**
     * 根据应用编码、医院号、业务系统号、应用名称查询
     */
    ServiceMerchantConfig selectByConditions(@Param("appCode") String appCode,
                                              @Param("hospitalId") String hospitalId,
                                              @Param("bizSysSeq") String bizSysSeq,
                                              @Param("applyName") String applyName);

    /**
     * 统计数量
     */
    long count();
}
