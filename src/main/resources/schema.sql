-- 启动时执行（spring.sql.init），表已存在则跳过

CREATE TABLE IF NOT EXISTS tenant (
    id           VARCHAR(9)   NOT NULL PRIMARY KEY COMMENT '9位数字租户ID',
    tenant_name  VARCHAR(128) NULL COMMENT '租户名称',
    is_deleted   TINYINT      NOT NULL DEFAULT 0 COMMENT '逻辑删除：1 已删除',
    create_time  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT = '租户';

CREATE TABLE IF NOT EXISTS conversion (
    id               VARCHAR(64)  NOT NULL PRIMARY KEY COMMENT 'Coze 会话ID',
    user_id          VARCHAR(64)  NOT NULL COMMENT '用户ID',
    conversion_name  VARCHAR(255) NOT NULL COMMENT '会话名称',
    is_deleted       TINYINT      NOT NULL DEFAULT 0 COMMENT '逻辑删除：1 已删除',
    create_time      DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time      DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    KEY idx_conversion_user (user_id)
) DEFAULT CHARSET = utf8mb4 COMMENT = '会话';

CREATE TABLE IF NOT EXISTS chat_message (
    id             BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
    from_user      VARCHAR(64) NULL COMMENT '发送者',
    to_user        VARCHAR(64) NULL COMMENT '接收者',
    message        TEXT        NULL COMMENT '消息内容',
    conversion_id  VARCHAR(64) NULL COMMENT '会话ID',
    msg_type       VARCHAR(32) NULL COMMENT '消息类型',
    delivered      INT         NOT NULL DEFAULT 0 COMMENT '是否已交付',
    create_time    DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY idx_chat_message_conversion (conversion_id)
) DEFAULT CHARSET = utf8mb4 COMMENT = '聊天消息';

CREATE TABLE IF NOT EXISTS medical_doc (
    id           BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    title        VARCHAR(255) NOT NULL COMMENT '标题',
    content      TEXT         NULL COMMENT '内容',
    embedding    LONGTEXT     NULL COMMENT '向量（JSON 数组）',
    create_time  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4 COMMENT = '医学文档';

CREATE TABLE IF NOT EXISTS product (
    id              BIGINT        NOT NULL AUTO_INCREMENT PRIMARY KEY,
    product_code    VARCHAR(64)   NOT NULL COMMENT '产品编码',
    product_name    VARCHAR(255)  NOT NULL COMMENT '产品名称',
    category_code   VARCHAR(64)   NOT NULL COMMENT '分类编码',
    product_type    VARCHAR(32)   NOT NULL COMMENT '产品类型',
    price           DECIMAL(12,2) NOT NULL COMMENT '价格',
    original_price  DECIMAL(12,2) NULL COMMENT '原价',
    unit            VARCHAR(16)   NULL COMMENT '单位',
    stock_quantity  INT           NOT NULL DEFAULT 0 COMMENT '库存，-1 表示无限库存',
    description     TEXT          NULL,
    detail_html     TEXT          NULL,
    main_image_url  VARCHAR(512)  NULL,
    image_urls      TEXT          NULL,
    specifications  TEXT          NULL,
    status          INT           NOT NULL DEFAULT 1 COMMENT '1 上架',
    is_recommended  INT           NOT NULL DEFAULT 0,
    sort_order      INT           NOT NULL DEFAULT 0,
    hospital_id     VARCHAR(64)   NULL COMMENT '医院ID',
    sales_count     INT           NOT NULL DEFAULT 0,
    view_count      INT           NOT NULL DEFAULT 0,
    create_time     DATETIME      NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time     DATETIME      NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    UNIQUE KEY uk_product_code (product_code)
) DEFAULT CHARSET = utf8mb4 COMMENT = '商品/服务';

CREATE TABLE IF NOT EXISTS shopping_cart (
    id           BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id      VARCHAR(64) NOT NULL COMMENT '用户ID',
    user_type    VARCHAR(32) NULL COMMENT '用户类型',
    product_id   BIGINT      NOT NULL COMMENT '产品ID',
    quantity     INT         NOT NULL DEFAULT 1 COMMENT '数量',
    hospital_id  VARCHAR(64) NULL COMMENT '医院ID',
    create_time  DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time  DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    KEY idx_cart_user (user_id)
) DEFAULT CHARSET = utf8mb4 COMMENT = '购物车';

CREATE TABLE IF NOT EXISTS product_order (
    id                BIGINT        NOT NULL AUTO_INCREMENT PRIMARY KEY,
    order_no          VARCHAR(64)   NOT NULL COMMENT '订单号',
    user_id           VARCHAR(64)   NOT NULL COMMENT '用户ID',
    user_type         VARCHAR(32)   NULL,
    hospital_id       VARCHAR(64)   NULL,
    order_status      VARCHAR(32)   NOT NULL COMMENT 'PENDING、PAID、SHIPPED、DELIVERED、COMPLETED、CANCELLED',
    payment_status    VARCHAR(32)   NOT NULL COMMENT 'UNPAID、PAID、REFUNDED',
    payment_method    VARCHAR(32)   NULL,
    payment_time      DATETIME      NULL,
    total_amount      DECIMAL(12,2) NOT NULL DEFAULT 0,
    discount_amount   DECIMAL(12,2) NOT NULL DEFAULT 0,
    pay_amount        DECIMAL(12,2) NOT NULL DEFAULT 0,
    shipping_address  VARCHAR(512)  NULL,
    contact_name      VARCHAR(64)   NULL,
    contact_phone     VARCHAR(32)   NULL,
    remark            VARCHAR(512)  NULL,
    create_time       DATETIME      NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time       DATETIME      NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    UNIQUE KEY uk_order_no (order_no),
    KEY idx_order_user (user_id)
) DEFAULT CHARSET = utf8mb4 COMMENT = '商品订单';

CREATE TABLE IF NOT EXISTS product_order_item (
    id                 BIGINT        NOT NULL AUTO_INCREMENT PRIMARY KEY,
    order_id           BIGINT        NOT NULL,
    order_no           VARCHAR(64)   NOT NULL,
    product_id         BIGINT        NOT NULL,
    product_code       VARCHAR(64)   NULL,
    product_name       VARCHAR(255)  NULL,
    product_type       VARCHAR(32)   NULL,
    product_image_url  VARCHAR(512)  NULL,
    price              DECIMAL(12,2) NOT NULL,
    quantity           INT           NOT NULL,
    subtotal           DECIMAL(12,2) NOT NULL,
    create_time        DATETIME      NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY idx_item_order (order_id),
    CONSTRAINT fk_item_order FOREIGN KEY (order_id) REFERENCES product_order (id) ON DELETE CASCADE
) DEFAULT CHARSET = utf8mb4 COMMENT = '商品订单明细';

CREATE TABLE IF NOT EXISTS service_merchant_config (
    x_id           BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    x_create_time  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    x_update_time  DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    x_remark       VARCHAR(512) NULL,
    status         INT          NOT NULL DEFAULT 1,
    merchant_seq   VARCHAR(64)  NULL,
    app_code       VARCHAR(64)  NULL,
    organ_name     VARCHAR(255) NULL,
    biz_sys_seq    VARCHAR(64)  NULL,
    apply_id       VARCHAR(128) NULL,
    apply_key      VARCHAR(256) NULL,
    apply_name     VARCHAR(255) NULL,
    organ_id       INT          NOT NULL,
    KEY idx_merchant_organ (organ_id)
) DEFAULT CHARSET = utf8mb4 COMMENT = '服务商商户配置';
