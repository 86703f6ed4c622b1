/*
 * Feeds a list view with one row per URL the profiler holds, built from its sorted list of URL and
 * duration pairs. Each row shows the URL's 1-based place in the profiler's URL list, its duration
 * and a rating. The row matching the current URL is shown in blue, and debug mode adds the URL
 * without its scheme.
 */
package com.ae.portal;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectionPickerAdapter extends BaseAdapter {
    private List<String> urls;
    private List<Map.Entry<String, Double>> sortResultMaps;
    private Context context;
    private ConnectionProfiler connectionProfiler;
    private boolean isShowDebug = false;
    private String currentUrl;

    public ConnectionPickerAdapter(Context context, ConnectionProfiler connectionProfiler, String url) {
        this.context = context;
        this.connectionProfiler = connectionProfiler;
        this.currentUrl = url;
        // Both lists are read once here, but getCount asks the profiler again on every call.
        urls = new ArrayList<>(connectionProfiler.getUrls());
        sortResultMaps = this.connectionProfiler.getSortResultMap();
    }

    @Override
    public int getCount() {
        // Counted from the profiler's URL list, not the sorted list, so positions past the sorted
        // list's end get a row with no text and getItem returns "Unknown".
        return connectionProfiler.getUrls().size();
    }

    @Override
    public Object getItem(int position) {
        if (position < sortResultMaps.size()) {
            return sortResultMaps.get(position);
        }
        return "Unknown";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null, false);

        if (position < sortResultMaps.size()) {
            String url = sortResultMaps.get(position).getKey();
            Double duration = sortResultMaps.get(position).getValue();
            // indexOf gives the URL's place in the copy taken at construction, plus one; a URL not
            // in that copy shows 0.
            text.setText(context.getString(R.string.route_profile, urls.indexOf(url) + 1, duration));
            text.setTextColor(Color.DKGRAY);
            text.append("  ");

            // A duration of 1.0 or more is rated poor even for the best URL; below that, e.g. 0.4,
            // the best URL is labelled best and any other URL good.
            if (duration >= 1.0) {
                text.append(context.getString(R.string.route_poor));
            } else if (url.equalsIgnoreCase(connectionProfiler.getBestUrl())) {
                text.append(context.getString(R.string.route_best));
            } else if (duration < 1.0) {
                text.append(context.getString(R.string.route_good));
            }

            if (!TextUtils.isEmpty(currentUrl) && (url.startsWith(currentUrl) || currentUrl.startsWith(url))) {
                text.setTextColor(Color.BLUE);
                text.append("  ");
                text.append(context.getString(R.string.route_current));
            }

            if (isShowDebug) {
                text.append("\n" + url.replace("https://", ""));
            }
        }
        return text;
    }

    public void setShowDebug(boolean showDebug) {
        isShowDebug = showDebug;
    }
}
