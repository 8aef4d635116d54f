/*
 * Shows one scenario received from the previous screen and lets the user launch it after
 * confirmation. onCreate reads the ScenarioItem extra and shows the custom message field only when
 * the scenario requires one. It flattens the actions into a single list of action names, each
 * followed by its endpoints, styles the toolbar from the scenario's icon identifier, and fills a
 * RecyclerView. Launching opens a yes/cancel dialog; confirming starts ScenarioLaunchActivity with
 * the scenario and the message text.
 */
package com.selnelin.scm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelin.scm.Model.ActionItem;
import com.selnelin.scm.Model.ScenarioItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenarioDetailActivity extends AppCompatActivity {

    private RecyclerView mRecylcerView;
    private ScenarioItem scenario;
    private ArrayList actionsArray;
    private JSONArray actionArray;
    private JSONObject actionObject;
    private List<ActionItem> actionsList;
    private ActionItem newAction;
    private ActionRecyclerViewAdapter actionRecyclerViewAdapter;
    private EditText mCustomMessage;
    /**
     * Flat row texts for the adapter: each action's name followed by its endpoint strings.
     */
    private ArrayList<String> mActionItems;
    /**
     * Positions in mActionItems that hold action names; passed to the adapter alongside the row
     * texts.
     */
    private ArrayList<Integer> mSectionHeaderIndices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenario_detail);
        Intent intent = getIntent();
        // The scenario is read from the "SCENARIO_TRANSFER" extra and used directly below, so
        // callers must always supply it.
        scenario = (ScenarioItem) intent.getSerializableExtra("SCENARIO_TRANSFER");
        Log.d("DETAIL", scenario.getActions().toString());


        mCustomMessage = findViewById(R.id.custom_message);
        if(scenario.getCustomMessageRequired()){
            mCustomMessage.setVisibility(View.VISIBLE);
        }
        else{
            mCustomMessage.setVisibility(View.GONE);
        }
        actionsArray = scenario.getActions();

        mActionItems = new ArrayList<String>();
        mSectionHeaderIndices = new ArrayList<Integer>();
        // index tracks the position the next row will take in mActionItems, so each header's
        // position is recorded before its endpoints are appended. Example: action A with endpoints
        // x and y, then B with z, gives rows A, x, y, B, z and header indices 0 and 3. index rises
        // to 2 over A's endpoints, to 3 after A, then to 5 after B.
        int index = 0;
        for(int i = 0; i < actionsArray.size(); i++){
            try {
                // Each action is stored as text and parsed into an object with a "name" string and
                // an "endpoints" array.
                actionObject = new JSONObject(actionsArray.get(i).toString());
                actionArray = actionObject.getJSONArray("endpoints");
                Log.d("DETAIL", actionObject.getString("name"));
                Log.d("DETAIL", actionObject.getString("endpoints"));
                mActionItems.add(actionObject.getString("name"));
                mSectionHeaderIndices.add(index);
                for(int j = 0; j < actionArray.length(); j++){
                    index++;
                    mActionItems.add(actionArray.getString(j));
                    Log.d("DETAIL", actionArray.getString(j));
                }
                index++;
            } catch (JSONException e) {

            }

            Log.d("DETAIL", actionsArray.get(i).toString());
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The built-in title is blanked because the name is shown in the layout's own
        // toolbar_title view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        LinearLayout toolbarLayout = toolbar.findViewById(R.id.toolbar_layout);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarImage = toolbar.findViewById(R.id.toolbar_image);
        TextView description = findViewById(R.id.scenario_detail_description);
        toolbarImage.setColorFilter(Color.WHITE);

        title.setText(scenario.getItemName());
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setText(scenario.getItemDesc());

        // The identifier must be a numeric string, since Integer.parseInt throws otherwise. 1
        // selects the red shield, 2 the blue umbrella, and 0 or any other number the yellow
        // exclamation style.
        int iconIdentifier = Integer.parseInt(scenario.getIconIdentifier());
        switch(iconIdentifier){
            case 1:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.securityRed));
                toolbarImage.setImageResource(R.drawable.ic_shield);
                break;
            case 2:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.weatherBlue));
                toolbarImage.setImageResource(R.drawable.ic_umbrella);
                break;
            case 0:
            default:
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.generalYellow));
                toolbarImage.setImageResource(R.drawable.ic_exclamation);
                break;
        }

        mRecylcerView = findViewById(R.id.action_recycler_view);
        mRecylcerView.setLayoutManager(new LinearLayoutManager(this));

        actionRecyclerViewAdapter = new ActionRecyclerViewAdapter(this, mActionItems, mSectionHeaderIndices);
        mRecylcerView.setAdapter(actionRecyclerViewAdapter);
        mRecylcerView.setNestedScrollingEnabled(false);
        mRecylcerView.addOnItemTouchListener(new DetailItemClickListener(ScenarioDetailActivity.this, mRecylcerView, new DetailItemClickListener.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                Log.d("Detail", "item clicked");
                // Tapping any row hides the soft keyboard, for example after typing in the custom
                // message field.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            @Override
            public void OnItemLongClick(View view, int position) {

            }

        }));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeping the list unfocusable and focusing the description makes the screen open on the
        // description rather than on the list or the message field.
        mRecylcerView.setFocusable(false);
        description.requestFocus();
    }

    /**
     * Its View parameter fits a layout onClick handler; it only opens the confirmation dialog.
     */
    public void launchScenario(View view) {
        launchDialog(view);
    }

    public void launchDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.launch_scenario);
        // The message is the "sure" text followed directly by the scenario name and a question
        // mark.
        builder.setMessage(getString(R.string.sure_message) + scenario.getItemName() + "?");
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(ScenarioDetailActivity.this, ScenarioLaunchActivity.class);
                // The field's text is read even when the field is hidden, so a hidden or untouched
                // field sends an empty message.
                String message  = mCustomMessage.getText().toString();
                intent.putExtra("SCENARIO_LAUNCH", scenario);
                intent.putExtra("SCENARIO_MESSAGE", message);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
