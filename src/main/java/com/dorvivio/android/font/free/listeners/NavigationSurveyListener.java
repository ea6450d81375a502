/*
 * Callbacks the survey pages use to advance with an answer, read the result, apply and finish.
 */
package com.dorvivio.android.font.free.listeners;

/**
 * Implemented by the activity that hosts the survey pages; the pages call it.
 */
public interface NavigationSurveyListener {
    void nextFragment(int answerIndex);

    int getResult();

    void apply();

    void done();
}
