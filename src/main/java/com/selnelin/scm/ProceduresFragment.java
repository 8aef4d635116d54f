/*
 * Shows the account's procedures in a searchable list that can be refreshed by swiping, and opens
 * a detail screen for a tapped item. onCreateView builds the list and then either reuses
 * procedures already cached in ScenariosApplication or starts a ProcedureTask. The task posts the
 * stored account credentials to the web service, parses stage.procedures into ProcedureItem
 * objects and caches them app-wide with the loaded flag set. On success it reloads the adapter
 * from that cache. The empty-state views are toggled by onResume and the task callbacks, and the
 * search menu filters the adapter while locking the host activity's navigation drawer.
 */
package com.selnelin.scm;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelin.scm.Model.ProcedureItem;
import com.selnelin.scm.webservices.WebServiceTask;
import com.selnelin.scm.webservices.WebServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProceduresFragment extends Fragment {

    private static final String Log_Tag = "Procedures";
    private Context mContext;
    private RecyclerView mRecylcerView;
    private ProcedureRecyclerViewAdapter procedureRecyclerViewAdapter;
    private MenuItem searchItem;
    private SearchView mSearchView;
    private ProcedureTask mProcedureTask = null;
    /**
     * Backing list handed to the adapter. It is reassigned to the cached list whenever new data
     * arrives, and loadNewData pushes it into the adapter.
     */
    private List<ProcedureItem> mProceduresList = new ArrayList<ProcedureItem>();
    private ImageView noProcedures;
    private TextView noProceduresLabel;
    private TextView noProceduresText;
    SwipeRefreshLayout swipeRefreshLayout;
    View proceduresView;
    /**
     * Copy of the app-wide flag saying procedures were fetched once; true means the cache in
     * ScenariosApplication can be shown without a request.
     */
    private Boolean proceduresLoaded;
    /**
     * True only between onCreateView and the first onResume, so the empty-state views stay hidden
     * while the first load may still be running.
     */
    private Boolean firstStart;
    private SharedPreferences pref;
    /**
     * Server-supplied error text, captured when the response lacks the expected procedures data;
     * performFailedOperation shows it as a toast when it is not null.
     */
    private String errorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);
        firstStart = true;
        proceduresView = inflater.inflate(R.layout.procedures_layout, parent, false);
        // The container's context is kept for the adapter, click listener, preferences and toasts
        // used later.
        mContext = parent.getContext();
        // All three empty-state views start hidden; onResume and the task callbacks decide when to
        // show them.
        noProcedures = proceduresView.findViewById(R.id.no_procedures);
        noProcedures.setVisibility(View.GONE);

        noProceduresLabel = proceduresView.findViewById(R.id.no_procedures_label);
        noProceduresLabel.setVisibility(View.GONE);

        noProceduresText = proceduresView.findViewById(R.id.no_procedures_text);
        noProceduresText.setVisibility(View.GONE);

        mRecylcerView = proceduresView.findViewById(R.id.procedure_recycler_view);
        mRecylcerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        procedureRecyclerViewAdapter = new ProcedureRecyclerViewAdapter(mContext, mProceduresList);
        mRecylcerView.setAdapter(procedureRecyclerViewAdapter);
        mRecylcerView.setVisibility(View.VISIBLE);
        mRecylcerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // A tap opens ProcedureDetailActivity with the tapped procedure passed as the
        // "PROCEDURE_TRANSFER" extra; a long press only logs.
        mRecylcerView.addOnItemTouchListener(new ProcedureItemClickListener(mContext, mRecylcerView, new ProcedureItemClickListener.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                Log.d("Listener", "OnItemClick");
                Intent intent = new Intent(mContext, ProcedureDetailActivity.class);
                // The procedure is taken from the adapter, not from mProceduresList, so the
                // position matches the adapter's current contents.
                intent.putExtra("PROCEDURE_TRANSFER",procedureRecyclerViewAdapter.getProcedure(position));
                startActivity(intent);
            }

            @Override
            public void OnItemLongClick(View view, int position) {
                Log.d("Listener", "OnItemLonClick");
            }
        }));


        // Credentials come from the private "accountPrefs" file; a missing key yields an empty
        // string, which is sent to the service unchanged.
        pref = mContext.getSharedPreferences("accountPrefs", Context.MODE_PRIVATE);
        String accountName = pref.getString("accountName", "");
        String accountPass = pref.getString("accountPass", "");
        String accountKey = pref.getString("accountKey", "");

        // If procedures were already loaded, for example by an earlier instance of this screen,
        // they are shown immediately. Otherwise a request is started and the list stays empty
        // until it succeeds.
        proceduresLoaded = ScenariosApplication.getInstance().getProceduresLoaded();
        if(proceduresLoaded == true) {
            mProceduresList = ScenariosApplication.getInstance().getProcedures();
            procedureRecyclerViewAdapter.loadNewData(mProceduresList);
        }
        else{
            Log.d("DisplayProcedure","executing task " + proceduresLoaded + " " + mProceduresList.size());
            mProcedureTask = new ProcedureTask(accountName, accountPass, accountKey);
            mProcedureTask.execute((Void) null);
        }

        swipeRefreshLayout = proceduresView.findViewById(R.id.procedure_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshProcedures();
            }
        });

        // Records this screen's index in application state; the following log reads it back.
        ScenariosApplication.getInstance().setCurrentScene(1);
        Log.d("OnStart", ScenariosApplication.getInstance().getCurrentScene() + "");
        return proceduresView;
    }

    @Override
    public void onResume() {
        super.onResume();

        proceduresLoaded = ScenariosApplication.getInstance().getProceduresLoaded();

        Log.d("DisplayProcedure"," on resume called " + proceduresLoaded + " " + procedureRecyclerViewAdapter.getItemCount());
        // With items, all empty-state views are hidden; with zero items, they appear only from the
        // second resume on. Example: opening with no cache gives count 0 and firstStart true, so
        // nothing shows while the request runs; returning from the detail screen with still 0
        // items shows all three.
        if(procedureRecyclerViewAdapter.getItemCount() > 0){
            noProcedures.setVisibility(View.GONE);
            noProceduresLabel.setVisibility(View.GONE);
            noProceduresText.setVisibility(View.GONE);
        }
        else{
            if(!firstStart) {
                noProcedures.setVisibility(View.VISIBLE);
                noProceduresLabel.setVisibility(View.VISIBLE);
                noProceduresText.setVisibility(View.VISIBLE);
            }
        }
        firstStart = false;
        Log.d("Procedures Visible", " " + noProcedures.getVisibility());
    }

    /**
     * Re-reads the credentials so a changed account is used, then starts a fresh request.
     */
    private void refreshProcedures(){
        pref = mContext.getSharedPreferences("accountPrefs", Context.MODE_PRIVATE);
        String accountName = pref.getString("accountName", "");
        String accountPass = pref.getString("accountPass", "");
        String accountKey = pref.getString("accountKey", "");

        mProcedureTask = new ProcedureTask(accountName, accountPass, accountKey);
        mProcedureTask.execute((Void) null);
        // The swipe spinner is stopped at once; loading is shown instead by the fragment's own
        // progress view through the task's progress hooks.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items already in the menu before inflating, so the search item is not added
        // twice when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.procedures_menu, menu);
        searchItem = menu.findItem(R.id.procedure_search);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // The SearchView is tied to the activity's searchable configuration and starts collapsed
        // to its icon.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setIconified(true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s){
                Log.d("Search", "onQueryTextSubmit");
                // Submitting is consumed with no further action, because filtering already happens
                // as the text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("Search", "onQueryTextChange " + newText);
                // Null or empty text is passed as "", so the filter always receives a non-null
                // query when the search box is cleared.
                if (TextUtils.isEmpty(newText)) {
                    procedureRecyclerViewAdapter.getFilter().filter("");
                } else {
                    procedureRecyclerViewAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        // The navigation drawer is locked while search is expanded.
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).lockNavigationDrawer();
            }
        });

        // Unlocks the drawer on close; returning false leaves SearchView's default close behaviour
        // in place.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                ((MainActivity)getActivity()).unLockNavigationDrawer();
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting the search item is consumed here so it is not passed on to the superclass.
        if(item.getItemId() == R.id.procedure_search) {
            Log.d("Search", "Search selected");
            return true;
        }
        else{
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows or hides the progress indicator.
     */
    private void showProgress(final boolean show) {
        // The progress view is looked up by id on each call, and is only switched between VISIBLE
        // and GONE.
        final View procedureProgress = proceduresView.findViewById(R.id.procedures_progress);
        procedureProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        final ProgressBar progressBar = proceduresView.findViewById(R.id.procedures_progress);
        Log.d("Progress", " " + progressBar.getHeight());
    }

    /**
     * Web request for the procedure list, built on WebServiceTask. The constructor packages the
     * request form, performRequest fetches and parses the response, and the success and failure
     * hooks update this fragment's views.
     */
    private class ProcedureTask extends WebServiceTask {
        private final ContentValues contentValues;
        private ArrayList<ProcedureItem> newProcedures;
        private ProcedureItem newProcedure;

        ProcedureTask(final String username, final String password, final String accountKey){
            super(mContext);

            // Form fields of the POST: the "show_procedures" command plus the account name,
            // password and account key, under the field names the service expects.
            contentValues = new ContentValues();
            contentValues.put("command", "show_procedures");

            contentValues.put("username", username);
            contentValues.put("password", password);
            contentValues.put("account_hash", accountKey);

            Log.d("JSON", "Init " + contentValues.getAsString("command"));
        }

        @Override
        public void showProgress() {
            ProceduresFragment.this.showProgress(true);
        }

        @Override
        public void hideProgress() {
            ProceduresFragment.this.showProgress(false);
        }

        @Override
        public boolean performRequest() {
            Log.d("Debug", "Perform Request");
            final JSONObject jsonResponse = WebServiceUtils.requestJSONObject("https://www.service.example/mobile/sm/sm.php",
                    WebServiceUtils.METHOD.POST, contentValues, false);
            // Clears the fragment's reference to this task once the response is in.
            mProcedureTask = null;

            // hasError decides whether the response is usable; when it reports an error, parsing
            // is skipped and the request counts as failed.
            if(hasError(jsonResponse))
                return false;

            // Expected shape: an object "stage" holding an array "procedures", each entry having
            // string fields name, description and path. Any missing field throws JSONException and
            // fails the whole request.
            try {
                JSONObject stageObject = jsonResponse.getJSONObject("stage");
                JSONArray jsonProcedures = stageObject.getJSONArray("procedures");
                newProcedures = new ArrayList<ProcedureItem>();
                Log.d("Count", jsonProcedures.toString());

                for(int i = 0; i < jsonProcedures.length(); i++){
                    JSONObject jsonProcedure = jsonProcedures.getJSONObject(i);
                    Log.d("Procedure", Integer.toString(i));
                    Log.d("Procedure", jsonProcedure.getString("name"));
                    Log.d("Procedure", jsonProcedure.getString("description"));
                    Log.d("Procedure", jsonProcedure.getString("path"));

                    newProcedure = new ProcedureItem();

                    // Ids are the array positions as strings, so three returned procedures get
                    // "0", "1" and "2"; they are unique only within one response.
                    newProcedure.setId(Integer.toString(i));
                    newProcedure.setName(jsonProcedure.getString("name"));
                    newProcedure.setDesc(jsonProcedure.getString("description"));
                    newProcedure.setUrl(jsonProcedure.getString("path"));

                    newProcedures.add(newProcedure);
                }

                // The parsed list replaces the app-wide cache and sets the loaded flag, so later
                // onCreateView calls reuse it without a request.
                ScenariosApplication.getInstance().setProcedures(newProcedures);
                ScenariosApplication.getInstance().setProceduresLoaded(true);
                return true;
            } catch (JSONException e) {
                // When the expected data is absent, the response is checked for an "error_message"
                // string to show the user; if that is also absent, only logs are written.
                try {
                    Log.d("Message", "Get Error Message");
                    errorMessage = jsonResponse.getString("error_message");
                    Log.d("Message", errorMessage);
                } catch (JSONException e1) {
                    Log.e("Error",getResources().getString(R.string.error_processing_message));
                    e1.printStackTrace();
                }

                Log.e("Error",getResources().getString(R.string.error_json_data));
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void performSuccessfulOperation() {
            hideProgress();
            // The list is read back from the application cache that performRequest filled, then
            // handed to the adapter.
            mProceduresList = ScenariosApplication.getInstance().getProcedures();
            procedureRecyclerViewAdapter.loadNewData(mProceduresList);

            noProcedures.setVisibility(View.GONE);
            noProceduresLabel.setVisibility(View.GONE);
            noProceduresText.setVisibility(View.GONE);
            Log.d("Procedure", "Successfully Loaded");
        }

        @Override
        public void performFailedOperation() {
            // A toast is shown only when a server error message was captured. Afterwards only the
            // empty-state image is made visible, not its two labels.
            if(errorMessage!= null)
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
            hideProgress();
            noProcedures.setVisibility(View.VISIBLE);
        }
    }
}
