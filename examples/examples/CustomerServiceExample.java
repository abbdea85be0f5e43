package examples;

import static com.renrovan.aics.AicsTestSupport.click;
import static com.renrovan.aics.AicsTestSupport.texts;
import static com.renrovan.aics.AicsTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrovan.aics.server.AicsStandInServer;
import com.renrovan.aics.ui.activity.FAQListActivity;
import com.renrovan.aics.ui.activity.QuestionnaireActivity;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.websocket.WebSocketService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the customer-service screens and the websocket service as Android would (an explicit
 * intent with the extras they read) against the stand-in server, and prints what they show.
 * Run: mvn -q -Pexample test -Dtest=CustomerServiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceExample {
    private final AicsStandInServer server = new AicsStandInServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        // The screens and the service read these static fields, so they must be set before any
        // activity or service is built.
        ConstantUtil.InitParams.aicsUrl = server.url();
        ConstantUtil.InitParams.gameId = "1001";
        ConstantUtil.InitParams.udid = "device-1";
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void faqList() throws Exception {
        // Registers list id 7 with two rows: the first links to another list (id=8), the second to
        // a questionnaire with questionnaire_id q1 and distribute_id d1.
        server.faqLists.put("7", new JSONObject("{\"title\":\"Account help\",\"items\":["
                + "{\"title\":\"How do I bind my account?\",\"url\":\"aics://faq/list?id=8\"},"
                + "{\"title\":\"Questionnaire\",\"url\":\"aics://questionnaire?questionnaire_id=q1&distribute_id=d1\"}]}"));
        FAQListActivity activity = Robolectric.buildActivity(FAQListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FAQListActivity.class).putExtra("url", "aics://faq/list?id=7")).setup().get();
        ListView list = activity.findViewById("tgs_aics_faqListView");
        // The adapter fills only after the server answers, so the rows are read only once it has
        // at least one.
        waitFor(() -> list.getAdapter().getCount() > 0);
        System.out.println("FAQ list title: " + ((TextView) activity.findViewById("tgs_aics_title_txt")).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
        }
        // Taps position 1, the questionnaire row; Robolectric records the intent instead of
        // launching it, so the shadow returns it for printing.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("tap on row 1 opens " + next.getComponent().getShortClassName() + " " + next.getExtras());
    }

    @Test
    public void questionnaire() throws Exception {
        // The info map is keyed by page number. Page 1 holds a paginator with max_time 120 and the
        // required radio question a. Page 2 holds the input question b and a closing paginator.
        server.questionnaires.put("q1", new JSONObject("{\"title\":\"Player survey\",\"version\":\"3\",\"language_code\":\"en\","
                + "\"display_question_number\":true,\"info\":{"
                + "\"1\":[{\"type\":\"paginator\",\"max_time\":120},{\"id\":\"a\",\"type\":\"radio\",\"title\":\"Do you like the game?\",\"required\":true,"
                + "\"options\":[{\"id\":\"y\",\"text\":\"Yes\"},{\"id\":\"n\",\"text\":\"No\"}]}],"
                + "\"2\":[{\"id\":\"b\",\"type\":\"input\",\"title\":\"What should we improve?\"},{\"type\":\"paginator\"}]}}"));
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra(QuestionnaireActivity.QUESTIONNAIRE_ID, "q1").putExtra(QuestionnaireActivity.DISTRIBUTE_ID, "d1")).setup().get();
        View recycler = activity.questionnaireRecyclerView;
        // The "Next" label appears only once page 1 is rendered, so waiting for it ensures the
        // first page's views exist.
        waitFor(() -> texts(recycler).contains("Next"));
        System.out.println("page 1: " + texts(recycler) + " time left " + ((TextView) activity.findViewById("tgs_aics_paginator_max_time_txt")).getText());
        // Answers the required radio question a with "Yes" before moving to the next page.
        click(recycler, "Yes");
        click(recycler, "Next");
        System.out.println("page 2: " + texts(recycler));
        // Reaches the answer field by position: the first row of the list, its first child, then
        // child index 1 as the editable text. A change to the item layout shifts these indices.
        ViewGroup input = (ViewGroup) ((ViewGroup) ((ViewGroup) recycler).getChildAt(0)).getChildAt(0);
        ((TextView) input.getChildAt(1)).setText("More maps");
        click(recycler, "Submit");
        View success = activity.findViewById("tgs_aics_questionnaire_submit_success_layout");
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        // server.last returns the latest request recorded for that path, so this prints the
        // answers the submit actually sent.
        System.out.println("submitted: " + texts(success) + "; the server got answers=" + server.last("/questionnaire/submit").params.get("answers"));
    }

    @Test
    public void webSocketService() throws Exception {
        // Replaces the HTTP url that the @Before method set with the server's websocket url, for
        // this test only.
        ConstantUtil.InitParams.aicsUrl = server.wsUrl();
        server.gameName = "Stand-in game";
        List<String> received = new ArrayList<>();
        // Records each message as "type id", so the pushed message below is recorded as "chat m1".
        ConstantUtil.getMessageListener = message -> received.add(message.getMessageType() + " " + message.getMessageId());
        WebSocketService service = Robolectric.buildService(WebSocketService.class,
                new Intent(RuntimeEnvironment.getApplication(), WebSocketService.class)).create().startCommand(0, 1).get();
        // The name set on the server in gameName shows up in ConstantUtil only after the service
        // has connected and handled the server's reply, so this marks the connection as ready.
        waitFor(() -> ConstantUtil.gameNameFromServer != null);
        System.out.println("connected: " + server.wsConnections.get(0));
        System.out.println("game name from the server: " + ConstantUtil.gameNameFromServer);
        server.send("{\"message_id\":\"m1\",\"message_type\":\"chat\",\"message_source\":\"agent\",\"content\":\"Hello\"}");
        waitFor(() -> !received.isEmpty());
        System.out.println("listener got: " + received);
        // Called directly to end the service, so it runs whatever teardown it has before the
        // @After method stops the server.
        service.onDestroy();
    }
}
