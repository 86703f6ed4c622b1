/*
 * profile checks the URLs one after another on the calling thread, so each slow URL can add up to
 * the 3-second connect timeout plus the 3-second read timeout. The finished, sorted list replaces
 * the volatile field in one step, so readers see either the old list or the whole new one.
 * getBestUrl takes the first, fastest entry.
 */
package com.ae.portal;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Times a GET of each URL plus a path, in seconds; URLs that do not answer with 2xx or 3xx are
 * left out of the result.
 */
public class ConnectionProfiler {
    private final List<String> urls;
    private volatile List<Map.Entry<String, Double>> sortResultMap = new ArrayList<>();

    public ConnectionProfiler(List<String> urls) {
        // The URLs are copied, so later changes to the caller's list do not affect profiling.
        this.urls = new ArrayList<>(urls);
    }

    public void profile(String path) {
        // Insertion order follows the URLs. A URL that appears twice keeps its first position but
        // ends up with its later time.
        Map<String, Double> results = new LinkedHashMap<>();
        for (String url : urls) {
            // The timing covers connecting and getting the status line.
            long start = System.nanoTime();
            if (answers(url + path)) {
                results.put(url, (System.nanoTime() - start) / 1e9);
            }
        }
        List<Map.Entry<String, Double>> sorted = new ArrayList<>(results.entrySet());
        // Ascending sort; List.sort is stable, so equal times keep their input order. Example: A
        // at 0.42 s and B at 0.18 s sort to B, then A.
        sorted.sort(Map.Entry.comparingByValue());
        sortResultMap = sorted;
    }

    private boolean answers(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            int code = conn.getResponseCode();
            // For example, a 301 counts as answering and a 404 does not.
            return code >= 200 && code < 400;
        } catch (Exception e) {
            // Timeouts, malformed URLs and I/O errors all count as no answer.
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<Map.Entry<String, Double>> getSortResultMap() {
        return sortResultMap;
    }

    public String getBestUrl() {
        List<Map.Entry<String, Double>> sorted = getSortResultMap();
        // Gives "" when profile has not run yet or no URL answered.
        return sorted.isEmpty() ? "" : sorted.get(0).getKey();
    }
}
