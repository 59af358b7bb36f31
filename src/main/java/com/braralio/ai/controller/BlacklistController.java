/*
 * Keeps one Redis set of blocked user IDs and exposes add, remove, membership-check and list
 * operations on it over HTTP. Every handler uses the injected RedisTemplate's set operations on
 * the same key, so all instances sharing that Redis see one list. Each handler catches any
 * exception, logs only its message and returns a "500" error response.
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/blacklist")
public class BlacklistController {

    private static final Logger log = LoggerFactory.getLogger(BlacklistController.class);

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    /**
     * All four endpoints read or write this one key. Renaming it leaves the existing entries
     * behind under the old key.
     */
    private static final String BLACKLIST_KEY = "user:blacklist";  // Redis key for blacklist

    @PostMapping("/add")
    public BaseResponse<?> addToBlacklist(@RequestParam String userId) {
        try {
            // Because this is a set, adding a user who is already listed changes nothing, and the
            // call still reports success.
            redisTemplate.opsForSet().add(BLACKLIST_KEY, userId);
            log.info("User [{}] added to blacklist", userId);
            return BaseResponse.success("User added to blacklist");
        } catch (Exception e) {
            log.error("Error adding user to blacklist: {}", e.getMessage());
            return BaseResponse.error("500", "Failed to add user to blacklist");
        }
    }

    @PostMapping("/remove")
    public BaseResponse<?> removeFromBlacklist(@RequestParam String userId) {
        try {
            // Removing an ID that is not in the set does not fail, so the success message is
            // returned whether or not anything was removed.
            redisTemplate.opsForSet().remove(BLACKLIST_KEY, userId);
            log.info("User [{}] removed from blacklist", userId);
            return BaseResponse.success("User removed from blacklist");
        } catch (Exception e) {
            log.error("Error removing user from blacklist: {}", e.getMessage());
            return BaseResponse.error("500", "Failed to remove user from blacklist");
        }
    }

    @GetMapping("/check")
    public BaseResponse<?> isUserBlacklisted(@RequestParam String userId) {
        try {
            // The Boolean comes straight from Redis and is returned unchanged as the response
            // data.
            Boolean isBlacklisted = redisTemplate.opsForSet().isMember(BLACKLIST_KEY, userId);
            return BaseResponse.success(isBlacklisted);
        } catch (Exception e) {
            log.error("Error checking blacklist: {}", e.getMessage());
            return BaseResponse.error("500", "Failed to check blacklist");
        }
    }

    @GetMapping("/list")
    public BaseResponse<?> getBlacklist() {
        try {
            Set<String> blacklistedUsers = redisTemplate.opsForSet().members(BLACKLIST_KEY);
            return BaseResponse.success(blacklistedUsers);
        } catch (Exception e) {
            log.error("Error retrieving blacklist: {}", e.getMessage());
            return BaseResponse.error("500", "Failed to retrieve blacklist");
        }
    }
}
