/*
 * Binds ProcedureItem rows and filters them by name. mProceduresList is always the list on screen,
 * while orig keeps the full list the filter works from. loadNewData clears orig, so the next
 * filter captures the new data. Filter results replace mProceduresList on the main thread, so
 * every position, including one passed to getProcedure, refers to the filtered list.
 */
package com.selnelin.scm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selnelin.scm.Model.ProcedureItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for showing procedures, name and description, in a RecyclerView; filterable by name.
 */
public class ProcedureRecyclerViewAdapter extends RecyclerView.Adapter<ProcedureRecyclerViewAdapter.ProcedureViewHolder> implements Filterable {

    private Context mContext;
    private List<ProcedureItem> mProceduresList;
    // Full unfiltered list, captured the first time the filter runs after the data was loaded.
    private List<ProcedureItem> orig;

    public ProcedureRecyclerViewAdapter(Context mContext, List<ProcedureItem> mData) {
        this.mContext = mContext;
        this.mProceduresList = mData;
    }

    static class ProcedureViewHolder extends RecyclerView.ViewHolder {
        final TextView procedureName;
        final TextView procedureDescription;

        ProcedureViewHolder(View itemView) {
            super(itemView);
            procedureName = itemView.findViewById(R.id.procedure_name);
            procedureDescription = itemView.findViewById(R.id.procedure_description);
        }
    }

    @Override
    public ProcedureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProcedureViewHolder(LayoutInflater.from(mContext).inflate(R.layout.procedure, parent, false));
    }

    @Override
    public void onBindViewHolder(ProcedureViewHolder holder, int position) {
        ProcedureItem procedure = mProceduresList.get(position);
        holder.procedureName.setText(procedure.getName());
        holder.procedureDescription.setText(procedure.getDesc());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data is loaded.
        return mProceduresList != null ? mProceduresList.size() : 0;
    }

    public void loadNewData(List<ProcedureItem> newData) {
        mProceduresList = newData;
        orig = null;
        notifyDataSetChanged();
    }

    public ProcedureItem getProcedure(int position) {
        // Indexes the list currently shown, so a position from a click maps to the filtered row,
        // not to the full list.
        return mProceduresList.get(position);
    }

    // Case-insensitive substring match on the name; an empty query matches every procedure.
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on the Filter's worker thread. orig is captured once here,
                // and every later query starts from that full list rather than from the last
                // result.
                if (orig == null) {
                    orig = mProceduresList;
                }
                final List<ProcedureItem> list = new ArrayList<>();
                for (ProcedureItem procedure : orig) {
                    // Both sides are lower-cased before contains, so the query "PUM" matches a
                    // name "Pump check".
                    if (procedure.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        list.add(procedure);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Each publish swaps in a new list and leaves orig untouched; notifyDataSetChanged
                // then rebinds all rows.
                mProceduresList = (List<ProcedureItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
