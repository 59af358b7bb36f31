/*
 * Inserts a chat message through the mapper, then logs its conversion id, sender and recipient at
 * info level. If the insert throws, the log line is never reached.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.ChatMessageMapper;
import com.braralio.ai.model.ChatMessage;
import com.braralio.ai.service.ChatService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChatServiceImpl implements ChatService {

    private static final Logger log = LoggerFactory.getLogger(ChatServiceImpl.class);

    @Autowired
    private ChatMessageMapper chatMessageMapper;

    @Override
    public void saveMessage(ChatMessage message) {
        chatMessageMapper.insertMessage(message);
        log.info("聊天消息已保存: conversionId={}, from={}, to={}", message.getConversionId(),
                message.getFromUser(), message.getToUser());
    }
}
