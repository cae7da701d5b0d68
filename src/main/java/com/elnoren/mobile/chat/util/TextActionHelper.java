/*
 * Builds the dialogs offered for a chat text. showMenu gives plain text a single copy item, while
 * showPopup puts a link in the dialog title and offers to open it or copy it. Both dialogs put
 * text on the clipboard through copy.
 */
package com.elnoren.mobile.chat.util;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.elnoren.mobile.util.ResourceManager;

/**
 * What a tap or long press on a chat text offers: copy the text; for a link, also open it.
 */
public final class TextActionHelper {

    private TextActionHelper() {
    }

    /** Offers to copy the tapped text. */
    public static void showMenu(final Context context, final String text) {
        // The list has only one item, at index 0, so the click handler copies without checking
        // which.
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(android.R.string.copy)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                copy(context, text);
                            }
                        })
                .show();
    }

    /** Offers to open or copy the long-pressed link. */
    public static void showPopup(View anchor, final String url) {
        final Context context = anchor.getContext();
        new AlertDialog.Builder(context)
                .setTitle(url)
                .setItems(new CharSequence[]{context.getString(android.R.string.ok),
                                context.getString(android.R.string.copyUrl)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The order of the item array sets the index: 0 is the item
                                // labelled with the platform's ok string and opens the link
                                // through ResourceManager, and index 1 copies it.
                                if (which == 0) {
                                    ResourceManager.openResource(context, url, false);
                                } else {
                                    copy(context, url);
                                }
                            }
                        })
                .show();
    }

    /**
     * Package-private, so it can be called from this package but not from outside it.
     */
    static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null; in that case nothing is copied and no exception is
        // thrown.
        if (clipboard != null) {
            // The first argument of newPlainText is only the clip's label; the second is the text
            // that gets pasted.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
