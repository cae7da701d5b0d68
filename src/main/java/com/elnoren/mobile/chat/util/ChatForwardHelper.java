/*
 * Sends content into chats by two routes. Image sharing wraps a file in an image message body and
 * opens the chat picker inside a generic fragment container activity, with that body in its
 * extras. Topic forwarding builds one ConversationInfo per target chat, wraps the topic as an
 * attachment and hands both to ForwardTask. Course targets are resolved on a background thread
 * from the cached course list.
 */
package com.elnoren.mobile.chat.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ChatClazzCache;
import com.elnoren.mobile.chat.manager.ForwardTask;
import com.elnoren.mobile.chat.ui.SelectChatFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.gartetor.task.TaskCallbackAdapter;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatForwardHelper {

	/**
	 * Empty or null paths are ignored. Any other path must name an existing regular file, which
	 * sendImageFile checks.
	 */
	public static void sendImageByPath(Context context, String imagePath) {
		if (!TextUtils.isEmpty(imagePath)) {
			sendImageFile(context, new File(imagePath));
		}
	}

	public static void sendImageFile(Context context, File file) {
		if (file == null || !file.isFile()) {
			return;
		}
		EMImageMessageBody imageMessageBody = new EMImageMessageBody(file);
		// Flags the body to send the original image.
		imageMessageBody.setSendOriginalImage(true);
		sendMessageBody(context, EMMessage.Type.IMAGE, imageMessageBody);
	}

	private static void sendMessageBody(Context context,
			EMMessage.Type messageType, EMMessageBody messageBody) {
		// The picker takes ChatMessageBody wrappers, which carry the SDK message type alongside
		// its body.
		ChatMessageBody chatMessageBody = new ChatMessageBody();
		chatMessageBody.setType(messageType);
		chatMessageBody.setMessageBody(messageBody);
		openForwardPage(context, chatMessageBody);
	}

	private static void openForwardPage(Context context,
			ChatMessageBody chatMessageBody) {
		// The intent names the fragment class as its component only so startInFragmentContainer
		// can read it back and swap in the container activity.
		Intent intent = new Intent(context, SelectChatFragment.class);
		Bundle bundle = new Bundle();
		bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_6);
		bundle.putInt(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_6);
		// The same body goes in twice: as a one-item list under chatMessageBodyList and on its own
		// under EMMessageBody, with choiceModel set to false.
		ArrayList<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
		chatMessageBodyList.add(chatMessageBody);
		bundle.putParcelableArrayList("chatMessageBodyList",
				chatMessageBodyList);
		bundle.putBoolean("choiceModel", false);
		bundle.putParcelable("EMMessageBody",
				chatMessageBody);
		intent.putExtras(bundle);
		startInFragmentContainer(context, intent);
	}

	/**
	 * Expects an intent whose component is a fragment class. For example, a component (app
	 * package, SelectChatFragment) becomes (app package, FragmentContainerActivity), and the
	 * fragment class name goes into the fragment extra. Other extras stay on the intent.
	 */
	public static void startInFragmentContainer(Context context, Intent intent) {
		ComponentName component = intent.getComponent();
		// An intent built without an explicit class has no component and is rejected here.
		if (component == null) {
			throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
		}
		intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
		intent.putExtra("fragment", component.getClassName());
		context.startActivity(intent);
	}


	/**
	 * Returns without forwarding if any argument is null or the group has no chat id. The forward
	 * result is ignored by the empty callback.
	 */
	public static void forwardTopicToGroups(Context context, Group group, Topic topic) {
		if (context == null || group == null || topic == null) {
			return;
		}
		List<ConversationInfo> chats = new ArrayList<>();
		List<Attachment> attachments = new ArrayList<>();
		// messageBodies stays empty, so only the topic attachment is forwarded.
		ArrayList<ChatMessageBody> messageBodies = new ArrayList<>();


		String groupId = group.getGroupChatId();
		if (TextUtils.isEmpty(groupId)) {
			return;
		}

		// The group becomes a single group-chat target, shown with its name and logo.
		ConversationInfo data = new ConversationInfo();
		data.setId(groupId);
		data.setTitle(group.getName());
		data.setContent(new SpannableString(group.getName()));
		data.setType(ConversationInfo.TYPE_CHAT_GOURP);
		data.setPic(group.getLogo());
		chats.add(data);

		Attachment attachment = ForwardHelper2.createTopicAttachment(topic);
		attachments.add(attachment);
		ForwardTask forwardTask = new ForwardTask(context);
		forwardTask.setConversations(chats);
		forwardTask.forward(attachments, messageBodies, new TaskCallbackAdapter() {
			@Override
			public void onPostExecute(Object result) {
			}
		});
	}

	public static void forwardTopicToCourses(Context context, Topic topic, String bbsId) {
		if (topic == null || TextUtils.isEmpty(bbsId)
				|| context == null) {
			return;
		}
		// Only the application context is carried into the thread, so the caller's context is not
		// held while it runs.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception here, including from the cache lookup, is printed and the forward
				// is dropped.
				try {
					Attachment attachment = ForwardHelper2.createTopicAttachment(topic);
					List<Course> courseList = ChatClazzCache.getInstance(appContext).getCourses();
					if (courseList == null || courseList.isEmpty()) {
						return;
					}
					// Only the first course whose bbsid matches is used; with no match nothing is
					// sent.
					for (Course invite : courseList) {
						if (bbsId.equals(invite.bbsid)) {
							forwardAttachmentToClasses(invite.clazzList, appContext, attachment);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Each class maps to one course-chat target titled as course name plus class name in brackets;
	 * for example, course Math and class A give Math(A). Every class needs its course set, since
	 * its name and image are read.
	 */
	private static void forwardAttachmentToClasses(List<Clazz> classes, Context context, Attachment attachment) {
		if (classes == null || classes.isEmpty() || context == null || attachment == null) {
			return;
		}
		List<ConversationInfo> chats = new ArrayList<>();
		for (Clazz invite : classes) {
			ConversationInfo data = new ConversationInfo();
			data.setId(invite.chatid);
			data.setTitle(invite.course.name + "(" + invite.name + ")");
			data.setContent(new SpannableString(invite.name));
			data.setType(ConversationInfo.TYPE_CHAT_COURSE);
			data.setPic(invite.course.imageurl);
			chats.add(data);
		}
		ArrayList<ChatMessageBody> messageBodies = new ArrayList<>();
		List<Attachment> attachments = new ArrayList<>();
		attachments.add(attachment);
		ForwardTask forwardTask = new ForwardTask(context);
		forwardTask.setConversations(chats);
		forwardTask.forward(attachments, messageBodies, new TaskCallbackAdapter() {
			@Override
			public void onPostExecute(Object result) {
			}
		});
	}
}
