/*
 * Builds a RecyclerView over ScenariosApplication's scenario list and routes row touches through
 * ProcedureItemClickListener. A long press sets the adapter's launch position, and a tap on any
 * other row opens the detail screen with that scenario. The options menu wires the search field to
 * the adapter's filter and locks the hosting MainActivity's drawer while searching. The
 * description switch is stored in the accountPrefs preferences, and the list is rebound whenever
 * it changes.
 */
package com.selnelin.scm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lists the signed-in account's scenarios. A tap opens ScenarioDetailActivity, a long press turns
 * the row into its launch button, search filters by name, and a menu switch shows descriptions.
 */
public class ScenariosFragment extends Fragment {

    private ScenarioRecyclerViewAdapter scenarioRecyclerViewAdapter;
    /**
     * Set in onCreateView; read when the menu is built to give the switch its initial state, and
     * written when the switch is toggled.
     */
    private SharedPreferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Without setHasOptionsMenu, the fragment's onCreateOptionsMenu and onOptionsItemSelected
        // would never be called.
        setHasOptionsMenu(true);
        final Context context = parent.getContext();
        pref = context.getSharedPreferences("accountPrefs", Context.MODE_PRIVATE);

        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.scenarios_layout, parent, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        scenarioRecyclerViewAdapter = new ScenarioRecyclerViewAdapter(context, ScenariosApplication.getInstance().getScenarios());
        recyclerView.setAdapter(scenarioRecyclerViewAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new ProcedureItemClickListener(context, recyclerView, new ProcedureItemClickListener.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The launch row is left to its own button.
                if (position == scenarioRecyclerViewAdapter.getLaunchPosition()) {
                    return;
                }
                Intent intent = new Intent(context, ScenarioDetailActivity.class);
                intent.putExtra("SCENARIO_TRANSFER", scenarioRecyclerViewAdapter.getScenario(position));
                startActivity(intent);
            }

            @Override
            public void OnItemLongClick(View view, int position) {
                scenarioRecyclerViewAdapter.setLaunchPosition(position);
            }
        }));

        // Records scene 0, so that MainActivity opens on the scenario list at its next first
        // start.
        ScenariosApplication.getInstance().setCurrentScene(0);
        return recyclerView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu before this fragment's menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.scenarios_menu, menu);
        // The preference is stored as the text "true" or "false"; a missing value reads as empty
        // and leaves the switch off.
        menu.findItem(R.id.description_switch).setChecked(pref.getString("descriptionSwitch", "").equalsIgnoreCase("true"));

        SearchView searchView = (SearchView) menu.findItem(R.id.scenario_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does nothing extra, because every keystroke already filters.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                scenarioRecyclerViewAdapter.getFilter().filter(newText == null ? "" : newText);
                return true;
            }
        });
        // The drawer stays locked while the search is open.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).lockNavigationDrawer();
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                ((MainActivity) getActivity()).unLockNavigationDrawer();
                // Returning false lets the SearchView carry on with its own closing.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.description_switch) {
            // A checkable menu item does not toggle itself when selected, so the state is flipped
            // by hand, saved as text and the list rebound.
            item.setChecked(!item.isChecked());
            pref.edit().putString("descriptionSwitch", String.valueOf(item.isChecked())).apply();
            scenarioRecyclerViewAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
