/*
 * Serves product create, read, update and delete over HTTP under /api/product. Each handler checks
 * the request and, for writes, copies request fields into a new Product. It then calls
 * ProductService and wraps the result in BaseResponse. Nothing is thrown to the caller: a failed
 * check returns code "400", a failed lookup by code returns "404", and any exception is caught,
 * logged and returned as "500" with its message. All writes take a JSON body via POST, and every
 * write except create finds its product by productCode.
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.Product;
import com.braralio.ai.model.ProductRequest;
import com.braralio.ai.service.ProductService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 产品管理控制器
 */
@RestController
@RequestMapping("/api/product")
@CrossOrigin(origins = "*")
public class ProductController {
    /**
     * Shared by all handlers, which log entry and success at info level and failures at error
     * level. The exception is the final argument, so SLF4J prints its stack trace.
     */
    private static final Logger logger = LoggerFactory.getLogger(ProductController.class);

    /**
     * This is the controller's only dependency and it holds no per-request state, so handlers do
     * not affect each other across calls.
     */
    @Autowired
    private ProductService productService;

    /**
     * 1. 创建产品
     */
    @PostMapping
    public BaseResponse<Product> create(@RequestBody ProductRequest request) {
        // Wrapping the whole body means an exception from the service becomes a "500" BaseResponse
        // instead of reaching Spring's own error handling.
        try {
            // Logging comes before the checks, so rejected requests are recorded too.
            logger.info("创建产品: productName={}, productType={}", 
                request.getProductName(), request.getProductType());
            
            // 参数校验
            if (request.getProductName() == null || request.getProductName().isEmpty()) {
                return BaseResponse.error("400", "产品名称不能为空");
            }
            if (request.getCategoryCode() == null || request.getCategoryCode().isEmpty()) {
                return BaseResponse.error("400", "分类编码不能为空");
            }
            if (request.getProductType() == null || request.getProductType().isEmpty()) {
                return BaseResponse.error("400", "产品类型不能为空");
            }
            // Only null is rejected here; a zero or negative price reaches the service as given.
            if (request.getPrice() == null) {
                return BaseResponse.error("400", "价格不能为空");
            }
            
            // productCode is not copied, so any code sent in a create body is ignored. Optional
            // fields such as originalPrice, unit and stockQuantity are passed on even when null.
            Product product = new Product();
            product.setProductName(request.getProductName());
            product.setCategoryCode(request.getCategoryCode());
            product.setProductType(request.getProductType());
            product.setPrice(request.getPrice());
            product.setOriginalPrice(request.getOriginalPrice());
            product.setUnit(request.getUnit());
            product.setStockQuantity(request.getStockQuantity());
            product.setDescription(request.getDescription());
            product.setDetailHtml(request.getDetailHtml());
            product.setMainImageUrl(request.getMainImageUrl());
            product.setImageUrls(request.getImageUrls());
            product.setSpecifications(request.getSpecifications());
            product.setStatus(request.getStatus());
            product.setIsRecommended(request.getIsRecommended());
            product.setSortOrder(request.getSortOrder());
            product.setHospitalId(request.getHospitalId());
            
            // result.getId() is called right after, so a null return from the service would throw
            // and be reported as "500".
            Product result = productService.create(product);
            logger.info("创建产品成功: id={}", result.getId());
            
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("创建产品失败", e);
            // The client sees the raw exception message appended to the fixed text.
            return BaseResponse.error("500", "创建产品失败: " + e.getMessage());
        }
    }

    /**
     * 2. 根据产品编码查询产品
     */
    @GetMapping("/detail")
    public BaseResponse<Product> getByProductCode(@RequestParam String productCode) {
        try {
            logger.info("根据产品编码查询产品: productCode={}", productCode);
            
            // A null result is read as "not found". This is the only handler that answers "404".
            Product result = productService.getByProductCode(productCode);
            
            if (result == null) {
                return BaseResponse.error("404", "产品不存在");
            }
            
            logger.info("查询产品成功: productCode={}", productCode);
            
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询产品失败: productCode={}", productCode, e);
            return BaseResponse.error("500", "查询产品失败: " + e.getMessage());
        }
    }

