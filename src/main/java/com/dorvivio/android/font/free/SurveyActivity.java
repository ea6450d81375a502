/*
 * Runs a short survey in a ViewPager and then shows a font result page. The questions come from a
 * JSON array in assets, and a slice of them is chosen by the day of the year. The pager shows one
 * question page for each chosen entry and one result page at the end. Each answer tap records the
 * tapped answer index for the current page, moves the pager forward and asks the result page to
 * recompute from the sum of recorded indices. Back, up and done all end through done(), which
 * either finishes at once for subscribed users or waits on an interstitial ad with an eight-second
 * fallback. setupPager must count the fonts before calling getSurvey, because the question slice
 * is capped by that count.
 */
package com.dorvivio.android.font.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvivio.android.font.free.fragments.PageFragmentQuestion;
import com.dorvivio.android.font.free.fragments.PageFragmentResult;
import com.dorvivio.android.font.free.listeners.NavigationSurveyListener;
import com.dorvivio.android.font.free.listeners.SurveyResultsListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_survey)
public class SurveyActivity extends AppCompatActivity implements NavigationSurveyListener {
    LayoutInflater inflater;
    @ViewById
    protected ViewPager mPager;
    private List<JSONObject> surveys;
    /**
     * Keyed by pager position, so answering the same page again replaces its earlier index instead
     * of adding a second one.
     */
    private Map<Integer, Integer> selectionMap;
    /**
     * Lets the delayed runnables in done() and the ad listener reach the activity and check
     * whether it is already finishing.
     */
    WeakReference<Activity> weakReference;
    /**
     * Stays null until the adapter builds the result page, so nextFragment skips the notification
     * before then.
     */
    private SurveyResultsListener mResultsListener;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    /**
     * Starts at 6 and is replaced by the number of font assets. It caps how many answers, in
     * total, the chosen questions may offer.
     */
    private int fontCount = 6;

