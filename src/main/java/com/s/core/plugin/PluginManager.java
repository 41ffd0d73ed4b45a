/*
 * Process-wide registry that keeps plugin instances in registration order and passes Activity
 * lifecycle events on to them. Plugins arrive directly through register or by reflection from
 * class names, and a class name can be registered only once. Lookups by class, name, supertype or
 * tag are linear scans that return the first match. attachActivity reaches only plugins that are
 * already registered, so plugins should be loaded before it is called.
 */
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class PluginManager {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PluginManager instance;

    /**
     * Read by loadDefaultPlugins. A name whose class is not on the classpath is skipped without an
     * error.
     */
    private final String[] pluginClassNames = {
            "com.s.plugin.platform.SPlatformWrapper",
            "com.s.plugin.share.SShareWrapper"
    };

    private List<Plugin> plugins = new ArrayList<>();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * The checks short-circuit in order: a null plugin, or one whose class name is already
     * present, returns false before add runs.
     */
    public boolean register(Plugin newPlugin) {
        return newPlugin != null
                && findByClass(newPlugin.getClass()) == null
                && plugins.add(newPlugin);
    }

    /**
     * The class needs a public no-argument constructor. A failed instantiation, or a
     * ClassCastException when the class is not a Plugin, is caught and printed, and the result
     * stays false.
     */
    public boolean registerClass(Class<?> aClass) {
        boolean registered = false;
        if (aClass != null && findByClass(aClass) == null) {
            try {
                registered = register((Plugin) aClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return registered;
    }

    public Plugin findByClass(Class<?> aClass) {
        for (Plugin plugin : plugins) {
            // Compares class names, not Class identity, so classes with the same name from
            // different class loaders count as one plugin. A null argument throws
            // NullPointerException.
            if (plugin.getClass().getName().equals(aClass.getName())) {
                return plugin;
            }
        }
        return null;
    }

    public Plugin findByName(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getClass().getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public Plugin findByType(Class<?> cls) {
        for (Plugin plugin : plugins) {
            // Subclasses match too: findByType(PlatformPlugin.class) returns the first registered
            // plugin that extends it.
            if (cls.isAssignableFrom(plugin.getClass())) {
                return plugin;
            }
        }
        return null;
    }

    public Plugin findByTag(int tag) {
        for (Plugin plugin : plugins) {
            if (tag == plugin.getTag()) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Plugins registered after this call keep a null Activity until it is called again.
     */
    public void attachActivity(Activity activity) {
        for (Plugin plugin : plugins) {
            plugin.attach(activity);
        }
    }

    public void loadDefaultPlugins() {
        for (String className : pluginClassNames) {
            if (findByName(className) == null) {
                try {
                    registerClass(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    continue;
                }
            }
        }
    }

    /**
     * This method and the forwarders below call plugins in registration order with no per-plugin
     * catch. If one plugin throws, the plugins after it never get the event.
     */
    public void onStart() {
        for (Plugin plugin : plugins) {
            plugin.onStart();
        }
    }

    public void onPause() {
        for (Plugin plugin : plugins) {
            plugin.onPause();
        }
    }

    public void onResume() {
        for (Plugin plugin : plugins) {
            plugin.onResume();
        }
    }

    public void onStop() {
        for (Plugin plugin : plugins) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (Plugin plugin : plugins) {
            plugin.onDestroy();
        }
    }

    public void onRestart() {
        for (Plugin plugin : plugins) {
            plugin.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (Plugin plugin : plugins) {
            plugin.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plugin plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (Plugin plugin : plugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (Plugin plugin : plugins) {
            plugin.onWindowFocusChanged(hasFocus);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Plugin plugin : plugins) {
            plugin.onSaveInstanceState(outState);
        }
    }

    public void onBackPressed() {
        for (Plugin plugin : plugins) {
            plugin.onBackPressed();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Plugin plugin : plugins) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void release() {
        for (Plugin plugin : plugins) {
            plugin.release();
        }
    }
}
