/*
 * Sends one chosen scenario to a web service with the stored account values and the device's last
 * known location, then shows the returned per-action service results and any procedures in two
 * lists. onCreate reads the scenario from the intent and the account values from shared
 * preferences, sets up both lists and the toolbar colours, and builds the location client. onStart
 * connects that client, and either connection callback starts LaunchTask, which posts the request
 * and parses the JSON into one flat row list plus header and service position lists. On success
 * those lists and a loaded flag are stored in the application object, so a screen recreated with
 * saved state shows them and does not send again. Tapping a procedure opens
 * ProcedureLaunchActivity with that procedure.
 */
package com.selnelin.scm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selnelin.scm.Model.ProcedureItem;
import com.selnelin.scm.Model.ScenarioItem;
import com.selnelin.scm.Model.ServiceItem;
import com.selnelin.scm.webservices.WebServiceTask;
import com.selnelin.scm.webservices.WebServiceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both location connection callbacks because either outcome, connected or failed, is
 * what starts the launch request.
 */
public class ScenarioLaunchActivity extends AppCompatActivity
            implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {
    /*
     *  Class variables
     */
    private LaunchTask mLaunchTask = null;
    /**
     * Description text under the toolbar; set to the launched string in onCreate and made visible
     * again after a successful launch.
     */
    private TextView mDescription;
    private RecyclerView mRecylcerView;
    /**
     * Adapter for one flat list in which action header rows and service rows are mixed, told apart
     * by the two index lists below.
     */
    private LaunchRecyclerViewAdapter launchRecyclerViewAdapter;

    private RecyclerView mProcedureRecylcerView;
    private ProcedureRecyclerViewAdapter procedureRecyclerViewAdapter;
    /**
     * Starts empty so the procedure adapter has a list before any result; replaced by the stored
     * list on restore or by the parsed list after a launch.
     */
    private ArrayList<ProcedureItem> mProceduresList = new ArrayList<>();
    private LinearLayout mProcedureHeader;

    private SharedPreferences pref;
    /**
     * Set only when the response fails to parse and carries an error_message;
     * performFailedOperation shows a toast only when it is non-null.
     */
    private String errorMessage;
    /**
     * Optional text from the intent; it is posted only when longer than three characters.
     */
    private String customMessage;

    private String scenarioName;
    private String scenarioID;
    /**
     * Account values default to empty strings, which are what get posted when the preferences hold
     * no value.
     */
    private String accountName = "";
    private String accountPass = "";
    private String accountKey = "";
    /**
     * Coordinates stay empty strings until a location is read, so a launch without a fix posts
     * empty lat and lon.
     */
    private String latitude = "";
    private String longitude = "";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code handed to startResolutionForResult when Google Play services offers a
     * resolution.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private Location mLastLocation;

    /**
     * Header and service rows in display order. Example: action A with two services gives [A, s1,
     * s2], headers [0] and service positions [1, 2].
     */
    private ArrayList<ServiceItem> mLaunchItems; // list of launch items
    private ArrayList<Integer> mSectionHeaderIndices; // list of launch headers
    private ArrayList<Integer> mNewLaunches; // list of relaunches only
    /**
     * Local copy of the application's loaded flag; true means results of an earlier successful
     * launch are stored and must not be sent again.
     */
    private Boolean launchedLoaded;


    /*
     *  Override Methods
     */

    // initialize items and variables
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Launch", "onCreate");

        setContentView(R.layout.activity_scenario_launch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Intent intent = getIntent();
        // The scenario passed by the caller under "SCENARIO_LAUNCH"; its identifier is what gets
        // posted and its name becomes the toolbar title.
        ScenarioItem launchItem = (ScenarioItem)intent.getSerializableExtra("SCENARIO_LAUNCH");
        customMessage = intent.getStringExtra("SCENARIO_MESSAGE");
        scenarioID = launchItem.getScenarioIdentifier();
        scenarioName = launchItem.getItemName();

        // Account values live in the private "accountPrefs" file; a missing key yields an empty
        // string.
        pref = getSharedPreferences("accountPrefs", Context.MODE_PRIVATE);
        accountName = pref.getString("accountName", "");
        accountPass = pref.getString("accountPass", "");
        accountKey = pref.getString("accountKey", "");

        TextView launchTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView launchImage = toolbar.findViewById(R.id.toolbar_image);
        mDescription = findViewById(R.id.scenario_launch_description);
        mProcedureHeader = findViewById(R.id.procedure_launch_header);
        mRecylcerView = findViewById(R.id.launch_recycler_view);
        mRecylcerView.setLayoutManager(new LinearLayoutManager(this));

        // Later results reach this adapter through loadNewData, which always passes the row list
        // and both index lists together.
        launchRecyclerViewAdapter = new LaunchRecyclerViewAdapter(this, mLaunchItems, mSectionHeaderIndices, mNewLaunches); // setup launch adapter
        mRecylcerView.setAdapter(launchRecyclerViewAdapter);
        mRecylcerView.setVisibility(View.VISIBLE);

        mProcedureRecylcerView = findViewById(R.id.launch_procedure_recycler_view);
        mProcedureRecylcerView.setLayoutManager(new LinearLayoutManager(this));
        procedureRecyclerViewAdapter = new ProcedureRecyclerViewAdapter(this, mProceduresList);
        mProcedureRecylcerView.setAdapter(procedureRecyclerViewAdapter);
        mProcedureRecylcerView.setVisibility(View.VISIBLE);

        // A tap on a procedure row opens ProcedureLaunchActivity with that row's ProcedureItem
        // under "PROCEDURE_TRANSFER"; the position indexes the procedure adapter's list. Long
        // clicks only log.
        mProcedureRecylcerView.addOnItemTouchListener(new ProcedureItemClickListener(this, mRecylcerView,
                new ProcedureItemClickListener.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View view, int position) {
                        Log.d("Listener", "OnItemClick");
                        // Transfer Procedure
                        Intent intent = new Intent(ScenarioLaunchActivity.this, ProcedureLaunchActivity.class);
                        ProcedureItem procedure = procedureRecyclerViewAdapter.getProcedure(position);
                        intent.putExtra("PROCEDURE_TRANSFER", procedure);
                        startActivity(intent);
                    }

                    @Override
                    public void OnItemLongClick(View view, int position) {
                        Log.d("Listener", "OnItemLonClick");
                    }
                }));

        // data structure to handle launch actions and header indexes
        mLaunchItems = new ArrayList<>();
        mSectionHeaderIndices = new ArrayList<>();
        // data structure needed for recycler view
        mNewLaunches = new ArrayList<>();

        // Results of a successful launch are kept in the application object. A screen recreated by
        // the system shows them instead of sending again; a new launch clears them first.
        if (savedInstanceState == null)
            ScenariosApplication.getInstance().setLaunchedLoaded(false);
        launchedLoaded = ScenariosApplication.getInstance().getLaunchedLoaded();
        Log.d("Launched", " " + launchedLoaded);
        // Restores stored results: the three row lists and the procedure list are taken from the
        // application, and the procedure header is shown only when at least one procedure was
        // stored.
        if(launchedLoaded) {
            mLaunchItems.clear();
            mSectionHeaderIndices.clear();
            mNewLaunches.clear();
            mLaunchItems = ScenariosApplication.getInstance().getLaunchedItems();
            mSectionHeaderIndices = ScenariosApplication.getInstance().getSectionHeaderIndices();
            mNewLaunches = ScenariosApplication.getInstance().getNewLaunches();
            launchRecyclerViewAdapter.loadNewData(mLaunchItems, mSectionHeaderIndices, mNewLaunches);

            mProceduresList =  ScenariosApplication.getInstance().getLaunchedProcedures();
            procedureRecyclerViewAdapter.loadNewData(mProceduresList);
            if(mProceduresList.size() > 0) {
                mProcedureHeader.setVisibility(View.VISIBLE);
            }else {
                mProcedureHeader.setVisibility(View.GONE);
            }
        }
        launchImage.setColorFilter(Color.WHITE);
        launchTitle.setText(launchItem.getItemName());
        mDescription.setText(R.string.scenario_launched);
        // The icon identifier must parse as an integer or parseInt throws. 0 gives yellow with an
        // exclamation icon, 1 red with a shield, 2 blue with an umbrella, and any other number
        // falls back to the same look as 0; the procedure header gets the toolbar colour.
        switch (Integer.parseInt(launchItem.getIconIdentifier())) {
            case 0:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.generalYellow));
                launchImage.setImageResource(R.drawable.ic_exclamation);
                mProcedureHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.generalYellow));
                break;
            case 1:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.securityRed));
                launchImage.setImageResource(R.drawable.ic_shield);
                mProcedureHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.securityRed));
                break;
            case 2:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.weatherBlue));
                launchImage.setImageResource(R.drawable.ic_umbrella);
                mProcedureHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.weatherBlue));
                break;
            default:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.generalYellow));
                launchImage.setImageResource(R.drawable.ic_exclamation);
                mProcedureHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.generalYellow));
                break;
        }

        // Only builds the client; connecting happens in onStart, so no launch can begin before
        // onCreate has finished setting up the lists.
        initLocation();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // creates a location object if unavailable
    private void initLocation() {
        // Create a new Google APIClient
        if (mGoogleApiClient == null) {
            // Registers this activity for both connection callbacks with the location API; the
            // null check keeps an existing client instead of building a second one.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    // connects the location client back
    @Override
    protected void onStart() {
        // Connects on every start. The connection callbacks are what send the launch, each guarded
        // by launchedLoaded and by a launch task still on its way.
        Log.d("Launch", "onStart");
        // Connecting the GoogleApiClient to receive location updates
        mGoogleApiClient.connect();
        super.onStart();
    }

    // disconnects the location client
    @Override
    protected void onStop() {
        // Disconnecting here means the next onStart connects again and fires a callback once more,
        // which is why the launch is guarded there.
        Log.d("Launch", "onStop");
        // Disconnect the client from location updates the app activity becomes invisible
        mGoogleApiClient.disconnect();

        super.onStop();
    }

    // disconnects the location client
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Launch", "onPause");

        // Disconnects only a connected client; onStop disconnects again later in the lifecycle.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // grabs the last recorded location and assigns it to the class variable
        try {
            // getLastLocation can return null when no fix is known, and a missing location
            // permission raises SecurityException; both leave mLastLocation null and the launch
            // goes ahead without coordinates.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException pe) {
            mLastLocation = null;
        }

        // proceed to do the update and grab the location object
        if (mLastLocation != null) {
            // Values are turned into strings as stored, so a latitude of 51.5 is posted as "51.5".
            // They are read once when LaunchTask is built, so later fixes don't change a request
            // already made.
            latitude = String.valueOf(mLastLocation.getLatitude());
            longitude = String.valueOf(mLastLocation.getLongitude());
            Log.d("Location", String.valueOf(mLastLocation.getLatitude()));
            Log.d("Location", String.valueOf(mLastLocation.getLongitude()));
        }
        Log.d("Launched onConnect", " " + launchedLoaded);
        // The launch is sent only when no earlier launch is stored in the application and none is
        // on its way. Otherwise the stored results loaded in onCreate are shown and the scenario is
        // not sent again.
        if(!launchedLoaded && mLaunchTask == null) {
            // Setting mLaunchTask before execute keeps a second callback or reconnect from
            // starting another task while this one is held.
            mLaunchTask = new LaunchTask(accountName, accountPass, accountKey, scenarioID, customMessage, latitude, longitude);
            mLaunchTask.execute((Void) null);
        }
    }

    // location services connection failed; launch without a location
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        //the Google Play services thinks it can fix the error, we send out a resolution
        if (connectionResult.hasResolution()) {
            // The resolution runs in another activity; whatever its outcome, the launch below
            // still goes ahead with whatever coordinates are held, empty if none were read.
            try {
                // start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // log error
            Log.d("Location", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
        Log.d("Launched onConnectFail", " " + launchedLoaded);
        // Same guard as in onConnected, so a failed connection still sends the scenario once,
        // without a location unless an earlier connection read one.
        if(!launchedLoaded && mLaunchTask == null) {
            mLaunchTask = new LaunchTask(accountName, accountPass, accountKey, scenarioID, customMessage, latitude, longitude);
            mLaunchTask.execute((Void) null);
        }
    }

    @Override
    public void onConnectionSuspended(int flag) {
        // received when the connection to the location services client is lost
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Launch", "onResume");
        // Refreshes the flag from the application so that results stored by
        // performSuccessfulOperation stop a later reconnect from sending the scenario again.
        launchedLoaded = ScenariosApplication.getInstance().getLaunchedLoaded();
    }

    // sets up local asynctask to send and receive server data
    private class LaunchTask extends WebServiceTask {
        /**
         * POST body for the request; filled in the constructor and read in performRequest.
         */
        private final ContentValues contentValues = new ContentValues();
        private ScenarioItem newScenario;
        private ProcedureItem newProcedure;
        private ArrayList<ScenarioItem> newScenarios;
        private ArrayList<ProcedureItem> newProcedures;

        /*
         *  Launch Task Constructor
         *  Adds username, password and scenario identifier into the POST variables
         */
        LaunchTask(String username, String password, String accountKey, String scenarioID, String custMessage, String latitude, String longitude) {
            super(ScenarioLaunchActivity.this);
            // The request carries the command, scenario id, credentials, account hash and
            // coordinates, with the custom message added only below.
            contentValues.put("command", "send_scenario");
            contentValues.put("scenario_id", scenarioID);
            contentValues.put("username", username);
            contentValues.put("password", password);
            contentValues.put("account_hash", accountKey);
            contentValues.put("lat", latitude);
            contentValues.put("lon", longitude);
            // Only messages of four or more characters are posted: "Help" is sent, "ok" is not. A
            // null message would throw here.
            if(custMessage.length() > 3)
                contentValues.put("custom_message", custMessage);
            Log.d("Launch", "Init scenario " + scenarioID);
        }

        @Override
        public void showProgress() {
            // Both progress methods delegate to the activity's helper, which toggles the
            // launch_progress view.
            ScenarioLaunchActivity.this.showProgress(true);
        }

        @Override
        public void hideProgress() {
            ScenarioLaunchActivity.this.showProgress(false);
        }

        @Override
        public boolean performRequest() {
            Log.d("Debug", "Perform Request");
            // Posts contentValues and gets back a JSON object, which hasError then checks before
            // any parsing.
            final JSONObject json = WebServiceUtils.requestJSONObject("https://www.scenario-hub.example/mobile/sm/sm.php", WebServiceUtils.METHOD.POST, contentValues, false);
            // Clearing the task here means that after this request only launchedLoaded stops
            // another callback from sending again.
            mLaunchTask = null;
            // Reset so the failure toast can only show a message taken from this response.
            errorMessage = null;
            String actionName = "default";
            String actionStatus = "default";
            Integer currentIndex = 0; // index of launch header

            // On an error response nothing is parsed, errorMessage stays null and the method
            // returns false with no toast text.
            if (!hasError(json)) {
                Log.d("JSON", "Post scenario " + contentValues.getAsString("scenario_id"));
                Log.d("LAUNCH", "JSON " + json.toString());

                newProcedures = new ArrayList<>();
                // clear all previously launched scenarios
                mLaunchItems.clear();
                mSectionHeaderIndices.clear();
                mNewLaunches.clear();
                // Counts positions in mLaunchItems across all actions, so both index lists hold
                // absolute row positions.
                currentIndex = 0;
                Integer itemIndex = 0; // index of launch item under header

                String scenString = "default";
                String successMessage = "default";
                JSONObject stageJSON;
                JSONArray actionJSON, serviceJSON, procedureJSON;
                JSONObject actionItem, serviceItem, procedureItem;
                serviceJSON = null;
                procedureJSON = null;

                try {
                    // parse response
                    stageJSON = json.getJSONObject("stage");
                    scenString = (String)stageJSON.get("scenario_name");
                    successMessage = (String)json.get("success_message");
                    actionJSON = stageJSON.getJSONArray("actions");
                    if(stageJSON.has("procedures"))
                        procedureJSON = stageJSON.getJSONArray("procedures");

                    if(actionJSON != null) {
                        for (int i = 0; i < actionJSON.length(); i++) {
                            actionItem = (JSONObject) actionJSON.get(i);
                            serviceJSON = actionItem.getJSONArray("services");
                            Boolean anyServiceFailed = false;
                            Boolean allServicesFailed = true;
                            // allServicesFailed stays true only while no service has reached
                            // "Complete.". Example: ["Complete.", "Timeout"] gives AnyFail,
                            // ["Complete.", "complete."] gives NoneFail, and an empty services
                            // array gives AllFail.
                            actionStatus = "AllFail";
                            // cycle through services to determine header color
                            for (int j = 0; j < serviceJSON.length(); j++) {
                                serviceItem = (JSONObject) serviceJSON.get(j);
                                // Comparison ignores case, so "complete." counts as a completed
                                // service as well.
                                if (!serviceItem.getString("status").equalsIgnoreCase("Complete."))
                                    anyServiceFailed = true;
                                else
                                    allServicesFailed = false;
                            }
                            // determines coloring for header
                            if(allServicesFailed)
                                actionStatus = "AllFail";
                            else if(anyServiceFailed)
                                actionStatus = "AnyFail";
                            else
                                actionStatus = "NoneFail";

                            Log.d("FinalStatus", actionStatus);

                            // Each action adds its header row first, then one row per service.
                            // Example: A with two services and B with one gives headers [0, 3] and
                            // service positions [1, 2, 4].
                            actionName = actionItem.getString("action_name");
                            mLaunchItems.add(new ServiceItem(actionName, actionStatus));
                            mSectionHeaderIndices.add(currentIndex);
                            currentIndex++;

                            // cycle through services to fill rv
                            for (int j = 0; j < serviceJSON.length(); j++) {
                                serviceItem = (JSONObject) serviceJSON.get(j);

                                // Service rows carry the raw status string from the response,
                                // while the header carries the derived AllFail, AnyFail or
                                // NoneFail.
                                mLaunchItems.add(new ServiceItem(serviceItem.getString("service_name"),
                                        serviceItem.getString("status")));
                                mNewLaunches.add(currentIndex);
                                currentIndex++;
                            }

                        }
                    }

                    // Procedures get ids "0", "1" and so on from their order; name, description
                    // and path are required. When the response has no procedures, mProceduresList
                    // keeps its earlier content.
                    if(procedureJSON != null) {
                        for (int i = 0; i < procedureJSON.length(); i++) {
                            procedureItem = (JSONObject) procedureJSON.get(i);
                            newProcedure = new ProcedureItem();
                            newProcedure.setId(Integer.toString(i));
                            newProcedure.setName(procedureItem.getString("name"));
                            newProcedure.setDesc(procedureItem.getString("description"));
                            newProcedure.setUrl(procedureItem.getString("path"));
                            newProcedures.add(newProcedure);
                        }
                        mProceduresList = newProcedures;
                        ScenariosApplication.getInstance().setLaunchedProcedures(mProceduresList);
                    }


                    // Reached only when every action, service and procedure parsed without an
                    // exception.
                    return true;
                } catch (JSONException e) {
                    try {
                        Log.d("Message", "Get Error Message");
                        // On a parse failure the server's error_message becomes the text of the
                        // failure toast. If that field is missing too, errorMessage stays null and
                        // no such toast is shown.
                        errorMessage = json.getString("error_message");
                        Log.d("Message", errorMessage);
                    } catch (JSONException e1) {
                        // Reached when the response has neither the expected fields nor
                        // error_message; only logs are written.
                        Log.e("Error", getResources().getString(R.string.error_processing_message));
                        e1.printStackTrace();
                    }
                    Log.e("Error", getResources().getString(R.string.error_json_data));
                    e.printStackTrace();
                }
            }
            // Reached on an error response or a parse failure.
            return false;
        }

        @Override
        public void performSuccessfulOperation() {
            // Storing the lists and setting the loaded flag in the application is what lets a
            // recreated screen restore them in onCreate and lets the callbacks skip sending again.
            hideProgress();
            mDescription.setVisibility(View.VISIBLE);
            ScenariosApplication.getInstance().setLaunchedItems(mLaunchItems);
            ScenariosApplication.getInstance().setLaunchedProcedures(mProceduresList);
            ScenariosApplication.getInstance().setSectionHeaderIndices(mSectionHeaderIndices);
            ScenariosApplication.getInstance().setNewLaunches(mNewLaunches);
            ScenariosApplication.getInstance().setLaunchedLoaded(true);
            Log.d("Launched", "launchedLoaded set true ");
            Log.d("Launch", " Size " + mProceduresList.size());
            launchRecyclerViewAdapter.loadNewData(mLaunchItems, mSectionHeaderIndices, mNewLaunches);
            // The procedure adapter is reloaded only when procedures exist; otherwise only the
            // procedure header is hidden.
            if(mProceduresList.size() > 0 ) {
                procedureRecyclerViewAdapter.loadNewData(mProceduresList);
                mProcedureHeader.setVisibility(View.VISIBLE);
            }
            else
                mProcedureHeader.setVisibility(View.GONE);

            Log.d("Launch", "Successfully Launched");
        }

        @Override
        public void performFailedOperation() {
            // Drops the finished task, then shows the server's message only when parsing failed on
            // a response that held error_message.
            mLaunchTask = null;
            if (errorMessage != null)
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            hideProgress();
        }
    }

    // shows or hides the launch progress indicator
    private void showProgress(final boolean show) {
        // Looks up the progress view on each call and shows it for true, removing it from layout
        // for false.
        findViewById(R.id.launch_progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
