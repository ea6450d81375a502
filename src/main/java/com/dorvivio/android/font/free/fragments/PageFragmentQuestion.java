/*
 * Shows one survey question with its answers as a list. create() stores the question JSON as a
 * string argument, and setupFragmentView parses it after views are injected, sets the question
 * text and fills the list. Tapping a row passes its position to the host, which must implement
 * NavigationSurveyListener.
 */
package com.dorvivio.android.font.free.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvivio.android.font.free.R;
import com.dorvivio.android.font.free.listeners.NavigationSurveyListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_question)
public class PageFragmentQuestion extends Fragment {
    @SystemService
    LayoutInflater inflater;
    @ViewById
    protected TextView question;
    @ViewById
    protected ListView listView;
    private ArrayAdapter<AnswerItem> mAdapter;
    private NavigationSurveyListener mCallback;

    /**
     * A Bundle cannot hold a JSONObject, so the question travels as a string. The generated
     * PageFragmentQuestion_ subclass is instantiated because it performs the annotation-driven
     * view injection.
     */
    public static PageFragmentQuestion create(JSONObject jObject) {
        Bundle bundle = new Bundle();
        bundle.putString("Survey_Json", jObject.toString());
        PageFragmentQuestion fragment = new PageFragmentQuestion_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement
        // NavigationSurveyListener.
        mCallback = (NavigationSurveyListener) activity;
    }

    @ItemClick(R.id.listView)
    protected void questionListItemClicked(int selected) {
        if (mCallback != null)
            mCallback.nextFragment(selected);
    }

    @AfterViews
    protected void setupFragmentView() {
        // Must run before addAnswers, which adds items to mAdapter. If the JSON fails to parse,
        // the page is left with no question and an empty list.
        setupAdapter();

        Bundle args = getArguments();
        String jSurvey = args.getString("Survey_Json");

        try {
            JSONObject jsonObject = new JSONObject(jSurvey);
            QuestionItem currentQuestion = new QuestionItem(jsonObject);
            question.setText(currentQuestion.getQuestionQuestion());
            addAnswers(currentQuestion.getQuestionAnswers());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void setupAdapter() {
        // The resource id is 0 because getView is overridden and inflates its own row layout. The
        // ViewHolder tag keeps recycled rows from looking up the TextView again.
        mAdapter = new ArrayAdapter<AnswerItem>(getActivity(), 0) {
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_question, null);
                    holder = new ViewHolder();
                    holder.answer = convertView.findViewById(R.id.answer);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                AnswerItem item = getItem(position);
                holder.answer.setText(item.getAnswer());

                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
    }

    protected void addAnswers(String[] answers) {
        if (mAdapter != null) {
            // Clearing first means a repeated call replaces the answers instead of appending to
            // them.
            mAdapter.clear();
        }
        for (String answer : answers) {
            mAdapter.add(new AnswerItem(answer));
        }
        mAdapter.notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView answer;
    }
}
