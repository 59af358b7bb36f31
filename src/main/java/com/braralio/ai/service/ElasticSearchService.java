/*
 * Searches medical documents by query text and returns the matches as a list of strings.
 */
package com.braralio.ai.service;

import java.util.List;

public interface ElasticSearchService {
    List<String> searchMedicalDocs(String query);
}
