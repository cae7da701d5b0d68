/*
 * Names the seven SQLite files the app uses and lists, for each file, the table classes its
 * manager creates and upgrades, in the order they are handled. Loading this class also sets the
 * shared schema version, and initDatabases, which loads it, therefore opens every file under that
 * version. initDatabases pairs each manager singleton with its file name and table list and opens
 * the database at once, so any create or upgrade work runs during that call.
 */
package com.elnoren.mobile.dao;

import android.content.Context;

import com.elnoren.libhtmleditor.dao.HtmlEditorTable;
import com.elnoren.mobile.storage.download.BookDownloadTable;
import com.elnoren.mobile.chat.dao.ChatFromInfoTable;
import com.elnoren.mobile.chat.dao.ChatGroupInfoTable;
import com.elnoren.mobile.chat.dao.ConversationFolderTable;
import com.elnoren.mobile.chat.dao.ConversationItemTable;
import com.elnoren.mobile.chat.dao.MessageFileInfoTable;
import com.elnoren.mobile.chat.dao.RedPacketStatusTable;
import com.elnoren.mobile.group.dao.NewTopicTable;
import com.elnoren.mobile.group.dao.TopicReplyCacheTable;
import com.elnoren.mobile.note.data.EditRecordTable;
import com.elnoren.mobile.note.data.FileRelationTable;
import com.elnoren.mobile.note.data.Note2Table;
import com.elnoren.mobile.note.dao.NoteAttachmentTable;
import com.elnoren.mobile.note.data.NoteBook2Table;
import com.elnoren.mobile.note.data.NoteBookTable;
import com.elnoren.mobile.note.data.NoteHisTable;
import com.elnoren.mobile.note.dao.NoteLogTable;
import com.elnoren.mobile.note.data.NoteTable;
import com.elnoren.mobile.notify.db.DraftNoticeTable;
import com.elnoren.mobile.notify.db.ListNoticeTable;
import com.elnoren.mobile.notify.db.NoticeFolderTable;
import com.elnoren.mobile.notify.db.NoticeInfoTable;
import com.elnoren.mobile.resource.dao.PptLogTable;
import com.elnoren.mobile.resource.dao.ResourceCacheTable;
import com.elnoren.mobile.resource.dao.ResourceFolderTable;
import com.elnoren.mobile.resource.dao.ResourceRecordTable;
import com.elnoren.mobile.resource.dao.ResourceSortTable;
import com.elnoren.mobile.resource.dao.ResourceTable;
import com.elnoren.mobile.resource.dao.ResourceTableCreator;
import com.elnoren.mobile.resource.dao.ResourceTopTable;
import com.elnoren.mobile.resource.flower.petalstandard.FlowerStandardTable;
import com.elnoren.mobile.rklive.ChapterTable;
import com.elnoren.mobile.rklive.CourseTable;
import com.elnoren.mobile.search.dao.SearchTable;
import com.elnoren.mobile.unit.dao.UnitTable;
import com.elnoren.mobile.user.db.UserTable;
import com.elnoren.study.contacts.dao.ContactPersonInfoTable;
import com.elnoren.study.contacts.dao.DepartmentTable;
import com.elnoren.study.contacts.dao.MultiPunitsTable;
import com.elnoren.study.contacts.dao.PersonGroupTable;
import com.elnoren.study.contacts.dao.PersonInGroupTable;

public class DbConfig {

	public final static String mainDbName = "elnoren.db";
	public final static String contactDbName = "elnoren_contact.db";
	public final static String noteDbName = "elnoren_note.db";
	public final static String chatDbName = "elnoren_chat.db";
	public final static String conversationDbName = "elnoren_conversation.db";
	public final static String fileDbName = "elnoren_file.db";
	public final static String logDbName = "elnoren_log.db";
	/**
	 * Raising this number makes each file opened afterwards run onUpgrade from its stored version,
	 * for example onUpgrade(db, 152, 153); lowering it runs onDowngrade instead.
	 */
	public final static int dbVersion = 153;
	static {
		// Runs once when DbConfig is loaded. A helper built before that would get defaultVersion
		// 0, which SQLiteOpenHelper rejects, so DbConfig must be loaded before any manager opens
		// its database.
		DbManager.defaultVersion = dbVersion;
	}

	/**
	 * Table creation and upgrade within elnoren.db follow this order.
	 */
	public static Class[] mainTables = new Class[] { UserTable.class, UnitTable.class, BookDownloadTable.class,
			SearchTable.class, ContactPersonInfoTable.class, DepartmentTable.class,
			ResourceTable.class, ResourceFolderTable.class, ResourceCacheTable.class,
			FlowerStandardTable.class,
			NewTopicTable.class, TopicReplyCacheTable.class,
			ResourceRecordTable.class, ChatGroupInfoTable.class, ResourceTableCreator.class,
			ResourceTopTable.class, ResourceSortTable.class, CourseTable.class, ChapterTable.class ,
			DraftNoticeTable.class, PptLogTable.class , ListNoticeTable.class, NoticeInfoTable.class,
			NoticeFolderTable.class
	};

	/**
	 * ContactPersonInfoTable and DepartmentTable are also in mainTables, so those tables are
	 * created in both elnoren.db and elnoren_contact.db.
	 */
	public static Class[] contactTables = new Class[] { ContactPersonInfoTable.class, DepartmentTable.class,
			PersonInGroupTable.class, PersonGroupTable.class, MultiPunitsTable.class };

	/**
	 * Each class here must be a BaseTable with an accessible no-argument constructor; one that
	 * throws InstantiationException or IllegalAccessException is skipped with a printed stack
	 * trace, and its table stays absent.
	 */
	public static Class[] noteTables = new Class[] {Note2Table.class, NoteImageTable.class, NoteBook2Table.class, NoteBookTable.class, NoteTable.class,
			NoteHisTable.class, NoteAttachmentTable.class, HtmlEditorTable.class,
			EditRecordTable.class };

	/**
	 * ChatGroupInfoTable also appears in mainTables, so it exists in both elnoren.db and
	 * elnoren_chat.db.
	 */
	public static Class[] chatTables = new Class[] { ChatGroupInfoTable.class, MessageFileInfoTable.class,
			RedPacketStatusTable.class, ChatFromInfoTable.class };
	
	public static Class[] conversationTables = new Class[] { ConversationFolderTable.class,
			ConversationItemTable.class };
	
	public static Class[] fileTables = new Class[] {
		FileRelationTable.class};
	
	public static Class[] logTables = new Class[] { NoteLogTable.class };

	/**
	 * 初始化所有的数据库
	 */
	public static void initDatabases(Context context) {
		// Each line fetches a manager singleton, records its file name and table list, then opens
		// the file, so table creation or upgrade runs here on the calling thread; elnoren.db opens
		// first.
		DbManager.getInstance(context).init(mainDbName, mainTables);
		// getWritableDatabase catches open errors, so a failure in one file does not stop the
		// later lines, though a locked file off the main thread is retried until it opens.
		ChatDbManager.getChatDbManager(context).init(chatDbName, chatTables);
		ContactDbManager.getContactDbManager(context).init(contactDbName, contactTables);
		ConversationDbManager.getConversationDbManager(context).init(conversationDbName, conversationTables);
		FileDbManager.getFileDbManager(context).init(fileDbName, fileTables);
		LogDbManager.getLogDbManager(context).init(logDbName, logTables);
		// init must run before any other call on a manager opens its database, because the helper
		// is built once from dbName; calling init again with another name does not switch the
		// file.
		NoteDbManager.getNoteDbManager(context).init(noteDbName, noteTables);
	}

}
