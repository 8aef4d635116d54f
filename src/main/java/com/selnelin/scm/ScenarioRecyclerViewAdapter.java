package com.selnelin.scm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selnelin.scm.Model.ScenarioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for managing the scenarios in a RecyclerView format.
 */
public class ScenarioRecyclerViewAdapter extends RecyclerView.Adapter<ScenarioViewHolder> implements Filterable{

    // Context to reference the activity this is created in.
    private Context mContext;
    // List of Scenarios to show in this adapter.
    List<ScenarioItem> mScenariosList;
    /**
     * Full unfiltered list. It is captured the first time the filter runs after the data is
     * loaded, and every later filter searches it rather than the currently filtered list.
     */
    List<ScenarioItem> orig;
    // Variable for tracking the scenario that was just launched.
    private int launchPosition = -1;
    // Objects for holding and modifying the view of the launched scenario.
    private EditText mCustomMessage;
    private TextView mDialogTitle;
    private View dialogView;
    private AlertDialog.Builder alertDialog;
    private AlertDialog dialog;

    private SharedPreferences pref;

    // Constructor for this class.
    public ScenarioRecyclerViewAdapter(Context mContext, List<ScenarioItem> mData) {
        this.mContext = mContext;
        this.mScenariosList = mData;
    }

    @Override
    public ScenarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Get the inflated view.
        View v;
        LayoutInflater scenarioInflater = LayoutInflater.from(parent.getContext());
        // With a null parent, the layout params on the root of R.layout.scenario are not applied
        // to the row.
        v = scenarioInflater.inflate(R.layout.scenario, null);
        // Set the view in the viewHolder.
        ScenarioViewHolder viewHolder = new ScenarioViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ScenarioViewHolder holder, int position) {

        // Get the contents of the item at the position from incoming data set.
        final ScenarioItem scenarioItem = mScenariosList.get(position);

        // Apply the incoming information to the viewholder.
        holder.scenarioTitle.setText(scenarioItem.getItemName());
        holder.scenarioDescription.setText(scenarioItem.getItemDesc());

        // Read on every bind. Only a stored value of "true", in any case, shows descriptions. A
        // missing key gives "", so descriptions stay hidden.
        pref = mContext.getSharedPreferences("accountPrefs", Context.MODE_PRIVATE);
        final String descriptionEnabled = pref.getString("descriptionSwitch", "");

        // Set the holder based on position, if not desired position use defined layout.
        if (getLaunchPosition() == position) {
            // The launched row hides its image, title and description so only the launch button
            // shows.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.omniGreen));
            holder.launchButton.setVisibility(View.VISIBLE);
            holder.scenarioImage.setVisibility(View.GONE);
            holder.scenarioTitle.setVisibility(View.GONE);
            holder.scenarioDescription.setVisibility(View.GONE);

            // ClickListener for the launch button on the scenario.
            holder.launchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // When a custom message is required, a dialog collects it before launching.
                    // Otherwise the scenario starts at once with an empty message.
                    if (scenarioItem.getCustomMessageRequired()) {
                        alertDialog = new AlertDialog.Builder(mContext);
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        dialogView = inflater.inflate(R.layout.dialog_quick_launch, null);
                        mCustomMessage = dialogView.findViewById(R.id.quick_custom_message);
                        mCustomMessage.setVisibility(View.VISIBLE);
                        mDialogTitle = dialogView.findViewById(R.id.quick_dialog_title);
                        mDialogTitle.setText(scenarioItem.getItemName());
                        alertDialog.setView(dialogView);
                        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.launch_scenario), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(mContext, ScenarioLaunchActivity.class);
                                // The text is read when the button is clicked, so it holds
                                // whatever was typed last.
                                String message = mCustomMessage.getText().toString();
                                intent.putExtra("SCENARIO_LAUNCH", scenarioItem);
                                intent.putExtra("SCENARIO_MESSAGE", message);
                                dialogView.getContext().startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.d("Dialog", "Cancel");
                                dialogInterface.cancel();
                            }
                        });
                        // This runs after launch, cancel, or tapping outside the dialog, so the
                        // launched row always returns to normal when the dialog closes.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                Log.d("Dialog", "onDismiss");
                                dialogInterface.dismiss();
                                setLaunchPosition(-1);
                            }
                        });
                        alertDialog.create().show();
                    } else {
                        // No dialog is shown on this path, so launchPosition is not reset here.
                        Intent intent = new Intent(mContext, ScenarioLaunchActivity.class);
                        intent.putExtra("SCENARIO_LAUNCH", scenarioItem);
                        intent.putExtra("SCENARIO_MESSAGE", "");
                        view.getContext().startActivity(intent);
                    }
                }
            });
        } else {
            // Every property set for the launched row is reset here, because holders are recycled.
            // Without this, a reused row could keep the green background or hidden title.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            holder.launchButton.setVisibility(View.INVISIBLE);
            holder.scenarioImage.setVisibility(View.VISIBLE);
            holder.scenarioTitle.setVisibility(View.VISIBLE);
            if (descriptionEnabled.equalsIgnoreCase("true")) {
                holder.scenarioDescription.setVisibility(View.VISIBLE);
            } else {
                holder.scenarioDescription.setVisibility(View.GONE);
            }
            // Clear the listener so a recycled button cannot launch the scenario it was bound to
            // before.
            holder.launchButton.setOnClickListener(null);
        }

        // Set the image based on the icon id sent in.
        int iconId = Integer.parseInt(scenarioItem.getIconIdentifier());
        // The icon identifier must be a numeric string, because parsing throws on anything else.
        // Any id other than 1 or 2, including 0, shows the exclamation icon.
        switch(iconId) {
            case 0:
                holder.scenarioImage.setImageResource(R.drawable.ic_exclamation);
                break;
            case 1:
                holder.scenarioImage.setImageResource(R.drawable.ic_shield);
                break;
            case 2:
                holder.scenarioImage.setImageResource(R.drawable.ic_umbrella);
                break;
            default:
                holder.scenarioImage.setImageResource(R.drawable.ic_exclamation);
                break;
        }

        // This runs after the visibility branch, so an empty description stays hidden even when
        // descriptions are enabled.
        if (holder.scenarioDescription.length() == 0) {
            holder.scenarioDescription.setVisibility(View.GONE);
        }
    }

    // Method to load data if an update is made.
    public void loadNewData(List<ScenarioItem> newData) {
        mScenariosList = newData;
        orig = null;
        notifyDataSetChanged();
    }

    // Override what the filter is going to look for in the data.
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                final List<ScenarioItem> list = new ArrayList<>();
                if (orig == null) {
                    orig = mScenariosList;
                }
                // A null constraint leaves results.values null, which empties the list shown. An
                // empty string matches every item.
                if (charSequence != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final ScenarioItem scenario: orig) {
                            // Case-insensitive substring match on the name only. For example,
                            // "shi" matches "Shield".
                            if (scenario.getItemName().toLowerCase().contains(charSequence.toString().toLowerCase()))
                                list.add(scenario);
                        }
                    }
                    results.values = list;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The values are always the ArrayList built above, or null.
                mScenariosList = (ArrayList<ScenarioItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list, as left by a null filter constraint, counts as empty.
        return mScenariosList != null ? mScenariosList.size() : 0;
    }

    // Method to set the position of the most recent launch.
    public void setLaunchPosition(int position) {
        // Rebinding happens on a later layout pass, so the rows still see the position set on the
        // next line.
        notifyDataSetChanged();
        this.launchPosition = position;
    }

    // Method to get the position of the most recent launch.
    public int getLaunchPosition() {
        return launchPosition;
    }

    // Method to get a scenariosItem from the dataset at a given position.
    public ScenarioItem getScenario(int position) {
        // Returns null only when the list is null. An out-of-range position still throws.
        return mScenariosList != null ? mScenariosList.get(position) : null;
    }
}
