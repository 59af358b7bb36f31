/*
 * Generic reply envelope of a string code, a message and an optional payload, normally built
 * through the two factories.
 */
package com.braralio.ai.model;

/**
 * 统一响应结构：code 为 "200" 表示成功，其余为错误码
 */
public class BaseResponse<T> {
    // 响应码
    private String code;
    // 响应消息
    private String message;
    // 响应数据
    private T data;

    /**
     * The no-arg constructor and setters let JSON libraries rebuild the envelope when
     * deserializing.
     */
    public BaseResponse() {
    }

    public BaseResponse(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Success always carries code "200" and message "success"; a null data argument still yields a
     * success.
     */
    public static <T> BaseResponse<T> success(T data) {
        return new BaseResponse<>("200", "success", data);
    }

    /**
     * Error replies leave data null; the code is not checked, so "200" here would read as success
     * to clients.
     */
    public static <T> BaseResponse<T> error(String code, String message) {
        return new BaseResponse<>(code, message, null);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
