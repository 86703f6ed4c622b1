/*
 * Volley calls executeRequest on its own threads, and the call runs synchronously there. Each call
 * derives a client from one shared OkHttpClient, using the request's own timeout. It merges the
 * headers, maps Volley's method code to a name, executes the request, then copies the status,
 * headers and body stream into Volley's HttpResponse.
 */
package com.ae.portal;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs Volley's requests with OkHttp.
 */
public class OkHttpStack extends BaseHttpStack {
    /**
     * The index follows Volley's Request.Method codes from GET = 0 to PATCH = 7.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // newBuilder shares the base client's connection pool; only the three timeouts change for
        // each request.
        OkHttpClient timedClient = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Added last, so these win over the request's own headers with the same key.
        headers.putAll(additionalHeaders);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }

        byte[] body = request.getBody();
        int method = request.getMethod();
        // This legacy code becomes POST when there is a body and GET when there is none, so the
        // METHODS index is never negative.
        if (method == Request.Method.DEPRECATED_GET_OR_POST) {
            method = body == null ? Request.Method.GET : Request.Method.POST;
        }
        RequestBody requestBody = null;
        // POST, PUT and PATCH always get a body, an empty one when Volley supplied none, and any
        // method that has a body sends it.
        if (body != null || method == Request.Method.POST || method == Request.Method.PUT
                || method == Request.Method.PATCH) {
            requestBody = RequestBody.create(body == null ? new byte[0] : body,
                    MediaType.parse(request.getBodyContentType()));
        }
        builder.method(METHODS[method], requestBody);

        // The response is not closed here; Volley reads and closes the byte stream afterwards.
        Response response = timedClient.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        // A header name that repeats becomes several entries, one per value.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(),
                responseBody.byteStream());
    }
}
