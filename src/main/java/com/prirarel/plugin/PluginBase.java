package com.prirarel.plugin;

import android.util.Log;

/**
 * Base for plugins. load and unload log the plugin name, then call the onLoad or onDispose hook
 * that subclasses override.
 */
public class PluginBase {
    private String name;

    public void load() {
        String tag = "sdkTgs";
        Log.i(tag, "Load plugin: " + name);
        onLoad();
    }

    public void unload() {
        String tag = "sdkTgs";
        Log.i(tag, "Unload plugin: " + name);
        onDispose();
    }

    protected void onLoad() {
    }

    protected void onDispose() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
