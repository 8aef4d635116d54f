/*
 * Binds a flat list of ServiceItem rows, where a position in the header index list is an action
 * header and every other position is a service row. loadNewData replaces both lists and rebinds
 * everything. getItemCount reports zero while the item list is null, so no row is bound before
 * data arrives. Header colours are set at bind time because a recycled header holder may show a
 * different action.
 */
package com.selnelin.scm;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnelin.scm.Model.ServiceItem;

import java.util.ArrayList;

/**
 * Lists the results of a launch: the rows at the header indices are actions, coloured by their
 * status (AllFail, AnyFail, NoneFail), and the rows after each header are that action's services
 * with the status the server gave them. Shows nothing until loadNewData hands it the lists.
 */
public class LaunchRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SERVICE = 1;

    private Context mContext;
    private ArrayList<ServiceItem> mLaunchItems;
    private ArrayList<Integer> mSectionHeaderIndices;

    public LaunchRecyclerViewAdapter(Context mContext, ArrayList<ServiceItem> mLaunchItems, ArrayList<Integer> mSectionHeaderIndices, ArrayList<Integer> mNewLaunches) {
        this.mContext = mContext;
        // Routes the first lists through loadNewData, so construction and later reloads set state
        // the same way; null lists leave the adapter empty.
        loadNewData(mLaunchItems, mSectionHeaderIndices, mNewLaunches);
    }

    public void loadNewData(ArrayList<ServiceItem> launchItems, ArrayList<Integer> sectionHeaderIndices, ArrayList<Integer> newLaunches) {
        this.mLaunchItems = launchItems;
        this.mSectionHeaderIndices = sectionHeaderIndices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Whenever the item list is non-null, the header list must be non-null too, or this lookup
        // throws.
        return mSectionHeaderIndices.contains(position) ? TYPE_HEADER : TYPE_SERVICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType == TYPE_HEADER ? R.layout.section_header : R.layout.list_row, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceItem item = mLaunchItems.get(position);
        if (getItemViewType(position) == TYPE_HEADER) {
            // The section header layout's root is cast to a TextView, so that layout must be a
            // single TextView.
            TextView header = (TextView) holder.itemView;
            header.setText(item.getName());
            header.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            header.setBackgroundColor(ContextCompat.getColor(mContext, statusColor(item.getStatus())));
        } else {
            ((TextView) holder.itemView.findViewById(R.id.row_name)).setText(item.getName());
            ((TextView) holder.itemView.findViewById(R.id.row_status)).setText(item.getStatus());
        }
    }

    /**
     * Maps an action status to a colour resource: AllFail and AnyFail get their own colours, and
     * any other text, NoneFail included, falls to noneFail; switching on a null String throws.
     */
    private static int statusColor(String actionStatus) {
        switch (actionStatus) {
            case "AllFail":
                return R.color.allFail;
            case "AnyFail":
                return R.color.anyFail;
            default:
                return R.color.noneFail;
        }
    }

    @Override
    public int getItemCount() {
        return mLaunchItems != null ? mLaunchItems.size() : 0;
    }
}
