package com.selnelin.scm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Class for managing the viewholder for the scenarios recycler view.
 */
public class ScenarioViewHolder extends RecyclerView.ViewHolder {

    // Declare objects for viewholder.
    protected ImageView scenarioImage;
    protected TextView scenarioTitle;
    protected TextView scenarioDescription;
    protected Button launchButton;

    /**
     * Views are looked up once per holder and reused on every bind. All four ids must exist in the
     * inflated layout, or the matching field is null.
     */
    public ScenarioViewHolder(View itemView) {
        super(itemView);
        // Connect the objects to their view item.
        scenarioImage = itemView.findViewById(R.id.scenario_image);
        scenarioTitle = itemView.findViewById(R.id.scenario_title);
        scenarioDescription = itemView.findViewById(R.id.scenario_description);
        launchButton = itemView.findViewById(R.id.launch_button);
    }
}
