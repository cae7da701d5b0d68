/*
 * The web viewer's parameters are built here, before the parent's onCreateView reads them from the
 * arguments. The work runs only while the arguments lack them; after that the built parameters sit
 * in the arguments, so a recreated fragment neither searches again nor clears the unread count
 * again.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.manager.MessageSpeciesManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * The messages of one message species (the "messageSpeciesId" and "title" arguments): the
 * species' message list page (its messageListUrl) in the web viewer, with the species' toolbar.
 * Opening it marks the species read.
 */
public class MessageSpeciesListFragment extends WebAppViewerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments a fresh bundle is filled and set below.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (args.getParcelable("webViewerParams") == null) {
            String speciesId = args.getString("messageSpeciesId");
            MessageSpeciesManager manager = MessageSpeciesManager.getInstance(getContext());
            WebViewerParams params = new WebViewerParams();
            params.setTitle(args.getString("title"));
            for (MessageSpecies species : manager.getSpeciesList()) {
                // The id matches either the species' number as text or its unique id; the first
                // match wins, and with none the page has a title but no url.
                if (TextUtils.equals(speciesId, String.valueOf(species.getId()))
                        || TextUtils.equals(speciesId, species.getUniqueId())) {
                    params.setUrl(species.getMessageListUrl());
                    params.setUseClientTool(species.getToolbarType());
                    break;
                }
            }
            args.putParcelable("webViewerParams", params);
            if (getArguments() == null) {
                setArguments(args);
            }
            // A null id clears nothing.
            if (speciesId != null) {
                manager.clearNoReadById(speciesId);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
