/*
 * Manages product orders from creation through payment, shipping, completion, cancellation and
 * refund, keeping order rows, item rows and product stock in step. Both creation paths check each
 * product and its stock, price each item at the product's current price, insert the order, then
 * its items under the new order id, then decrease stock. Because these run in one transaction, a
 * RuntimeException thrown at any step rolls back everything already written. Each status change
 * reads the order, checks its current orderStatus, then writes the new status; the ...ByOrderNo
 * variants look up the id and call the id version. Reads attach items with one extra query per
 * order.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.ProductMapper;
import com.braralio.ai.mapper.ProductOrderItemMapper;
import com.braralio.ai.mapper.ProductOrderMapper;
import com.braralio.ai.mapper.ShoppingCartMapper;
import com.braralio.ai.model.OrderRequest;
import com.braralio.ai.model.Product;
import com.braralio.ai.model.ProductOrder;
import com.braralio.ai.model.ProductOrderItem;
import com.braralio.ai.model.ServiceMerchantConfig;
import com.braralio.ai.model.ShoppingCart;
import com.braralio.ai.service.ProductOrderService;
import com.braralio.ai.service.ProductService;
import com.braralio.ai.service.ServiceMerchantConfigService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商品订单服务实现
 */
@Service
public class ProductOrderServiceImpl implements ProductOrderService {

    private static final Logger logger = LoggerFactory.getLogger(ProductOrderServiceImpl.class);

    @Autowired
    private ProductOrderMapper productOrderMapper;

    @Autowired
    private ProductOrderItemMapper productOrderItemMapper;

    @Autowired
    private ShoppingCartMapper shoppingCartMapper;

    @Autowired
    private ProductService productService;

    @Autowired
    private ProductMapper productMapper;

    /**
     * Optional dependency that stays null when no such bean exists, so payOrder checks for null
     * before using it.
     */
    @Autowired(required = false)
    private ServiceMerchantConfigService serviceMerchantConfigService;

    /**
     * 生成订单编号
     */
    private String generateOrderNo() {
        // Joins "PO", the current epoch milliseconds and a random number from 0 to 999 with no
        // zero padding: a random draw of 0.0421 gives 42, so the suffix is one to three digits
        // long.
        return "PO" + System.currentTimeMillis() + (int)(Math.random() * 1000);
    }

