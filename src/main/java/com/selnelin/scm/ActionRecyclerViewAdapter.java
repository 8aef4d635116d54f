/*
 * Shows a flat list of strings in a RecyclerView with two row kinds: a position found in the
 * header index list is bound as a header, and every other position as an endpoint row. Both lists
 * are indexed by the same adapter position, so the header indices must point into the string list.
 * The view type from getItemViewType picks both the layout that is inflated and how the text view
 * is found when binding.
 */
package com.selnelin.scm;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists a scenario's actions: the rows at the header indices are action names, shown as headers,
 * and the rows after each header are that action's endpoints.
 */
public class ActionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ENDPOINT = 1;

    private Context mContext;
    private ArrayList<String> mActionItems;
    /**
     * Positions of the header rows, scanned by contains on every view type lookup; for items [A,
     * x, y, B, z] and indices [0, 3], rows 0 and 3 are headers.
     */
    private ArrayList<Integer> mSectionHeaderIndices;

    public ActionRecyclerViewAdapter(Context mContext, ArrayList<String> mActionItems, ArrayList<Integer> mSectionHeaderIndices) {
        this.mContext = mContext;
        this.mActionItems = mActionItems;
        this.mSectionHeaderIndices = mSectionHeaderIndices;
    }

    @Override
    public int getItemViewType(int position) {
        return mSectionHeaderIndices.contains(position) ? TYPE_HEADER : TYPE_ENDPOINT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType == TYPE_HEADER ? R.layout.section_header : R.layout.list_row, parent, false);
        if (viewType == TYPE_HEADER) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.headerGrey));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) (getItemViewType(position) == TYPE_HEADER ? holder.itemView : holder.itemView.findViewById(R.id.row_name));
        text.setText(mActionItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mActionItems.size();
    }
}
