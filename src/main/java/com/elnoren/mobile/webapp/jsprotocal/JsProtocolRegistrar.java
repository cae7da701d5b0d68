/*
 * Builds the table that maps protocol names sent by web pages to the handler classes that serve
 * them. Both registerHandler overloads wrap a names array and a handler into a ProtocolEntry and
 * append it to a list the caller owns. The Class overload first drops handlers that are not
 * BaseJsProtocol types. The String overload stores a class name without checking it. registerAll
 * fills the list with one call per name, and the compiler picks the overload by whether the
 * argument is a class literal or a P-prefixed string. Nothing here reads the list back, removes
 * repeats or clears it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import com.elnoren.mobile.webapp.JsProtocolRegistry.ProtocolEntry;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps no state apart from the constant P. Every result goes into the list passed in, so one list
 * can be filled by several calls, or separate lists by separate calls.
 */
public class JsProtocolRegistrar {

	/**
	 * Registers by class. The call does nothing unless names holds at least one element and the
	 * class is BaseJsProtocol or a subclass of it. entryList itself is not checked, so it must be
	 * non-null and must accept add.
	 */
	public static void registerHandler(/* [in] */List<ProtocolEntry> entryList,
			/* [in] */String[] names, /* [in] */
			Class className) {
		// A null or empty names array is skipped without any error. For example, new String[0]
		// leaves the list exactly as it was.
		if (names == null || names.length == 0) {
			return;
		}
		Class superClass = BaseJsProtocol.class;
		// isAssignableFrom is true for BaseJsProtocol itself and for any subclass. A class that
		// fails the check is dropped without a log, so the only sign is a missing entry. A null
		// class is not caught by the earlier guard, and Class.isAssignableFrom throws
		// NullPointerException for a null argument.
		if (!superClass.isAssignableFrom(className)) {
			return;
		}

		// Each call builds a new entry, so registering the same names twice gives two separate
		// entries.
		ProtocolEntry entry = new ProtocolEntry();
		// Arrays.asList returns a fixed-size list backed by the given array, not a copy. Each call
		// in registerAll passes its own array literal, so no two entries share an array.
		entry.setNames(Arrays.asList(names));
		// This overload sets the class and not the class name, which is the reverse of what the
		// String overload does.
		entry.setProtocolClass(className);

		// Entries are appended at the end, so the list order follows the call order.
		entryList.add(entry);
	}

	/**
	 * Package of the handlers registered by class name below.
	 */
	private static final String P = "com.elnoren.mobile.webapp.jsprotocal.";

	/**
	 * Registers a handler by its full class name: the class is looked up when a page first sends one of the
	 * names, so the table does not need the handler to build, and a handler missing from the app leaves only its
	 * own names unanswered.
	 */
	public static void registerHandler(/* [in] */List<ProtocolEntry> entryList,
			/* [in] */String[] names, /* [in] */
			String className) {
		// Unlike the Class overload, this one rejects a null class name. It can do no type check,
		// so any non-null string yields an entry, even one that names no class.
		if (names == null || names.length == 0 || className == null) {
			return;
		}
		ProtocolEntry entry = new ProtocolEntry();
		entry.setNames(Arrays.asList(names));
		// The name is stored as text. For example, P + "AddMember" becomes
		// "com.elnoren.mobile.webapp.jsprotocal.AddMember". Whether that class exists is not
		// checked here.
		entry.setProtocolClassName(className);
		// Follows the same append-at-end rule as the Class overload, so entries from both
		// overloads interleave in call order.
		entryList.add(entry);
	}

