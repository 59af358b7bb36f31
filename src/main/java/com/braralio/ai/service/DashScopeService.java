/*
 * Turns one input string into one generated response string.
 */
package com.braralio.ai.service;

/**
 * AI供应商:通义千问API的接口。
 * */
public interface DashScopeService {

    String generateResponse(String input);
}
