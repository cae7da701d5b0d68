/*
 * Reads the device's contacts from the Android Contacts provider on a background thread,
 * optionally filtered by a keyword passed as the first task parameter. fetchContacts queries every
 * row of the Data table sorted by contact id, so all rows of one contact sit together. readContact
 * turns that run of rows into one ContactPersonInfo and leaves the cursor on the next contact's
 * first row or past the end. Contacts without a phone number are dropped, and each uid gets a
 * "sys_" prefix.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.LinkParser;
import com.gartetor.util.StringUtils;
import com.hyphenate.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

public class SystemContactLoader extends MyAsyncTask<String, Void, List<ContactPersonInfo>> {

    private Context context;

    public SystemContactLoader(Context context) {
        this.context = context;
    }

    @Override
    protected List<ContactPersonInfo> doInBackground(String... params) {
        String keyword = null;
        if (params != null && params.length > 0) {
            keyword = params[0];
        }
        return fetchContacts(keyword);
    }

    private ArrayList<ContactPersonInfo> fetchContacts(String keyword) {
        ArrayList<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();

        String[] projection = {ContactsContract.Data.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.MIMETYPE,
                ContactsContract.CommonDataKinds.Email.DATA1};

        Cursor cursor = null;
        // A failing query is only logged; the null cursor then yields an empty list.
        try {
            cursor = context.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            projection,
                            null,
                            null,
                            ContactsContract.Data.CONTACT_ID + " ASC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) return list;

        // moveToNext places the cursor on the first row; each readContact call advances it, so the
        // loop ends once it is past the last row.
        if (cursor.moveToNext()) {
            do {
                ContactPersonInfo contact = readContact(cursor);
                contact.setUid("sys_" + contact.getUid());
                // Name, phone and email are matched as case-insensitive substrings; an empty
                // keyword keeps every contact.
                if (StringUtils.isEmpty(keyword)
                        || matchesText(contact.getName(), keyword)
                        || matchesText(contact.getPhone(), keyword)
                        || matchesText(contact.getEmail(), keyword)) {
                    if (StringUtils.isEmpty(contact.getPhone())) {
                        // continue jumps to the while test, so a contact without a phone is
                        // skipped while the cursor, already moved on by readContact, keeps going.
                        continue;
                    }
                    list.add(contact);
                }
            } while (!cursor.isAfterLast());
        }

        cursor.close();
        return list;
    }

    private ContactPersonInfo readContact(Cursor c) {
        ContactPersonInfo contact = new ContactPersonInfo();
        int uidColumn = c.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int mimeTypeColumn = c.getColumnIndex(ContactsContract.Data.MIMETYPE);
        int dataColumn = c.getColumnIndex(ContactsContract.Data.DATA1);
        contact.setUid(c.getString(uidColumn));
        contact.setType(4);
        do {
            // Stops on the first row of another contact and leaves the cursor there for the next
            // call.
            if (!c.getString(uidColumn).equals(contact.getUid())) {
                break;
            }
            String mimeType = c.getString(mimeTypeColumn);
            if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                String phone = c.getString(dataColumn);
                if (!StringUtils.isEmpty(phone)) {
                    // Spaces, commas and hyphens are removed and a leading +86 is cut, so "+86
                    // 123-4567" becomes "1234567".
                    phone = phone.replaceAll("[ ,-]", "");
                    if (phone.startsWith("+86")) {
                        phone = phone.substring(3).trim();
                    }
                }
                // Only the first phone that LinkParser accepts is kept; email below follows the
                // same rule.
                if (StringUtils.isEmpty(contact.getPhone()) && LinkParser.isPhoneNumber(phone)) {
                    contact.setPhone(phone);
                }
            } else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                String email = c.getString(dataColumn);
                if (StringUtils.isEmpty(contact.getEmail()) && LinkParser.isEmail(email)) {
                    contact.setEmail(email);
                }
            } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                contact.setName(c.getString(dataColumn));
                contact.setFullpinyin(toPinyin(contact.getName()));
            }

        } while (c.moveToNext());

        return contact;
    }

    /**
     * Pinyin tokens add their pinyin and other tokens their source text, each followed by a space,
     * and the result is lowercased; a null or empty token list gives an empty string.
     */
    private String toPinyin(String name) {
        ArrayList<HanziToPinyin.Token> pinyin = HanziToPinyin.getInstance().get(name);
        StringBuilder sb = new StringBuilder();
        if (pinyin != null && pinyin.size() > 0) {
            for (HanziToPinyin.Token token : pinyin) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sb.append(token.target);
                    sb.append(" ");
                } else {
                    sb.append(token.source);
                    sb.append(" ");
                }
            }
        }
        return sb.toString().toLowerCase();
    }

    /**
     * Only called with a non-empty keyword; an empty source never matches.
     */
    private boolean matchesText(String source, String keyword) {
        if (StringUtils.isEmpty(source)) {
            return false;
        }
        return source.toLowerCase().contains(keyword.toLowerCase());
    }

    @Override
    protected void onPostExecute(List<ContactPersonInfo> result) {
        super.onPostExecute(result);
    }

}
