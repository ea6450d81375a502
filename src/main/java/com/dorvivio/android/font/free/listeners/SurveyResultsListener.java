/*
 * One callback that tells the result page an answer has changed.
 */
package com.dorvivio.android.font.free.listeners;

/**
 * Implemented by the result page, which refreshes when an answer changes.
 */
public interface SurveyResultsListener {
    void onResultsChange();
}