    /**
     * 3. 分页查询产品列表
     */
    @GetMapping
    public BaseResponse<List<Product>> getByCondition(
            @RequestParam(required = false) String categoryCode,
            @RequestParam(required = false) String productType,
            @RequestParam(required = false) Integer status,
            @RequestParam(required = false) String hospitalId,
            @RequestParam(required = false) String keyword,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        // page defaults to 0 and size to 20, and both go to the service without range checks.
        // Unset filters are passed as null. hospitalId and keyword are forwarded but left out of
        // the log line.
        try {
            logger.info("分页查询产品列表: categoryCode={}, productType={}, status={}, page={}, size={}", 
                categoryCode, productType, status, page, size);
            
            List<Product> result = productService.getByCondition(
                categoryCode, productType, status, hospitalId, keyword, page, size);
            
            // Only the items of the requested page are returned, with no total count, so a client
            // cannot work out the number of pages from this response.
            logger.info("分页查询产品列表成功: 数量={}", result.size());
            
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("分页查询产品列表失败", e);
            return BaseResponse.error("500", "分页查询产品列表失败: " + e.getMessage());
        }
    }

    /**
     * 4. 根据分类编码查询产品列表
     */
    @GetMapping("/category/{categoryCode}")
    public BaseResponse<List<Product>> getByCategoryCode(@PathVariable String categoryCode) {
        try {
            logger.info("根据分类查询产品: categoryCode={}", categoryCode);
            
            // The route requires the path segment, so no null check is made. A category with no
            // products returns success with an empty list, not "404".
            List<Product> result = productService.getByCategoryCode(categoryCode);
            
            logger.info("查询产品成功: categoryCode={}, 数量={}", categoryCode, result.size());
            
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询产品失败: categoryCode={}", categoryCode, e);
            return BaseResponse.error("500", "查询产品失败: " + e.getMessage());
        }
    }

    /**
     * 5. 根据产品类型查询产品列表
     */
    @GetMapping("/type/{type}")
    public BaseResponse<List<Product>> getByProductType(@PathVariable String type) {
        try {
            logger.info("根据类型查询产品: type={}", type);
            
            // As with category lookup, no matches give a successful empty list.
            List<Product> result = productService.getByProductType(type);
            
            logger.info("查询产品成功: type={}, 数量={}", type, result.size());
            
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询产品失败: type={}", type, e);
            return BaseResponse.error("500", "查询产品失败: " + e.getMessage());
        }
    }

    /**
     * 6. 更新产品
     */
    @PostMapping("/update")
    public BaseResponse<Product> update(@RequestBody ProductRequest request) {
        try {
            logger.info("更新产品: productCode={}", request.getProductCode());
            
            // Only productCode is required for an update. The other fields may be null, and
            // whether a null overwrites the stored value is up to updateByProductCode.
            if (request.getProductCode() == null || request.getProductCode().isEmpty()) {
                return BaseResponse.error("400", "产品编码不能为空");
            }
            
            // Unlike create, productCode is copied here because the service uses it to find the
            // product to change.
            Product product = new Product();
            product.setProductCode(request.getProductCode());
            product.setProductName(request.getProductName());
            product.setCategoryCode(request.getCategoryCode());
            product.setProductType(request.getProductType());
            product.setPrice(request.getPrice());
            product.setOriginalPrice(request.getOriginalPrice());
            product.setUnit(request.getUnit());
            product.setStockQuantity(request.getStockQuantity());
            product.setDescription(request.getDescription());
            product.setDetailHtml(request.getDetailHtml());
            product.setMainImageUrl(request.getMainImageUrl());
            product.setImageUrls(request.getImageUrls());
            product.setSpecifications(request.getSpecifications());
            product.setStatus(request.getStatus());
            product.setIsRecommended(request.getIsRecommended());
            product.setSortOrder(request.getSortOrder());
            product.setHospitalId(request.getHospitalId());
            
            // A false result is reported as "400" with a hint that the product may not exist,
            // rather than as "404".
            boolean success = productService.updateByProductCode(product);
            
            if (!success) {
                return BaseResponse.error("400", "更新失败，产品可能不存在");
            }
            
            // Reading the product back makes the response show what is stored after the update,
            // not the partly filled request object. If the product were gone by this call, the
            // response would be a success carrying null.
            Product result = productService.getByProductCode(request.getProductCode());
            logger.info("更新产品成功: productCode={}", request.getProductCode());
            
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("更新产品失败: productCode={}", request.getProductCode(), e);
            return BaseResponse.error("500", "更新产品失败: " + e.getMessage());
        }
    }

