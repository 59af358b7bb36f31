/*
 * Records one user login event per call.
 */
package com.braralio.ai.service;

import com.braralio.ai.model.UserLoginRecord;

public interface UserLoginRecordService {
    void recordLogin(UserLoginRecord loginRecord);
}
