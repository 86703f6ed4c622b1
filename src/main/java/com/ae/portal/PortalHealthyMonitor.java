/*
 * Checks one URL on a Timer thread, once at start and then every 60 seconds, and reports each
 * result to a listener through the application's handler. A check passes only when the GET returns
 * a status from 200 to 399 and a body that isn't empty. Timeouts, connection errors and an empty
 * or malformed URL all count as failures. The latest result is also kept in the static isHealthy
 * flag, which every instance shares. setUrl and setListener must be called before start.
 */
package com.ae.portal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PortalHealthyMonitor {
    private static final String TAG = "PortalHealthyMonitor";
    static boolean isHealthy = true;
    private long interval = 60 * 1000;
    private String url = "";
    private PortalHealthyMonitorListener listener;
    private Timer timer = null;
    private OkHttpStack httpStack = new OkHttpStack();

    private boolean checkDomain() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestProperty("Accept-Encoding", "br, gzip, deflate");
            conn.connect();
            int code = conn.getResponseCode();
            // A 3xx status also passes, as long as the body read here has at least one character.
            if (code >= 200 && code < 400) {
                InputStream is = conn.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                return sb.length() > 0;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void doCheck() {
        if (checkDomain()) {
            isHealthy = true;

            // Posted rather than called, so the listener runs on the handler's thread instead of
            // the Timer thread; the listener must be set by then or this throws.
            AeApplication.instance().getHandler().post(() -> listener.onSiteStatus(SiteStatus.HEALTHY));
        } else {
            isHealthy = false;

            AeApplication.instance().getHandler().post(() -> listener.onSiteStatus(SiteStatus.UNHEALTHY));
        }
    }

    public void setListener(PortalHealthyMonitorListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void start() {
        // Cancelling the old timer first keeps one polling thread running when start is called
        // twice.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // A delay of 0 runs the first check at once; schedule is fixed-delay, so a slow check (up
        // to 3 s to connect plus 3 s per read) pushes later checks back.
        timer.schedule(new MonitorTask(), 0, interval);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public enum SiteStatus {
        HEALTHY,
        UNHEALTHY
    }

    public enum PortalType {
        Maintain,
        IPRestrict,
        LoadFailed,
        Healthy
    }

    public class MonitorTask extends TimerTask {
        @Override
        public void run() {
            doCheck();
        }
    }

    public interface PortalHealthyMonitorListener {
        void onSiteStatus(SiteStatus status);
    }
}
