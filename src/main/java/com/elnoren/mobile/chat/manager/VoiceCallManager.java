/*
 * Runs one one-to-one voice call on top of the Hyphenate (EMClient) call SDK through a
 * process-wide instance that getInstance creates, startCall gives a peer, and initAudio starts.
 * initAudio takes the wake lock, registers the SDK, Bluetooth, headset and telephony listeners,
 * dials when outgoing, schedules timeouts and starts the ringtone. SDK state changes reach the
 * listener from registerCallStateListener, which updates the shared state field on the handler's
 * thread, writes a local status or tip entry into the chat, and posts CallRefreshEvent for the UI.
 * Ending paths (hang up, reject, timeouts, errors, disconnects, phone interruptions) lead to
 * finishCall, which undoes the registrations and, one second later, marks FINISH and drops the
 * singleton. While connected, a Timer posts the elapsed time every second, and showFloatView and
 * showNotification keep the call reachable outside its activity.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.event.CallRefreshEvent;
import com.elnoren.mobile.chat.event.CallStateEvent;
import com.elnoren.mobile.chat.event.TextHolder;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.elnoren.mobile.chat.util.OverlayPermissionUtil;
import com.elnoren.mobile.chat.widget.FloatVoiceCallView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.common.GsonUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class VoiceCallManager extends CallManager implements SensorEventListener {
    /**
     * Id shared by showNotification, hideFloatView and finishCall; notify and cancel must use the
     * same value for cancel to remove the call notification.
     */
    public static int NOTIFICATION_ID = 0xf2;
    /**
     * Created lazily by getInstance and cleared one second after finishCall, so a call after that
     * gets a fresh manager with fresh flags.
     */
    private static VoiceCallManager instance;
    private String callerName;
    private String sessionId;

    private boolean answered;
    /**
     * Set to true by hangUp, onCallTimeout and rejectCall before they end the call; the
     * DISCONNECTED branch checks it and isHungUp exposes it. Nothing sets it back to false, so a
     * new call relies on a new instance.
     */
    private boolean ending = false;
    private NotificationManager notificationManager;
    /**
     * Static, so the lock created by the first initAudio is reused by later instances; initAudio
     * acquires it and finishCall releases it.
     */
    private static PowerManager.WakeLock wakeLock;

    private ContactPersonInfo contactInfo;
    private Handler handler;
    private Timer timer;
    /**
     * Zero until the call connects; startDurationTimer sets it to the wall-clock time and
     * getElapsedMillis measures from it.
     */
    private long startTime;
    private PhoneStateListener phoneStateListener;
    private BluetoothConnectionReceiver bluetoothReceiver;
    private Thread callTimeoutThread;
    private boolean muted;
    private int audioMode;
    private BroadcastReceiver headsetReceiver;
    /**
     * Becomes true in finishCall once the headset receiver is unregistered; it prevents a second
     * unregister and also cancels the delayed Bluetooth routing in BluetoothConnectionReceiver.
     */
    private boolean headsetReceiverUnregistered;

    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams mLayoutParams = null;
    private FloatVoiceCallView floatView;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    /**
     * new Handler() binds to the looper of the constructing thread, so every handler.post in this
     * class runs there. The headset receiver is only built here; initAudio registers it.
     */
    private VoiceCallManager(Context context) {
        super(context);
        handler = new Handler();
        floatView = null;
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case Intent.ACTION_HEADSET_PLUG:
                        // Plug events change routing only while the ringtone plays: state 1
                        // (plugged) turns the speakerphone off, state 0 turns it on, and any other
                        // value changes nothing.
                        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
                            int state = intent.getIntExtra("state", 0);
                            if (state == 1) {
                                audioManager.setSpeakerphoneOn(false);
                            } else if (state == 0) {
                                audioManager.setSpeakerphoneOn(true);
                            }
                        }
                        break;
                    // Placing an ordinary phone call ends the voice call through the same path as
                    // an incoming phone call.
                    case Intent.ACTION_NEW_OUTGOING_CALL:
                        endCallOnInterrupt();
                        break;
                }
            }

        };
        // Runs on every construction, so each new instance installs its own offline-push provider.
        setupPushProvider();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Posted by initAudio (58 s when dialing, 60 s when receiving) and removed by ACCEPTED,
     * acceptCall and finishCall; if none of those comes first, the call ends through
     * onCallTimeout.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // 通话超时取消
            onCallTimeout();
        }
    };

    /**
     * The context passed on the first call is kept for the life of the instance; later arguments
     * are ignored until finishCall clears instance. showFloatView casts this context to
     * AppApplication, so it has to be the application context.
     */
    public static VoiceCallManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceCallManager(context);
        }
        return instance;
    }

    /**
     * 开始通话前的准备操作
     *
     * @param peerId 对方id
     * @param isCall 主动拨出或被动接收
     */
    public void startCall(String peerId, boolean isCall) {
        // Must run before initAudio, which dials peerId. userId is a new random UUID for each
        // call, and contactInfo stays null when the DAO finds no person for peerId, which
        // getDisplayName and getAvatarUrl allow for.
        this.userId = UUID.randomUUID().toString();
        this.peerId = peerId;
        this.inCall = isCall;
        //设置对方信息
        contactInfo = ContactPersonInfoDao.getInstance(context).getPersonByUid(peerId);
    }

    /**
     * Falls back to peerId when no contact was found or its show name is empty, so the result is
     * null only when peerId is null.
     */
    public String getDisplayName() {
        String name = contactInfo != null ? contactInfo.getShowName(context) : null;
        if (TextUtils.isEmpty(name)) {
            name = peerId;
        }
        return name;
    }

    /**
     * Null when no contact was found for peerId.
     */
    public String getAvatarUrl() {
        if (contactInfo != null) {
            return contactInfo.getPic();
        }
        return null;
    }

    /**
     * Needs startCall first. It registers everything finishCall later undoes, and it creates
     * notificationManager, which showNotification, hideFloatView and finishCall use.
     */
    @Override
    public void initAudio() {
        super.initAudio();
        //唤醒锁
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(
                    Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "onCalling");
        }
        // Acquires only when the lock is not held, because a reference-counted wake lock would
        // need one release per acquire.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // Reset so that showFloatView does not post a duration before this call connects.
        startTime = 0;
        //注册距离感应器
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        //注册通话状态监听
        registerCallStateListener();

        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // This flag is set before the Bluetooth receiver is registered. finishCall unregisters
        // that receiver inside a try, because unregistering a receiver that was never registered
        // throws.
        CallManager2.getInstance().receiverRegistered = true;
        bluetoothReceiver = new BluetoothConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, filter);
        // inCall false means this side dials: the call is placed, the 20/35 s tip thread starts,
        // and the call is dropped at 58 s. If the SDK is not ready, the exception is only logged
        // and neither timeout is scheduled.
        if (!inCall) //主动拨打电话
        {
            try {
                EMClient.getInstance().callManager().makeVoiceCall(peerId);
                startCallTimeout();
                handler.postDelayed(timeoutTask, 58000);
            } catch (EMServiceNotReadyException e) {
                e.printStackTrace();
            }
        } else//被动叫
        {
            // An incoming call that is neither accepted nor ended times out after 60 s.
            handler.postDelayed(timeoutTask, 60000);
        }

        // Both directions load the same raw sound. If setDataSource fails, the later prepare fails
        // as well and startAudioRoute returns without starting playback.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                + R.raw.call_incoming);
        ringtonePlayer = new MediaPlayer();
        try {
            ringtonePlayer.setDataSource(context, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Depends on the ringtonePlayer created just above.
        startAudioRoute();
        sessionId = UUID.randomUUID().toString();
        // finishCall unregisters this receiver only once, guarded by headsetReceiverUnregistered.
        IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        context.registerReceiver(headsetReceiver, headsetFilter);
        listenPhoneState();
    }

    // 呼叫未接通时先提示，再隐藏提示
    private void startCallTimeout() {
        // Timeline from dialing: at 20 s without IN_CALL the not-answered tip event is posted, and
        // at 35 s, if still not in call, CallStateEvent(0, 8) is posted, the same event ACCEPTED
        // posts. The 58 s handler timeout ends the call after that.
        callTimeoutThread = new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(20 * 1000);
                // SystemClock.sleep does not throw when interrupted; it keeps the flag set. That
                // is why interrupt() from ACCEPTED or finishCall is seen here through
                // isInterrupted().
                if (!isInterrupted() && state != CallingState.IN_CALL) {
                    // 超过二十秒还没接通
                    EventBus.getDefault().post(new CallStateEvent(R.string.call_not_answer, 0));
                    SystemClock.sleep(15 * 1000);
                    if (!isInterrupted() && state != CallingState.IN_CALL) {
                        EventBus.getDefault().post(new CallStateEvent(0, 8));
                    }
                }
            }
        };
        callTimeoutThread.start();
    }

    private void listenPhoneState() {
        // Only RINGING acts, so an incoming phone call ends the voice call. IDLE and OFFHOOK are
        // ignored.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 空闲状态

                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // 摘机（拨打电话），不监听播出电话

                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // 来电
                        endCallOnInterrupt();
                        break;
                }

            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // The telephony service can be missing, and then phone-state interruptions are not
        // watched.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Acts by state: CONNECTING or CONNECTED only hangs up. IN_CALL hangs up and, 100 ms later,
     * writes the interruption tip, shows a toast and sends the peer an end command. Any other
     * state does nothing.
     */
    private void endCallOnInterrupt() {
        if (state != CallingState.CONNECTING && state != CallingState.CONNECTED) {
            if (state != CallingState.IN_CALL) {
                return;
            }
            hangUp();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatMessageTip messageTip = new ChatMessageTip();
                    messageTip.setType(ChatMessageTip.TYPE_CALL_END_BY_OTHER);
                    // TYPE_CALL_END_BY_OTHER is the interruption tip. It is written locally as if received
                    // from the peer.
                    sendTipMessage(messageTip, peerId); //显示来电中断提示
                    ToastUtils2.showText(context, "通话结束");
                    // The peer receives this only while online, because sendEndCallCommand marks
                    // the body deliverOnlineOnly.
                    sendEndCallCommand(peerId);
                }
            }, 100);
        } else {
            hangUp();
        }

    }

    public ContactPersonInfo getContactInfo() {
        return contactInfo;
    }

    /**
     * Requires notificationManager from initAudio. Tapping the notification opens
     * VoiceCallActivity through a PendingIntent with request code 0 and no flags.
     */
    public void showNotification(Context context) {
        Intent it = new Intent(context, VoiceCallActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, 0);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.item_chat_voice)
                .setTicker("显示通知")
                .setContentTitle("正在语音电话")
                .setContentText("")
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true);
        Notification notification;
        // build() exists from API 16; getNotification() is the older equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // Assigning flags replaces the bits the builder set, including auto-cancel, and leaves
        // only FLAG_NO_CLEAR, so the notification stays until cancel is called with
        // NOTIFICATION_ID.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Removes the overlay only when it is shown, but always cancels the notification, which needs
     * notificationManager from initAudio.
     */
    public void hideFloatView() {
        if (floatView != null) {
            mWindowManager.removeView(floatView);
            floatView = null;
        }
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void registerCallStateListener() {
        callStateListener = new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                switch (callState) {
                    // CONNECTING and CONNECTED only record progress; these are the states in which
                    // endCallOnInterrupt and the Bluetooth disconnect branch act.
                    case CONNECTING:
                        state = CallingState.CONNECTING;
                        EventBus.getDefault().post(new CallRefreshEvent());
                        break;
                    case CONNECTED:
                        state = CallingState.CONNECTED;
                        EventBus.getDefault().post(new CallRefreshEvent());
                        break;
                    case ACCEPTED:
                        // Both timeouts are cancelled directly in the callback, before the UI work
                        // is posted, so neither can fire while that work waits in the handler
                        // queue.
                        handler.removeCallbacks(timeoutTask);
                        if (callTimeoutThread != null && !callTimeoutThread.isInterrupted()) {
                            callTimeoutThread.interrupt();
                        }
                        // On the handler's thread: posts CallStateEvent(0, 8), which the tip
                        // thread also posts at 35 s, then stops the ringtone and starts the
                        // duration timer, and only then marks IN_CALL.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new CallStateEvent(0, 8));
                                onCallConnected();
                                state = CallingState.IN_CALL;
                                EventBus.getDefault().post(new CallRefreshEvent());
                            }
                        });
                        break;
                    case DISCONNECTED:
                        // When hangUp, onCallTimeout or rejectCall have already set ending, they
                        // write the status message and release the call themselves. Returning here
                        // keeps the DISCONNECTED callback from writing a second message or
                        // releasing twice.
                        if (ending) {
                            return;
                        }
                        // Each SDK error picks a final state and chat entry. REJECTED gives
                        // BEREFUESD, ERROR_UNAVAILABLE gives OFFLINE, ERROR_BUSY gives BUSY plus a
                        // busy command to the peer, and ERROR_NORESPONSE gives NORESPONSE;
                        // ERROR_TRANSPORT only adds a tip and keeps the state. Any other error
                        // writes the duration during IN_CALL and otherwise stores a cancel notice
                        // as received from the peer.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CallError fError = error;
                                if (fError == CallError.REJECTED) {
                                    state = CallingState.BEREFUESD;
                                    sendStatusMessage("对方已拒绝");
                                } else if (fError == CallError.ERROR_TRANSPORT) {
                                    showTip("通话已中断");
                                } else if (fError == CallError.ERROR_UNAVAILABLE) {
                                    state = CallingState.OFFLINE;
                                    sendStatusMessage(context != null
                                            ? context.getString(R.string.The_other_is_not_online)
                                            : "对方不在线");
                                } else if (fError == CallError.ERROR_BUSY) {
                                    state = CallingState.BUSY;
                                    sendBusyMessage();
                                } else if (fError == CallError.ERROR_NORESPONSE) {
                                    state = CallingState.NORESPONSE;
                                    sendStatusMessage("对方无应答");
                                } else {
                                    if (state == CallingState.IN_CALL) {
                                        state = CallingState.DISCONNNECTED;
                                        String str = "通话时长 " + getDurationText();
                                        sendStatusMessage(str);
                                    } else {
                                        state = CallingState.BEREFUESD;
                                        receiveLocalMessage("对方已取消");
                                    }
                                }
                                EventBus.getDefault().post(new CallRefreshEvent());
                                // Every branch ends here. Listeners see the outcome state first,
                                // and finishCall sets FINISH a second later.
                                finishCall();
                            }
                        });
                        break;
                    // Both network events end the call from this side and mark OFFLINE. An endCall
                    // failure for lack of an active call is only logged, and cleanup still runs.
                    case NETWORK_DISCONNECTED:
                    case NETWORK_UNSTABLE:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                state = CallingState.OFFLINE;
                                showTip("网络状态不佳，通话已中断");
                                try {
                                    EMClient.getInstance().callManager().endCall();
                                } catch (EMNoActiveCallException e) {
                                    e.printStackTrace();
                                }
                                finishCall();
                            }
                        });
                }

            }
        };
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    /**
     * Writes the busy status, shows a toast, and sends the peer a CMD message with action
     * CMD_CALL_END_REASON_BUSY that is delivered only if the peer is online.
     */
    private void sendBusyMessage() {
        sendStatusMessage("对方忙线中");
        ToastUtils2.showText(context, R.string.the_other_is_busy);
        EMMessage busyMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        String action = "CMD_CALL_END_REASON_BUSY";
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        busyMessage.addBody(cmdBody);
        busyMessage.setTo(peerId);
        busyMessage.setChatType(EMMessage.ChatType.Chat);
        cmdBody.deliverOnlineOnly(true);
        EMClient.getInstance().chatManager().sendMessage(busyMessage);
    }

    /**
     * The direction of the stored entry follows isInCall(): true stores it as received from
     * peerId, false as sent to peerId.
     */
    private void sendStatusMessage(String msgTip) {
        if (isInCall()) {
            receiveLocalMessage(msgTip);
        } else {
            sendLocalMessage(msgTip);
        }
    }

    /**
     * Static counterparts of the instance helpers for use with an explicit peer;
     * receiveTextMessage also lets the caller choose the unread flag.
     */
    public static void sendTextMessage(String text, String to) {
        EMMessage sendMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        sendMsg.addBody(new EMTextMessageBody(text));
        sendMsg.setTo(to);
        sendMsg.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(sendMsg);
    }

    public static void receiveTextMessage(String text, String from, boolean unread) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom(from);
        message.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(message, unread);
    }


    /**
     * Stored as an outgoing text to the current peer, with the call flag, through sendCallMessage.
     */
    private void sendLocalMessage(String msg) {
        EMMessage localMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        localMsg.addBody(new EMTextMessageBody(msg));
        localMsg.setTo(peerId);
        localMsg.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(localMsg);
    }

    /**
     * Stored as an incoming text from the current peer, with the call flag, through
     * sendCallMessage.
     */
    private void receiveLocalMessage(String msg) {
        EMMessage localMsg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        localMsg.addBody(new EMTextMessageBody(msg));
        localMsg.setFrom(peerId);
        localMsg.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(localMsg);
    }

    /**
     * Wraps plain text into a ChatMessageTip so it goes through the same tip storage as the
     * interruption tip.
     */
    private void showTip(String content) {
        ChatMessageTip messageTip = new ChatMessageTip();
        messageTip.setMsg(content);
        sendTipMessage(messageTip, peerId);
    }

    /**
     * The tip travels as JSON from the shared Gson in the chatMessageTip attribute, and the text
     * body is a single space. If the JSON cannot be turned into an object, the message is still
     * stored without that attribute, as received from to.
     */
    public static void sendTipMessage(ChatMessageTip messageTip, String to) {
        EMMessage localMsg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        localMsg.addBody(new EMTextMessageBody(" "));
        try {
            Gson gson = GsonUtil.getGson();
            localMsg.setAttribute("chatMessageTip", NBSJSONObjectInstrumentation.init(gson.toJson(messageTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        localMsg.setFrom(to);
        localMsg.setChatType(EMMessage.ChatType.Chat);
        sendCallMessage(localMsg);
    }

    private static void sendCallMessage(EMMessage message) {
        sendCallMessage(message, false);
    }

    /**
     * Every call-related entry gets attChatCall = true before ChatManager.saveMessageWithUnread;
     * the one-argument form passes unread = false.
     */
    private static void sendCallMessage(EMMessage message, boolean unread) {
        message.setAttribute("attChatCall", true);
        ChatManager.saveMessageWithUnread(message, unread);
    }

    /**
     * Reached from acceptCall and from the ACCEPTED callback. startDurationTimer cancels an
     * earlier Timer, so a second call leaves one tick source and restarts the clock.
     */
    private void onCallConnected() {
        stopRingtone();
        startDurationTimer();
    }

    private void startDurationTimer() {
        if (timer != null) {
            timer.cancel();
        }
        startTime = System.currentTimeMillis();
        timer = new Timer();
        // Ticks at once and then every 1000 ms on the Timer's own thread, posting the formatted
        // elapsed time as a TextHolder event.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TextHolder(getDurationText()));
            }
        }, 0, 1000);
    }

    /**
     * Meaningful only after startDurationTimer; with startTime 0 it returns the current epoch
     * millis. It uses wall-clock time, so changing the device clock during a call shifts the
     * value.
     */
    public long getElapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    public String getDurationText() {
        return formatDuration(getElapsedMillis());
    }

    /**
     * Without hours, 65,000 ms gives "01:05". For 36,000,000 ms (ten hours) the pattern gives
     * "00:00" and the hour part "10" gets no leading zero, giving "10:00:00".
     */
    public String formatDuration(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // SimpleDateFormat formats the millis as a date in UTC, so mm:ss matches elapsed time
        // whatever the device time zone is. Hours are added separately:
        // 3,725,000 ms gives "01:02:05". Minutes wrap at 60 because the hour part comes from the
        // division below, not from the pattern.
        String text = sdf.format(millis);
        int hours = (int) (millis / 1000L / 60L / 60L);
        if (hours > 0) {
            String h = "" + hours;
            if (hours < 10) {
                h = "0" + h;
            }
            text = h + ":" + text;
        }
        return text;
    }

    /**
     * Sets ending before endCall so that the DISCONNECTED callback returns early and only this
     * method writes the outcome: the duration when IN_CALL, otherwise a cancel notice. Exceptions
     * such as no active call are only logged.
     */
    public void hangUp() {
        stopRingtone();
        ending = true;
        try {
            EMClient.getInstance().callManager().endCall();
            if (state == CallingState.IN_CALL) {
                state = CallingState.DISCONNNECTED;
                sendStatusMessage("通话时长 " + getDurationText());
            } else {
                state = CallingState.CANCED;
                sendStatusMessage(
                        context != null ? context.getString(R.string.chat_phone_invate_cancle)
                                : "已取消");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleanup is delayed one second and is scheduled even when endCall threw.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CallRefreshEvent());
                finishCall();
            }
        }, 1000);

    }

    /**
     * Runs on the handler's thread from timeoutTask. Both branches end the call, write an entry
     * and finish. isInCall() true records BEREFUESD with the cancel text; false shows the
     * connection-timeout toast and records TIMEOUT with a no-answer entry. Unlike hangUp,
     * finishCall runs immediately.
     */
    public void onCallTimeout() {
        stopRingtone();
        ending = true;
        if (isInCall()) {
            try {
                EMClient.getInstance().callManager().endCall();
                state = CallingState.BEREFUESD;
                sendStatusMessage(
                        context != null ? context.getString(R.string.chat_phone_invate_cancle)
                                : "已取消");
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new CallRefreshEvent());
            finishCall();
        } else {
            ToastUtils2.showText(context, context.getString(R.string.connection_timeout));
            try {
                EMClient.getInstance().callManager().endCall();
                state = CallingState.TIMEOUT;
                sendStatusMessage("对方无应答");
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new CallRefreshEvent());
            finishCall();
        }
    }

    /**
     * Answers only an incoming call (inCall true); for an outgoing call it just cancels the
     * timeout and posts a refresh. If answerCall throws, onCallStatusChanged(0) is called, no
     * refresh is posted and answered stays false.
     */
    public void acceptCall() {
        handler.removeCallbacks(timeoutTask);
        if (inCall) {
            try {
                EMClient.getInstance().callManager().answerCall();
                answered = true;
                onCallConnected();
            } catch (Exception e) {
                e.printStackTrace();
                onCallStatusChanged(0);
                return;
            }
        }
        EventBus.getDefault().post(new CallRefreshEvent());
    }

    /**
     * Reaches the private mLocalPlayer field of Ringtone by reflection to turn looping on. If the
     * field is missing or inaccessible, the error is logged and nothing changes.
     */
    private void loopRingtone(Ringtone r) {
        try {
            Field field = Ringtone.class.getDeclaredField("mLocalPlayer");
            field.setAccessible(true);
            MediaPlayer player = (MediaPlayer) field.get(r);
            player.setLooping(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * With a Bluetooth headset, communication mode and SCO start; otherwise a dialed call uses
     * communication mode and a received one uses normal mode. The speakerphone ends up off on
     * every path. setAudioStreamType has to come before prepare, and a failed prepare leaves the
     * ringtone silent.
     */
    public void startAudioRoute() {
        if (isBluetoothHeadsetConnected()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setSpeakerphoneOn(true);
        } else {
            if (!inCall) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        // 默认听筒
        audioManager.setSpeakerphoneOn(false);
        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        ringtonePlayer.setLooping(true);
        try {
            ringtonePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ringtonePlayer.start();
    }

    /**
     * ending is set before the SDK reject so that the DISCONNECTED callback skips its own
     * handling. On failure onCallError already runs finishCall and the last line runs it again,
     * which finishCall tolerates.
     */
    public void rejectCall() {
        if (ringtonePlayer != null) {
            stopRingtone();
        }
        ending = true;
        try {
            EMClient.getInstance().callManager().rejectCall();
            state = CallingState.REFUESD;
            sendStatusMessage("已拒绝");
            EventBus.getDefault().post(new CallRefreshEvent());
        } catch (Exception e) {
            e.printStackTrace();
            onCallStatusChanged(0);
            onCallError();
        }
        finishCall();
    }

    /**
     * Flips the microphone mute and the muted flag together, then posts a refresh so the UI can
     * redraw.
     */
    public void toggleMute() {
        if (muted) {
            audioManager.setMicrophoneMute(false);
            muted = false;
        } else {
            audioManager.setMicrophoneMute(true);
            muted = true;
        }
        EventBus.getDefault().post(new CallRefreshEvent());
    }

    /**
     * speakerOn and the enable and disable helpers come from CallManager; this only picks the
     * direction and posts a refresh.
     */
    public void toggleSpeaker() {
        if (speakerOn) {
            disableSpeaker();
        } else {
            enableSpeaker();
        }
        EventBus.getDefault().post(new CallRefreshEvent());
    }

    /**
     * Called by several end paths and by onCallConnected; it does nothing while no player exists.
     */
    public void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isAnswered() {
        return answered;
    }

    /**
     * Reports ending, so it is also true after a timeout or a reject, not only after hangUp.
     */
    public boolean isHungUp() {
        return ending;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * The notification is shown even without overlay permission, while the floating view needs it.
     * x is the screen width minus 68 dp; for example, 1080 px at density 3 gives 1080 − 204 = 876.
     * y is 8 px from the top.
     */
    public void showFloatView() {
        showNotification(context);
        if (!OverlayPermissionUtil.hasOverlayPermission(context)) {
            return;
        }
        floatView = new FloatVoiceCallView(context);
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a non-activity
        // context.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VoiceCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                mWindowManager.removeView(floatView);
                floatView = null;
            }
        });
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The layout params come from AppApplication and are modified in place; the context must
        // be that application class or the cast throws.
        mLayoutParams = ((AppApplication) context).getLayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from Android O, and older versions fall back to
        // TYPE_PHONE.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the bubble go to the
        // windows beneath it.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.x = DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(context, 68.0F);
        mLayoutParams.y = 8;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowManager.addView(floatView, mLayoutParams);
        // startTime > 0 means the call has connected; posting the current duration fills the view
        // without waiting for the next tick.
        if (startTime > 0) {
            EventBus.getDefault().post(new TextHolder(getDurationText()));
        }
    }


    /**
     * An inner class because it reads handler, audioManager, state and inCall of the enclosing
     * manager. initAudio registers it and finishCall unregisters it.
     */
    public class BluetoothConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                // A newly connected headset takes the audio one second later, moving it to
                // Bluetooth SCO.
                if (connectionState == BluetoothAdapter.STATE_CONNECTED) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This delayed routing is skipped once finishCall has run, because a
                            // headset that connects in the second after the call ended must not
                            // pull audio back to SCO.
                            if (headsetReceiverUnregistered) {
                                return;
                            }
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            audioManager.startBluetoothSco();
                            audioManager.setBluetoothScoOn(true);
                        }
                    }, 1000);
                } else if (connectionState == BluetoothAdapter.STATE_DISCONNECTED) {
                    // On disconnect, the mode is reset only when the speakerphone is off and the
                    // call is CONNECTING or CONNECTED, using the same direction rule as
                    // startAudioRoute; during IN_CALL nothing changes here.
                    if (!audioManager.isSpeakerphoneOn()) {
                        if (state == CallingState.CONNECTING || state == CallingState.CONNECTED) {
                            if (!inCall) {
                                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            } else {
                                audioManager.setMode(AudioManager.MODE_NORMAL);
                            }
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }


        }
    }

    /**
     * Records ERROR, tells listeners and runs the shared cleanup.
     */
    public void onCallError() {
        state = CallingState.ERROR;
        EventBus.getDefault().post(new CallRefreshEvent());
        finishCall();
    }

    /**
     * Undoes what initAudio set up and returns audio to normal mode. FINISH and the dropped
     * singleton come one second later, so the UI sees the outcome state first and getInstance in
     * that second still returns this finished manager.
     */
    public void finishCall() {
        // finishCall can run from several paths (hang up, reject, timeout, error, disconnect).
        // The interrupt check and the try around unregisterReceiver make a second run mostly
        // harmless. The headset receiver is guarded by its own flag.
        handler.removeCallbacks(timeoutTask);
        if (callTimeoutThread != null && !callTimeoutThread.isInterrupted()) {
            callTimeoutThread.interrupt();
        }
        try {
            context.unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SCO is turned off only while a headset profile is connected.
        if (isBluetoothHeadsetConnected()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        releaseCall();
        if (timer != null) {
            timer.cancel();
        }
        sensorManager.unregisterListener(this);
        notificationManager.cancel(NOTIFICATION_ID);
        if (floatView != null) {
            mWindowManager.removeView(floatView);
            floatView = null;
        }
        // After this runs, getInstance builds a fresh manager and isInstanceActive returns false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                state = CallingState.FINISH;
                EventBus.getDefault().post(new CallRefreshEvent());
                instance = null;
            }
        }, 1000);
        if (!headsetReceiverUnregistered) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiverUnregistered = true;
        }
        // The static lock is released but kept for the next instance.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // LISTEN_NONE detaches the listener that listenPhoneState attached.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Asks the SDK to push when the callee is offline and supplies the message for it.
     * onRemoteOffline sends the offline peer a text marked as a voice-call invitation, with push
     * name and content built from the current account's name in em_apns_ext.
     */
    private void setupPushProvider() {
        EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(true);
        EMCallManager.EMCallPushProvider pushProvider = new EMCallManager.EMCallPushProvider() {
            @Override
            public void onRemoteOffline(final String to) {
                String str = String.format("来自%s的语音聊天邀请",
                        AccountManager.getInstance().getCurrentAccount().getName());
                final EMMessage footPrintMessage = EMMessage.createTxtSendMessage("语音聊天邀请", to);
                footPrintMessage.setAttribute("attChatCall", true);
                footPrintMessage.setAttribute("is_voice_call", true);
                JSONObject extObject = new JSONObject();
                try {
                    extObject.put("extern", "MESSAGE_CATEGORY_VOICE_CHAT");
                    extObject.put("em_push_name", str);
                    extObject.put("em_push_content", str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                footPrintMessage.setAttribute("em_apns_ext", extObject);
                footPrintMessage.setChatType(EMMessage.ChatType.Chat);
                // The invitation only carries the push; whether sending succeeds or fails, it is
                // then removed from the local conversation.
                footPrintMessage.setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        removeMessage(footPrintMessage, to);
                    }

                    @Override
                    public void onError(int i, String s) {
                        removeMessage(footPrintMessage, to);
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
                EMClient.getInstance().chatManager().sendMessage(footPrintMessage);
            }

            // The conversation is looked up by the message's recipient, which is the same peer as
            // to.
            void removeMessage(EMMessage message, String to) {
                EMConversation conversation = EMClient.getInstance().chatManager()
                        .getConversation(message.getTo());
                conversation.removeMessage(message.getMsgId());
            }
        };
        EMClient.getInstance().callManager().setPushProvider(pushProvider);
    }

    /**
     * Proximity readings arrive between registration in initAudio and unregistration in
     * finishCall. Turning the screen off near the ear comes from the
     * PROXIMITY_SCREEN_OFF_WAKE_LOCK, not from this callback.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float fDistance = event.values[0];

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Sends the CMD action CMD_CALL_END_REASON_OTHER_APP, which endCallOnInterrupt uses after a
     * phone interruption; the body is delivered only while the peer is online.
     */
    public static void sendEndCallCommand(String to) {
        EMMessage emtype = EMMessage.createSendMessage(EMMessage.Type.CMD);
        emtype.setTo(to);
        emtype.setChatType(EMMessage.ChatType.Chat);
        EMCmdMessageBody body = new EMCmdMessageBody("CMD_CALL_END_REASON_OTHER_APP");
        body.deliverOnlineOnly(true);
        emtype.addBody(body);
        EMClient.getInstance().chatManager().sendMessage(emtype);
    }

    /**
     * Checks only the HEADSET profile, and returns false on a device without a Bluetooth adapter.
     */
    private boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && BluetoothProfile.STATE_CONNECTED == adapter
                .getProfileConnectionState(BluetoothProfile.HEADSET);
    }

    /**
     * Communication mode with SCO off and the speakerphone on.
     */
    public void routeToSpeaker() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Communication mode with SCO on and the speakerphone off.
     */
    public void routeToBluetooth() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Communication mode with both SCO and the speakerphone off.
     */
    public void routeToEarpiece() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Unlike routeToEarpiece, leaves SCO as it is and turns the speakerphone off before setting
     * the mode.
     */
    public void routeToReceiver() {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * True from the first getInstance until the delayed part of finishCall clears instance.
     */
    public static boolean isInstanceActive() {
        return instance != null ;
    }
}
