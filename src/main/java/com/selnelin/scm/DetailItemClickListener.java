/*
 * Passes its arguments straight to ProcedureItemClickListener and adds no behaviour, so taps and
 * long presses are reported exactly as there.
 */
package com.selnelin.scm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The scenario detail's name for ProcedureItemClickListener: taps and long presses on the action
 * rows.
 */
public class DetailItemClickListener extends ProcedureItemClickListener {

    public DetailItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView, listener);
    }
}
