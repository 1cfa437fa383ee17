package com.lanleza.androidmobility.utils;

import android.text.TextWatcher;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * A singleton class to manage a local registry of TextViews mapped against their respective TextWatcher.
 * It makes sure that each TextView has at most one TextWatcher registered through this class.
 */
public class TextWatcherHandler {
    //Singleton Pattern for sharing our Map List
    private static TextWatcherHandler _instance;

    private TextWatcherHandler() {
        mappings = new WeakHashMap<>();
    }

    public static TextWatcherHandler sharedInstance() {
        if (_instance == null)
            _instance = new TextWatcherHandler();

        return _instance;
    }

    //The Map with weak keys to avoid leaks
    //The key is the TextView that we are handling so the same textView is not hooked twice or more
    //The value is the TextWatcher with the code of the event
    private final WeakHashMap<TextView, TextWatcher> mappings;

    /**
     * If the TextView already has a TextWatcher in the registry, that watcher is removed from the TextView.
     * The new TextWatcher is then stored in the registry and added as a listener to the TextView.
     */
    public void addSoleTextChangedListener(TextView textView, TextWatcher watcher) {
        // If we had a previous TextWatcher attached, remove it.
        TextWatcher toRemove = mappings.get(textView);
        if (toRemove != null) {
            textView.removeTextChangedListener(toRemove);
        }

        // Add the sole TextWatcher that we explicitly want here, a clean slate.
        mappings.put(textView, watcher);
        textView.addTextChangedListener(watcher);
    }
}