    /**
     * Turns the user's cart rows into one PENDING/UNPAID order. Every step shares one transaction,
     * so any RuntimeException below, including a stock failure after the inserts, undoes the
     * order, its items and the stock changes, and the cart rows remain.
     */
    @Override
    @Transactional
    public ProductOrder createOrderFromCart(String userId, String userType, List<Long> cartIds, 
                                           String shippingAddress, String contactName, String contactPhone, 
                                           String remark, String hospitalId) {
        if (cartIds == null || cartIds.isEmpty()) {
            throw new RuntimeException("购物车为空");
        }

        // 1. 查询购物车项
        List<ShoppingCart> cartItems = new ArrayList<>();
        // Each cart row must exist and belong to userId, and one bad id aborts the whole order. A
        // repeated id is loaded twice, so that product is priced, stock-decreased and deleted
        // twice.
        for (Long cartId : cartIds) {
            ShoppingCart cart = shoppingCartMapper.selectById(cartId);
            if (cart == null || !cart.getUserId().equals(userId)) {
                throw new RuntimeException("购物车记录不存在或不属于当前用户");
            }
            cartItems.add(cart);
        }

        if (cartItems.isEmpty()) {
            throw new RuntimeException("购物车为空");
        }

        // 2. 创建订单
        ProductOrder order = new ProductOrder();
        order.setOrderNo(generateOrderNo());
        order.setUserId(userId);
        order.setUserType(userType);
        order.setHospitalId(hospitalId);
        // New orders start as PENDING and UNPAID. Pay and cancel accept only an orderStatus that
        // equals this exact string.
        order.setOrderStatus("PENDING");  // 待支付
        order.setPaymentStatus("UNPAID");
        order.setShippingAddress(shippingAddress);
        order.setContactName(contactName);
        order.setContactPhone(contactPhone);
        order.setRemark(remark);
        order.setCreateTime(new Date());
        order.setUpdateTime(new Date());

        // 3. 计算订单金额并创建订单项
        BigDecimal totalAmount = BigDecimal.ZERO;
        List<ProductOrderItem> orderItems = new ArrayList<>();

        for (ShoppingCart cart : cartItems) {
            // productService.getById also increments the product's view count. Status 1 is the
            // listed state that ProductServiceImpl.create assigns by default; a missing product or
            // any other status aborts the order.
            Product product = productService.getById(cart.getProductId());
            if (product == null || product.getStatus() != 1) {
                throw new RuntimeException("产品不存在或已下架: " + cart.getProductId());
            }

            // 检查库存
            if (!productService.checkStock(cart.getProductId(), cart.getQuantity())) {
                throw new RuntimeException("库存不足: " + product.getProductName());
            }

            ProductOrderItem item = new ProductOrderItem();
            item.setOrderNo(order.getOrderNo());
            item.setProductId(product.getId());
            item.setProductCode(product.getProductCode());
            item.setProductName(product.getProductName());
            item.setProductType(product.getProductType());
            item.setProductImageUrl(product.getMainImageUrl());
            item.setPrice(product.getPrice());
            item.setQuantity(cart.getQuantity());
            // The subtotal is the current product price times the quantity, for example 19.90 × 3
            // = 59.70. totalAmount adds up all the subtotals.
            item.setSubtotal(product.getPrice().multiply(new BigDecimal(cart.getQuantity())));
            item.setCreateTime(new Date());

            orderItems.add(item);
            totalAmount = totalAmount.add(item.getSubtotal());
        }

        order.setTotalAmount(totalAmount);
        // No discount is applied, so payAmount always equals totalAmount.
        order.setDiscountAmount(BigDecimal.ZERO);
        order.setPayAmount(totalAmount);

        // 4. 保存订单
        productOrderMapper.insert(order);

        // 5. 保存订单项
        for (ProductOrderItem item : orderItems) {
            // The order id is read only after productOrderMapper.insert, so that insert must have
            // filled it in. Every item is linked to the id before the single batch insert.
            item.setOrderId(order.getId());
        }
        productOrderItemMapper.batchInsert(orderItems);

        // 6. 扣减库存
        for (ShoppingCart cart : cartItems) {
            // Stock is decreased only after both inserts. decreaseStock checks the current
            // quantity again, and a false result throws so the transaction removes the rows just
            // written.
            if (!productService.decreaseStock(cart.getProductId(), cart.getQuantity())) {
                throw new RuntimeException("库存不足: " + cart.getProductId());
            }
        }

        // 7. 删除购物车记录
        for (Long cartId : cartIds) {
            // Cart rows are deleted only after the order, its items and the stock changes are all
            // written.
            shoppingCartMapper.deleteById(cartId);
        }

        // 8. 重新查询并返回完整订单
        ProductOrder result = productOrderMapper.selectById(order.getId());
        // The order is read back rather than returning the object built here, so the caller gets
        // the stored values plus the items. The result is null if the read-back finds no row.
        if (result != null) {
            List<ProductOrderItem> items = productOrderItemMapper.selectByOrderId(order.getId());
            result.setOrderItems(items);
        }

        return result;
    }

