/*
 * Creates payments and refunds on an external payment platform and processes the platform's
 * payment and refund notifications for product orders. Each public method loads the order by order
 * number and resolves a merchant configuration (appCode, merchantSeq, applyKey, organName) from
 * the order's hospital id and, where available, the pay channel. Outgoing requests are signed with
 * SignUtil and the merchant's applyKey, then posted as JSON through doHttpPost. Redis keeps the
 * platform's pay response under "pay:order:{orderNo}" for two hours: pricePay reads and writes it,
 * and payCallback deletes it. The status checks require a fixed sequence: pricePay needs a PENDING
 * order, payCallback marks it paid and stores a status-3 bill, refund needs a PAID order plus that
 * bill, and refundCallback marks it refunded and stores a status-6 bill.
 */
package com.braralio.ai.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralio.ai.mapper.ServicePayBillMapper;
import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.PayCallbackVo;
import com.braralio.ai.model.PayParamVo;
import com.braralio.ai.model.ProductOrder;
import com.braralio.ai.model.RefundCallbackVo;
import com.braralio.ai.model.RefundVo;
import com.braralio.ai.model.ServiceMerchantConfig;
import com.braralio.ai.model.ServicePayBill;
import com.braralio.ai.service.PayService;
import com.braralio.ai.service.ProductOrderService;
import com.braralio.ai.service.ServiceMerchantConfigService;
import com.braralio.ai.util.SignUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 支付服务实现类
 */
@Service
public class PayServiceImpl implements PayService {

    private static final Logger logger = LoggerFactory.getLogger(PayServiceImpl.class);

    /**
     * 业务码常量
     */
    private static final String SERVICE_CODE_SUFFIX = "ECOM"; // 电商服务码

    /**
     * Every operation needs a merchant configuration from this service; when none is found, each
     * method stops before contacting the platform or changing the order.
     */
    @Autowired
    private ServiceMerchantConfigService serviceMerchantConfigService;

    @Autowired
    private ProductOrderService productOrderService;

    /**
     * Optional bean. Without it the callbacks skip writing bills, and refund always fails because
     * it cannot load the payment bill it depends on.
     */
    @Autowired(required = false)
    private ServicePayBillMapper servicePayBillMapper;

    /**
     * Optional bean. Without it pricePay neither reads nor writes its response cache, and
     * payCallback has nothing to evict.
     */
    @Autowired(required = false)
    private StringRedisTemplate redisTemplate;

    /**
     * Defaults to empty; pricePay then returns error 500 after building and signing the request
     * but before posting it.
     */
    @Value("${pay.platform.url:}")
    private String payPlatformUrl;

    /**
     * Defaults to empty; refund then returns false just before posting.
     */
    @Value("${pay.platform.refund.url:}")
    private String payRefundUrl;

    /**
     * Base of both notify URLs. Left empty, the URL becomes the relative path that starts at the
     * appCode, e.g. "A1/ai/api/pay/callback/payNotify" for appCode A1.
     */
    @Value("${pay.callback.domain:}")
    private String payCallbackDomain;

