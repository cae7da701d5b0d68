/*
 * Phone state listener that turns call-state changes into band reminders through
 * LDDeviceOperatorServices. A ringing call resolves the caller's number to a contact name when it
 * can and sends it with sendCallRemind. The later change to off-hook or idle sends sendCallRemoved
 * with a reason code. The called flag makes each ring produce at most one removal. Both sends run
 * on new threads.
 */
package com.landicorp.android.band.services;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class LDPhoneReminder extends PhoneStateListener {
    private boolean called = false;// 是否已当通话始响铃
    /**
     * lastState and lastTime record the previous callback. Both start at 0, which equals
     * CALL_STATE_IDLE and makes the first time gap at least 2000 ms.
     */
    private int lastState;
    private long lastTime;
    private LDDeviceOperatorServices services;
    private Context context;
    private String incomingNumber;
    public LDPhoneReminder(LDDeviceOperatorServices services) {
        this.services = services;
        this.context = services.getApplicationContext();
    }

    /**
     * 当来电(振铃、通话、无通话)状态发生改变时调用
     *
     * @param state        电话状态
     * @param incomingNumber 来电号码
     * @see TelephonyManager#CALL_STATE_IDLE 无通话；
     * @see TelephonyManager#CALL_STATE_OFFHOOK 通话；
     * @see TelephonyManager#CALL_STATE_RINGING 响铃；
     */
    @Override public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        long curTime = System.currentTimeMillis();
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // 来电
                called = true;
                // A null number becomes an empty string. formatNumber then returns it unchanged,
                // because no contact digits are contained in an empty string.
                incomingNumber = incomingNumber == null ? "" : incomingNumber;
                this.incomingNumber = formatNumber(context, incomingNumber);
                sendCallRemind();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 通话
                if (called) {
                    called = false;
                    sendMissCall(1);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // 无通话
                if (curTime - lastTime >= 2000
                        || lastState == TelephonyManager.CALL_STATE_IDLE
                        || lastState == TelephonyManager.CALL_STATE_RINGING) {
                    if (called) {
                        called = false;
                        sendMissCall(3);
                    }
                }
                break;
            default:
                break;
        }
        // Updated for every state, including the ones the switch ignores.
        lastState = state;
        lastTime = curTime;
    }

    /**
     * Scans every phone row in the contacts provider in order and returns the display name of the
     * first row whose digits appear inside incomingNumber. If no row matches, it returns the
     * number itself.
     */
    private String formatNumber(Context context, String incomingNumber) {
        Log.e("phoneReminder","incomingNumber is" + incomingNumber);
        String formatName = incomingNumber;
        String[] projection = new String[] {Phone.DISPLAY_NAME,
                Phone.NUMBER};
        if (incomingNumber == null){
            return "";
        }
        // From Android M on, if READ_CONTACTS is not granted, the raw number is returned without
        // any query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager pm = context.getPackageManager();
            boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_CONTACTS",
                    context.getPackageName()));
            if (!permission){
                return incomingNumber;
            }
        }
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(Phone.CONTENT_URI,
                    projection, null, null, null);

            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // 取得联系人姓名
                    int nameFieldColumnIndex = cursor
                            .getColumnIndex(Phone.DISPLAY_NAME);
                    int numberFieldColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                    String displayName = cursor.getString(nameFieldColumnIndex);
                    String number = cursor.getString(numberFieldColumnIndex);
                    if (TextUtils.isEmpty(number)){
                        continue;
                    }
                    // Non-digits are stripped and numbers under 8 digits are skipped, so short
                    // numbers never match. Example: stored "1234 5678" becomes "12345678", which
                    // incoming "+8612345678" contains, so that contact's name is returned. Stored
                    // "555 1234" has 7 digits and is skipped.
                    String digits = number.replaceAll("[^0-9]","");
                    if (TextUtils.isEmpty(digits) || digits.length() < 8){
                        continue;
                    }
                        if (!incomingNumber.contains(digits)) {
                            continue;
                        }
                        Log.e("phoneReminder","number is" + number  + " displayName is" + displayName);
                        formatName = displayName;
                        break;
                }
                cursor.close();
            }
        }catch (Exception e){
            // On any exception formatName is returned as it stands, which is the raw number unless
            // a match was already found.
            e.printStackTrace();
        }
        return formatName;
    }

    /**
     * Sends on a new thread so the state callback returns at once.
     */
    private void sendCallRemind(){
        new Thread(){

            @Override
            public void run() {
                super.run();
                services.sendCallRemind(incomingNumber);
            }
        }.start();
    }

    /**
     * Maps reasons 1, 2 and 3 to the same byte and any other value to 0, then sends it on a new
     * thread. This class only passes 1 (off-hook after ringing) and 3 (idle after ringing).
     */
    private void sendMissCall(int reason){
        int temp = 0;
        switch (reason){
            case 1:
                temp = 1;
                break;
            case 2:
                temp = 2;
                break;
            case 3:
                temp = 3;
                break;
            default:
        }
        final int f = temp;
        new Thread(){
            @Override
            public void run() {
                super.run();
                services.sendCallRemoved((byte) f);
            }
        }.start();
    }
}