    /**
     * Follows createOrderFromCart but takes explicit product and quantity pairs. It does no cart
     * lookup or cart cleanup, and it first checks that each line has a product id and a positive
     * quantity.
     */
    @Override
    @Transactional
    public ProductOrder createOrderDirect(String userId, String userType, List<OrderRequest.OrderItemRequest> items,
                                         String shippingAddress, String contactName, String contactPhone, 
                                         String remark, String hospitalId) {
        if (items == null || items.isEmpty()) {
            throw new RuntimeException("商品列表不能为空");
        }

        // 1. 创建订单
        ProductOrder order = new ProductOrder();
        order.setOrderNo(generateOrderNo());
        order.setUserId(userId);
        order.setUserType(userType);
        order.setHospitalId(hospitalId);
        order.setOrderStatus("PENDING");  // 待支付
        order.setPaymentStatus("UNPAID");
        order.setShippingAddress(shippingAddress);
        order.setContactName(contactName);
        order.setContactPhone(contactPhone);
        order.setRemark(remark);
        order.setCreateTime(new Date());
        order.setUpdateTime(new Date());

        // 2. 计算订单金额并创建订单项
        BigDecimal totalAmount = BigDecimal.ZERO;
        List<ProductOrderItem> orderItems = new ArrayList<>();

        for (OrderRequest.OrderItemRequest itemRequest : items) {
            if (itemRequest.getProductId() == null) {
                throw new RuntimeException("商品ID不能为空");
            }
            // The quantity must be non-null and at least 1; zero or a negative value rejects the
            // whole order before anything is written.
            if (itemRequest.getQuantity() == null || itemRequest.getQuantity() <= 0) {
                throw new RuntimeException("商品数量必须大于0");
            }

            Product product = productService.getById(itemRequest.getProductId());
            if (product == null || product.getStatus() != 1) {
                throw new RuntimeException("产品不存在或已下架: " + itemRequest.getProductId());
            }

            // 检查库存
            if (!productService.checkStock(itemRequest.getProductId(), itemRequest.getQuantity())) {
                throw new RuntimeException("库存不足: " + product.getProductName());
            }

            ProductOrderItem item = new ProductOrderItem();
            item.setOrderNo(order.getOrderNo());
            item.setProductId(product.getId());
            item.setProductCode(product.getProductCode());
            item.setProductName(product.getProductName());
            item.setProductType(product.getProductType());
            item.setProductImageUrl(product.getMainImageUrl());
            item.setPrice(product.getPrice());
            item.setQuantity(itemRequest.getQuantity());
            item.setSubtotal(product.getPrice().multiply(new BigDecimal(itemRequest.getQuantity())));
            item.setCreateTime(new Date());

            orderItems.add(item);
            totalAmount = totalAmount.add(item.getSubtotal());
        }

        order.setTotalAmount(totalAmount);
        order.setDiscountAmount(BigDecimal.ZERO);
        order.setPayAmount(totalAmount);

        // 3. 保存订单
        productOrderMapper.insert(order);

        // 4. 保存订单项
        for (ProductOrderItem item : orderItems) {
            item.setOrderId(order.getId());
        }
        productOrderItemMapper.batchInsert(orderItems);

        // 5. 扣减库存
        for (OrderRequest.OrderItemRequest itemRequest : items) {
            // Stock is decreased per request line. These lines map one-to-one onto orderItems,
            // since each request produced exactly one item.
            if (!productService.decreaseStock(itemRequest.getProductId(), itemRequest.getQuantity())) {
                throw new RuntimeException("库存不足: " + itemRequest.getProductId());
            }
        }

        // 6. 重新查询并返回完整订单
        ProductOrder result = productOrderMapper.selectById(order.getId());
        if (result != null) {
            List<ProductOrderItem> itemsList = productOrderItemMapper.selectByOrderId(order.getId());
            result.setOrderItems(itemsList);
        }

        return result;
    }

    @Override
    public ProductOrder getById(Long id) {
        ProductOrder order = productOrderMapper.selectById(id);
        // An unknown id returns null and skips the item query.
        if (order != null) {
            // 加载订单项
            List<ProductOrderItem> items = productOrderItemMapper.selectByOrderId(id);
            order.setOrderItems(items);
        }
        return order;
    }

    @Override
    public ProductOrder getByOrderNo(String orderNo) {
        ProductOrder order = productOrderMapper.selectByOrderNo(orderNo);
        if (order != null) {
            // 加载订单项
            List<ProductOrderItem> items = productOrderItemMapper.selectByOrderNo(orderNo);
            order.setOrderItems(items);
        }
        return order;
    }

    @Override
    public List<ProductOrder> getByCondition(String userId, String userType, String hospitalId, 
                                            String orderStatus, String paymentStatus, String orderNo, 
                                            int page, int size) {
        // Pages are zero-based: page 0 with size 10 gives offset 0, and page 2 with size 10 gives
        // offset 20. Each order returned then costs one more query to load its items.
        int offset = page * size;
        List<ProductOrder> orders = productOrderMapper.selectByCondition(userId, userType, hospitalId, 
                orderStatus, paymentStatus, orderNo, size, offset);
        
        // 加载每个订单的订单项
        if (orders != null && !orders.isEmpty()) {
            for (ProductOrder order : orders) {
                // An order with a null id gets no item lookup instead of failing the whole list.
                if (order.getId() != null) {
                    List<ProductOrderItem> items = productOrderItemMapper.selectByOrderId(order.getId());
                    order.setOrderItems(items);
                }
            }
        }
        
        return orders;
    }

