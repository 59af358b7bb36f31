/*
 * Forwards two POST requests to WeComService and returns its BaseResponse unchanged. One sends a
 * posted ChatMessage; the other lists external contacts.
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.ChatMessage;
import com.braralio.ai.wecom.service.WeComService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/wecom")
public class WeComController {

    @Autowired
    private WeComService weComService;

    @PostMapping("/send")
    public BaseResponse<String> sendMessage(@RequestBody ChatMessage message) {
        return weComService.sendMessageToWeCom(message);
    }

    @PostMapping("/contacts")
    public BaseResponse<List<String>> getExternalContacts(@RequestBody ChatMessage message) {
        // Only fromUser of the posted message is read and passed to the service; the other fields
        // are ignored.
        return weComService.getExternalContacts(message.getFromUser());
    }

}
