/*
 * Runs one network request on a background thread and reports the outcome to the user.
 * onPreExecute shows progress, then doInBackground checks connectivity before delegating to
 * performRequest. onPostExecute calls either the success or the failure hook, then toasts
 * mMessage. Subclasses supply the five hooks, and hasError parses a JSON reply into a failure flag
 * plus the message the toast later shows.
 */
package com.selnelin.scm.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selnelin.scm.R;

import org.json.JSONObject;

public abstract class WebServiceTask extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = WebServiceTask.class.getName();

    /**
     * Used for the connectivity check, the toast and string lookup, and held for the task's whole
     * lifetime.
     */
    private Context mContext;

    /**
     * Text toasted after the task finishes; null or empty means no toast.
     */
    private String mMessage;

    /**
     * @param context the Context
     */
    public WebServiceTask(Context context) {
        this.mContext = context;
    }


    @Override
    protected void onPreExecute() {
        showProgress();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Being offline skips performRequest entirely and routes to the failure hook with this
        // message.
        if (!WebServiceUtils.hasInternetConnection(mContext)) {
            mMessage = "No Internet Connection";
            return false;
        }
        return performRequest();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (success) {
            performSuccessfulOperation();
        } else {
            performFailedOperation();
        }

        // Runs after either hook, so a message set by hasError or the offline check is shown on
        // both success and failure.
        if (mMessage != null && !mMessage.isEmpty()) {
            Toast.makeText(mContext, mMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On cancellation only the progress is hidden; no hook runs and no toast appears.
     */
    @Override
    protected void onCancelled(Boolean aBoolean) {
        hideProgress();
    }

    /**
     * Responsible of analyzing the Json
     * @param responseObject the server response
     * @return has error flag
     */
    public boolean hasError(JSONObject responseObject) {
        // For example, {"status":401,"msg":"x"} returns true with message "x". {"status":200}
        // returns false, and optString's empty default means no toast. A missing status reads as
        // 0, which also returns false.
        if (responseObject != null) {
            int status=responseObject.optInt("status");
            Log.d(TAG, "Response" + responseObject.toString());
            mMessage = responseObject.optString("msg");

            if (status== 400 || status== 401) {
                return true;
            } else {
                return false;
            }
        } else {
            // A null response counts as an error and always returns true.
            mMessage = mContext.getString(R.string.error_url_not_found);
        }
        return true;
    }

    public abstract void hideProgress();

    public abstract boolean performRequest();

    public abstract void performSuccessfulOperation();

    public abstract void performFailedOperation();

    public abstract void showProgress();

}
