/*
 * MyBatis mapper that writes one ChatMessage; the int is the affected row count.
 */
package com.braralio.ai.mapper;

import com.braralio.ai.model.ChatMessage;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ChatMessageMapper {
    int insertMessage(ChatMessage message);
}
