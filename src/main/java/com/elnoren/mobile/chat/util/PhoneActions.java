/*
 * Provides chat actions for phone numbers and email addresses. showPhoneMenu hides the keyboard
 * and opens a bottom sheet with three labelled options. The listener sends the chosen label to
 * dialling, copying or adding a contact. sendEmail opens a chooser for plain-text send intents
 * addressed to one recipient.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.library.ui.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.options.BottomOptionsWindow;

import java.util.ArrayList;
import java.util.List;

public class PhoneActions {
    public static void showPhoneMenu(View source, final String phone) {
        KeyboardUtils.hideKeyboard(source);

        final Context context = source.getContext();

        final BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        List<String> actions = new ArrayList<>();
        // The labels are resolved once and captured, so the listener compares the selected text
        // against these exact strings. If two resources had the same text, the first matching
        // branch would win.
        final String callLabel = context.getResources().getString(R.string.chat_phone_call);
        final String copyLabel = context.getResources().getString(R.string.chat_phone_copy);
        final String addToContactLabel = context.getResources().getString(R.string.chat_phone_add_to_contact);
        actions.add(callLabel);
        actions.add(copyLabel);
        actions.add(addToContactLabel);
        bottomOptionsWindow.open(context, actions, phone);
        bottomOptionsWindow.show(source);
        bottomOptionsWindow.setListener(new BottomOptionsWindow.OptionListener() {

            @Override
            public void onOptionSelected(String action) {
                if (TextUtils.equals(action, callLabel)) {
                    dial(context, phone);
                } else if (TextUtils.equals(action, copyLabel)) {
                    copyText(context, phone);
                } else if (TextUtils.equals(action, addToContactLabel)) {
                    addToContacts(context, phone);
                }
            }

            @Override
            public void onCancel() {
            }

        });
    }

    public static void sendEmail(Context context, String email) {
        String[] address = {email};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // EXTRA_EMAIL takes a String array, hence the one-element wrapper; no subject or body is
        // set.
        intent.putExtra(Intent.EXTRA_EMAIL, address);
        context.startActivity(Intent.createChooser(intent, "发送"));
    }

    private static void dial(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void sendSms(Context context, String phone) {
        Uri uri = Uri.parse("smsto:" + phone);
        // Opens a messaging app with the number prefilled as the recipient.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
    }

    private static void addToContacts(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        // Each setType call replaces the previous type, and Intent.setType also clears the data
        // URI set in the constructor. The intent therefore goes out with ACTION_INSERT, the
        // raw_contact type and the phone extra only.
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);

        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    private static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the legacy text ClipboardManager, which puts the number on the clipboard as plain
        // text.
        manager.setText(text);
    }
}