    /**
     * Returns the cached platform response when one exists. Otherwise it validates the order,
     * resolves appCode and config, builds and signs the request, posts it, and on success caches
     * and returns the extracted pay data. Failures map to error codes "404" (no order), "400" (bad
     * status, no appCode, no config) or "500", or to the platform's own code. Any exception also
     * becomes "500".
     */
    @Override
    public BaseResponse<JSONObject> pricePay(PayParamVo payParamVo) {
        try {
            logger.info("创建支付订单: orderNo={}, payChannel={}", payParamVo.getOrderNo(), payParamVo.getPayChannel());

            // 1. 检查支付缓存
            if (redisTemplate != null) {
                // The cache is consulted before the order is loaded, so a hit within two hours
                // returns the earlier response without re-checking the order status, re-signing or
                // calling the platform again.
                String cacheKey = "pay:order:" + payParamVo.getOrderNo();
                String cached = redisTemplate.opsForValue().get(cacheKey);
                if (cached != null) {
                    logger.info("支付缓存不为空，直接返回: orderNo={}", payParamVo.getOrderNo());
                    return BaseResponse.success(JSONObject.parseObject(cached));
                }
            }

            // 2. 查询订单并校验状态
            ProductOrder order = productOrderService.getByOrderNo(payParamVo.getOrderNo());
            if (order == null) {
                return BaseResponse.error("404", "订单不存在");
            }
            logger.info("订单信息: orderNo={}, status={}, hospitalId={}", order.getOrderNo(), order.getOrderStatus(), order.getHospitalId());

            // Only PENDING orders can be paid; any other status, including null, gets a 400
            // response.
            if (!"PENDING".equals(order.getOrderStatus())) {
                return BaseResponse.error("400", "订单状态不正确，无法支付");
            }

            // 3. 获取商户配置
            // 先查询配置，用于获取appCode等信息
            ServiceMerchantConfig config = null;

            // A non-empty appCode in the request wins. Otherwise the hospital id is parsed as an
            // Integer and the organ's config supplies it. A non-numeric id is only logged, which
            // leaves appCode empty and leads to the 400 below.
            String appCode = payParamVo.getAppCode(); // 优先使用传入的appCode
            if(appCode == null || appCode.isEmpty()){
                if (order.getHospitalId() != null) {
                    try {
                        Integer organId = Integer.parseInt(order.getHospitalId());
                        // 尝试通过医院ID查询配置
                        ServiceMerchantConfig tempConfig = serviceMerchantConfigService.getByOrganId(organId);
                        if (tempConfig != null) {
                            appCode = tempConfig.getAppCode();
                        }
                    } catch (NumberFormatException e) {
                        logger.warn("医院ID格式不正确: hospitalId={}", order.getHospitalId());
                    }
                }
            }

            if (appCode == null || appCode.isEmpty()) {
                return BaseResponse.error("400", "应用代码(appCode)不能为空");
            }

            // ECOM is used both as a lookup condition here and as the last segment of serviceCode.
            String bizSysSeq = SERVICE_CODE_SUFFIX; // 业务系统编号，固定为ECOM

            String organName = "";
            // The first lookup matches appCode, hospital, ECOM and pay channel. If it finds
            // nothing, the fallback matches the hospital id alone. In that case
            // config.getAppCode(), used in the notify URL, can differ from the appCode used in
            // serviceCode.
            config = serviceMerchantConfigService.getByConditions(
                    appCode,
                    order.getHospitalId(),
                    bizSysSeq,
                    payParamVo.getPayChannel()
            );
            if (config == null) {
                // 如果根据条件查不到，尝试通过医院ID查询
                if (order.getHospitalId() != null) {
                    try {
                        Integer organId = Integer.parseInt(order.getHospitalId());
                        config = serviceMerchantConfigService.getByOrganId(organId);
                    } catch (NumberFormatException e) {
                        logger.warn("医院ID格式不正确: hospitalId={}", order.getHospitalId());
                    }
                }
            }

            if (config == null) {
                logger.error("未在数据库中配置支付应用code: appCode={}, hospitalId={}, bizSysSeq={}, applyName={}",
                        appCode, order.getHospitalId(), bizSysSeq, payParamVo.getPayChannel());
                return BaseResponse.error("400", "该医院的商户号未配置，请在数据库中配置商户号");
            }

            logger.info("支付配置查询成功: appCode={}, merchantSeq={}, organName={}",
                    config.getAppCode(), config.getMerchantSeq(), config.getOrganName());

            // 使用organName（如果为空则跳过）
            if (config.getOrganName() != null && !config.getOrganName().isEmpty()) {
                // A null or empty organName leaves the empty string, so serviceCode keeps both
                // underscores: appCode A1 gives "A1__ECOM", while organName H gives "A1_H_ECOM".
                organName = config.getOrganName();
            }
            // 构建serviceCode：{appCode}_{organName}_{bizSysSeq}
            String serviceCode = appCode + "_" + organName + "_" + bizSysSeq;
            logger.info("构建的serviceCode: {}", serviceCode);

            // 4. 构建支付请求参数
            JSONObject payRequest = new JSONObject();
            payRequest.put("payChannel", payParamVo.getPayChannel());
            payRequest.put("payType", payParamVo.getPayType());
            // 小程序支付：如果 payType 是 JSAPI，则传入 userSign（openId）
            if ("JSAPI".equals(payParamVo.getPayType()) && payParamVo.getOpenId() != null) {
                // userSign is added only for JSAPI requests that carry an openId. In every other
                // case the field is absent from both the request and the signature.
                payRequest.put("userSign", payParamVo.getOpenId());
            }
            // mchCode and applyCode (set below) both carry the config's merchantSeq.
            payRequest.put("mchCode", config.getMerchantSeq());
            payRequest.put("serviceCode", serviceCode);
            payRequest.put("outTradeNo", order.getOrderNo());
            // Both amounts come from the stored order's payAmount, never from the caller's
            // parameters.
            payRequest.put("totalAmount", order.getPayAmount());
            payRequest.put("actuallyAmount", order.getPayAmount());
            payRequest.put("productInfo", "医院电商订单");
            // 生成随机字符串
            payRequest.put("nonceStr", SignUtil.getNonceStr());
            // 支付回调通知地址（用于接收支付平台的回调通知）
            String payCallbackDomainStr = payCallbackDomain != null && !payCallbackDomain.isEmpty()
                    ? payCallbackDomain : "";
            // 确保域名格式正确（以/结尾）
            if (payCallbackDomainStr != null && !payCallbackDomainStr.isEmpty() 
                    && !payCallbackDomainStr.endsWith("/")) {
                // Appending the slash makes a domain configured with or without a trailing slash
                // yield the same notify URL.
                payCallbackDomainStr = payCallbackDomainStr + "/";
            }
            String payCallback = payCallbackDomainStr + config.getAppCode() + "/ai/api/pay/callback/payNotify";
            payRequest.put("payNotifyUrl", payCallback);

            // 申请编号（applyCode），使用配置中的 merchantSeq
            payRequest.put("applyCode", config.getMerchantSeq());
            
            // 生成签名
            // 1. 收集所有非空参数（排除sign字段）
            Map<String, String> signMap = new HashMap<>();
            // The signing map is built from every key already in the request, so the signature
            // covers exactly the fields sent except sign itself. A field put after this loop would
            // be sent unsigned. Values go through toString, so amounts are signed in their string
            // form, and null values are left out.
            for (String key : payRequest.keySet()) {
                Object value = payRequest.get(key);
                if (value != null) {
                    signMap.put(key, value.toString());
                }
            }
            logger.info("签名前的参数map: {}", JSON.toJSONString(signMap));
            // 2. 使用SignUtil生成签名
            String sign = SignUtil.createSign(signMap, config.getApplyKey());
            // The signature is added only after the map is built, so it never signs itself.
            payRequest.put("sign", sign);

            logger.info("支付请求参数: {}", payRequest.toJSONString());

            // 5. 调用支付接口
            if (payPlatformUrl == null || payPlatformUrl.isEmpty()) {
                logger.error("支付平台URL未配置");
                return BaseResponse.error("500", "支付平台URL未配置");
            }

            // doHttpPost returns the body on HTTP 200, the error body (or a fixed non-JSON
            // message) on other statuses, and null on exceptions. A non-JSON body therefore makes
            // the parsing below throw, and the outer catch turns that into error 500.
            String respStr = doHttpPost(payPlatformUrl, payRequest.toJSONString());
            logger.info("支付接口响应: {}", respStr);

            if (respStr == null || respStr.isEmpty()) {
                return BaseResponse.error("500", "支付接口调用失败");
            }

            // 6. 解析支付结果
            JSONObject responseJson = JSON.parseObject(respStr);

            // Success is any of code "1", "200" or "SUCCESS", or errCode "0". Because these are
            // ORed, {"code":"400","errCode":"0"} still counts as success.
            String code = responseJson.getString("code");
            String errCode = responseJson.getString("errCode");

            // 判断是否成功：code为1、200或SUCCESS，或errCode为0
            boolean isSuccess = "1".equals(code) || "200".equals(code) || "SUCCESS".equals(code) || "0".equals(errCode);

            if (isSuccess) {
                // 从data字段获取支付响应数据（JSON字符串或JSONObject）
                Object dataObj = responseJson.get("data");
                // The pay data is chosen as follows. If data is absent, the whole response is
                // used. If data is a string, it is parsed, falling back to the whole response on a
                // parse error. If data is an object, it is used directly. Any other type, such as
                // an array, also falls back to the whole response.
                JSONObject payResponse;

                // 处理data字段可能是JSON字符串的情况
                if (dataObj == null) {
                    // 如果data为空，使用整个响应对象
                    payResponse = responseJson;
                } else if (dataObj instanceof String) {
                    // 如果data是字符串，解析为JSONObject
                    try {
                        payResponse = JSON.parseObject((String) dataObj);
                    } catch (Exception e) {
                        logger.warn("解析 data 字段失败，使用整个响应: {}", e.getMessage());
                        payResponse = responseJson;
                    }
                } else if (dataObj instanceof JSONObject) {
                    // 如果data已经是JSONObject，直接使用
                    payResponse = (JSONObject) dataObj;
                } else {
                    // 其他情况，使用整个响应对象
                    payResponse = responseJson;
                }

                // 缓存支付结果
                if (redisTemplate != null) {
                    String cacheKey = "pay:order:" + payParamVo.getOrderNo();
                    // The data is stored as JSON text for two hours; the cache check at the top
                    // re-parses it into a JSONObject.
                    redisTemplate.opsForValue().set(cacheKey, payResponse.toJSONString(), 2L, TimeUnit.HOURS);
                }

                logger.info("创建支付订单成功: orderNo={}", payParamVo.getOrderNo());
                return BaseResponse.success(payResponse);
            } else {
                // 返回失败响应
                String msg = responseJson.getString("msg");
                logger.error("支付接口返回失败: code={}, errCode={}, msg={}", code, errCode, msg);
                // The platform's code is passed through as the error code, defaulting to "500";
                // msg falls back to a fixed message.
                return BaseResponse.error(code != null ? code : "500", msg != null ? msg : "支付接口调用失败");
            }

        } catch (Exception e) {
            // Any exception from lookups, signing, HTTP or parsing ends here and is reported as
            // "500" with the exception message appended.
            logger.error("创建支付订单失败: orderNo={}", payParamVo.getOrderNo(), e);
            return BaseResponse.error("500", "创建支付订单失败: " + e.getMessage());
        }
    }

