/*
 * Stand-in for the map host's plug-in layout inflater (not the host's code): inflates a layout of
 * the plug-in with the plug-in's own context.
 */
package com.atak.plugins.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class PluginLayoutInflater {
    private PluginLayoutInflater() {
    }

    public static View inflate(Context pluginContext, int layoutId, ViewGroup root) {
        return LayoutInflater.from(pluginContext).inflate(layoutId, root, false);
    }
}
