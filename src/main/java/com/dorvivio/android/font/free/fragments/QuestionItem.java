/*
 * Reads one survey question from a JSON object, keeping its text and copying its answers, in array
 * order, into a fixed array.
 */
package com.dorvivio.android.font.free.fragments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question of survey.json: its text and the texts of its answers.
 */
public class QuestionItem {
    private final String question;
    private final String[] answers;

    /**
     * A missing "question" or "answers" key throws JSONException, so no half-built item is made.
     */
    public QuestionItem(JSONObject jObject) throws JSONException {
        question = jObject.getString("question");
        JSONArray jAnswers = jObject.getJSONArray("answers");
        answers = new String[jAnswers.length()];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = jAnswers.getString(i);
        }
    }

    public String getQuestionQuestion() {
        return question;
    }

    /**
     * Returns the held array itself, so a caller's changes show in this item.
     */
    public String[] getQuestionAnswers() {
        return answers;
    }
}