	/**
	 * 批量注册协议
	 */
	public static void registerAll(/* [in] */List<ProtocolEntry> entryList) {
		// Appends without clearing, so calling registerAll twice on one list puts every entry in
		// it twice. This first line passes a class literal and so uses the Class overload. The
		// class must resolve at compile time, and it is silently left out at run time if it does
		// not extend BaseJsProtocol.
		registerHandler(entryList, new String[] { "CLIENT_ABANDON_FLAG" }, AbandonFlagJsProtocalExecutor.class);
		// A String argument selects the other overload. The simple name is joined to P to form the
		// full class name, and no such class has to exist at compile time.
		registerHandler(entryList, new String[] { "CLIENT_ADD_MEMBER" }, P + "AddMember");
		// The file imports no handler classes, so every class literal here must resolve in this
		// same package. Moving one of these classes to another package breaks the build at this
		// line.
		registerHandler(entryList, new String[] { "CLIENT_ANDROID_BACK_INTERCEPT" }, BackInterceptProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_ANDROID_INPUT_MODE" }, InputModeProtocol.class);
		// P hard-codes this package, so a string-registered handler that moves package must have
		// its string changed too. Unlike a class literal, the compiler gives no warning for this.
		registerHandler(entryList, new String[] { "CLIENT_OPEN_LOG_LIST" }, P + "OpenLogListProtocol");
		registerHandler(entryList, new String[] { "CLIENT_APP_SUBSCRIPTION_STATUS" }, P + "AppSubscriptionStatusProtocol");
		registerHandler(entryList, new String[] { "CLIENT_ATTACHMENT_SELECTED" }, P + "AttachmentSelectedProtocol");
		registerHandler(entryList, new String[] { "CLIENT_AUDIO_CONTROL" }, P + "AudioControlProtocol");
		registerHandler(entryList, new String[] { "CLIENT_AUDIO_PLAYER" }, P + "AudioPlayerProtocol");
		registerHandler(entryList, new String[] { "CLIENT_AUDIO_RECORD" }, P + "AudioRecordProtocol");
		registerHandler(entryList, new String[] { "CLIENT_AUDIO_STATE" }, P + "AudioStateProtocol");
		// Class-literal and string registrations are mixed freely. The argument type on each line
		// picks the overload, not the line's position in the list.
		registerHandler(entryList, new String[] { "CLIENT_BACK_HOME" }, BackHomeProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_BIND_XUEHAO" }, P + "BindXuehaoProtocol");
		registerHandler(entryList, new String[] { "CLIENT_OPEN_BOOK_DETAIL" }, OpenBookDetailProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_BOOKS_ON_SHELF" }, BookshelfBooksProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_CAN_PAY" }, CanPayProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_CHANGE_CODE" }, P + "ChangeInviteCodeProtocol");
		registerHandler(entryList, new String[] { "CLIENT_SELECT_CLOUDRES" }, P + "SelectCloudResProtocol");
		// Each call wraps one name in a one-element array. The array parameter allows several
		// names per handler, but every call in registerAll passes exactly one, so related names
		// get separate entries.
		registerHandler(entryList, new String[] { "CLIENT_CHOOSE_CONTACT" }, P + "ChooseContactJs");
		registerHandler(entryList, new String[] { "CLIENT_CHOOSE_NEWCONTACT" }, P + "ChooseNewContactJs");
		registerHandler(entryList, new String[] { "CLIENT_SELECT_CHAT" }, P + "SelectChatJs");

		registerHandler(entryList, new String[] { "CLIENT_SELECT_GROUP" }, P + "SelectGroupJsProtocalExecutor");
		registerHandler(entryList, new String[] { "CLIENT_CHOOSE_IMAGE" }, P + "ChooseImageProtocol");
		registerHandler(entryList, new String[] { "CLIENT_OPEN_CHOOSE_SEAT" }, ChooseSeatProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_CLASSICAL_COURSE_DOWNLOADED" }, P + "CourseChapterIdsProtocol");
		registerHandler(entryList, new String[] { "CLIENT_CHECK_URL_TYPE" }, P + "NoteSaveOnLeave");
		registerHandler(entryList, new String[] { "CLIENT_NOTE_CHECK_DRAFT" }, P + "NoteDraftCheck");//笔记草稿检测
		registerHandler(entryList, new String[] { "CLIENT_OPEN_TEACH_PLAN" }, P + "OpenNoteEditor");
		registerHandler(entryList, new String[] { "CLIENT_HEALTH_EXECUTOR" }, P + "StepHealthExecutor");
		// This class literal is checked against BaseJsProtocol when the entry is registered, while
		// the string lines around it are only checked for null.
		registerHandler(entryList, new String[] { "CLIENT_WEB_EXTRAINFO" }, SelectResultReturn.class);
		registerHandler(entryList, new String[] { "CLIENT_CONTROL_VOICE_LIVE" }, P + "VoiceLiveControl");//语音直播控制
		registerHandler(entryList, new String[] { "CLIENT_CHAPTER_TRANSFOR" }, P + "ChapterTransfer");//章节切换
		registerHandler(entryList, new String[] { "CLIENT_CREATE_COURSE" }, P + "CreateCourseLauncher");//创建课程
		registerHandler(entryList, new String[] { "CLIENT_CREATE_GROUP" }, P + "CreateGroupLauncher");//创建群组
		registerHandler(entryList, new String[] { "CLIENT_OPEN_LIVE_NATIVEUI" }, P + "OpenLiveNativeUi");//打开直播
		registerHandler(entryList, new String[] { "CLIENT_OPEN_CREATE_TOPIC" }, P + "OpenCreateTopic");//打开创建话题
		registerHandler(entryList, new String[] { "CLIENT_OPEN_SEND_NOTICE" }, P + "OpenSendNotice");//打开发送通知
		registerHandler(entryList, new String[] { "CLIENT_WEBPAGE_INFOLDER" }, P + "FolderWebProtocol");
		registerHandler(entryList, new String[] { "CLIENT_CREATE_SPECIAL" }, CreateSpecialProtocol.class);//创建频道
		registerHandler(entryList, new String[] { "CLIENT_CUSTOM_HOMEPAGE" }, CustomHomepageProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_DEL_RECENTLY" }, P + "DeleteRecentProtocol");
		registerHandler(entryList, new String[] { "CLIENT_DISMISS_MESSAGE" }, DismissMessageProtocol.class);//隐藏消息
		registerHandler(entryList, new String[] { "CLIENT_DISPLAY_MESSAGE" }, DisplayMessageProtocol.class);//展示消息
		registerHandler(entryList, new String[] { "CLIENT_DOWNLOAD_BOOK" }, P + "DownloadBookProtocol");
		registerHandler(entryList, new String[] { "CLIENT_DOWNLOAD_CLASSICAL_COURSE" }, P + "ClassicalCourseDownloadProtocol");
		registerHandler(entryList, new String[] { "CLIENT_DOWNLOAD_SUBJECT" }, P + "SubjectDownloadProtocol");
		// Names are stored exactly as written. Nothing here adds a prefix or changes case, so the
		// string a page sends has to use this same spelling.
		registerHandler(entryList, new String[] { "CLIENT_CLASS_GROUP_TASK" }, P + "ClassGroupTaskHandler");
		registerHandler(entryList, new String[] { "CLIENT_OUTPUT_CHAPTER" }, ChapterOutputHandler.class);
		registerHandler(entryList, new String[] { "CLIENT_SPECIAL_EDIT" }, P + "SpecialEditHandler");//频道编辑
		registerHandler(entryList, new String[] { "CLIENT_WRITE_TOPIC" }, P + "WriteTopicHandler");
		registerHandler(entryList, new String[] { "CLIENT_EXIT_ALL" }, ExitAllHandler.class);
		registerHandler(entryList, new String[] { "CLIENT_EXIT_WEBAPP" }, ExitWebappHandler.class);
		registerHandler(entryList, new String[] { "CLIENT_EXIT_LEVEL" }, ExitLevelHandler.class);
		registerHandler(entryList, new String[] { "CLIENT_FACE_REC" }, P + "FaceRecognitionHandler");//人脸识别
		registerHandler(entryList, new String[] { "CLIENT_TEACHER_OPEN_WORKOREXAM" }, P + "TeacherWorkOrExamHandler");
		registerHandler(entryList, new String[] { "CLIENT_EXIT_COURSE" }, P + "ExitCourseHandler");
		registerHandler(entryList, new String[] { "CLIENT_TEACHER_OPEN_COMPLETE_PROCESS" }, P + "CompleteProcessHandler");
		registerHandler(entryList, new String[] { "CLIENT_FILEINPUTTYPE" }, FileInputHandler.class);//文件输入
		registerHandler(entryList, new String[] { "CLIENT_SWIPE_EXIT" }, SwipeExitHandler.class);//手势后退
		// FORWORD_COURSE_INFO has no CLIENT_ prefix. It is kept as given, because nothing here
		// requires or adds a prefix.
		registerHandler(entryList, new String[] { "FORWORD_COURSE_INFO" }, P + "ForwardCourseInfoHandler");//转课程

		registerHandler(entryList, new String[] { "CLIENT_OPERATE_FRIEND" }, P + "OperateFriendProtocol");
		registerHandler(entryList, new String[] { "CLIENT_DEVICE_ID" }, DeviceIdProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_OPEN_GET_FLOATSTATE" }, FloatStateProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_GET_IP" }, IpAddressProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_USER_LOCATION" }, UserLocationProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_GET_RECENT_RECORD" }, P + "RecentRecordProtocol");
		registerHandler(entryList, new String[] { "CLIENT_REFRESH_STATUS" }, P + "RefreshStatusProtocol");
		registerHandler(entryList, new String[] { "CLIENT_CUSTOM_STATUSBAR" }, CustomStatusBarProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_ICLASS_OPT_LOG" }, IClassOptLogProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_GET_IMGROUP_PERSONS" }, P + "GroupPersonsProtocol");
		registerHandler(entryList, new String[] { "CLIENT_INTERNATIONAL_PHONE" }, P + "CountryCodeSelector");
		// The entries on this line and the next are independent. Each name maps to its own class
		// even though the two trailing comments match.
		registerHandler(entryList, new String[] { "CLIENT_IM_ADD_PERSON_TO_GROUP" }, P + "AddPersonToGroup"); // 添加好友到群组
		registerHandler(entryList, new String[] { "CLIENT_ADDTO_GROUP" }, P + "AddToGroup"); // 添加好友到群组
		registerHandler(entryList, new String[] { "CLIENT_JOIN_AV_MEETING" }, P + "JoinAvMeeting");//加入音视频会议
		// The same name string appears in LakalaBandProtocolExecutor's JsProtocol annotation and
		// in the events that class triggers back to the page. These are separate literals, so
		// renaming one leaves the others unchanged.
		registerHandler(entryList, new String[] { "CLINE_WIDH_LAKALA_BAND" }, P + "LakalaBandProtocolExecutor");//蓝牙手环的操作
		registerHandler(entryList, new String[] { "CLIENT_CUSTOM_LEFTBTN" }, CustomLeftButtonClient.class);//自定义左侧按钮
		registerHandler(entryList, new String[] { "CLIENT_RES_BOOKMARK" }, P + "BookmarkClient");//更新资源书签配置
		registerHandler(entryList, new String[] { "CLIENT_LOGIN" }, P + "LoginClient");//登录
		registerHandler(entryList, new String[] { "CLIENT_LOGIN_STATUS" }, P + "LoginStatusClient");
		registerHandler(entryList, new String[] { "CLIENT_OPEN_EMAIL" }, P + "MailOperationJsProtocalExecutor");
		registerHandler(entryList, new String[] { "CLIENT_CUSTOM_MENU" }, CustomMenuClient.class);//自定义菜单
		registerHandler(entryList, new String[] { "CLIENT_OPEN_NOTE_DETAIL" }, P + "NoteDetailClient");//打开笔记详情
		registerHandler(entryList, new String[] { "CLIENT_OPEN_MY_NOTE_LIST" }, P + "MyNoteListClient");//打开笔记列表
		//一键操作
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ONEKEYOPERATION" }, P + "OneKeyOperationHandler");
		//我所关注的人
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER_FOCUS" }, P + "AboutUserFocusHandler");
		//关注我的人
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER_FOCUSON" }, P + "AboutUserFocusOnHandler");
		//我的收藏
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER_COLLECTION" }, P + "AboutUserCollectionHandler");
		//我的群组
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER_GROUPS" }, P + "AboutUserGroupsHandler");
		//与我相关
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER" }, P + "AboutUserHandler");
		//共享笔记
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER_SHARENOTES" }, P + "AboutUserShareNotesHandler");
		//我的阅读时长
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER_READTIME" }, P + "AboutUserReadTimeHandler");
		//我的订阅资源
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER_SUBRES" }, P + "AboutUserSubResHandler");
		//我的话题
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER_TOPICS" }, P + "AboutUserTopicsHandler");
		//使用记录
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ABOUTUSER_USAGELOG" }, P + "AboutUserUsageLogHandler");
		//开启活动仓库
		registerHandler(entryList, new String[] { "CLIENT_OPEN_ACTIVE_REPOSITORY" }, P + "ActiveRepositoryHandler");
		//消息--通知
		registerHandler(entryList, new String[] { "CLIENT_OPEN_NOTICE_LIST" }, NoticeListProtocol.class);
		//消息---聊天
		registerHandler(entryList, new String[] { "CLIENT_OPEN_CHAT" }, ChatProtocol.class);
		//消息---聊天群
		registerHandler(entryList, new String[] { "CLIENT_OPEN_CHATROOM" }, ChatRoomProtocol.class);
		//打开讨论
		registerHandler(entryList, new String[] { "CLIENT_OPEN_DISCUSS_TASK" }, DiscussTaskProtocol.class);
		//打开课程
		registerHandler(entryList, new String[] { "CLIENT_OPEN_CLASSICAL_COURSE" }, ClassicalCourseProtocol.class);
		//班级管理
		registerHandler(entryList, new String[] { "CLIENT_OPEN_CLASSMANAGER" }, ClassManagerProtocol.class);
		//点击部门
		registerHandler(entryList, new String[] { "CLIENT_OPEN_CONTACTSDEPARTMENT" }, ContactsDepartmentProtocol.class);
		//通讯录
		registerHandler(entryList, new String[] { "CLIENT_OPEN_CONTACTS" }, ContactsProtocol.class);
		//课程科目的知识
		registerHandler(entryList, new String[] { "CLIENT_OPEN_COURSE_KNOWLEDGE" }, P + "OpenCourseKnowledge");
		//课程章节
		registerHandler(entryList, new String[] { "CLIENT_OPEN_COURSE_CHAPTER" }, P + "OpenCourseChapter");
		//课程聊天
		registerHandler(entryList, new String[] { "CLIENT_OPEN_COURSE_CHAT" }, P + "OpenCourseChat");
		//我的课程资源
		registerHandler(entryList, new String[] { "CLIENT_OPEN_MYLESSONRES" }, P + "OpenMyLessonResource");
		//课程共享库
		registerHandler(entryList, new String[] { "CLIENT_COURSE_SHARED_LIB" }, P + "OpenCourseSharedLib");
		//群组列表
		registerHandler(entryList, new String[] { "CLIENT_OPEN_GROUPLIST" }, P + "OpenGroupList");
		//群资源共享
		registerHandler(entryList, new String[] { "CLIENT_OPEN_GROUPRES" }, P + "OpenGroupResource");
		//共享笔记
		registerHandler(entryList, new String[] { "CLIENT_OPEN_HYNOTE" }, P + "OpenNoteList");
		//图片编辑
		registerHandler(entryList, new String[] { "CLIENT_EDIT_IMAGE" }, P + "EditImage");
		//跳转直播
		registerHandler(entryList, new String[] { "CLIENT_OPEN_LIVE" }, P + "OpenLive");
		//订阅市场
		registerHandler(entryList, new String[] { "CLIENT_SUBSCRIPTION_MARKET" }, P + "SubscriptionMarketExecutor");
		//按类型打开笔记夹
		registerHandler(entryList, new String[] { "CLIENT_OPEN_NOTE_FOLDER_BYTYPE" }, P + "OpenNoteFolderByTypeExecutor");
		//打开笔记夹
		registerHandler(entryList, new String[] { "CLIENT_OPEN_NOTE_FOLDER" }, P + "OpenNoteFolderExecutor");
		//打开通知
		registerHandler(entryList, new String[] { "CLIENT_OPEN_NOTICE_BYID" }, P + "OpenNoticeExecutor");
		//打开课程表
		registerHandler(entryList, new String[] { "CLIENT_OPEN_SCHEDULE" }, P + "OpenScheduleExecutor");
		//打开pad系统应用
		registerHandler(entryList, new String[] { "CLIENT_PAD_OPEN_SYSTEM_APP" }, OpenSystemAppExecutor.class);
		//支付
		registerHandler(entryList, new String[] { "CLIENT_OPEN_PAY" }, P + "OpenPayExecutor");
		//支付信息
		registerHandler(entryList, new String[] { "CLIENT_OPEN_PAYURL" }, P + "OpenPayUrlExecutor");
		//wifi打卡器
		registerHandler(entryList, new String[] { "CLIENT_OPEN_WIFIPUNCHCLOCK" }, P + "OpenWifiPunchExecutor");
		//资源红包
		registerHandler(entryList, new String[] { "CLIENT_OPEN_PACKET" }, P + "OpenPacketExecutor");
		//笔记提醒
		registerHandler(entryList, new String[] { "CLIENT_OPEN_REMIND" }, P + "OpenReminderExecutor");
		//打开单独资源文件
		registerHandler(entryList, new String[] { "CLIENT_OPEN_RES" }, P + "OpenResourceExecutor");
		//打开我的资源
		registerHandler(entryList, new String[] { "CLIENT_OPEN_MYRES" }, P + "OpenMyResourceExecutor");
		//订阅
		registerHandler(entryList, new String[] { "CLIENT_OPEN_SUBS" }, P + "OpenSubscriptionExecutor");
		//公共讨论
		registerHandler(entryList, new String[] { "CLIENT_OPEN_TOPIC" }, P + "OpenTopicExecutor");
		//打开云盘
		registerHandler(entryList, new String[] { "CLIENT_OPEN_CLOUD_DISK" }, P + "CloudDiskProtocol");
		//打开链接
		registerHandler(entryList, new String[] { "CLIENT_OPEN_URL" }, P + "OpenUrlProtocol");
		//获取订阅信息
		registerHandler(entryList, new String[] { "CLIENT_USER_SUBSCRIBES" }, P + "UserSubscribesProtocol");
		//VR
		registerHandler(entryList, new String[] { "CLIENT_VR_COMPONENT" }, VrProtocol.class);
		//唯一设备单点登录
		registerHandler(entryList, new String[] { "CLIENT_OTHERS_LOGIN" }, P + "OtherLoginProtocol");
		// Lines with no comment follow the same pattern. Reordering them changes only their
		// position in the list, because each call is independent of the others.
		registerHandler(entryList, new String[] { "CLIENT_POST_DATAINFO" }, P + "PostDataInfoProtocol");
		registerHandler(entryList, new String[] { "CLIENT_WEB_PPTLIFECYCLE" }, PptLifecycleProtocol.class);
		//H5调用原生的图片预览
		registerHandler(entryList, new String[] { "CLIENT_PREVIEW_IMAGES" }, P + "PreviewImagesProtocol");
		//开始投屏
		registerHandler(entryList, new String[] { "CLIENT_PROJECTOR_FILE" }, P + "ProjectorFileExecutor");
		//课堂动作，开启投屏
		registerHandler(entryList, new String[] { "CLIENT_BEGIN_PROJECTOR" }, ProjectorStartExecutor.class);
		//停止投屏
		registerHandler(entryList, new String[] { "CLIENT_STOP_PROJECTOR" }, ProjectorStopExecutor.class);
		registerHandler(entryList, new String[] { "CLIENT_READ_BOOK" }, P + "ReadBookExecutor");
		// PhotoOcrExecutor is passed as a class literal, so it is type-checked when registered.
		// ReadBookExecutor on the line above is stored as a plain name.
		registerHandler(entryList, new String[] { "CLIENT_PHOTO_OCR" }, PhotoOcrExecutor.class);
		//刷新证书状态
		registerHandler(entryList, new String[] { "CLIENT_REFRESH_CERTIFY_STATUS" }, P + "CertifyStatusRefreshExecutor");
		registerHandler(entryList, new String[] { "CLIENT_UPDATE_NOTICE_LIST" }, NoticeListUpdateExecutor.class);
		registerHandler(entryList, new String[] { "CLIENT_REMOVE_RES" }, P + "ResRemoveExecutor");
		registerHandler(entryList, new String[] { "CLIENT_RESCOMMENT_EDIT" }, P + "ResCommentEditExecutor");
		
		//资源最近使用
		registerHandler(entryList, new String[] { "CLIENT_RES_RECENTLY" }, P + "ResRecentlyExecutor");
		//资源订阅状态
		registerHandler(entryList, new String[] { "CLIENT_RES_SUBSCRIPTION_STATUS" }, P + "ResSubscriptionStatusExecutor");
		// The RICHEIDTOR spelling in these three names is part of the stored key, and it is kept
		// exactly as written.
		registerHandler(entryList, new String[] { "CLIENT_RICHEIDTOR_CREATE" }, P + "RichEditorCreateExecutor");
		registerHandler(entryList, new String[] { "CLIENT_RICHEIDTOR_EDIT_DONE" }, RichEditorDoneProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_RICHEIDTOR_EDIT_MENU" }, RichEditorMenuProtocol.class);
		//扫码插件
		registerHandler(entryList, new String[] { "CLIENT_BARCODE_SCANNER" }, P + "BarcodeScanProtocol");
		//------------投屏相关------------------
		registerHandler(entryList, new String[] { "CLIENT_SCREEN_CAST_CONTROL" }, ScreenCastControlProtocol .class);
		registerHandler(entryList, new String[] { "CLIENT_SCREEN_CAST_EVENT" }, P + "ScreenCastEventProtocol");
		registerHandler(entryList, new String[] { "CLIENT_SCREEN_CAST_STATUS_CHANGED" }, P + "ScreenCastStatusChangedProtocol");
		registerHandler(entryList, new String[] { "CLIENT_SCREEN_CAST_STATUS" }, P + "ScreenCastStatusProtocol");
		registerHandler(entryList, new String[] { "CLIENT_SCREEN_LOCK" }, ScreenLockProtocol .class);
		// The COURSE_ names, like ZHUANTI_TURN_PAGE further down, fall outside the CLIENT_ pattern
		// and are stored unchanged.
		registerHandler(entryList, new String[] { "COURSE_START_PROJECTOR" }, CourseStartProjectorProtocol.class);
		registerHandler(entryList, new String[] { "COURSE_STOP_PROJECTOR" }, CourseStopProjectorProtocol.class);
		//摇一摇
		registerHandler(entryList, new String[] { "CLIENT_SHAKE_STATUS" }, ShakeStatusProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_SEGMENT_CONTROL" }, SegmentControlProtocol.class);
		//教案选择章节
		registerHandler(entryList, new String[] { "CLIENT_LESSON_CHOOSECHPATER" }, P + "ChooseChapterProtocol");
		//笔记选择
		registerHandler(entryList, new String[] { "CLIENT_SELECT_NOTE" }, P + "SelectNoteProtocol");
		//资源选择
		registerHandler(entryList, new String[] { "CLIENT_SELECT_RES" }, P + "SelectResourceProtocol");
		//学科选择
		registerHandler(entryList, new String[] { "CLIENT_USER_SUBJECTS" }, P + "UserSubjectsProtocol");
		//添加代办事项
		registerHandler(entryList, new String[] { "CLIENT_SEND_AFFAIR" }, P + "SendAffairProtocol");
		//客服中心
		registerHandler(entryList, new String[] { "CLIENT_SHOW_CUSTOMER_DIALOG" }, P + "ShowCustomerDialogProtocol");
		//导入到课程
		registerHandler(entryList, new String[] { "CLIENT_IMPORT_TO_COURSE" }, P + "ImportToCourseAction");
		//显示键盘
		registerHandler(entryList, new String[] { "CLIENT_SHOW_KEYBOARD" }, ShowKeyboardAction.class);
		//显示消息
		registerHandler(entryList, new String[] { "CLIENT_SHOW_MESSAGE" }, ShowMessageAction.class);
		//显示花瓣
		registerHandler(entryList, new String[] { "CLIENT_SHOW_PETAL" }, P + "ShowPetalAction");
		//搜索栏
		registerHandler(entryList, new String[] { "CLIENT_SHOW_SEARCH_BAR" }, ShowSearchBarAction.class);
		//自定义顶部按钮
		registerHandler(entryList, new String[] { "CLIENT_CUSTOM_TOPBTN" }, P + "CustomTopButtonAction");
		//截图
		registerHandler(entryList, new String[] { "CLIENT_SNAPSHOT" }, P + "ScreenshotProtocol");
		registerHandler(entryList, new String[] { "ZHUANTI_TURN_PAGE" }, TopicTurnPageProtocol.class);
		//语音听写
		registerHandler(entryList, new String[] { "CLIENT_SPEECH_RECOGNIZER" }, SpeechRecognizerProtocol.class);
		//学生体验
		registerHandler(entryList, new String[] { "CLIENT_STUDENT_SHOW" }, StudentShowProtocol.class);
		//传递信息
		registerHandler(entryList, new String[] { "CLIENT_TRANSFER_INFO" }, P + "TransferInfoProtocol");
		//打开悬浮窗
		registerHandler(entryList, new String[] { "CLIENT_OPEN_FLOAT" }, OpenFloatProtocol.class);
		//资源发布
		registerHandler(entryList, new String[] { "CLIENT_RES_PUBLISH" }, P + "ResPublishProtocol");
		//订阅资源
		registerHandler(entryList, new String[] { "CLIENT_SUBSCRIBE_RES" }, P + "SubscribeResProtocol");
		//同步最近使用
		registerHandler(entryList, new String[] { "CLIENT_SYNC_RECENT_USE" }, P + "SyncRecentUseProtocol");
		//第三方登录
		registerHandler(entryList, new String[] { "CLIENT_THIRD_LOGIN" }, P + "ThirdLoginProtocol");
		//头部颜色
		registerHandler(entryList, new String[] { "CLIENT_TOOLBAR_COLOR" }, ToolbarColorProtocol.class);
		//工具条类型
		registerHandler(entryList, new String[] { "CLIENT_TOOLBAR_TYPE" }, ToolbarTypeProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_OPEN_GROUP" }, P + "OpenGroupProtocol");
		//回复输入框
		registerHandler(entryList, new String[] { "CLIENT_TRIGGER_REPLY_INPUT" }, P + "TriggerReplyInputProtocol");
		registerHandler(entryList, new String[] { "CLIENT_TOP_RECENT_RECORD" }, P + "TopRecentRecordProtocol");
		//更新资源
		registerHandler(entryList, new String[] { "CLIENT_UPDATE_RESOURCE" }, P + "UpdateResourceProtocol");
		//代理上传文件
		registerHandler(entryList, new String[] { "CLIENT_PROXY_UPLOADFILE" }, ProxyUploadFileProtocol.class);
		//用户信息获取
		registerHandler(entryList, new String[] { "CLIENT_GET_USERINFO" }, P + "GetUserInfoProtocol");
		//打开用户信息
		registerHandler(entryList, new String[] { "CLIENT_OPEN_USERINFO" }, OpenUserInfoProtocol.class);
		//视频播放控制
		registerHandler(entryList, new String[] { "CLIENT_VIDEO_PLAYER" }, VideoPlayerProtocol.class);
		//语音直播控制
		registerHandler(entryList, new String[] { "CLIENT_VOICE_LIVE_CONTROL" }, P + "LiveControlProtocol");
		//录音
		registerHandler(entryList, new String[] { "CLIENT_VOICE_RECORD" }, VoiceRecordProtocol.class);
		//音量控制
		registerHandler(entryList, new String[] { "CLIENT_VOLUME_CONTROL" }, VolumeControlProtocol.class);
		//打开和关闭悬浮球
		registerHandler(entryList, new String[] { "CLIENT_SHOW_FLOAT_BALL" }, FloatBallProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_SCREEN_STATE" }, ScreenStateProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_FULL_SCREEN" }, FullScreenProtocol.class);
		//H5通知view生命周期
		registerHandler(entryList, new String[] { "CLIENT_WEB_LIFECYCLE" }, LifecycleProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_TOOLBAR_TITLE" }, ToolbarTitleProtocol.class);
		registerHandler(entryList, new String[] { "CLIENT_WRITE_NOTE_COMMON" }, P + "WriteNoteProtocol");
		registerHandler(entryList, new String[] { "CLIENT_WRITE_TEACH_PLAN" }, P + "WriteTeachPlanProtocol");
		// This is the last entry. When registerAll returns, the list holds one new entry for each
		// call here that passed its overload's checks, in the order written.
		registerHandler(entryList, new String[] { "CLIENT_WRITE_READNOTE" }, P + "ReadNoteProtocol");
	}
}
