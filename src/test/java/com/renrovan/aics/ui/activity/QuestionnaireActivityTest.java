/*
 * Robolectric tests of QuestionnaireActivity against a local server holding the SURVEY definition
 * under id q1. Each test opens the activity with questionnaire, distribute and player ids and
 * waits for loading to end. It then drives the recycler view by its visible text: answering,
 * paging with Next, picking a file and submitting. The tests check the payload recorded for
 * /questionnaire/submit, the progress Utils keeps between activities, and the page time limit.
 * They also check the error screens for refusals, missing ids and a 404.
 */
package com.renrovan.aics.ui.activity;

import static com.renrovan.aics.AicsTestSupport.click;
import static com.renrovan.aics.AicsTestSupport.texts;
import static com.renrovan.aics.AicsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovan.aics.server.AicsStandInServer;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {
    // Pages "10" and "2" sort numerically; page 2's paginator stands first and limits it to 60 s.
    private static final String SURVEY = "{\"title\":\"Survey\",\"version\":\"3\",\"language_code\":\"en\",\"display_question_number\":true,\"info\":{"
            + "\"10\":[{\"id\":\"c\",\"type\":\"file_upload\",\"title\":\"Screenshot\"},{\"type\":\"paginator\"}],"
            + "\"2\":[{\"type\":\"paginator\",\"max_time\":60},{\"id\":\"a\",\"type\":\"radio\",\"title\":\"Like it?\",\"required\":true,"
            + "\"options\":[{\"id\":\"y\",\"text\":\"Yes\"},{\"id\":\"n\",\"text\":\"No\"}]},{\"id\":\"b\",\"type\":\"input\",\"title\":\"Why?\"}]}}";
    private final AicsStandInServer server = new AicsStandInServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.questionnaires.put("q1", new JSONObject(SURVEY));
        ConstantUtil.InitParams.aicsUrl = server.url();
        // InitParams fields are static and shared by all tests, so each setUp assigns them again.
        ConstantUtil.InitParams.udid = "device-1";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private QuestionnaireActivity open(String questionnaireId, String distributeId) throws Exception {
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra(QuestionnaireActivity.QUESTIONNAIRE_ID, questionnaireId).putExtra(QuestionnaireActivity.DISTRIBUTE_ID, distributeId)
                .putExtra(QuestionnaireActivity.PLAYER_ID, "p9")).setup().get();
        // waitFor never fails. In the error tests this wait only gives the load time to settle.
        waitFor(() -> activity.findViewById("tgs_aics_loading_layout").getVisibility() == View.GONE);
        return activity;
    }

    private static List<String> errorOf(QuestionnaireActivity activity) {
        // This layout holds the refusal texts: a heading and a second line.
        return texts(activity.findViewById("tgs_aics_questionnaire_config_error_layout"));
    }

    private static void type(QuestionnaireActivity activity, String text) {
        // The path to the text field is tied to the current item layout: it is the second child of
        // the first item's second child. A layout change there breaks this helper, not the
        // activity.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.questionnaireRecyclerView.getChildAt(0)).getChildAt(1);
        ((TextView) row.getChildAt(1)).setText(text);
    }

    @Test
    public void pagesThroughAndSubmitsTheAnswers() throws Exception {
        // A one-element array lets the lambda store what the submit listener reports.
        boolean[] told = {false};
        ConstantUtil.questionnaireSubmitListener = submitted -> told[0] = submitted;
        QuestionnaireActivity activity = open("q1", "d1");
        View form = activity.questionnaireRecyclerView;
        // Page 2 shows first. Its paginator is listed first in the JSON but appears as the Next
        // button after the questions.
        assertEquals(Arrays.asList("1. Like it? *", "Yes", "No", "2. Why?", "Next"), texts(form));
        // A max_time of 60 s is shown as minutes and seconds, 01:00.
        assertEquals("01:00", ((TextView) activity.findViewById("tgs_aics_paginator_max_time_txt")).getText().toString());

        // Next is refused with a toast while required question a has no answer, and the page
        // stays.
        click(form, "Next");
        assertEquals("Please answer the required questions (*).", ShadowToast.getTextOfLatestToast());
        click(form, "Yes");
        type(activity, "Fun");
        click(form, "Next");
        // This page's paginator reads Submit. Because it has no max_time, the timer text is
        // hidden.
        assertEquals(Arrays.asList("3. Screenshot", "Choose file", "Submit"), texts(form));
        assertEquals(View.GONE, activity.findViewById("tgs_aics_paginator_max_time_txt").getVisibility());

        click(form, "Choose file");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick result is delivered through the shadow, as a picker would deliver it. The
        // chosen uri then shows on the page.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/shot.png")));
        assertTrue(texts(form).contains("content://media/shot.png"));

        click(form, "Submit");
        waitFor(() -> activity.findViewById("tgs_aics_questionnaire_submit_success_layout").getVisibility() == View.VISIBLE);
        Map<String, String> sent = server.last("/questionnaire/submit").params;
        assertEquals("d1 q1 3 en p9", sent.get("distribute_id") + " " + sent.get("questionnaire_id") + " " + sent.get("version")
                + " " + sent.get("language_code") + " " + sent.get("player_id"));
        // Answers are keyed by question id, each holding a list: the option id for radio, the
        // typed text for input, the uri string for the upload. org.json escapes slashes when it
        // prints.
        assertEquals("{\"a\":[\"y\"],\"b\":[\"Fun\"],\"c\":[\"content:\\/\\/media\\/shot.png\"]}", new JSONObject(sent.get("answers")).getJSONObject("answers").toString());
        assertTrue(told[0]);
        // Saved progress is cleared once the submit succeeds.
        assertEquals("", Utils.getQuestionnaireAnsweredQuestionData(activity, "q1", "d1"));
    }

    @Test
    public void backKeepsTheAnswersAndReopeningOffersToContinue() throws Exception {
        QuestionnaireActivity first = open("q1", "d1");
        click(first.questionnaireRecyclerView, "No");
        click(first.questionnaireRecyclerView, "Next");
        first.onBackPressed();
        assertTrue(first.isFinishing());

        QuestionnaireActivity second = open("q1", "d1");
        assertTrue(texts(second.questionnaireRecyclerView).isEmpty());
        // Reopening shows an empty form and a dialog. Continue restores the later page, whose
        // third text is Submit after the title and Choose file.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Continue");
        assertEquals("Submit", texts(second.questionnaireRecyclerView).get(2));
        // page 1 is the second page, counted from zero. Only a is stored, because b was never
        // typed and has no entry.
        assertEquals("{\"page\":1,\"answers\":{\"a\":[\"n\"]}}", Utils.getQuestionnaireAnsweredQuestionData(second, "q1", "d1"));
    }

    @Test
    public void theTimeLimitMovesToTheNextPage() throws Exception {
        QuestionnaireActivity activity = open("q1", "d1");
        // Moving the clock 61 s passes page 2's 60 s limit, and the page turns to the one with
        // Submit without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(texts(activity.questionnaireRecyclerView).contains("Submit"));
    }

    @Test
    public void refusalsShowTheExpiredAndAlreadySubmittedErrors() throws Exception {
        QuestionnaireActivity first = open("q1", "d1");
        QuestionnaireActivity second = open("q1", "d1");
        // first and second share distribute id d1, while late uses d2. All three load the same
        // survey.
        QuestionnaireActivity late = open("q1", "d2");
        for (QuestionnaireActivity activity : Arrays.asList(first, second, late)) {
            click(activity.questionnaireRecyclerView, "Yes");
            click(activity.questionnaireRecyclerView, "Next");
        }
        click(first.questionnaireRecyclerView, "Submit");
        // Waiting here ensures the server has recorded d1 as answered before the second submit
        // arrives.
        waitFor(() -> server.last("/questionnaire/submit") != null);
        click(second.questionnaireRecyclerView, "Submit");
        waitFor(() -> !errorOf(second).isEmpty());
        assertEquals(Arrays.asList("You have already answered this questionnaire.", "Each character can answer only once."), errorOf(second));
        // A fresh open with d1 shows the same refusal when it loads, not only on submit.
        assertEquals(errorOf(second), errorOf(open("q1", "d1")));

        // The change is made on the stored definition after late has loaded its page, so the
        // refusal comes only on submit.
        server.questionnaires.get("q1").put("end_time", 1);
        click(late.questionnaireRecyclerView, "Submit");
        waitFor(() -> !errorOf(late).isEmpty());
        assertEquals(Arrays.asList("This questionnaire has ended.", "Come earlier next time!"), errorOf(late));
        assertEquals(errorOf(late), errorOf(open("q1", "d3")));
    }

    @Test
    public void missingIdsAndServerErrorsShowTheirErrors() throws Exception {
        // Without a distribute id, the activity shows the general load error and reports a failed
        // open to /questionnaire/open_report.
        QuestionnaireActivity noId = open("q1", null);
        assertEquals(Arrays.asList("Nothing here yet."), texts(noId.findViewById("tgs_aics_load_error_layout")));
        waitFor(() -> server.last("/questionnaire/open_report") != null);
        assertEquals("false", server.last("/questionnaire/open_report").params.get("open_success"));

        // The server has no q7, and its 404 is shown with the code.
        assertEquals(Arrays.asList("The questionnaire could not be loaded.", "Error code: 404"), errorOf(open("q7", "d1")));
    }

    @Test
    public void withoutAnAddressItAsksTheServerList() throws Exception {
        ConstantUtil.InitParams.host = server.url();
        // With aicsUrl empty, the activity first asks host for the server list. It takes aicsUrl
        // and collectorUrl from the answer, here both on the same server.
        ConstantUtil.InitParams.aicsUrl = "";
        QuestionnaireActivity activity = open("q1", "d1");
        assertEquals(server.url(), ConstantUtil.InitParams.aicsUrl);
        assertEquals(server.url() + "/log", ConstantUtil.InitParams.collectorUrl);
        assertTrue(texts(activity.questionnaireRecyclerView).contains("Next"));
    }
}
