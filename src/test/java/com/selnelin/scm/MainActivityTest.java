/*
 * Robolectric tests of the main screen reached after sign-in. They cover the scenario list with
 * its search and description switch, long press to launch, tap to open details, and the drawer's
 * switch to the procedures list with its search, refresh and detail screen. Each test signs in
 * through AppTest, drives views by id and reads the Intents that MainActivity starts.
 * ScenariosApplication's current scene records which list the drawer shows. Most checks first run
 * queued main-thread work, so adapter and filter updates have been applied before rows are read.
 */
package com.selnelin.scm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelin.scm.Model.ScenarioItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

public class MainActivityTest extends AppTest {

    private static RecyclerView list(MainActivity main, int id) {
        // Runs queued main-thread work first. Without it, the rows may not be laid out yet, and
        // findViewHolderForAdapterPosition would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(id);
    }

    private static SearchView search(MainActivity main, int id) {
        // The two search views, one for scenarios and one for procedures, are action views of the
        // toolbar's menu items, found by the item id.
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id).getActionView();
    }

    private static ScenarioViewHolder row(RecyclerView list, int position) {
        // Gives null for a position with no row laid out, for example one off the screen.
        return (ScenarioViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Does what the end of a pull down does: calls the refresh listener the list set. */
    private static void pullDown(View swipe) throws ReflectiveOperationException {
        // Reads SwipeRefreshLayout's private mListener field by reflection, because the support
        // class only has a setter for it. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void listShowsTheScenariosWithTheirIconsAndDescriptionsOnRequest() throws Exception {
        MainActivity main = signInToMain();
        RecyclerView scenarios = list(main, R.id.scenario_recycler_view);

        assertEquals(3, scenarios.getAdapter().getItemCount());
        assertEquals("Fire drill", row(scenarios, 0).scenarioTitle.getText().toString());
        // Each row's icon is checked by the drawable resource it was created from, in the order
        // the three scenarios arrive from the server.
        int[] icons = {R.drawable.ic_exclamation, R.drawable.ic_shield, R.drawable.ic_umbrella};
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], shadowOf(row(scenarios, i).scenarioImage.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.GONE, row(scenarios, 0).scenarioDescription.getVisibility());

        // The menu switch turns descriptions on for every row. Idling lets the adapter rebind the
        // rows before their visibility is read.
        shadowOf(main).clickMenuItem(R.id.description_switch);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(scenarios, 0).scenarioDescription.getVisibility());
        assertEquals("Evacuate building A", row(scenarios, 0).scenarioDescription.getText().toString());
        // an empty description stays hidden
        assertEquals(View.GONE, row(scenarios, 2).scenarioDescription.getVisibility());
    }

    @Test
    public void searchNarrowsTheScenariosByNameAndLocksTheDrawerWhileOpen() throws Exception {
        MainActivity main = signInToMain();
        final RecyclerView scenarios = list(main, R.id.scenario_recycler_view);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        SearchView searchView = search(main, R.id.scenario_search);

        // Opening the search locks the drawer closed. It is unlocked again once the search is
        // iconified at the end of the test.
        searchView.setIconified(false);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        // Matching ignores case: ALERT finds the one scenario whose name contains "alert".
        searchView.setQuery("ALERT", false);
        // The filter publishes its result off the click path, so the count is awaited rather than
        // asserted at once.
        waitFor(() -> scenarios.getAdapter().getItemCount() == 1);
        assertEquals("Intruder alert", ((ScenarioRecyclerViewAdapter) scenarios.getAdapter()).getScenario(0).getItemName());

        searchView.setQuery("", false);
        waitFor(() -> scenarios.getAdapter().getItemCount() == 3);
        // a search after the list is reloaded looks through the new list
        ((ScenarioRecyclerViewAdapter) scenarios.getAdapter()).loadNewData(
                ScenariosApplication.getInstance().getScenarios().subList(2, 3));
        // After loadNewData leaves only the third scenario, "alert" matches nothing. This shows
        // that the filter searches the reloaded list and not the list it started with.
        searchView.setQuery("alert", false);
        waitFor(() -> scenarios.getAdapter().getItemCount() == 0);
        searchView.setQuery("", false);
        searchView.setIconified(true);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void longPressTurnsARowIntoItsLaunchButton() throws Exception {
        MainActivity main = signInToMain();
        RecyclerView scenarios = list(main, R.id.scenario_recycler_view);

        // The last argument asks touch for a long press. The row then hides its title and shows
        // its launch button.
        touch(scenarios, 0, true);
        assertEquals(View.VISIBLE, row(scenarios, 0).launchButton.getVisibility());
        assertEquals(View.GONE, row(scenarios, 0).scenarioTitle.getVisibility());
        row(scenarios, 0).launchButton.performClick();
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(ScenarioLaunchActivity.class.getName(), launch.getComponent().getClassName());
        // A scenario that needs no message launches at once, with id 101 and an empty
        // SCENARIO_MESSAGE.
        assertEquals("101", ((ScenarioItem) launch.getSerializableExtra("SCENARIO_LAUNCH")).getScenarioIdentifier());
        assertEquals("", launch.getStringExtra("SCENARIO_MESSAGE"));

        // a scenario that needs a message asks for it first
        touch(scenarios, 1, true);
        // The second scenario needs a message, so the click opens a dialog titled with the
        // scenario's name instead of starting the launch.
        row(scenarios, 1).launchButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Intruder alert", ((TextView) dialog.findViewById(R.id.quick_dialog_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.quick_custom_message)).setText("Back door forced");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work run before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        launch = shadowOf(main).getNextStartedActivity();
        assertEquals("102", ((ScenarioItem) launch.getSerializableExtra("SCENARIO_LAUNCH")).getScenarioIdentifier());
        assertEquals("Back door forced", launch.getStringExtra("SCENARIO_MESSAGE"));
        // After the launch the row shows its title again in place of the launch button.
        assertEquals(View.VISIBLE, row(scenarios, 1).scenarioTitle.getVisibility());
    }

    @Test
    public void aTapOpensTheScenario() throws Exception {
        MainActivity main = signInToMain();
        // A short tap on the third row opens its detail screen, with the whole ScenarioItem passed
        // as SCENARIO_TRANSFER.
        touch(list(main, R.id.scenario_recycler_view), 2, false);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ScenarioDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Storm warning", ((ScenarioItem) detail.getSerializableExtra("SCENARIO_TRANSFER")).getItemName());
    }

    @Test
    public void drawerSwitchesToProceduresWhichLoadFilterRefreshAndOpen() throws Exception {
        MainActivity main = signInToMain();
        main.findViewById(R.id.nav_procedures).performClick();
        final RecyclerView procedures = list(main, R.id.procedure_recycler_view);
        // Scene 1 marks the procedures list as shown. Scene 0, the scenarios list, is checked
        // again at the end.
        assertEquals(1, (int) ScenariosApplication.getInstance().getCurrentScene());
        // The procedures list fills only after its own server reply, so the count is awaited.
        waitFor(() -> procedures.getAdapter().getItemCount() == 3);
        // no_procedures is the empty-state view, and it stays hidden while the list has entries.
        assertEquals(View.GONE, main.findViewById(R.id.no_procedures).getVisibility());

        // "lock" matches one of the three procedures by name.
        search(main, R.id.procedure_search).setQuery("lock", false);
        waitFor(() -> procedures.getAdapter().getItemCount() == 1);
        assertEquals("Lockdown", ((ProcedureRecyclerViewAdapter) procedures.getAdapter()).getProcedure(0).getName());

        touch(procedures, 0, false);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The Intent is used to build a real ProcedureDetailActivity. The test checks its title,
        // its description and the URL its WebView last loaded.
        ProcedureDetailActivity detail = Robolectric.buildActivity(ProcedureDetailActivity.class, open).setup().get();
        assertEquals("Lockdown", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Stay inside and lock the doors", ((TextView) detail.findViewById(R.id.procedure_description)).getText().toString());
        ShadowWebView document = shadowOf((WebView) detail.findViewById(R.id.procedure_document));
        assertEquals("https://docs.scm.example/procedures/lockdown.html", document.getLastLoadedUrl());

        // a pull to refresh fetches the whole list again
        pullDown(main.findViewById(R.id.procedure_swiperefreshlayout));
        // After the refresh the list shows all three procedures again, even though the search box
        // still holds "lock".
        waitFor(() -> procedures.getAdapter().getItemCount() == 3);

        main.findViewById(R.id.nav_scenarios).performClick();
        assertEquals(3, list(main, R.id.scenario_recycler_view).getAdapter().getItemCount());
        // Switching back to scenarios shows the three scenarios and sets the current scene back to
        // 0.
        assertEquals(0, (int) ScenariosApplication.getInstance().getCurrentScene());
    }

    @Test
    public void anAccountWithoutProceduresSeesTheEmptyStateAndTheServersMessage() throws Exception {
        // This account has no procedures: the toast awaited below is the message the server sends
        // only when an account's procedure list is empty.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("bob.smith", "bob-pass", "BETA-2040")).setup().get();
        main.findViewById(R.id.nav_procedures).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "No procedures for bob.smith".equals(ShadowToast.getTextOfLatestToast()));
        // The server's message appears as a toast, and the empty-state view shows in place of any
        // rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_procedures).getVisibility());
        assertEquals(0, list(main, R.id.procedure_recycler_view).getAdapter().getItemCount());
    }
}