    /**
     * 7. 更新产品状态
     */
    @PostMapping("/update-status")
    public BaseResponse<String> updateStatus(@RequestBody ProductRequest request) {
        try {
            logger.info("更新产品状态: productCode={}, status={}", 
                request.getProductCode(), request.getStatus());
            
            // Status is checked only for null, so any integer is accepted and passed on.
            if (request.getProductCode() == null || request.getProductCode().isEmpty()) {
                return BaseResponse.error("400", "产品编码不能为空");
            }
            if (request.getStatus() == null) {
                return BaseResponse.error("400", "状态不能为空");
            }
            
            // Only the status is sent to the service. Other fields in the body are ignored by this
            // endpoint.
            boolean success = productService.updateStatusByProductCode(
                request.getProductCode(), request.getStatus());
            
            if (!success) {
                return BaseResponse.error("400", "更新失败，产品可能不存在");
            }
            
            logger.info("更新产品状态成功: productCode={}, status={}", 
                request.getProductCode(), request.getStatus());
            
            // The success payload is a fixed message, not the updated product.
            return BaseResponse.success("状态更新成功");
        } catch (Exception e) {
            logger.error("更新产品状态失败: productCode={}, status={}", 
                request.getProductCode(), request.getStatus(), e);
            return BaseResponse.error("500", "更新产品状态失败: " + e.getMessage());
        }
    }

    /**
     * 8. 更新库存
     */
    @PostMapping("/update-stock")
    public BaseResponse<String> updateStock(@RequestBody ProductRequest request) {
        try {
            logger.info("更新产品库存: productCode={}, stockQuantity={}", 
                request.getProductCode(), request.getStockQuantity());
            
            if (request.getProductCode() == null || request.getProductCode().isEmpty()) {
                return BaseResponse.error("400", "产品编码不能为空");
            }
            // Only null is rejected, so a negative quantity reaches the service as given.
            if (request.getStockQuantity() == null) {
                return BaseResponse.error("400", "库存数量不能为空");
            }
            
            // The quantity is passed exactly as sent. What counts as success is decided by the
            // service's boolean.
            boolean success = productService.updateStockByProductCode(
                request.getProductCode(), request.getStockQuantity());
            
            if (!success) {
                return BaseResponse.error("400", "更新失败，产品可能不存在");
            }
            
            logger.info("更新产品库存成功: productCode={}, stockQuantity={}", 
                request.getProductCode(), request.getStockQuantity());
            
            // As with status, success returns a fixed message and not the product.
            return BaseResponse.success("库存更新成功");
        } catch (Exception e) {
            logger.error("更新产品库存失败: productCode={}, stockQuantity={}", 
                request.getProductCode(), request.getStockQuantity(), e);
            return BaseResponse.error("500", "更新产品库存失败: " + e.getMessage());
        }
    }

    /**
     * 9. 删除产品
     */
    @PostMapping("/delete")
    public BaseResponse<String> delete(@RequestBody ProductRequest request) {
        try {
            logger.info("删除产品: productCode={}", request.getProductCode());
            
            // Deletion needs only the product code. Other fields in the body are ignored.
            if (request.getProductCode() == null || request.getProductCode().isEmpty()) {
                return BaseResponse.error("400", "产品编码不能为空");
            }
            
            // A false return, for example when no product has this code, is reported as "400",
            // matching the update endpoints.
            boolean success = productService.deleteByProductCode(request.getProductCode());
            
            if (!success) {
                return BaseResponse.error("400", "删除失败，产品可能不存在");
            }
            
            logger.info("删除产品成功: productCode={}", request.getProductCode());
            
            return BaseResponse.success("删除成功");
        } catch (Exception e) {
            logger.error("删除产品失败: productCode={}", request.getProductCode(), e);
            return BaseResponse.error("500", "删除产品失败: " + e.getMessage());
        }
    }
}