    @Override
    public List<ProductOrder> getByUserId(String userId) {
        List<ProductOrder> orders = productOrderMapper.selectByUserId(userId);
        
        // 加载每个订单的订单项
        if (orders != null && !orders.isEmpty()) {
            // Loads items per order the same way getByCondition does, but without paging.
            for (ProductOrder order : orders) {
                if (order.getId() != null) {
                    List<ProductOrderItem> items = productOrderItemMapper.selectByOrderId(order.getId());
                    order.setOrderItems(items);
                }
            }
        }
        
        return orders;
    }

    @Override
    public List<ProductOrder> getByOrderStatus(String orderStatus) {
        List<ProductOrder> orders = productOrderMapper.selectByOrderStatus(orderStatus);
        
        // 加载每个订单的订单项
        if (orders != null && !orders.isEmpty()) {
            // Loads items per order as above, for every order with the given status.
            for (ProductOrder order : orders) {
                if (order.getId() != null) {
                    List<ProductOrderItem> items = productOrderItemMapper.selectByOrderId(order.getId());
                    order.setOrderItems(items);
                }
            }
        }
        
        return orders;
    }

    @Override
    @Transactional
    public boolean update(ProductOrder productOrder) {
        // Returns true when the mapper reports at least one affected row.
        return productOrderMapper.update(productOrder) > 0;
    }

    @Override
    @Transactional
    public boolean updateByOrderNo(ProductOrder productOrder) {
        return productOrderMapper.updateByOrderNo(productOrder) > 0;
    }

    /**
     * Cancels only a PENDING order. An unknown id returns false and any other status throws.
     * Otherwise the stock taken at creation is put back, then the status becomes CANCELLED, and
     * paymentStatus is left unchanged.
     */
    @Override
    @Transactional
    public boolean cancelOrder(Long id) {
        ProductOrder order = productOrderMapper.selectById(id);
        if (order == null) {
            return false;
        }

        // 只有待支付状态的订单可以取消
        if (!"PENDING".equals(order.getOrderStatus())) {
            throw new RuntimeException("只有待支付状态的订单可以取消");
        }

        // 恢复库存
        List<ProductOrderItem> items = productOrderItemMapper.selectByOrderId(id);
        for (ProductOrderItem item : items) {
            // Stock is restored using the quantities stored on each item at order time.
            productService.increaseStock(item.getProductId(), item.getQuantity());
        }

        // 更新订单状态
        return productOrderMapper.updateOrderStatus(id, "CANCELLED") > 0;
    }

    @Override
    @Transactional
    public boolean cancelOrderByOrderNo(String orderNo) {
        ProductOrder order = productOrderMapper.selectByOrderNo(orderNo);
        if (order == null) {
            return false;
        }
        // The inner call runs inside this method's transaction, so the status check and stock
        // restore behave exactly as in cancelOrder.
        return cancelOrder(order.getId());
    }

    /**
     * Marks a PENDING order as paid. An unknown id returns false and any other status throws;
     * otherwise the method returns true without checking the update counts.
     */
    @Override
    @Transactional
    public boolean payOrder(Long id, String paymentMethod) {
        ProductOrder order = productOrderMapper.selectById(id);
        if (order == null) {
            return false;
        }

        // 只有待支付状态的订单可以支付
        if (!"PENDING".equals(order.getOrderStatus())) {
            throw new RuntimeException("订单状态不正确，无法支付");
        }

        // 获取支付配置信息（根据hospitalId查询）
        if (order.getHospitalId() != null && serviceMerchantConfigService != null) {
            try {
                // hospitalId is stored as text, so "12" parses to organ id 12.
                Integer organId = Integer.parseInt(order.getHospitalId());
                ServiceMerchantConfig config = serviceMerchantConfigService.getByOrganId(organId);
                if (config != null) {
                    logger.info("使用支付配置: organId={}, applyId={}, applyName={}", 
                            organId, config.getApplyId(), config.getApplyName());
                } else {
                    logger.warn("医院未配置支付信息: organId={}", organId);
                }
            } catch (NumberFormatException e) {
                logger.warn("医院ID格式不正确: hospitalId={}", order.getHospitalId());
            } catch (Exception e) {
                logger.error("获取支付配置失败", e);
            }
        }

        // 更新支付状态
        productOrderMapper.updatePaymentStatus(id, "PAID", paymentMethod, new Date());
        // 更新订单状态
        productOrderMapper.updateOrderStatus(id, "PAID");

        // 增加商品销量
        List<ProductOrderItem> items = productOrderItemMapper.selectByOrderId(id);
        // Sales counts are raised through the mapper directly, with one update per item by its
        // ordered quantity.
        for (ProductOrderItem item : items) {
            productMapper.increaseSalesCount(item.getProductId(), item.getQuantity());
        }

        return true;
    }

