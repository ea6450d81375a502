/*
 * Robolectric tests that drive the survey screen as a user would. start() launches whatever
 * activity the manifest's launcher names, page() fetches the pager's fragments, and tapAnswer()
 * clicks a row and idles the main looper so the pager move has run before any assertion. The tests
 * cover several rules: the first question depends on the day of year, and the result is the sum of
 * the chosen answer indexes modulo three fonts. They also check the order of settings screens that
 * apply tries, and how done interacts with the wait dialog, the ad and the subscriber flag.
 */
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
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorvivio.android.font.free.fragments.PageFragmentResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest's launcher intent names, as the device would. */
    private SurveyActivity start() throws Exception {
        // Going through the launcher intent checks the manifest too: asSubclass throws
        // ClassCastException if the launcher is no SurveyActivity, and setup() carries it through
        // create, start and resume, so views and pager exist.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends SurveyActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(SurveyActivity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private static Fragment page(SurveyActivity activity, int position) {
        // Gives the fragment the pager already holds; a position outside the pager's kept range
        // would be newly made with no view yet, so callers bring the pager next to a page before
        // reading it.
        return (Fragment) activity.mPager.getAdapter().instantiateItem(activity.mPager, position);
    }

    private static void tapAnswer(SurveyActivity activity, int position) {
        // performItemClick needs a row view, so the adapter builds one; idling then runs what the
        // click queued on the main looper before the caller asserts.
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
        // The last position is the result page, which has no question, hence getCount() - 1; only
        // each page's Survey_Json argument is read, so no view is needed.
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
        // DAY_OF_YEAR counts from 1; day 40 with 7 questions, for example, opens on index 40 % 7 =
        // 5.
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

    @Test
    public void answeringMovesOnAndAnsweringAgainReplaces() throws Exception {
        SurveyActivity activity = start();
        tapAnswer(activity, 1);
        assertEquals(1, activity.mPager.getCurrentItem());
        // Answer index 1 alone sums to 1, naming font 1, DejaVu Sans Mono; page 2 is next to the
        // current page 1, so its view exists.
        assertEquals(1, activity.getResult());
        assertEquals("Your font: DejaVu Sans Mono", text(page(activity, 2), R.id.result));

        activity.mPager.setCurrentItem(0);
        // Answering page 0 again replaces its earlier answer rather than adding: the sum drops
        // from 1 to 0 and the pager again moves only to page 1.
        tapAnswer(activity, 0);
        assertEquals(1, activity.mPager.getCurrentItem());
        assertEquals(0, activity.getResult());
        assertEquals("Your font: DejaVu Sans ExtraLight", text(page(activity, 2), R.id.result));
    }

    @Test
    public void resultNamesTheSummedFontAndShowsItsExample() throws Exception {
        SurveyActivity activity = start();
        tapAnswer(activity, 1);
        // Two answers of index 1 sum to 2, which picks DejaVu Serif, and the second tap leaves the
        // pager on the result page.
        tapAnswer(activity, 1);
        assertEquals(2, activity.mPager.getCurrentItem());
        Fragment result = page(activity, 2);
        assertEquals("Your font: DejaVu Serif", text(result, R.id.result));
        TextView example = result.getView().findViewById(R.id.example);
        assertEquals("DejaVu Serif: the quick brown fox jumps over the lazy dog.", example.getText().toString());
        // The shadow typeface records the asset path it came from, tying the example to the same
        // font file as the name.
        assertEquals("fonts/DejaVuSerif.ttf", shadowOf(example.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void resultIsTheSumModuloTheFontsWithNameAndFontPaired() throws Exception {
        SurveyActivity activity = start();
        activity.mPager.setCurrentItem(2);
        PageFragmentResult result = (PageFragmentResult) page(activity, 2);
        String[] names = {"DejaVu Sans ExtraLight", "DejaVu Sans Mono", "DejaVu Serif"};
        String[] files = {"DejaVuSans-ExtraLight.ttf", "DejaVuSansMono.ttf", "DejaVuSerif.ttf"};
        // Sums 0 to 6 wrap the three fonts twice; sum 4 gives 4 % 3 = 1, DejaVu Sans Mono, and
        // name and file must follow the same index.
        for (int sum = 0; sum < 7; sum++) {
            result.getResultWinner(sum);
            assertEquals("Your font: " + names[sum % 3], text(result, R.id.result));
            TextView example = result.getView().findViewById(R.id.example);
            assertEquals("fonts/" + files[sum % 3], shadowOf(example.getTypeface()).getFontDescription().getFamilyName());
        }
    }

    @Test
    public void questionsStartAtTheDayOfYearWrapAndStopAtTheFontCount() throws Exception {
        SurveyActivity activity = start();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        JSONArray survey = new JSONArray();
        // Making day + 1 questions puts the day's start on the last one, as day % (day + 1) = day:
        // on day 40, q0 to q40 exist and the pages open on q40.
        for (int i = 0; i <= day; i++) {
            survey.put(new JSONObject().put("question", "q" + i).put("answers", new JSONArray(i == 1 ? "[a, b]" : "[a]")));
        }
        activity.addQuestions(survey);
        // The day's start is the last question; it wraps to q0, and q1 takes the answers past the
        // three fonts, so no question follows.
        assertEquals(Arrays.asList("q" + day, "q0", "q1"), questions(activity));
    }

    @Test
    public void applyOpensTheFontSettings() throws Exception {
        SurveyActivity activity = start();
        activity.mPager.setCurrentItem(2);
        // Without activity checking, Robolectric records any started intent unresolved, so the
        // first screen apply tries, FontPreview, is the one recorded.
        page(activity, 2).getView().findViewById(R.id.apply).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.FontPreview"), started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void applyFallsBackInOrderWhereNoActivityAnswers() throws Exception {
        SurveyActivity activity = start();
        // With checking on, an intent no registered activity resolves throws
        // ActivityNotFoundException, which drives apply on to its next choice.
        shadowOf(app).checkActivities(true);
        ComponentName display = new ComponentName("com.android.settings", "com.android.settings.DisplaySettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(display);
        IntentFilter filter = new IntentFilter(Settings.ACTION_DISPLAY_SETTINGS);
        // startActivity resolves implicit intents with CATEGORY_DEFAULT, so the filter needs it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(display, filter);
        activity.apply();
        // getNextStartedActivity removes what it returns, so each later check sees only the start
        // made by the apply just before it.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        String[][] preferred = {{"com.sec.android.easysettings", "com.sec.android.easysettings.font.FontSetting"},
                {"com.android.settings", "com.android.settings.flipfont.FontListProgressActivity"},
                {"com.android.settings", "com.android.settings.FontPreview"}};
        // Each pass registers one more screen while earlier ones stay, and the newest must win, so
        // apply tries them in reverse of this array, with display settings last.
        for (String[] target : preferred) {
            ComponentName component = new ComponentName(target[0], target[1]);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            activity.apply();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(component, started.getComponent());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        }
    }

    @Test
    public void doneShowsTheWaitDialogAndTheAdClosesTheScreen() throws Exception {
        SurveyActivity activity = start();
        activity.mPager.setCurrentItem(2);
        // Right after the click the dialog shows and the activity stays open; one idle, which runs
        // the stub ad's posted onAdLoaded, must then close the dialog and finish.
        page(activity, 2).getView().findViewById(R.id.done).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please wait…", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndUpGoThroughDone() throws Exception {
        SurveyActivity back = start();
        // Back is acted on at key up after a tracked key down, so both events are sent.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(back.isFinishing());

        SurveyActivity up = start();
        // The up button must take the same path as back: the wait dialog and no finish yet.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(up.isFinishing());
    }

    @Test
    public void doneClosesASubscriberAtOnce() throws Exception {
        // Saved with commit before start(), so the flag is stored before the activity can read it;
        // a subscriber's done finishes with no dialog.
        app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit().putBoolean("Subscribed", true).commit();
        SurveyActivity activity = start();
        activity.mPager.setCurrentItem(2);
        page(activity, 2).getView().findViewById(R.id.done).performClick();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
