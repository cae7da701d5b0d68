/*
 * Posts system notifications and plays a notification sound for incoming chat messages. One shared
 * instance counts unread messages and distinct senders while the app is in the background or the
 * screen is off. showNotification turns the latest message into either a per-conversation preview
 * or a summary count, depending on SettingStatusStore.messageDetailMode. Muting is checked before
 * anything is shown, and an optional NotificationProvider can override title, intent, summary and
 * icon. clearNotifications resets the counts, the badge and every posted notification.
 */
package com.elnoren.mobile.chat.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.chat.bean.GroupWrapper;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.main.branch.SettingStatusStore;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NotificationHelper {

	private static final String TAG = "notify";
    /**
     * Created by the first getInstance call and kept afterwards; later calls ignore their context.
     */
    private static NotificationHelper instance;
	protected Context context;
	protected AudioManager audioManager;
	/**
	 * Time of the last played sound, used to throttle playRingtone.
	 */
	protected long lastRingTime;
	protected Vibrator vibrator;

	/**
	 * The two tables are index-aligned. Only index 6 is read here: the summary template, with %1
	 * for senders and %2 for messages.
	 */
	protected static final String[] englishTexts = { "sent a message", "sent a picture", "sent a voice", "sent location message",
			"sent a video", "sent a file", "%1 contacts sent %2 messages" };
	
	protected static final String[] chineseTexts = { "发来一条消息", "发来一张图片", "发来一段语音", "发来位置信息",
		"发来一个视频", "发来一个文件", "%1个联系人发来%2条消息" };
	protected String[] messages = null;
	
	/**
	 * Tags under which notifications were posted, kept so cancelNotifications can remove each one;
	 * may contain null.
	 */
	private Set<String> notifiedSenders=new HashSet<String>();

	Ringtone ringtone=null;
    protected NotificationManager notificationManager = null;
    /**
     * Distinct sender ids since the last reset; its size fills %1.
     */
    protected HashSet<String> senders = new HashSet<String>();
    /**
     * Messages received in the background since the last reset; fills %2 and the launcher badge.
     */
    protected int unreadCount = 0;
    /**
     * Used as the notification id for every message notification and as the PendingIntent request
     * code.
     */
    protected static int notificationId = 341;
    protected static int groupNotificationId = 365;
    protected String packageName;
    protected NotificationProvider provider;

	private NotificationHelper(Context context) {
		init(context);
	}

	/**
	 * The first context is kept for the instance's lifetime, so passing the application context
	 * avoids holding an activity.
	 */
	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}

		return instance;
	}


    private NotificationHelper init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        packageName = this.context.getApplicationInfo().packageName;
        // Chinese system locales get the Chinese texts; every other language gets English.
        if(Locale.getDefault().getLanguage().equals("zh")){
            messages = chineseTexts;
        } else {
            messages = englishTexts;
        }
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        return this;
    }

	public void clearNotifications(){
		resetUnreadCount();
		cancelNotifications();
	}

    /**
     * Clears the counters behind the summary text and the launcher badge.
     */
    void resetUnreadCount(){
        unreadCount=0;
        senders.clear();
        BookTypeChecker.clearBadge(context);
    }
	
	void cancelNotifications() {
		if(notificationManager != null){
			// Cancels the untagged notification, which is what a null tag posts when detail mode
			// is off. Tagged ones are then cancelled one by one and removed from the set.
			notificationManager.cancel(notificationId);
			Iterator<String> it=notifiedSenders.iterator();
			while(it.hasNext()) {
				String notified=it.next();
				notificationManager.cancel(notified, notificationId);
				it.remove();
			}
		}
	}
	
	public synchronized void notifyNewMessage(EMMessage message) {
		// check if current user muted chat groups or contacts
		if (isMuted(message)) {
			return;
		}

		// Foreground means the app is in front and the screen is on. In that case no notification
		// is posted and nothing is counted, but the sound still plays.
		if (EasyUtils.isAppRunningForeground(context)&&!isScreenOff(context)) {
			notifyMessage(message, true);
		} else {
			EMLog.d(TAG, "app is running in backgroud");
			notifyMessage(message, false);
		}

		alertForMessage(message);
	}

	public void notifyNewMessages(List<EMMessage> messages) {
		synchronized (this) {
			List<EMMessage> tempList = new ArrayList<EMMessage>();
			for (EMMessage message : messages) {
				// Only received messages count; sent ones are filtered out before anything else.
				if (message.direct() != EMMessage.Direct.RECEIVE) {
					continue;
				}
				tempList.add(message);
			}

			// An empty list after filtering ends here. Otherwise muting and the sound depend on
			// the last received message alone, so a muted last chat silences the whole batch.
			if (tempList.isEmpty()) {
				return;
			}

			// check if current user muted chat groups or contacts
			if (isMuted(tempList.get(tempList.size() - 1))) {
				return;
			}

			if (EasyUtils.isAppRunningForeground(context)&&!isScreenOff(context)) {
				notifyBatch(tempList, true);
			} else {
				EMLog.d(TAG, "app is running in backgroud");
				notifyBatch(tempList, false);
			}

			// alert for last message
			alertForMessage(tempList.get(tempList.size() - 1));
		}
	}
	
	/**
	 * Returns true if notifications are turned off, or if current user muted
	 * this chat group or contact; will not disturb in that case.
	 */
	private boolean isMuted(EMMessage message) {
			boolean msgMuted = false;
			// The global switch wins. Otherwise group messages are checked by recipient id, which
			// is the group, and other chats by sender id. A null list means none are muted.
			if(!NoDisturbingStore.isNotifyEnabled()){
				msgMuted = true;
			}else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				List<String> mutedGroupIds = NoDisturbingStore.getMutedGroupIds();
				msgMuted =mutedGroupIds != null && mutedGroupIds.contains(message.getTo());
			} else {
				List<String> mutedUserIds = NoDisturbingStore.getMutedUserIds();
				msgMuted =mutedUserIds != null && mutedUserIds.contains(message.getFrom());
			}
		return msgMuted;
	}
	
	/**
	 * In the background every message in the batch adds to unreadCount and senders here, so
	 * showNotification is told not to count the last one again. For example, background messages
	 * from A, A and B add 3 unread and 2 senders.
	 */
	protected void notifyBatch(List<EMMessage> messages, boolean foreground) {
		for (EMMessage message : messages) {
            if (!foreground) {
                unreadCount++;
                senders.add(message.getFrom());
            }
        }
        showNotification(messages.get(messages.size()-1), foreground, false);
	}

	protected void notifyMessage(EMMessage message, boolean foreground) {
        showNotification(message, foreground, true);
	}

    protected void showNotification(EMMessage lastMessage, boolean foreground, boolean addUnreadCount){
        String notifyTitle;
        String notifyTag;
        // The tag and fallback title come from the conversation: the group id for group chats, the
        // sender id otherwise. Cached group info or the contact record supplies a readable title
        // when present.
        if(lastMessage.getChatType() == EMMessage.ChatType.GroupChat){
            notifyTag = lastMessage.getTo();
            GroupWrapper group = ChatManager.getCachedGroupInfo(notifyTag);
            if (group != null) {
                notifyTitle = ConversationManager.getInstance(context).getGroupTitle(group);
            } else {
                notifyTitle = notifyTag;
            }
        } else {
			notifyTag = lastMessage.getFrom();
			ContactPersonInfo personInfo = ContactPersonInfoDao.getInstance(context).getPersonByUid(notifyTag);
			if (personInfo!=null){
				notifyTitle=personInfo.getName();
			} else {
				notifyTitle=notifyTag;
			}
        }

        // Any exception while building or posting is printed and the notification is skipped;
        // counts already raised stay raised.
        try {
            String appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
            if (provider != null){
                String title = provider.getTitleText(lastMessage);
                if (title != null) {
                    appName = title;
                }
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(context.getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // When a provider is set, its intent replaces the launch intent unconditionally.
            if (provider != null){
                intent = provider.getIntent(lastMessage);
            }
            String fromText = null;
		    // In detail mode the conversation id becomes the notification tag, so each
		    // conversation keeps its own notification. Otherwise the tag is null, and each new one
		    // replaces the single untagged notification.
		    if (SettingStatusStore.messageDetailMode == 1){
                fromText = notifyTag;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if(addUnreadCount && !foreground){
                unreadCount++;
                senders.add(lastMessage.getFrom());
            }
            int senderCount = senders.size();
            // Summary example: with 2 senders and 5 unread, English index 6 gives "2 contacts sent
            // 5 messages".
            CharSequence messageShow = SettingStatusStore.messageDetailMode == 1 ?
                    ConversationManager.getInstance(context).buildMessagePreview(lastMessage, new ArrayList()) :
					messages[6].replaceFirst("%1",Integer.toString(senderCount)).replaceFirst("%2", Integer.toString(unreadCount));
			if(provider != null){
                String content = provider.getSummaryText(lastMessage, senderCount, unreadCount);
                if (content != null){
                    messageShow = content;
                }
                // An icon id of 0 keeps the app icon.
                int iconId = provider.getSmallIconRes(lastMessage);
                if (iconId != 0){
                    mBuilder.setSmallIcon(iconId);
                }
            }

            if (SettingStatusStore.messageDetailMode == 1) {
                mBuilder.setContentTitle(notifyTitle);
            } else {
                mBuilder.setContentTitle(appName);
            }
			mBuilder.setTicker(appName);
            mBuilder.setContentText(messageShow);
            mBuilder.setContentIntent(pendingIntent);

            // All message notifications share one channel id derived from the package name.
            String notifyChannelId = packageName+"_message";
            mBuilder.setChannelId(notifyChannelId);

            Notification notification = mBuilder.build();

            // Foreground calls build the notification but never post it.
            if (!foreground) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android 8 and later the channel is registered before posting, with its
                    // sound removed because playRingtone handles sound.
                    NotificationChannel notificationChannel = new NotificationChannel(notifyChannelId, fromText, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
				notifiedSenders.add(fromText);
				notificationManager.notify(fromText, notificationId, notification);
                // The launcher badge mirrors unreadCount.
                BookTypeChecker.setBadgeCount(context, unreadCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static final boolean isScreenOff(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return !pm.isScreenOn();
	}

	/**
	 * The message argument is not consulted; every alert is just the throttled sound.
	 */
	public void alertForMessage(EMMessage message) {
		playRingtone();
	}

	public void playRingtone() {
		long now = System.currentTimeMillis();
		// 防止一次性来不少条消息，重复响铃
		if (now - lastRingTime < 1500) {
			return;
		}
		try {
			// The timestamp is set before the ringer-mode check, so even a call in silent mode
			// starts a new 1.5 s window. With a sound at 0 ms, a call at 1000 ms is skipped and
			// one at 1600 ms plays.
			lastRingTime = now;

			int ringerMode = audioManager.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT){
				EMLog.e(TAG, "in slient mode now");
				return;
			}

			// The default notification sound is looked up once and reused; if none is found, the
			// next call tries again.
			if(ringtone==null){
				Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				ringtone = RingtoneManager.getRingtone(context, notificationUri);
				if (ringtone == null) {
					EMLog.d(TAG, "cant find ringtone at:" + notificationUri.getPath());
					return;
				}
			}

			// A sound still playing is not restarted.
			if (!ringtone.isPlaying()) {
				String vendor = Build.MANUFACTURER;

				ringtone.play();
				// on Samsung devices, stop the ringtone after 3s if it is
				// still playing
				if (vendor != null && vendor.toLowerCase().contains("samsung")) {
					Thread ctlThread = new Thread() {
						public void run() {
							try {
								Thread.sleep(3000);
								if (ringtone.isPlaying()) {
									ringtone.stop();
								}
							} catch (Exception e) {
							}
						}
					};
					ctlThread.start();
				}
			}
        }catch (Exception e){
            e.printStackTrace();
	    }
	}

    /**
     * Must be set before messages arrive for its overrides to apply; null removes them.
     */
    public void setProvider(NotificationProvider notificationProvider){
        this.provider = notificationProvider;
    }

    /**
     * Each non-null string or non-zero icon returned here overrides the default text, icon or
     * intent.
     */
    public interface NotificationProvider {
        int getSmallIconRes(EMMessage message);
        Intent getIntent(EMMessage message);
        String getMessageText(EMMessage message);
        String getTitleText(EMMessage message);
        String getSummaryText(EMMessage message, int senderCount, int messages);
    }

}
