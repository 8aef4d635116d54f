package com.selnelin.scm;

/**
 * Shows a procedure opened from the launch results, as ProcedureDetailActivity does.
 */
public class ProcedureLaunchActivity extends ProcedureDetailActivity {
}
