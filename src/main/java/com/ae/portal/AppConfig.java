/*
 * One object for the whole process holds the config, and the whole JSON object is swapped under
 * that object's lock. getDemoGameList reads the demoGameList array again on every call and gives
 * back a new list each time. clear and release both put an empty object in place.
 */
package com.ae.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the config JSON that the landing screen loaded.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    private JsonObject config = new JsonObject();

    public static AppConfig getInstance() {
        return instance;
    }

    public synchronized void setConfig(JsonObject config) {
        this.config = config;
    }

    public synchronized List<JsonObject> getDemoGameList() {
        List<JsonObject> list = new ArrayList<>();
        JsonElement games = config.get("demoGameList");
        // A missing key, or a value that is not an array, gives an empty list.
        if (games != null && games.isJsonArray()) {
            for (JsonElement game : (JsonArray) games) {
                // An array element that is not a JSON object makes Gson throw here.
                list.add(game.getAsJsonObject());
            }
        }
        return list;
    }

    public synchronized void clear() {
        config = new JsonObject();
    }

    public void release() {
        clear();
    }
}
