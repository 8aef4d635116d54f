/*
 * Robolectric tests of launching a scenario. They cover the detail screen's action list and
 * confirm dialog, and the launch screen's result per endpoint, its row colours and its related
 * procedures. Each test signs in first, so the scenarios field holds the account's three
 * scenarios, then builds the activities directly with the extras a caller would pass. AppTest's
 * deliveries log holds the server's record of every endpoint a scenario reached. The recreate test
 * and the restart test use that log to check that one launch is delivered once, and not again when
 * the activity comes back.
 */
package com.selnelin.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelin.scm.Model.ProcedureItem;
import com.selnelin.scm.Model.ScenarioItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// tall enough to show every result row
@Config(qualifiers = "h1600dp")
public class ScenarioLaunchTest extends AppTest {

    private List<ScenarioItem> scenarios;

    @Before
    public void signInAsAlice() throws Exception {
        signIn("alice", "alice-pass", "ACME-7731");
        scenarios = ScenariosApplication.getInstance().getScenarios();
    }

    /**
     * Starts ScenarioLaunchActivity with the scenario and message extras and runs it through
     * setup. It returns the controller so that tests can recreate, pause or restart the screen.
     */
    private static ActivityController<ScenarioLaunchActivity> launch(ScenarioItem scenario, String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenarioLaunchActivity.class)
                .putExtra("SCENARIO_LAUNCH", scenario).putExtra("SCENARIO_MESSAGE", message);
        return Robolectric.buildActivity(ScenarioLaunchActivity.class, intent).setup();
    }

    /** The first text of each row the list shows. */
    private static List<String> rows(RecyclerView list) {
        // Drains the main looper so that posted adapter updates are laid out before the children
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Reads the attached children in screen order, not adapter positions, so a row off the
        // screen would be missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row that is itself a TextView gives its own text. Any other row gives the text of
            // its row_name view.
            rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.row_name))).getText().toString());
        }
        return rows;
    }

    private static int background(RecyclerView list, int position) {
        // Expects every row background to be a ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    private static int color(int id) {
        // Turns a colour resource into its ARGB int so it can be compared with a row's background
        // colour.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void detailListsTheActionsAndLaunchesAfterConfirming() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ScenarioDetailActivity.class);
        // The first scenario needs no message, so its detail screen hides the message field.
        ScenarioDetailActivity fireDrill = Robolectric.buildActivity(ScenarioDetailActivity.class,
                new Intent(open).putExtra("SCENARIO_TRANSFER", scenarios.get(0))).setup().get();
        assertEquals(View.GONE, fireDrill.findViewById(R.id.custom_message).getVisibility());

        ScenarioDetailActivity detail = Robolectric.buildActivity(ScenarioDetailActivity.class,
                new Intent(open).putExtra("SCENARIO_TRANSFER", scenarios.get(1))).setup().get();
        RecyclerView actions = detail.findViewById(R.id.action_recycler_view);
        // Actions and their endpoints share one flat list, with each action followed by its
        // endpoints.
        assertEquals("[Lock doors, door:main-entrance, Notify security, sms:security-desk]", rows(actions).toString());
        // The third child, the second action's name, is a plain TextView rather than an endpoint
        // row.
        assertTrue(actions.getChildAt(2) instanceof TextView);
        assertEquals("Intruder alert", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());

        EditText message = detail.findViewById(R.id.custom_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        message.setText("Back door forced");
        // The launch button first asks for confirmation, naming the scenario. Nothing starts until
        // the positive button is pressed.
        detail.findViewById(R.id.launch_scenario_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to launch Intruder alert?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScenarioLaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("102", ((ScenarioItem) launch.getSerializableExtra("SCENARIO_LAUNCH")).getScenarioIdentifier());
        // The text typed on the detail screen reaches the launch screen as SCENARIO_MESSAGE.
        assertEquals("Back door forced", launch.getStringExtra("SCENARIO_MESSAGE"));
    }

    @Test
    public void launchShowsEachActionsOutcomeItsServicesAndTheProcedures() throws Exception {
        ScenarioLaunchActivity screen = launch(scenarios.get(0), "Everyone out now").get();
        final RecyclerView results = screen.findViewById(R.id.launch_recycler_view);
        // Eight rows: three actions plus their five endpoints, as the list below shows.
        waitFor(() -> results.getAdapter().getItemCount() == 8);

        assertEquals("[Sound alarm, siren:building-a, email:all-staff, Page wardens, pager:fire-wardens, sms:fire-wardens, "
                + "Call fire service, phone:fire-service]", rows(results).toString());
        // The three action rows carry noneFail, anyFail and allFail. Page wardens is the action
        // with a failed endpoint: its pager row reads Unreachable. and no pager delivery is
        // logged.
        assertEquals(color(R.color.noneFail), background(results, 0));
        assertEquals(color(R.color.anyFail), background(results, 3));
        assertEquals(color(R.color.allFail), background(results, 6));
        assertEquals("Complete.", ((TextView) results.getChildAt(1).findViewById(R.id.row_status)).getText().toString());
        assertEquals("Unreachable.", ((TextView) results.getChildAt(4).findViewById(R.id.row_status)).getText().toString());

        RecyclerView procedures = screen.findViewById(R.id.launch_procedure_recycler_view);
        // The procedures from the launch reply fill a second list below this header.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.procedure_launch_header).getVisibility());
        assertEquals("Evacuation", ((TextView) procedures.getChildAt(0).findViewById(R.id.procedure_name)).getText().toString());
        String sent = deliveries.toString();
        // The message arrives as typed. lat and lon are logged empty, and because the server
        // writes form.get results as they are, a missing field would show as null, so the app sent
        // them as empty values.
        assertTrue(sent, sent.contains("scenario=Fire drill action=Sound alarm endpoint=siren:building-a message=Everyone out now lat= lon="));
        assertFalse(sent, sent.contains("pager:fire-wardens"));

        touch(procedures, 0, false);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The procedure Intent carries the ProcedureItem as PROCEDURE_TRANSFER. It is opened in
        // ProcedureLaunchActivity to check the description shown there.
        ProcedureLaunchActivity procedure = Robolectric.buildActivity(ProcedureLaunchActivity.class, open).setup().get();
        assertEquals("Leave by the nearest exit", ((TextView) procedure.findViewById(R.id.procedure_description)).getText().toString());
        assertEquals("Evacuation", ((ProcedureItem) open.getSerializableExtra("PROCEDURE_TRANSFER")).getName());
    }

    @Test
    public void aRecreatedScreenKeepsItsResultsWithoutSendingWhileANewLaunchSends() throws Exception {
        ActivityController<ScenarioLaunchActivity> first = launch(scenarios.get(0), "");
        final RecyclerView shown = (RecyclerView) first.get().findViewById(R.id.launch_recycler_view);
        waitFor(() -> shown.getAdapter().getItemCount() == 8);
        // Clears the first launch's deliveries, so anything logged after this point comes from the
        // recreated screen.
        deliveries.reset();

        // The new instance shows all eight rows again.
        final RecyclerView results = (RecyclerView) first.recreate().get().findViewById(R.id.launch_recycler_view);
        waitFor(() -> results.getAdapter().getItemCount() == 8);
        // Gives a resend, had one been made, time to reach the server before the log is checked
        // for emptiness.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", deliveries.toString());

        // A fresh launch of another scenario is still delivered, so only the recreated screen
        // stays silent.
        launch(scenarios.get(2), "");
        waitFor(() -> deliveries.toString().contains("scenario=Storm warning"));
    }

    @Test
    public void aScreenThatComesBackWhileItsLaunchIsOnTheWaySendsItOnce() throws Exception {
        // The paused executor holds AsyncTask work until runAll, so the first start's request
        // cannot finish before the restart.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        ActivityController<ScenarioLaunchActivity> screen = launch(scenarios.get(0), "");
        // Takes the screen through a full stop and restart while its request is still held.
        screen.pause().stop().start().resume();
        // the location client answers the second start too, while the first request is held
        waitFor(() -> ShadowLog.getLogsForTag("Launched onConnectFail").size() == 2);
        held.runAll();
        final RecyclerView results = (RecyclerView) screen.get().findViewById(R.id.launch_recycler_view);
        waitFor(() -> results.getAdapter().getItemCount() == 8);
        // Splitting on the endpoint text gives one more piece than there are matches. One delivery
        // gives two pieces, so length minus one must be 1.
        assertEquals(1, deliveries.toString().split("endpoint=siren:building-a").length - 1);
    }

    @Test
    public void aMessageOfThreeCharactersIsNotSentAndAnUnknownScenarioShowsTheServersMessage() throws Exception {
        launch(scenarios.get(1), "abc");
        // A three-character message is sent as empty, so the logged line has message= followed
        // directly by lat=.
        waitFor(() -> deliveries.toString().contains("scenario=Intruder alert action=Lock doors endpoint=door:main-entrance message= lat="));

        ScenarioItem unknown = scenarios.get(1);
        // With the id changed, the server's scenario lookup finds nothing and answers status 400
        // with a message naming 999. The screen shows that message as a toast and lists no rows.
        unknown.setScenarioIdentifier("999");
        ScenarioLaunchActivity screen = launch(unknown, "").get();
        waitFor(() -> "Unknown scenario 999".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.launch_recycler_view)).getAdapter().getItemCount());
    }
}