    private InterstitialAd admobAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weakReference = new WeakReference<Activity>(this);
        // Read later in done() for the "Subscribed" flag, which decides between finishing at once
        // and showing an ad.
        prefs = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
    }

    @AfterViews
    protected void setupPager() {
        // Runs after view injection, so mPager is set by the time getSurvey attaches the adapter.
        // Files with "NUMERALS" in their name are left out of the count. If listing the fonts
        // folder throws, fontCount keeps its default of 6.
        getSupportActionBar().setTitle(R.string.survey_title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            List<String> typefaces = new ArrayList<>();
            for (String face : Arrays.asList(getAssets().list("fonts"))) {
                if (!face.contains("NUMERALS")) {
                    typefaces.add(face);
                }
            }
            fontCount = typefaces.size();
        } catch (IOException ignored) {
        }

        getSurvey();
    }

    /**
     * Sends the action-bar up button down the same exit path as the back key.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never steps to the previous page; it always leaves through done().
        done();
    }

    private void getSurvey() {
        // Cleared here so a fresh survey starts with no recorded answers.
        selectionMap = new HashMap<>();
        JSONArray jSurvey = getSurveyAsset("survey.json");
        addQuestions(jSurvey);

        // Created only after addQuestions has filled surveys, because getCount reads
        // surveys.size().
        PagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
    }

    /**
     * Reads the whole asset in one read, using available() as the buffer size, and decodes it as
     * UTF-8. Any failure is printed and null is returned.
     */
    public JSONArray getSurveyAsset(String fileName) {
        JSONArray obj;
        try {
            AssetManager am = getAssets();
            InputStream is = am.open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            obj = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    protected void addQuestions(JSONArray jQuestions) {
        surveys = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);

        // The start point moves daily. For example, with 10 questions on day 45 the offset is 5,
        // so entries are taken in the order 5 to 9 and then 0 to 4.
        int questionOffset = dayOfYear % jQuestions.length();
        try {
            int currentAnswerCount = 0;
            for (int i = 0; i < jQuestions.length(); i++) {
                // Questions keep being added while the running answer total is below fontCount.
                // With fontCount 6 and four answers per question, the first brings the total to 4
                // and the second to 8, so only two are used. An exception keeps the questions
                // added so far.
                if (currentAnswerCount < fontCount) {
                    int index = i + questionOffset;
                    // The offset and i are each below the length, so their sum is below twice the
                    // length and one subtraction wraps it into range.
                    if (index >= jQuestions.length()) {
                        index -= jQuestions.length();
                    }
                    JSONObject newObj = jQuestions.getJSONObject(index);
                    surveys.add(newObj);
                    currentAnswerCount = currentAnswerCount + newObj.getJSONArray("answers").length();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void nextFragment(int answerIndex) {
        // Recorded before the pager moves, while getCurrentItem() still names the page that was
        // answered.
        selectionMap.put(mPager.getCurrentItem(), answerIndex);
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        if (mResultsListener != null) {
            // The result page may already exist, because ViewPager builds the page next to the
            // current one. Without this call it would keep showing an outdated winner.
            mResultsListener.onResultsChange();
        }
    }

    @Override
    public int getResult() {
        // The result is the plain sum of tapped row positions; for example, answers 2 and 3 give
        // 5. The result page then reduces it modulo the number of fonts.
        int result = 0;
        for (int answerIndex : selectionMap.values()) {
            result += answerIndex;
        }
        return result;
    }

    @Override
    public void apply() {
        // Tries three explicit settings screens in turn. When startActivity throws because a
        // screen is absent, the next one is tried, and the general display settings screen is the
        // last fallback.
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.FontPreview");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (final Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.flipfont.FontListProgressActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (final Exception e2) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.sec.android.easysettings", "com.sec.android.easysettings.font.FontSetting");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e3) {
                    Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void done() {
        // Subscribed users skip the ad. Everyone else sees a progress dialog while an interstitial
        // loads, with a timer that finishes the activity after 8000 ms if no ad callback has done
        // so.
        if (prefs.getBoolean("Subscribed", false)) {
            weakReference.get().finish();
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.survey_wait));
            admobAd = new InterstitialAd(this);
            admobAd.setAdUnitId(getString(R.string.interstitial));
            admobAd.setAdListener(new InterstitialAdListener());
            AdRequest adRequest = new AdRequest.Builder().build();
            admobAd.loadAd(adRequest);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The weak reference and the isFinishing check stop a second finish after an
                    // ad callback has already closed the activity. The ad is dropped so that a
                    // load that ends later shows nothing.
                    if (weakReference == null || weakReference.get() == null || (weakReference.get().isFinishing()))
                        return;
                    if (progressDialog != null) progressDialog.dismiss();
                    admobAd = null;
                    weakReference.get().finish();
                }
            }, 8000);
        }
    }

    /**
     * Each callback dismisses the wait dialog and ends the activity. The 8000 ms timer from done()
     * then finds the activity finishing and returns.
     */
    class InterstitialAdListener extends AdListener {
        public void onAdLoaded() {
            super.onAdLoaded();
            progressDialog.dismiss();
            // admobAd is null once the fallback timer has run, so a load that completes late is
            // not shown.
            if (admobAd != null && admobAd.isLoaded()) {
                admobAd.show();
            }
            // The activity finishes 300 ms after a loaded ad is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (weakReference == null || weakReference.get() == null || (weakReference.get().isFinishing()))
                        return;
                    weakReference.get().finish();
                }
            }, 300);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            progressDialog.dismiss();
            finish();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            progressDialog.dismiss();
            finish();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            progressDialog.dismiss();
            finish();
        }
    }

    /**
     * Positions 0 to surveys.size()-1 hold question pages, and the last position holds the result
     * page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment newFrag;
            if (position < surveys.size()) {
                newFrag = PageFragmentQuestion.create(surveys.get(position));
            } else {
                newFrag = PageFragmentResult.create();
                // The adapter may rebuild the result page, so the listener is reassigned each time
                // and always points at the newest instance.
                mResultsListener = (SurveyResultsListener) newFrag;
            }

            return newFrag;
        }

        @Override
        public int getCount() {
            return surveys.size() + 1;
        }
    }
}
