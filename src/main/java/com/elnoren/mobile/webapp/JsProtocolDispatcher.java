/*
 * Turns a protocol name from page script into a handler object, building each handler only once
 * per dispatcher and reusing it afterwards. findHandler first scans the handlers it has already
 * built, then asks JsProtocolRegistry for an entry and instantiates that entry's class by
 * reflection, passing in the stored activity and webClient. The view from setView is handed to
 * each handler at creation. It must therefore be set before the first lookup, because handlers
 * already built keep the view they were given. getHandlers exposes every handler built so far, in
 * creation order.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocol;
import com.gartetor.ui.WebClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class JsProtocolDispatcher {
    private Activity activity;
    private View view;
    private WebClient webClient;

    /**
     * Cache of built handlers, each paired with the registry entry that produced it, so later
     * lookups for a matching name skip reflection.
     */
    private List<HandlerEntry> handlers = new ArrayList<>();

    public JsProtocolDispatcher(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Returns null for an empty name, for a name the registry does not know, or when the handler
     * cannot be built.
     */
    public BaseJsProtocol findHandler(String name) {

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // A cached handler is returned when its stored registry entry matches the name, so several
        // names matched by one entry share one handler.
        for (HandlerEntry entry : handlers) {
            if (entry.getEntry().matchesName(name)) {
                return entry.getHandler();
            }
        }

        JsProtocolRegistry.ProtocolEntry entry = JsProtocolRegistry.getInstance(activity).findEntry(name);
        if (entry == null) {
            return null;
        }

        // A failed build is not cached, so every later call with that name tries reflection again.
        BaseJsProtocol handler = createHandler(entry.getProtocolClass());
        if (handler != null) {
            HandlerEntry handlerEntry = new HandlerEntry();
            handler.setContentView(view);
            // The protocol name is recorded only at creation, so a handler shared by several names
            // keeps the first name that built it.
            handler.setProtocolName(name);
            handlerEntry.setEntry(entry);
            handlerEntry.setHandler(handler);
            handlers.add(handlerEntry);
        }

        return handler;
    }

    public List<BaseJsProtocol> getHandlers() {
        List<BaseJsProtocol> list = new ArrayList<>();
        for (HandlerEntry entry : handlers) {
            list.add(entry.getHandler());
        }
        return list;
    }

    // Instantiates the protocol through its two-argument constructor, filling in the Activity and WebClient.
    private BaseJsProtocol createHandler(Class<? extends BaseJsProtocol> handlerClass) {
        if (handlerClass == null) {
            return null;
        }

        Object result = null;

        // getConstructors lists only public constructors, so a handler class needs a public
        // constructor to be found here.
        Constructor<?>[] constructors = handlerClass.getConstructors();
        if (constructors == null || constructors.length == 0) {
            return null;
        }

        Constructor constructor = null;
        Class[] parameterTypes = null;

        // Picks the first constructor that has exactly two parameters. Constructors with any other
        // count are ignored.
        for (Constructor<?> cc : constructors) {
            if (cc.getParameterTypes().length == 2) {
                constructor = cc;
                parameterTypes = cc.getParameterTypes();
                break;
            }
        }

        if (constructor == null) {
            return null;
        }

        Object[] parameters = new Object[parameterTypes.length];
        for(int i=0; i<parameterTypes.length; ++i){
            Class<?> clazz = parameterTypes[i];
            // A parameter typed Activity gets the activity and one typed WebClient gets the
            // webClient. Any other type makes the method return null without trying to construct.
            if (Activity.class.isAssignableFrom(clazz)) {
                parameters[i] = activity;
            }
            else if (WebClient.class.isAssignableFrom(clazz)) {
                parameters[i] = webClient;
            }
            else{
                return null;
            }
        }

        // Any reflection failure is printed and leaves result null, so the method returns null
        // rather than throwing.
        try {
            result = constructor.newInstance(parameters);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return (BaseJsProtocol) result;
    }

    private class HandlerEntry {
        private JsProtocolRegistry.ProtocolEntry entry;
        private BaseJsProtocol handler;

        public JsProtocolRegistry.ProtocolEntry getEntry() {
            return entry;
        }

        public void setEntry(JsProtocolRegistry.ProtocolEntry entry) {
            this.entry = entry;
        }

        public BaseJsProtocol getHandler() {
            return handler;
        }

        public void setHandler(BaseJsProtocol handler) {
            this.handler = handler;
        }
    }
}
