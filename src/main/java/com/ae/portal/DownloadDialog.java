/*
 * Downloads a list of URLs one at a time with Volley inside a dialog that can't be cancelled,
 * showing the file name, a percentage and the speed of the last file. next() polls the queue and
 * sends one request. A success advances the bar, hands the bytes to the listener and calls next()
 * again. A failure shows the error in red and calls next() after one second, so the failed file is
 * skipped. When the queue is empty the dialog closes half a second later and onFinish is delivered
 * once, so setFilelist and setListener must come before the dialog starts.
 */
package com.ae.portal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.LinkedList;
import java.util.List;

public class DownloadDialog extends AppCompatDialogFragment {
    private static final String TAG = "DownloadDialog";

    private LinkedList<String> filelist = new LinkedList<String>();
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView textView;
    private TextView bandwidthText;
    private View rootView;
    private DownloadDialogListener listener;
    private boolean started;

    public static DownloadDialog newInstance() {
        Bundle args = new Bundle();

        DownloadDialog f = new DownloadDialog();
        f.setArguments(args);
        return f;
    }

    private void next() {
        // pollFirst returns null on an empty queue, which TextUtils.isEmpty treats as empty,
        // ending the chain.
        String url = filelist.pollFirst();

        if (TextUtils.isEmpty(url)) {
            AeApplication.instance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            }, 500);
            if (listener != null) {
                listener.onFinish();
                // Cleared so that neither onFinish nor onFileDownloaded can reach this listener
                // again.
                listener = null;
            }
            return;
        }

        // Takes the text after the last slash, e.g. "logo.png" from ".../img/logo.png"; with no
        // slash, lastIndexOf gives -1, so the whole URL is used.
        final String filename = url.substring(url.lastIndexOf('/') + 1);

        textView.setText(filename);

        final long startTime = System.currentTimeMillis();
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // Only successes advance the bar, so after any failure it stops short of
                        // its max.
                        progressBar.setProgress(progressBar.getProgress() + 1);
                        // E.g. 3 of 8 gives 37.5, printed as "38%"; max is never 0 here, because
                        // an empty queue finishes before any request is sent.
                        progressText.setText(String.format("%.0f%%", progressBar.getProgress() * 100.0 / progressBar.getMax()));
                        long elapsedMs = System.currentTimeMillis() - startTime;
                        // Bytes per second divided by 1024, e.g. 819200 bytes in 2000 ms gives
                        // 400 KB/s. An elapsed time of 0 ms yields Infinity.
                        double bandwidth = response.length / (elapsedMs / 1000.0) / 1024.0;
                        bandwidthText.setText(String.format("%.2f KB/s", bandwidth));
                        if (DownloadDialog.this.listener != null) {
                            DownloadDialog.this.listener.onFileDownloaded(filename, response);
                        }
                        next();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "next", error);
                        textView.setTextColor(Color.RED);
                        textView.setText(filename + "\n\n" + error.getMessage());
                        AeApplication.instance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        }, 1000);
                    }
                });
        // Each try gets 60 seconds, with up to 3 retries and a backoff multiplier of 1.0 so the
        // timeout doesn't grow; the error listener runs only after the retries are spent.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 1.0f));
        AeApplication.instance().getRequestQueue().add(request);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_dialog, container, false);
        progressBar = rootView.findViewById(R.id.download_progress);
        progressText = rootView.findViewById(R.id.download_progress_text);
        textView = rootView.findViewById(R.id.download_message);
        bandwidthText = rootView.findViewById(R.id.download_bandwidth);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        // Back presses and outside touches can't close the dialog; it closes only after the queue
        // is drained.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width)
                , getResources().getDimensionPixelSize(R.dimen.dialog_height));
        // Max is set from the queue size before next() starts polling from it, on the first start
        // only: the chain goes on while the app is in the background.
        if (!started) {
            started = true;
            progressBar.setMax(filelist.size());
            next();
        }
    }

    public void setFilelist(List<String> filelist) {
        // Copied into a fresh queue, so later changes to the caller's list don't reach the
        // downloads; calling this after start swaps the queue but leaves the bar's max as it was.
        this.filelist = new LinkedList<>();
        this.filelist.addAll(filelist);
    }

    public void setListener(DownloadDialogListener listener) {
        this.listener = listener;
    }

    public interface DownloadDialogListener {
        void onFileDownloaded(String filename, byte[] buffer);

        void onFinish();
    }

    /**
     * A request whose parsed result is the raw response body, with cache headers parsed so Volley
     * can cache it.
     */
    public static class InputStreamVolleyRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> listener;

        public InputStreamVolleyRequest(int method, String mUrl,
                                        Response.Listener<byte[]> listener,
                                        Response.ErrorListener errorListener) {
            super(method, mUrl, errorListener);
            this.listener = listener;
        }


        @Override
        public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        public void deliverResponse(byte[] response) {
            // With no listener the body is dropped and the chain in next() doesn't continue.
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }
}
