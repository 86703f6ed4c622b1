/*
 * State the whole process shares hangs off the one static instance that onCreate sets. It holds
 * the login token and the config checksum that LandingViewModel writes. The application registers
 * itself for its own activity callbacks, and it uses only the pre-create hook. The Volley queue is
 * built on first use, and the main-looper handler is there for posting work to the UI thread.
 */
package com.ae.portal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ae.common.device.DeviceHelper;
import com.ae.common.firebase.FirebaseHelper;
import com.ae.common.google.GoogleHelper;
import com.ae.common.line.LineHelper;
import com.ae.network.urlprovider.ConfigUrlProvider;
import com.ae.portal.common.jpush.JPushHelper;
import com.ae.portal.dialogs.DialogsNavigator;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Creates the app's parts: the main-looper handler, the Volley queue on OkHttp, the one
 * ConfigUrlProvider, and MainActivity's injected fields (no annotation processing runs here, so the
 * MainActivity_MembersInjector is called before MainActivity's onCreate body).
 */
public class AeApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Null until onCreate runs, so instance() called earlier returns null.
     */
    private static AeApplication instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created once per process; the landing screen reads baseUrl from it, and the tests set that
     * baseUrl before they start an activity.
     */
    private final ConfigUrlProvider configUrlProvider = new ConfigUrlProvider();
    private RequestQueue requestQueue;
    /**
     * Starts empty, not null, so callers can read it before anything has set it.
     */
    private String token = "";
    /**
     * Filled by LandingViewModel.loadConfig with the checksum body, or with "" when fetching it
     * throws.
     */
    private String checkSumNew = "";

    public static AeApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else here, so code that runs later in this method can already call
        // instance().
        instance = this;
        // Makes this object receive onActivityPreCreated for every activity, which is where
        // MainActivity gets its fields.
        registerActivityLifecycleCallbacks(this);
        new JPushHelper().init(this);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a queue; every later call
     * returns the same queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Volley sends its requests through OkHttpStack, so OkHttp does the network work.
            requestQueue = Volley.newRequestQueue(this, new OkHttpStack());
        }
        return requestQueue;
    }

    public ConfigUrlProvider getConfigUrlProvider() {
        return configUrlProvider;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCheckSumNew() {
        return checkSumNew;
    }

    public void setCheckSumNew(String checkSumNew) {
        this.checkSumNew = checkSumNew;
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (activity instanceof MainActivity) {
            // The helpers come from constructor references; DialogsNavigator is bound to the
            // activity being created.
            MainActivity_MembersInjector.create(FirebaseHelper::new,
                    () -> new DialogsNavigator(activity), GoogleHelper::new, LineHelper::new,
                    DeviceHelper::new).injectMembers((MainActivity) activity);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
