/*
 * Reads one ProcedureItem from the launching intent and fills the toolbar, the description text
 * and a WebView from it; Up closes the screen.
 */
package com.selnelin.scm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnelin.scm.Model.ProcedureItem;

/**
 * Shows the procedure passed as the Serializable extra "PROCEDURE_TRANSFER": its name as the
 * title, its description, and its document (the procedure's path) in a WebView.
 */
public class ProcedureDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procedure_detail);
        // The extra must be present and hold a ProcedureItem, since every following step reads
        // from it.
        ProcedureItem procedure = (ProcedureItem) getIntent().getSerializableExtra("PROCEDURE_TRANSFER");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(procedure.getName());
        setSupportActionBar(toolbar);
        // Enabling the home-as-up arrow is what makes onSupportNavigateUp get called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.procedure_description)).setText(procedure.getDesc());
        ((WebView) findViewById(R.id.procedure_document)).loadUrl(procedure.getUrl());
    }

    // Up returns to the screen the procedure was opened from.
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Returning true tells AppCompat the Up press was handled.
        return true;
    }
}
