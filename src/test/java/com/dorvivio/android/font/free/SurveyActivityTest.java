package com.dorvivio.android.font.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvivio.android.font.free.fragments.PageFragmentResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest's launcher intent names, as the device would. */
    private SurveyActivity start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends SurveyActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(SurveyActivity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private static Fragment page(SurveyActivity activity, int position) {
        return (Fragment) activity.mPager.getAdapter().instantiateItem(activity.mPager, position);
    }

    private static void tapAnswer(SurveyActivity activity, int position) {
        ListView answers = page(activity, activity.mPager.getCurrentItem()).getView().findViewById(R.id.listView);
        answers.performItemClick(answers.getAdapter().getView(position, null, answers), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** The question texts the pager's question pages are built from, in page order. */
    private static List<String> questions(SurveyActivity activity) throws Exception {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) activity.mPager.getAdapter();
        List<String> questions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            String json = adapter.getItem(i).getArguments().getString("Survey_Json");
            questions.add(new JSONObject(json).getString("question"));
        }
        return questions;
    }

    @Test
    public void opensTheDaysSurvey() throws Exception {
        SurveyActivity activity = start();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Font survey", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        JSONArray survey = activity.getSurveyAsset("survey.json");
        JSONObject first = survey.getJSONObject(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % survey.length());
        Fragment page = page(activity, 0);
        assertEquals(first.getString("question"), text(page, R.id.question));
        ListView answers = page.getView().findViewById(R.id.listView);
        assertEquals(first.getJSONArray("answers").length(), answers.getCount());
        TextView answer = (TextView) answers.getAdapter().getView(1, null, answers);
        assertEquals(first.getJSONArray("answers").getString(1), answer.getText().toString());
        // Three fonts: two questions of two answers each reach them, then the result page.
        assertEquals(3, activity.mPager.getAdapter().getCount());
        activity.mPager.setCurrentItem(2);
        assertTrue(page(activity, 2) instanceof PageFragmentResult);
    }
}
