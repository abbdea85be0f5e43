package com.renrovan.aics.ui.activity;

import static com.renrovan.aics.AicsTestSupport.texts;
import static com.renrovan.aics.AicsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renrovan.aics.server.AicsStandInServer;
import com.renrovan.aics.utils.ConstantUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FAQListActivityTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own server.
     */
    private final AicsStandInServer server = new AicsStandInServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // aicsUrl is a static field, so it outlives a test and must be set again after each start.
        ConstantUtil.InitParams.aicsUrl = server.url();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * setup() runs the lifecycle through resume. Tests then wait on views, not on the request.
     */
    private FAQListActivity open(String url) {
        return Robolectric.buildActivity(FAQListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FAQListActivity.class).putExtra("url", url)).setup().get();
    }

    @Test
    public void showsTheCategoryAndRoutesEachTappedUrl() throws Exception {
        // The three items cover the three routes a tap can take: another FAQ list, a questionnaire
        // whose two ids come from the query, and a web address.
        server.faqLists.put("7", new JSONObject("{\"title\":\"Account help\",\"items\":[{\"title\":\"Bind\",\"url\":\"aics://faq/list?id=8\"},"
                + "{\"title\":\"Survey\",\"url\":\"aics://questionnaire?questionnaire_id=q1&distribute_id=d1\"},{\"title\":\"Site\",\"url\":\"https://help.invalid/a\"}]}"));
        FAQListActivity activity = open("aics://faq/list?id=7");
        ListView list = activity.findViewById("tgs_aics_faqListView");
        // The adapter fills from a background answer. Waiting on its count keeps the assertions
        // below from racing the load.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Collections.singletonList("Account help"), texts(activity.findViewById("tgs_aics_title_txt")));
        // getView builds the second row directly, so its text can be read without laying out the
        // list.
        assertEquals(Arrays.asList("Survey"), texts(list.getAdapter().getView(1, null, list)));
        assertEquals(View.GONE, activity.findViewById("tgs_aics_loading_layout").getVisibility());

        // Item clicks with null views exercise only the routing by position. Each started intent
        // is taken off the shadow's queue in the order it was started.
        list.performItemClick(null, 0, 0);
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(FAQListActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("aics://faq/list?id=8", faq.getStringExtra("url"));
        list.performItemClick(null, 1, 1);
        Intent questionnaire = shadowOf(activity).getNextStartedActivity();
        assertEquals("q1", questionnaire.getStringExtra(QuestionnaireActivity.QUESTIONNAIRE_ID));
        assertEquals("d1", questionnaire.getStringExtra(QuestionnaireActivity.DISTRIBUTE_ID));
        list.performItemClick(null, 2, 2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://help.invalid/a", view.getDataString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aParameterWhoseNameEndsInUrlKeepsTheIdAfterIt() throws Exception {
        server.faqLists.put("7", new JSONObject("{\"title\":\"Account help\",\"items\":[{\"title\":\"Bind\",\"url\":\"aics://faq/list?id=8\"}]}"));
        FAQListActivity activity = open("aics://faq/list?return_url=home&id=7");
        ListView list = activity.findViewById("tgs_aics_faqListView");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Collections.singletonList("Account help"), texts(activity.findViewById("tgs_aics_title_txt")));
    }

    @Test
    public void serverDownShowsTheErrorLayoutAndRetryLoadsAgain() throws Exception {
        server.faqLists.put("7", new JSONObject("{\"title\":\"Help\",\"items\":[]}"));
        // Stopping the server before the activity opens makes the first request fail, so the error
        // layout and its reload button appear.
        server.stop();
        FAQListActivity activity = open("aics://faq/list?id=7");
        View error = activity.findViewById("tgs_aics_load_error_layout");
        View reload = activity.findViewById("tgs_aics_reload_btn");
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reload.getVisibility());

        // aicsUrl is set again from url() after the restart, in case the address changed.
        server.start();
        ConstantUtil.InitParams.aicsUrl = server.url();
        reload.performClick();
        // The test waits for both the request to arrive and the reload button to hide, so the
        // second answer, an empty item list, has been applied before the asserts.
        waitFor(() -> server.last("/faq/list") != null && reload.getVisibility() == View.GONE);
        // An empty category shows the error layout without retry.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(Arrays.asList("Nothing here yet."), texts(error));
    }
}