    /**
     * Handles the platform's payment notification. It loads the order and treats an already PAID
     * order as success. It then resolves the config by hospital id, verifies the callback
     * signature with the applyKey, marks the order paid, stores a status-3 bill and evicts the pay
     * cache. It returns false for a missing order or config, a bad signature, a failed status
     * update or any caught exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean payCallback(PayCallbackVo payCallbackVo) {
        try {
            logger.info("支付回调: outTradeNo={}, totalAmount={}", payCallbackVo.getOutTradeNo(), payCallbackVo.getTotalAmount());

            // 1. 查询订单
            String orderNo = payCallbackVo.getOutTradeNo();
            ProductOrder order = productOrderService.getByOrderNo(orderNo);
            if (order == null) {
                logger.error("订单不存在: orderNo={}", orderNo);
                return false;
            }

            // 2. 检查订单状态（防止重复处理）
            if ("PAID".equals(order.getOrderStatus())) {
                // A repeated notification for a PAID order returns true before the signature
                // check, so it never writes a second bill.
                logger.info("订单已支付，回调重复: orderNo={}", orderNo);
                return true;
            }

            // 3. 验签
            // 先查询配置，用于获取商户号等信息
            // 方法1：通过订单中的 hospitalId 查询
            ServiceMerchantConfig config = null;
            
            // Only the organ-id lookup is used here; unlike pricePay, neither appCode nor pay
            // channel takes part in the match.
            if (order.getHospitalId() != null) {
                try {
                    Integer organId = Integer.parseInt(order.getHospitalId());
                    config = serviceMerchantConfigService.getByOrganId(organId);
                } catch (NumberFormatException e) {
                    logger.warn("医院ID格式不正确: hospitalId={}", order.getHospitalId());
                }
            }
            
            // 方法2：通过 applyId 查询尚未实现，仅记录日志
            if (config == null && payCallbackVo.getApplyId() != null && !payCallbackVo.getApplyId().isEmpty()) {
                // applyId is only logged; config stays null, and the method returns false below.
                logger.warn("通过 applyId 查询配置未实现，使用医院ID查询: applyId={}", payCallbackVo.getApplyId());
            }
            
            if (config == null) {
                logger.error("未找到支付配置: orderNo={}", orderNo);
                return false;
            }
            
            // 准备验签参数
            Map<String, String> signMap = SignUtil.getKeyAndValue(payCallbackVo);
            
            // 验签（使用商户的 applyKey）
            Boolean signValid = SignUtil.checkSign(signMap, config.getApplyKey());
            // SignUtil decides validity from every field the callback object yields and the
            // merchant's applyKey. A false result stops processing before the order or any bill
            // changes.
            if (!signValid) {
                logger.error("验签失败: orderNo={}", orderNo);
                return false;
            }
            
            logger.info("验签成功: orderNo={}", orderNo);

            // 4. 更新订单状态
            boolean success = productOrderService.payOrder(order.getId(), payCallbackVo.getPayChannel());
            // The pay channel recorded on the order comes from the callback, not from the original
            // pay request.
            if (!success) {
                logger.error("更新订单状态失败: orderNo={}", orderNo);
                return false;
            }

            // 5. 存储支付账单
            if (servicePayBillMapper != null) {
                ServicePayBill payBill = new ServicePayBill();
                // Status 3 marks a payment bill. refund later loads this bill through
                // selectPaySuccessByOutTradeNo and reads its appCode, payChannel and dealTradeNo.
                payBill.setStatus(3);
                payBill.setAppCode(config.getAppCode());
                payBill.setOrganName(config.getOrganName());
                payBill.setWorkServiceCode(SERVICE_CODE_SUFFIX);
                payBill.setApplyCode(config.getMerchantSeq()); 
                payBill.setPayChannel(payCallbackVo.getPayChannel());
                payBill.setTradeTime(payCallbackVo.getPayTime());
                payBill.setTradeNo(payCallbackVo.getTradeNo());
                payBill.setOutTradeNo(orderNo);
                payBill.setTradeStatus("SUCCESS");
                payBill.setOrderAmount(payCallbackVo.getTotalAmount());
                payBill.setDealAmount(payCallbackVo.getTotalAmount());
                // The bill's serviceCode is "{appCode}_ECOM" without organName, unlike the
                // three-part code sent by pricePay.
                payBill.setServiceCode(config.getAppCode() + "_" + SERVICE_CODE_SUFFIX);
                payBill.setDealTradeNo(payCallbackVo.getDealTradeNo());
                payBill.setCreateTime(new Date());
                payBill.setUpdateTime(new Date());
                servicePayBillMapper.insert(payBill);
                logger.info("保存支付账单成功: orderNo={}, billId={}", orderNo, payBill.getId());
            } else {
                logger.warn("ServicePayBillMapper未注入，跳过保存支付账单: orderNo={}", orderNo);
            }

            // 6. 清除缓存
            if (redisTemplate != null) {
                String cacheKey = "pay:order:" + orderNo;
                // Eviction stops a later pricePay for this order from returning the old pay
                // response; that call then reaches the PENDING check and is rejected.
                redisTemplate.delete(cacheKey);
            }

            logger.info("支付回调处理成功: orderNo={}", orderNo);
            return true;

        } catch (Exception e) {
            logger.error("支付回调处理失败: outTradeNo={}", payCallbackVo.getOutTradeNo(), e);
            return false;
        }
    }

    /**
     * Submits a refund to the platform. A true result means the platform accepted the request; the
     * order is normally marked refunded only by refundCallback. The exception is the platform's
     * "already fully refunded" answer, which updates the order here. The order must be PAID and
     * have a payment bill.
     */
    @Override
    public Boolean refund(RefundVo refundVo) {
        try {
            logger.info("退款请求: orderNo={}, refundAmount={}", refundVo.getOrderNo(), refundVo.getPrice());

            // 1. 查询订单
            ProductOrder order = productOrderService.getByOrderNo(refundVo.getOrderNo());
            if (order == null) {
                logger.error("订单不存在: orderNo={}", refundVo.getOrderNo());
                return false;
            }

            // 2. 检查订单状态
            // 如果订单已经是已退款状态，直接返回成功
            if ("REFUNDED".equals(order.getPaymentStatus())) {
                // The order's paymentStatus is checked before its orderStatus, so repeating a
                // completed refund returns true whatever the orderStatus is.
                logger.info("订单已退款，直接返回成功: orderNo={}, paymentStatus={}", refundVo.getOrderNo(), order.getPaymentStatus());
                return true;
            }
            
            // 订单必须是已支付状态才能退款
            if (!"PAID".equals(order.getOrderStatus())) {
                logger.error("订单状态不正确，无法退款: orderNo={}, status={}", refundVo.getOrderNo(), order.getOrderStatus());
                return false;
            }

            // 3. 查询支付账单获取支付通道信息
            ServicePayBill payBill = null;
            if (servicePayBillMapper != null) {
                // The payment bill supplies appCode, payChannel and dealTradeNo. Without the
                // mapper, payBill stays null and the refund fails.
                payBill = servicePayBillMapper.selectPaySuccessByOutTradeNo(refundVo.getOrderNo());
            }
            if (payBill == null) {
                logger.error("未找到支付账单: orderNo={}", refundVo.getOrderNo());
                return false;
            }

            // 4. 获取商户配置
            String appCode = payBill.getAppCode();
            // The organ's config is consulted only when the bill carries no appCode.
            if (appCode == null || appCode.isEmpty()) {
                // 如果账单中没有appCode，尝试从配置中获取
                if (order.getHospitalId() != null) {
                    try {
                        Integer organId = Integer.parseInt(order.getHospitalId());
                        ServiceMerchantConfig tempConfig = serviceMerchantConfigService.getByOrganId(organId);
                        if (tempConfig != null) {
                            appCode = tempConfig.getAppCode();
                        }
                    } catch (NumberFormatException e) {
                        logger.warn("医院ID格式不正确: hospitalId={}", order.getHospitalId());
                    }
                }
            }

            if (appCode == null || appCode.isEmpty()) {
                logger.error("应用代码(appCode)不能为空: orderNo={}", refundVo.getOrderNo());
                return false;
            }

            String bizSysSeq = SERVICE_CODE_SUFFIX; // 业务系统编号，固定为ECOM

            // 根据应用代码、医院、业务系统编号和支付通道查询商户配置
            ServiceMerchantConfig config = serviceMerchantConfigService.getByConditions(appCode, order.getHospitalId(), bizSysSeq, payBill.getPayChannel());
            // This uses the same two-step lookup as pricePay, but matches on the bill's pay
            // channel instead of a request parameter.
            if (config == null) {
                // 如果根据条件查不到，尝试通过医院ID查询
                if (order.getHospitalId() != null) {
                    try {
                        Integer organId = Integer.parseInt(order.getHospitalId());
                        config = serviceMerchantConfigService.getByOrganId(organId);
                    } catch (NumberFormatException e) {
                        logger.warn("医院ID格式不正确: hospitalId={}", order.getHospitalId());
                    }
                }
            }

            if (config == null) {
                logger.error("未在数据库中配置支付应用code: appCode={}, hospitalId={}, bizSysSeq={}, applyName={}",
                        appCode, order.getHospitalId(), bizSysSeq, payBill.getPayChannel());
                return false;
            }

            logger.info("退款配置查询成功: appCode={}, merchantSeq={}", config.getAppCode(), config.getMerchantSeq());

            // 5. 构建退款请求参数
            JSONObject refundRequest = new JSONObject();
            refundRequest.put("payChannel", payBill.getPayChannel());
            refundRequest.put("outTradeNo", order.getOrderNo());
            refundRequest.put("dealTradeNo", payBill.getDealTradeNo());
            // refundAmount is the caller's price as given, while totalAmount is the stored order's
            // payAmount.
            refundRequest.put("refundAmount", refundVo.getPrice());
            refundRequest.put("totalAmount", order.getPayAmount());
            // 生成随机字符串
            refundRequest.put("nonceStr", SignUtil.getNonceStr());
            // 退款回调通知地址（用于接收退款结果的回调通知）
            String refundCallbackDomainStr = payCallbackDomain != null && !payCallbackDomain.isEmpty() 
                    ? payCallbackDomain : "";
            // 确保域名格式正确（以/结尾）
            if (refundCallbackDomainStr != null && !refundCallbackDomainStr.isEmpty() 
                    && !refundCallbackDomainStr.endsWith("/")) {
                refundCallbackDomainStr = refundCallbackDomainStr + "/";
            }
            // The refund notification path is built on the same domain as the pay notification,
            // with the same slash handling.
            String refundCallback = refundCallbackDomainStr + config.getAppCode() + "/ai/api/pay/refundCallback";
            refundRequest.put("refundNotifyUrl", refundCallback);
            
            // 申请编号（applyCode），从配置中获取 merchantSeq
            refundRequest.put("applyCode", config.getMerchantSeq());
            // mchCode and applyCode both carry merchantSeq, as in the pay request.
            refundRequest.put("mchCode", config.getMerchantSeq());
            
            // 生成签名
            // 1. 收集所有非空参数（排除sign字段）
            Map<String, String> signMap = new HashMap<>();
            // Signing follows the same rule as pricePay: all non-null fields present now are
            // signed, and sign is appended afterwards.
            for (String key : refundRequest.keySet()) {
                Object value = refundRequest.get(key);
                if (value != null) {
                    signMap.put(key, value.toString());
                }
            }
            logger.info("退款签名前的参数map: {}", JSON.toJSONString(signMap));
            // 2. 使用SignUtil生成签名
            String sign = SignUtil.createSign(signMap, config.getApplyKey());
            refundRequest.put("sign", sign);
            

            logger.info("退款请求参数: {}", refundRequest.toJSONString());

            // 6. 调用退款接口
            if (payRefundUrl == null || payRefundUrl.isEmpty()) {
                logger.error("退款接口URL未配置");
                return false;
            }

            // Same doHttpPost contract as in pricePay, but a null or empty response here yields
            // false rather than an error object.
            String respStr = doHttpPost(payRefundUrl, refundRequest.toJSONString());
            logger.info("退款接口响应: {}", respStr);

            if (respStr == null || respStr.isEmpty()) {
                return false;
            }

            // 7. 解析退款结果
            JSONObject responseJson = JSON.parseObject(respStr);
            // A non-JSON response body makes parseObject throw, which the outer catch turns into
            // false.
            String code = responseJson.getString("code");
            String errCode = responseJson.getString("errCode");
            String msg = responseJson.getString("msg");
            
            // 判断是否成功
            boolean isSuccess = "1".equals(code) || "200".equals(code) || "SUCCESS".equals(code) || "0".equals(errCode);
            
            // 如果订单已经全额退款，也算成功（说明之前已经退款过了）
            boolean isAlreadyRefunded = msg != null && msg.contains("订单已全额退款");
            
            // Success only means the refund was submitted; the order stays PAID until
            // refundCallback reports the result.
            if (isSuccess) {
                logger.info("退款请求已提交: orderNo={}", refundVo.getOrderNo());
                return true;
            } else if (isAlreadyRefunded) {
                // 订单已经全额退款，直接更新订单状态为已退款，然后返回成功
                logger.info("订单已全额退款，直接更新订单状态: orderNo={}", refundVo.getOrderNo());
                try {
                    // In this branch, no other step here updates the order, so it is marked
                    // refunded directly and the result of that update decides the return value.
                    boolean refundSuccess = productOrderService.refundOrder(order.getId());
                    if (refundSuccess) {
                        logger.info("订单状态已更新为已退款: orderNo={}", refundVo.getOrderNo());
                        return true;
                    } else {
                        logger.error("更新订单状态失败: orderNo={}", refundVo.getOrderNo());
                        return false;
                    }
                } catch (Exception e) {
                    logger.error("更新订单状态异常: orderNo={}", refundVo.getOrderNo(), e);
                    // 更新异常时，仅当订单已是已退款状态才返回成功
                    if (order.getPaymentStatus() != null && "REFUNDED".equals(order.getPaymentStatus())) {
                        logger.info("订单状态已是已退款，返回成功: orderNo={}", refundVo.getOrderNo());
                        return true;
                    }
                    return false;
                }
            } else {
                // Any other response, including one with a non-matching msg, is logged with the
                // platform's code, errCode and msg, and returns false.
                logger.error("退款接口返回失败: code={}, errCode={}, msg={}", code, errCode, msg);
                return false;
            }

        } catch (Exception e) {
            logger.error("退款请求失败: orderNo={}", refundVo.getOrderNo(), e);
            return false;
        }
    }

