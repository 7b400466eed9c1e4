/*
 * A general helper for background calls. The listener supplies both the work and the handling of
 * its Boolean result, and the caller chooses whether a Loading... dialog covers the wait.
 */
package ocm.jawaher.iptv.netutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/** Runs the listener's request off the UI thread and hands its result back on the UI thread. */
public class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> {
    public interface asyncTaskListener {
        Boolean onTaskExecuting();
        void onTaskFinish(Boolean result);
    }

    Context context;
    boolean bShowProgress;
    asyncTaskListener listener;
    ProgressDialog mProgressDialog;

    public CommonAsyncTask(Context context, boolean bShowProgress, asyncTaskListener listener) {
        this.context = context;
        this.bShowProgress = bShowProgress;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog exists only when one was asked for, so onPostExecute checks for null before
        // dismissing it.
        if (bShowProgress) mProgressDialog = ProgressDialog.show(context, null, "Loading...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return listener.onTaskExecuting();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // Runs after the dialog is gone, so the listener can open its own dialogs or screens.
        listener.onTaskFinish(result);
    }
}
