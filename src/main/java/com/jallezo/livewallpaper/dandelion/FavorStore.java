package com.jallezo.livewallpaper.dandelion;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lists of wallpaper ids (favorites, history) kept in preferences, one JSON array per key.
 */
public class FavorStore {

    private final SharedPreferences prefs;

    public FavorStore(Context context) {
        prefs = context.getSharedPreferences("favor_store", Context.MODE_PRIVATE);
    }

    /** The stored list, oldest first; empty when nothing was stored under the key. */
    public ArrayList<String> getList(String key) {
        String json = prefs.getString(key, null);
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public void putList(String key, ArrayList<String> list) {
        prefs.edit().putString(key, new Gson().toJson(list)).apply();
    }
}
