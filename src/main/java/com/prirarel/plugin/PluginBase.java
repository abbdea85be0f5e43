/*
 * Base class for plugins: load and unload log the plugin name under the sdkTgs tag, then call the
 * onLoad or onDispose hooks that subclasses override.
 */
package com.prirarel.plugin;

import android.util.Log;

public class PluginBase {
    private String name;

    public void load() {
        Log.i("sdkTgs", "Load plugin: " + name);
        onLoad();
    }

    public void unload() {
        Log.i("sdkTgs", "Unload plugin: " + name);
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
