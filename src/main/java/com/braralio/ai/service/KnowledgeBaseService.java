/*
 * Looks up a stored answer for a question; an empty Optional means nothing was found.
 */
package com.braralio.ai.service;

import java.util.Optional;

public interface KnowledgeBaseService {
    Optional<String> queryLocalDatabase(String question);
}