    @Override
    @Transactional
    public boolean payOrderByOrderNo(String orderNo, String paymentMethod) {
        ProductOrder order = productOrderMapper.selectByOrderNo(orderNo);
        if (order == null) {
            return false;
        }
        return payOrder(order.getId(), paymentMethod);
    }

    /**
     * Only a PAID order moves to SHIPPED. An unknown id returns false and any other status throws.
     */
    @Override
    @Transactional
    public boolean shipOrder(Long id) {
        ProductOrder order = productOrderMapper.selectById(id);
        if (order == null) {
            return false;
        }

        // 只有已支付状态的订单可以发货
        if (!"PAID".equals(order.getOrderStatus())) {
            throw new RuntimeException("只有已支付状态的订单可以发货");
        }

        return productOrderMapper.updateOrderStatus(id, "SHIPPED") > 0;
    }

    @Override
    @Transactional
    public boolean shipOrderByOrderNo(String orderNo) {
        ProductOrder order = productOrderMapper.selectByOrderNo(orderNo);
        if (order == null) {
            return false;
        }
        return shipOrder(order.getId());
    }

    /**
     * Completes an order whose status is SHIPPED or DELIVERED. DELIVERED is accepted here, but no
     * method in this class sets it.
     */
    @Override
    @Transactional
    public boolean completeOrder(Long id) {
        ProductOrder order = productOrderMapper.selectById(id);
        if (order == null) {
            return false;
        }

        // 只有已发货或已送达状态的订单可以完成
        if (!"SHIPPED".equals(order.getOrderStatus()) && !"DELIVERED".equals(order.getOrderStatus())) {
            throw new RuntimeException("只有已发货或已送达状态的订单可以完成");
        }

        return productOrderMapper.updateOrderStatus(id, "COMPLETED") > 0;
    }

    @Override
    @Transactional
    public boolean completeOrderByOrderNo(String orderNo) {
        ProductOrder order = productOrderMapper.selectByOrderNo(orderNo);
        if (order == null) {
            return false;
        }
        return completeOrder(order.getId());
    }

    /**
     * Refunds only a PAID order, so an order already SHIPPED cannot be refunded here. The order
     * becomes CANCELLED and its payment REFUNDED, keeping the original payment method, and the
     * stock for its items is restored. Sales counts raised at payment are not reduced.
     */
    @Override
    @Transactional
    public boolean refundOrder(Long id) {
        ProductOrder order = productOrderMapper.selectById(id);
        if (order == null) {
            return false;
        }

        // 只有已支付状态的订单可以退款
        if (!"PAID".equals(order.getOrderStatus())) {
            throw new RuntimeException("只有已支付状态的订单可以退款");
        }

        // 更新订单状态
        productOrderMapper.updateOrderStatus(id, "CANCELLED");
        // 更新支付状态为已退款
        productOrderMapper.updatePaymentStatus(id, "REFUNDED", order.getPaymentMethod(), new Date());

        // 恢复库存
        List<ProductOrderItem> items = productOrderItemMapper.selectByOrderId(id);
        for (ProductOrderItem item : items) {
            productService.increaseStock(item.getProductId(), item.getQuantity());
        }

        logger.info("订单退款成功: orderId={}, orderNo={}", id, order.getOrderNo());

        return true;
    }

    @Override
    @Transactional
    public boolean refundOrderByOrderNo(String orderNo) {
        ProductOrder order = productOrderMapper.selectByOrderNo(orderNo);
        if (order == null) {
            return false;
        }
        return refundOrder(order.getId());
    }

    @Override
    @Transactional
    public boolean deleteById(Long id) {
        // Deletes only through the order mapper; item rows are not touched here.
        return productOrderMapper.deleteById(id) > 0;
    }

    @Override
    @Transactional
    public boolean deleteByOrderNo(String orderNo) {
        return productOrderMapper.deleteByOrderNo(orderNo) > 0;
    }

    @Override
    public long countByCondition(String userId, String userType, String hospitalId, 
                                String orderStatus, String paymentStatus, String orderNo) {
        // Applies the same filters as getByCondition without paging, giving the total row count
        // for working out the number of pages.
        return productOrderMapper.countByCondition(userId, userType, hospitalId, 
                orderStatus, paymentStatus, orderNo);
    }
}
