/*
 * Lazily created singleton that maps names sent by web page JavaScript to BaseJsProtocol handler
 * classes. On creation it fills its entry list through JsProtocolRegistrar, then adds one entry
 * registered by class name for "CLIENT_SELECT_OPTION_BAR". findEntry scans the entries in
 * registration order for an exact name match. A caller then gets the handler through
 * getProtocolClass, which resolves class-name entries on first use.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.JsProtocolRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * Js 协议注册中心
 */

public class JsProtocolRegistry {
    private static JsProtocolRegistry instance;

    public static JsProtocolRegistry getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the long-lived singleton does not hold on
            // to the Activity passed in.
            instance = new JsProtocolRegistry(context.getApplicationContext());
        }
        return instance;
    }

    private Context context;
    private List<ProtocolEntry> entries = new ArrayList<>();

    private JsProtocolRegistry(Context ctx) {
        context = ctx;
        init();
    }

    private void init() {
        registerProtocols();
    }

    private void registerProtocols() {
        JsProtocolRegistrar.registerAll(entries);
        // Added after registerAll, so if an earlier entry already claims this name, findEntry
        // returns that earlier entry instead.
        JsProtocolRegistrar.registerHandler(entries,
                new String[]{"CLIENT_SELECT_OPTION_BAR"},
                "com.elnoren.mobile.webapp.jsprotocal.SelectOptionBarProtocol");
    }

    public ProtocolEntry findEntry(String name) {
        // Null or empty names return null without scanning.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ProtocolEntry result = null;
        ProtocolEntry entry;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            // The first matching entry wins; two entries both naming "X" resolve to the one
            // registered first.
            if (entry.matchesName(name)) {
                //exact match
                result = entry;
                break;
            }
        }
        return result;
    }

    public static class ProtocolEntry {
        /**
         * Every name this entry answers to; the first one is the primary name.
         */
        private List<String> names = new ArrayList<>();

        private Class<? extends BaseJsProtocol> protocolClass;

        private String protocolClassName;

        public List<String> getNames() {
            return names;
        }

        public void setProtocolClass(Class<? extends BaseJsProtocol> cls) {
            this.protocolClass = cls;
        }

        public void setNames(List<String> names) {
            this.names = names;
        }

        /**
         * Replaces all aliases with the single given name.
         */
        public void setPrimaryName(String name) {
            if (names == null) {
                names = new ArrayList<>();
            }
            names.clear();
            names.add(name);
        }

        public String getPrimaryName() {
            // Returns "" when the entry has no names.
            return names == null || names.isEmpty() ? "" : names.get(0);
        }

        public boolean matchesName(String test) {
            if (names == null) {
                return false;
            }
            for (String name : names) {
                // Null-safe, case-sensitive comparison.
                if (TextUtils.equals(name, test)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Names the handler by its full class name instead of its class; the class is looked up on the first call
         * of getProtocolClass.
         */
        public void setProtocolClassName(String className) {
            this.protocolClassName = className;
        }

        /**
         * An entry registered by class name gets its class here, once; null when no such handler is in the app
         * or it is no BaseJsProtocol, so its names stay unanswered.
         */
        @SuppressWarnings("unchecked")
        public Class<? extends BaseJsProtocol> getProtocolClass() {
            if (protocolClass == null && protocolClassName != null) {
                try {
                    Class<?> cls = Class.forName(protocolClassName);
                    if (BaseJsProtocol.class.isAssignableFrom(cls)) {
                        protocolClass = (Class<? extends BaseJsProtocol>) cls;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // Cleared even when lookup failed, so a missing class is tried only once and later
                // calls return null at no cost.
                protocolClassName = null;
            }
            return protocolClass;
        }
    }
}