    /**
     * Handles the platform's refund notification. It loads the order, resolves the config by
     * hospital id and verifies the signature. It then requires returnCode SUCCESS, marks the order
     * refunded and stores a status-6 bill. The signature is checked before returnCode, so an
     * unverified notification is rejected whatever result it reports. Any failure or caught
     * exception returns false.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean refundCallback(RefundCallbackVo refundCallbackVo) {
        try {
            logger.info("退款回调: outTradeNo={}, refundMoney={}", refundCallbackVo.getOutTradeNo(), refundCallbackVo.getRefundMoney());

            // 1. 查询订单
            String orderNo = refundCallbackVo.getOutTradeNo();
            ProductOrder order = productOrderService.getByOrderNo(orderNo);
            if (order == null) {
                logger.error("订单不存在: orderNo={}", orderNo);
                return false;
            }

            // 2. 获取商户配置（先查询配置，用于验签）
            ServiceMerchantConfig config = null;
            if (order.getHospitalId() != null) {
                try {
                    Integer organId = Integer.parseInt(order.getHospitalId());
                    config = serviceMerchantConfigService.getByOrganId(organId);
                } catch (NumberFormatException e) {
                    logger.warn("医院ID格式不正确: hospitalId={}", order.getHospitalId());
                }
            }
            
            if (config == null) {
                logger.error("未找到支付配置: orderNo={}", orderNo);
                return false;
            }
            
            // 3. 验签
            Map<String, String> signMap = SignUtil.getKeyAndValue(refundCallbackVo);
            String receivedSign = refundCallbackVo.getSign();
            // The received sign and the full signing map are logged together so a mismatch can be
            // compared field by field.
            logger.info("退款回调验签: orderNo={}, receivedSign={}, signMap={}", orderNo, receivedSign, JSON.toJSONString(signMap));
            // 验签（使用商户的 applyKey）
            Boolean signValid = SignUtil.checkSign(signMap, config.getApplyKey());
            if (!signValid) {
                // 计算期望的签名用于排查
                String calculatedSign = SignUtil.createSign(signMap, config.getApplyKey());
                logger.error("验签失败: orderNo={}, receivedSign={}, calculatedSign={}", 
                        orderNo, receivedSign, calculatedSign);
                return false;
            }
            
            logger.info("退款回调验签成功: orderNo={}", orderNo);

            // 4. 检查退款结果
            if (!"SUCCESS".equals(refundCallbackVo.getReturnCode())) {
                logger.error("退款失败: orderNo={}, returnCode={}", orderNo, refundCallbackVo.getReturnCode());
                return false;
            }

            // 5. 更新订单状态
            boolean refundSuccess = productOrderService.refundOrder(order.getId());
            if (!refundSuccess) {
                logger.error("订单退款失败: orderNo={}", orderNo);
                return false;
            }

            // 6. 存储退款账单
            if (servicePayBillMapper != null) {
                // 查询原支付账单
                ServicePayBill originalBill = servicePayBillMapper.selectPaySuccessByOutTradeNo(orderNo);
                
                // 创建退款账单
                ServicePayBill refundBill = new ServicePayBill();
                // Status 6 marks a refund bill, as opposed to 3 for the payment bill.
                refundBill.setStatus(6); // 退款
                refundBill.setAppCode(config.getAppCode());
                refundBill.setOrganName(config.getOrganName());
                refundBill.setWorkServiceCode(SERVICE_CODE_SUFFIX);
                refundBill.setApplyCode(config.getMerchantSeq());
                refundBill.setPayChannel(refundCallbackVo.getPayChannel());
                // The original payment bill is optional here; without it, tradeTime and tradeNo
                // stay null on the refund bill.
                if (originalBill != null) {
                    refundBill.setTradeTime(originalBill.getTradeTime());
                    refundBill.setTradeNo(originalBill.getTradeNo());
                }
                refundBill.setOutTradeNo(orderNo);
                refundBill.setTradeStatus("SUCCESS");
                // orderAmount and dealAmount take the callback's totalAmount, while refundAmount
                // takes refundMoney, so a partial refund records both figures.
                refundBill.setOrderAmount(refundCallbackVo.getTotalAmount());
                refundBill.setDealAmount(refundCallbackVo.getTotalAmount());
                refundBill.setRefundNo(refundCallbackVo.getRefundNo());
                refundBill.setOutRefundNo(refundCallbackVo.getOutRefundNo());
                refundBill.setRefundTime(refundCallbackVo.getRefundTime());
                refundBill.setRefundAmount(refundCallbackVo.getRefundMoney());
                // As in payCallback, the bill's serviceCode is "{appCode}_ECOM" without organName.
                refundBill.setServiceCode(config.getAppCode() + "_" + SERVICE_CODE_SUFFIX);
                refundBill.setDealTradeNo(refundCallbackVo.getDealTradeNo());
                refundBill.setCreateTime(new Date());
                refundBill.setUpdateTime(new Date());
                servicePayBillMapper.insert(refundBill);
                logger.info("保存退款账单成功: orderNo={}, billId={}", orderNo, refundBill.getId());
            } else {
                logger.warn("ServicePayBillMapper未注入，跳过保存退款账单: orderNo={}", orderNo);
            }

            logger.info("退款回调处理成功: orderNo={}", orderNo);
            return true;

        } catch (Exception e) {
            logger.error("退款回调处理失败: outTradeNo={}", refundCallbackVo.getOutTradeNo(), e);
            return false;
        }
    }

    /**
     * 执行HTTP POST请求
     * @param url 请求URL
     * @param jsonBody JSON请求体
     * @return 响应内容，非200时返回错误响应，异常时返回null
     */
    private String doHttpPost(String url, String jsonBody) {
        // The connection is declared outside the try so the finally block can disconnect it on
        // every path.
        HttpURLConnection connection = null;
        try {
            URL serviceUrl = new URL(url);
            connection = (HttpURLConnection) serviceUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            // Both limits are 30000 ms, so a stalled platform can hold the calling request for up
            // to 30 seconds to connect and again for a read.
            connection.setConnectTimeout(30000); // 30秒连接超时
            connection.setReadTimeout(30000); // 30秒读取超时

            // 发送请求体
            try (OutputStream os = connection.getOutputStream()) {
                // The body is sent as UTF-8 bytes, matching the UTF-8 decoding of the response
                // below.
                byte[] input = jsonBody.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
                os.flush();
            }

            logger.debug("HTTP请求已发送: url={}, body={}", url, jsonBody);

            // getResponseCode sends the request and waits for the status line; a timeout or
            // connection error here falls to the catch and yields null.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators; JSON content is unaffected.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    return response.toString();
                }
            } else {
                // 读取错误响应
                String errorResponse = readErrorResponse(connection);
                logger.error("HTTP请求失败: code={}, url={}, response={}", responseCode, url, errorResponse);
                // The error body is returned instead of null, so callers pass it to JSON parsing.
                // A non-JSON body then makes them fail through their own exception handling.
                return errorResponse; // 返回错误响应，让调用方处理
            }
        } catch (Exception e) {
            logger.error("HTTP请求异常: url={}, body={}", url, jsonBody, e);
            // A null result is what both pricePay and refund treat as "call failed" without
            // parsing.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 读取错误响应
     */
    private String readErrorResponse(HttpURLConnection connection) {
        // HttpURLConnection.getErrorStream returns null when the server sent no error body. The
        // reader then fails, and the catch supplies the fixed message.
        try (BufferedReader errorReader = new BufferedReader(
                new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8))) {
            StringBuilder errorBuilder = new StringBuilder();
            String line;
            while ((line = errorReader.readLine()) != null) {
                errorBuilder.append(line);
            }
            return errorBuilder.toString();
        } catch (Exception e) {
            logger.error("读取错误响应失败", e);
            // This fixed text is not JSON, so whichever caller receives it fails at parsing:
            // pricePay returns error 500 and refund returns false.
            return "无法读取错误详情";
        }
    }
}
