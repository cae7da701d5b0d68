/*
 * Reads and writes rows of the SQLite "subscription" table. Each row is mapped to an
 * RssCollectionsInfo through cursorToInfo, and back to column values through toContentValues. All
 * callers share one instance and one DatabaseHelper, and most writers lock on that instance, so
 * swapOrder and reorder can call save, getSubscription and updateSubscription inside their own
 * transaction on the same reentrant monitor. Read filters usually match the given owner together
 * with rows whose owner is null, while most update and delete filters match the owner exactly.
 * siteOrder holds the display position, which insert, swapOrder, reorder and shiftOrder keep up to
 * date.
 */
package com.elnoren.mobile.rss.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscription Table Data Access
 */
@NBSInstrumented
public class SubscriptionDao {
	/**
	 * Supplies the readable and writable database handles used by every query here.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static SubscriptionDao instance;

	private SubscriptionDao(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public static synchronized SubscriptionDao getInstance(Context context) {
		if (instance == null) {
			// The application context is passed on, so the shared instance does not hold on to the
			// caller's context.
			instance = new SubscriptionDao(context.getApplicationContext());
		}
		return instance;
	}

	public void release() {
	}

	public List<RssCollectionsInfo> getAll() {
		// Returns null only when the database is not open; a failed query or an empty table gives
		// an empty list, so callers must handle both.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		List<RssCollectionsInfo> subscriptions = new ArrayList<RssCollectionsInfo>();

		Cursor cursor = null;
		try {
			// A null projection selects every column, which cursorToInfo needs because it looks up
			// each column by name.
			cursor = NBSSQLiteInstrumentation.query(
	                db, "subscription", null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return subscriptions;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return subscriptions;
		}

		while (cursor.moveToNext()) {
			subscriptions.add(cursorToInfo(cursor));
		}
		cursor.close();
		return subscriptions;
	}

	public int getSiteOrder(String unitId, String owner) {
		// Returns the siteOrder of the first row for the fixed score site id in this unit. It
		// returns 0 when the database is closed, the query fails or no row matches.
		// deleteFixedSites removes this row along with the other fixed sites.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return 0;
		}
		// 查询分数
		StringBuilder sbr = new StringBuilder();
		sbr.append("select siteOrder from subscription where ");
		sbr.append("siteId = 'fixed_site_id_score_inquiry' and unitId = ? and (");
		// With owner "bob" the clause becomes owner = 'bob' or owner is null, so shared rows with
		// no owner also match; the owner is escaped and quoted into the text while unitId stays a
		// bound argument.
		sbr.append(owner == null ? "owner is null" : "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null");
		sbr.append(")");

		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sbr.toString(), new String[] { unitId });
		} catch (Exception e) {
			e.printStackTrace();
		}

		int ret = 0;
		if (cursor == null) {
			return ret;
		}
		if (cursor.moveToFirst()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;

	}

	public List<RssCollectionsInfo> getByUnit(String unitId, String owner) {
		// Rows come back sorted by siteOrder ascending, so the list follows display position.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		List<RssCollectionsInfo> subscriptions = new ArrayList<RssCollectionsInfo>();

		Cursor cursor = null;
		StringBuilder selection = new StringBuilder();
		selection.append("unitId = ? and (");
		selection.append(owner == null ? "owner is null" : "owner = "
				+ DatabaseUtils.sqlEscapeString(owner) + " or owner is null");
		selection.append(")");

		try {
			cursor = NBSSQLiteInstrumentation.query(
	                db, "subscription", null, selection.toString(), new String[] { unitId },
					null, null, "siteOrder");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return subscriptions;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return subscriptions;
		}

		while (cursor.moveToNext()) {
			subscriptions.add(cursorToInfo(cursor));
		}
		cursor.close();
		return subscriptions;
	}

	public List<RssCollectionsInfo> getByResourceTypes(int[] resourceTypes,
			String unitId, String owner) {
		// Delegates with ascending siteOrder.
		return getByResourceTypesOrdered(resourceTypes, unitId, owner, false);
	}

	public List<RssCollectionsInfo> getByResourceTypesOrdered(
			int[] resourceTypes, String unitId, String owner, boolean revert) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		List<RssCollectionsInfo> subscriptions = new ArrayList<RssCollectionsInfo>();

		// Writes one placeholder per resource type, joined with or. For {1, 3} the filter becomes
		// (resourceType = ? or resourceType = ? ) and unitId = ? and (owner rule), with arguments
		// "1", "3" and unitId.
		int n = 1;
		StringBuilder sb = new StringBuilder();
		sb.append("resourceType = ? ");
		while (n < resourceTypes.length) {
			sb.append("or resourceType = ? ");
			n++;
		}

		StringBuilder selection = new StringBuilder();
		selection.append("(").append(sb).append(") and unitId = ? and (");
		selection.append(owner == null ? "owner is null" : "owner = "
				+ DatabaseUtils.sqlEscapeString(owner) + " or owner is null");
		selection.append(")");

		// The types fill the argument array first and unitId goes last, matching the order of the
		// placeholders in the selection.
		String[] selectionArgs = new String[resourceTypes.length + 1];
		for (int i = 0; i < resourceTypes.length; i++) {

			selectionArgs[i] = String.valueOf(resourceTypes[i]);
		}
		selectionArgs[selectionArgs.length - 1] = unitId;

		Cursor cursor = null;
		try {
			// revert true puts the highest siteOrder first.
			String orderBy = "siteOrder" + (revert ? " desc" : "");
			cursor = NBSSQLiteInstrumentation.query(
	                db, "subscription", null, selection.toString(), selectionArgs, null,
					null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return subscriptions;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return subscriptions;
		}

		while (cursor.moveToNext()) {
			subscriptions.add(cursorToInfo(cursor));
		}
		cursor.close();
		return subscriptions;
	}

	/**
	 * 获取该群的订阅源列表
	 */
	public List<RssCollectionsInfo> getGuestSubscriptions(String unitId) {
		// Returns guest-owned rows for this unit plus guest rows whose unitId is 0 or below,
		// meaning they have no unit yet. Those unassigned rows show up for every unit until
		// reassignUnit moves them into one.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		List<RssCollectionsInfo> subscriptions = new ArrayList<RssCollectionsInfo>();

		Cursor cursor = null;
		StringBuilder selection = new StringBuilder();
		selection.append("(unitId = ? or unitId<=0)");
		selection.append(" and ");
		selection.append("owner = 'guest'");

		try {
			cursor = NBSSQLiteInstrumentation.query(
	                db, "subscription", null, selection.toString(), new String[] { unitId },
					null, null, "siteOrder");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return subscriptions;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return subscriptions;
		}

		while (cursor.moveToNext()) {
			subscriptions.add(cursorToInfo(cursor));
		}
		cursor.close();
		return subscriptions;
	}

	/**
	 * 获取该群的订阅源列表
	 */
	public List<RssCollectionsInfo> getUnitSubscriptions(String unitId) {
		// Uses the same unit rule as getGuestSubscriptions but has no owner filter, so rows of
		// every owner, including none, are returned.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		List<RssCollectionsInfo> subscriptions = new ArrayList<RssCollectionsInfo>();

		Cursor cursor = null;
		StringBuilder selection = new StringBuilder();
		selection.append("(unitId = ? or unitId<=0)");

		try {
			cursor = NBSSQLiteInstrumentation.query(
	                db, "subscription", null, selection.toString(), new String[] { unitId },
					null, null, "siteOrder");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return subscriptions;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return subscriptions;
		}

		while (cursor.moveToNext()) {
			subscriptions.add(cursorToInfo(cursor));
		}
		cursor.close();
		return subscriptions;
	}

	public List<RssCollectionsInfo> getByResourceTypesForUnit(
			int[] resourceTypes, String unitId) {
		// Delegates with ascending siteOrder.
		return getByResourceTypesForUnitOrdered(resourceTypes, unitId, false);
	}

	public List<RssCollectionsInfo> getByResourceTypesForUnitOrdered(
			int[] resourceTypes, String unitId, boolean revert) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		List<RssCollectionsInfo> subscriptions = new ArrayList<RssCollectionsInfo>();

		int n = 1;
		StringBuilder sb = new StringBuilder();
		sb.append("resourceType = ? ");
		while (n < resourceTypes.length) {
			sb.append("or resourceType = ? ");
			n++;
		}

		StringBuilder selection = new StringBuilder();
		// Unlike getByResourceTypesOrdered, the owner is fixed to 'guest', and unassigned rows
		// with unitId at or below 0 are included.
		selection.append("(").append(sb).append(") and (unitId = ? or unitId<=0) and owner = 'guest'");

		String[] selectionArgs = new String[resourceTypes.length + 1];
		for (int i = 0; i < resourceTypes.length; i++) {

			selectionArgs[i] = String.valueOf(resourceTypes[i]);
		}
		selectionArgs[selectionArgs.length - 1] = unitId;

		Cursor cursor = null;
		try {
			String orderBy = "siteOrder" + (revert ? " desc" : "");
			cursor = NBSSQLiteInstrumentation.query(
	                db, "subscription", null, selection.toString(), selectionArgs, null,
					null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return subscriptions;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return subscriptions;
		}

		while (cursor.moveToNext()) {
			subscriptions.add(cursorToInfo(cursor));
		}
		cursor.close();
		return subscriptions;
	}

	public RssCollectionsInfo getSubscription(String siteId, String unitId,
			String owner) {
		// Uses the shared owner rule with no sort. When both an owner row and an ownerless row
		// match, whichever the query returns first is used. Returns null when nothing matches.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		StringBuilder selection = new StringBuilder();
		selection.append("siteId = ? and unitId = ? and (");
		selection.append(owner == null ? "owner is null" : "owner = "
				+ DatabaseUtils.sqlEscapeString(owner) + " or owner is null");
		selection.append(")");

		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.query(
	                db, "subscription", null, selection.toString(), new String[] { siteId,
					unitId }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		RssCollectionsInfo collectionsInfo = null;
		if (cursor.moveToFirst()) {
			collectionsInfo = cursorToInfo(cursor);
		}
		cursor.close();
		return collectionsInfo;
	}

	/**
	 * 从cursor中获取要改更新的的siteinfo
	 */
	public RssCollectionsInfo cursorToInfo(Cursor cursor) {
		// Reads the current row without moving the cursor. Each column is found by name, so the
		// cursor must carry every column read here, as the full-row queries in this class do. A
		// null cursor gives null.
		RssCollectionsInfo rssCollectionsInfo = null;
		if (cursor != null) {
			rssCollectionsInfo = new RssCollectionsInfo();
			String sid = cursor.getString(cursor.getColumnIndex("siteId"));
			rssCollectionsInfo.setSiteId(sid);
			rssCollectionsInfo.setSiteName(cursor.getString(cursor
					.getColumnIndex("siteName")));
			rssCollectionsInfo.setCateId(cursor.getString(cursor
					.getColumnIndex("cateId")));
			rssCollectionsInfo.setCateName(cursor.getString(cursor
					.getColumnIndex("cateName")));
			rssCollectionsInfo.setLogoUrl(cursor.getString(cursor
					.getColumnIndex("logoUrl")));
			rssCollectionsInfo.setCover(cursor.getString(cursor
					.getColumnIndex("cover")));
			rssCollectionsInfo.setOwner(cursor.getString(cursor
					.getColumnIndex("owner")));
			rssCollectionsInfo.setUnitId(cursor.getString(cursor
					.getColumnIndex("unitId")));
			rssCollectionsInfo.setOrder(cursor.getInt(cursor
					.getColumnIndex("siteOrder")));
			rssCollectionsInfo.setLastUpdate(cursor.getLong(cursor
					.getColumnIndex("lastUpdate")));
			rssCollectionsInfo.setResourceType(cursor.getInt(cursor
					.getColumnIndex("resourceType")));
			rssCollectionsInfo.setReadOffline(cursor.getInt(cursor
					.getColumnIndex("readOffline")));
			rssCollectionsInfo.setAudioEpisode(cursor.getInt(cursor.getColumnIndex("audioepisode")));
			rssCollectionsInfo.setLastUpdate(cursor.getLong(cursor
					.getColumnIndex("lastUpdate")));
		}
		return rssCollectionsInfo;
	}

	public Cursor queryByResourceType(int resourceType, String unitId,
			String owner) {
		// The cursor is returned open and the caller must close it; null means the database was
		// closed or the query threw.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		Cursor cursor = null;
		StringBuilder selection = new StringBuilder();
		selection.append("resourceType = ? and unitId = ? and (");
		selection.append(owner == null ? "owner is null" : "owner = "
				+ DatabaseUtils.sqlEscapeString(owner) + " or owner is null");
		selection.append(")");

		try {
			cursor = NBSSQLiteInstrumentation.query(
	                db, "subscription", null, selection.toString(), new String[] {
					String.valueOf(resourceType), unitId }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public synchronized boolean exists(String siteId, String unitId,
			String owner) {
		// Uses the same filter as getSubscription, so a row with no owner counts as existing for
		// any owner.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return false;
		}

		boolean exists = false;

		StringBuilder selection = new StringBuilder();
		selection.append("siteId = ? and unitId = ? and (");
		selection.append(owner == null ? "owner is null" : "owner = "
				+ DatabaseUtils.sqlEscapeString(owner) + " or owner is null");
		selection.append(")");

		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.query(
	                db, "subscription", null, selection.toString(), new String[] { siteId,
					unitId }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return exists;
		}

		// Only the row count is read; no row is mapped.
		exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	public boolean save(RssCollectionsInfo info) {
		// Rows are keyed by siteId, unitId and owner, so without a siteId there is no row to look
		// up.
		if (info == null || info.getSiteId() == null) {
			return false;
		}

		// The stored row is fetched first so updateSubscription can match on its stored owner.
		// Example: saving for owner "alice" when only an ownerless row exists fetches that row,
		// updates it through owner is null, and the written values set its owner to "alice".
		RssCollectionsInfo rss_ = getSubscription(info.getSiteId(),
				info.getUnitId(), info.getOwner());
		if (exists(info.getSiteId(), info.getUnitId(), info.getOwner())) {
			return updateSubscription(rss_, info);
		} else {
			return insert(info);
		}
	}
	
	
	public synchronized boolean deleteInvalid() {
		// Removes every row with a negative siteOrder in one statement; returns true only if at
		// least one row was deleted.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}
		int affected = NBSSQLiteInstrumentation.delete(
                db, "subscription", "siteOrder < 0", null);
		return affected > 0;
	}

	/**
	 * 生成新的订阅源存入数据库
	 */
	public synchronized boolean insert(RssCollectionsInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		long result = 0;
		ContentValues cv = toContentValues(info);
		// An order of 0 means no position yet, so the row goes after the current maximum for its
		// unit and owner. Example: a largest siteOrder of 4 gives 5, and a negative maximum is
		// raised to 0, giving 1.
		int order = info.getOrder();
		cv.put("siteOrder", order == 0 ? Math.max(
				getMaxOrder(info.getUnitId(), info.getOwner()), 0) + 1 : order);
		try {
			result = NBSSQLiteInstrumentation.insert(
				    db,"subscription", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// result stays 0 when the insert throws, so only a positive row id counts as success.
		return result > 0;

	}

	public int getMaxOrder(String unitId, String owner) {
		// Without a unitId, the maximum covers every unit. The fallback of Integer.MAX_VALUE - 1
		// applies when the database is closed or no row is read; insert then adds 1 to reach
		// Integer.MAX_VALUE without overflowing, which places the new row last.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return Integer.MAX_VALUE - 1;
		}

		StringBuilder sbr = new StringBuilder();
		sbr.append("select max(siteOrder) from subscription where ");
		sbr.append(owner == null ? "owner is null" : "(owner = " + DatabaseUtils.sqlEscapeString(owner)
				+ " or owner is null)");
		String[] args = null;
		if (!StringUtils.isEmpty(unitId)) {
			sbr.append(" and unitId = ?");
			args = new String[] { unitId };
		}

		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.rawQuery(
		                db, sbr.toString(), args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int ret = Integer.MAX_VALUE - 1;
		if (cursor != null && cursor.moveToFirst()) {
			ret = cursor.getInt(0);
			cursor.close();
		}
		return ret;

	}

	public int getCountByUnit(String unitId, String owner) {
		// Counts the unit's rows for the owner plus its ownerless rows; returns 0 when the
		// database is closed or the query fails.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return 0;
		}
		StringBuilder sbr = new StringBuilder();
		sbr.append("select count(*) ");
		sbr.append(" from subscription where unitId = ?")
				.append(" and (");
		sbr.append(owner == null ? "owner is null" : "owner = " + DatabaseUtils.sqlEscapeString(owner)
				+ " or owner is null");
		sbr.append(")");
		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.rawQuery(
		                db, sbr.toString(), new String[] { unitId });
		} catch (Exception e) {
			e.printStackTrace();
		}

		int ret = 0;
		if (cursor == null) {
			return ret;
		}
		if (cursor.moveToFirst()) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * 交换订阅源应该横放的位置
	 */
	public boolean swapOrder(String siteId1, String siteId2, String unitId,
			String owner) {
		// Both rows are looked up and saved inside one transaction under this instance's monitor,
		// and the synchronized methods called inside reenter the same lock. Example: site A at 2
		// and site B at 5 end with A at 5 and B at 2.
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDb();
			if (!db.isOpen()) {
				return false;
			}
			db.beginTransaction();
			boolean saved = false;
			boolean saved_ = false;
			try {
				RssCollectionsInfo subscription = getSubscription(siteId1,
						unitId, owner);
				RssCollectionsInfo subscription_ = getSubscription(siteId2,
						unitId, owner);
				if (subscription == null || subscription_ == null) {
					// Returning here still runs the finally block, which ends the transaction
					// without marking it successful, so nothing is committed.
					return false;
				}
				int order = subscription.getOrder();
				int order_ = subscription_.getOrder();
				subscription.setOrder(order_);
				subscription_.setOrder(order);
				saved = save(subscription);
				saved_ = save(subscription_);
				// The transaction is committed only when both saves succeed. Otherwise
				// endTransaction rolls both back and the in-memory orders are put back.
				if (saved && saved_) {
					db.setTransactionSuccessful();
				} else {
					subscription.setOrder(order);
					subscription_.setOrder(order_);
				}
			} catch (Exception e) {
				// the result is decided by the saves that completed
			} finally {
				db.endTransaction();
			}
			return saved && saved_;
		}
	}

	/**
	 *	更新所有的
	 */
	public boolean reorder(List<String> sites, String unitId, String owner) {
		synchronized (this) {
			// Swaps and other changes to order must not interleave with this renumbering, hence
			// the lock on this instance.
			SQLiteDatabase db = dbHelper.getWritableDb();
			if (!db.isOpen()) {
				return false;
			}
			// Unlike most methods here, an owner is required, so a null or empty owner returns
			// false before any transaction starts.
			if (sites == null || owner == null || owner.equals("")) {
				return false;
			}
			db.beginTransaction();
			boolean saved = false;
			try {
				// Positions are numbered from 1 in list order, skipping null ids and ids with no
				// stored row. Example: a, null, missing x, b gives a = 1 and b = 2.
				int order = 0;
				for (String siteId : sites) {
					if (siteId == null) {
						continue;
					}
					RssCollectionsInfo subscription = getSubscription(siteId,
							unitId, owner);
					if (subscription == null) {
						continue;
					}
					order++;
					subscription.setOrder(order);
					// Passing the row as both old and new keys the update on its current siteId,
					// unitId and owner.
					saved = updateSubscription(subscription, subscription);
					// The first failed update stops the loop and leaves saved false, so the
					// earlier updates roll back as well. If no site is found at all, saved also
					// stays false and false is returned.
					if (!saved) {
						break;
					}
				}
				if (saved) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				// the result is that of the last completed update
			} finally {
				db.endTransaction();
			}
			return saved;
		}
	}

	/**
	 *移动某个的位置
	 */
	public synchronized void shiftOrder(String unitId, String owner,
			int fromOrder, int step) {
		// Shifts every row of the unit and exact owner at or after fromOrder by step, in one
		// statement. Example: fromOrder 3 and step 1 move orders 3, 4, 5 to 4, 5, 6, opening a gap
		// at 3; fromOrder 4 and step -1 close a gap at 3.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("update subscription set siteOrder = siteOrder + ");
		// Both numbers are ints written into the text; only unitId is bound.
		sql.append(step);
		sql.append(" where siteOrder >= ");
		sql.append(fromOrder);
		sql.append(" and unitId = ?").append(" and ");
		sql.append(owner == null ? "owner is null" : "owner = " + DatabaseUtils.sqlEscapeString(owner)
				+ " ");
		try {
			// Exceptions from execSQL are not caught here and reach the caller after the
			// transaction has ended.
			db.beginTransaction();
			db.execSQL(sql.toString(), new Object[] { unitId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized boolean updateCover(RssCollectionsInfo rss) {
		// Writes only the cover column. Here an empty owner is treated like null and matches owner
		// is null, while the other methods map only null that way.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		boolean result = false;

		ContentValues cv = new ContentValues();
		cv.put("cover", rss.getCover());

		StringBuilder selection = new StringBuilder();
		selection.append("siteId=? and unitId=? and ");
		selection
				.append(StringUtils.isEmpty(rss.getOwner()) ? "owner is null"
						: "owner = " + DatabaseUtils.sqlEscapeString(rss.getOwner()) + " ");
		try {
			int affected = NBSSQLiteInstrumentation.update(
		            db, "subscription", cv, selection.toString(), new String[] { rss
					.getSiteId(), rss.getUnitId() });
			result = affected > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public synchronized boolean updateSubscription(RssCollectionsInfo old, RssCollectionsInfo newSubscription) {
		// Finds the row by the old object's keys and writes every column from the new one, so
		// siteId, unitId, owner and siteOrder can all change in one call.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		boolean result = false;

		ContentValues cv = toContentValues(newSubscription);

		String owner = old.getOwner();
		StringBuilder selection = new StringBuilder();
		selection.append("siteId=? and unitId=? and ");
		// The owner filter comes from the old object, like siteId and unitId.
		selection
				.append(owner == null ? "owner is null"
						: "owner = " + DatabaseUtils.sqlEscapeString(owner) + " ");
		try {
			int affected = NBSSQLiteInstrumentation.update(
		            db, "subscription", cv, selection.toString(), new String[] { old
					.getSiteId(), old.getUnitId() });
			result = affected > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public synchronized boolean update(RssCollectionsInfo subscription) {
		// Unlike updateSubscription, the keys come from the object being written, so the key
		// columns keep their values.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		boolean result = false;

		ContentValues cv = toContentValues(subscription);

		String owner = subscription.getOwner();
		StringBuilder selection = new StringBuilder();
		selection.append("siteId=? and unitId=? and ");
		selection
				.append(owner == null ? "owner is null"
						: "owner = " + DatabaseUtils.sqlEscapeString(owner) + " ");
		try {
			int affected = NBSSQLiteInstrumentation.update(
		            db, "subscription", cv, selection.toString(), new String[] {
					subscription.getSiteId(), subscription.getUnitId() });
			result = affected > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private ContentValues toContentValues(RssCollectionsInfo subscription) {
		// abstract is written only when present, so a null abstract keeps the stored value on
		// update and leaves the column unset on insert.
		ContentValues values = new ContentValues();
		values.put("siteId", subscription.getSiteId());
		values.put("siteName", subscription.getSiteName());
		values.put("cateId", subscription.getCateId());
		values.put("cateName", subscription.getCateName());
		values.put("logoUrl", subscription.getLogoUrl());
		values.put("cover", subscription.getCover());
		values.put("owner", subscription.getOwner());
		values.put("unitId", subscription.getUnitId());
		values.put("siteOrder", subscription.getOrder());
		values.put("lastUpdate", subscription.getLastUpdate());
		if (subscription.getAbstracts() != null) {
			values.put("abstract", subscription.getAbstracts());
		}
		values.put("readOffline", subscription.getReadOffline());
		values.put("resourceType", subscription.getResourceType());
		values.put("audioepisode", subscription.getAudioEpisode());
		// This later put replaces the lastUpdate taken from the object, so every insert or update
		// stamps the row with the current time in milliseconds.
		values.put("lastUpdate", System.currentTimeMillis());
		return values;
	}

	public synchronized boolean delete(String siteId, String unitId,
			String owner) {
		// Matches the owner exactly: a null owner deletes only ownerless rows, and a given owner
		// leaves ownerless rows in place.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		boolean result = false;

		StringBuilder selection = new StringBuilder();
		selection.append("siteId = ? and unitId = ? and ");
		selection.append(owner == null ? "owner is null" : "owner = "
				+ DatabaseUtils.sqlEscapeString(owner) + " ");
		try {
			int affected = NBSSQLiteInstrumentation.delete(
		            db, "subscription", selection.toString(), new String[] { siteId,
					unitId });
			result = affected > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public synchronized boolean deleteByUnit(String unitId, String owner) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		boolean result = false;

		StringBuilder selection = new StringBuilder();
		selection.append("unitId = ? and ");
		selection.append(owner == null ? "owner is null" : "owner = "
				+ DatabaseUtils.sqlEscapeString(owner) + " ");
		// Exceptions from this delete are not caught and reach the caller.
		int affected = NBSSQLiteInstrumentation.delete(
	            db, "subscription", selection.toString(), new String[] { unitId });
		result = affected > 0;
		return result;
	}

	public synchronized boolean deleteAll() {
		// Clears the whole table; returns false when it was already empty.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		boolean result = false;
		try {
			int affected = NBSSQLiteInstrumentation.delete(
		            db, "subscription", null, null);
			result = affected > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<RssCollectionsInfo> getOfflineSubscriptions(String unitId,
			String owner) {
		// Unlike the other list readers, returns null rather than an empty list when owner is null
		// or no row matches. Only siteId, siteName and resourceType are filled in, and the oldest
		// lastUpdate comes first.
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		String[] columns = new String[] { "siteId", "siteName", "resourceType",
				"lastUpdate" };
		if (owner == null) {
			return null;
		}
		String[] selectionArgs = new String[] { unitId, owner };
		// Matches the owner exactly here, without ownerless rows.
		String selection = "unitId = ? and owner=? and readOffline= 1";
		String groupBy = null;
		String having = null;
		String orderBy = "lastUpdate";
		Cursor cursor = NBSSQLiteInstrumentation.query(
	              db, "subscription", columns, selection, selectionArgs, groupBy, having,
					orderBy);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		List<RssCollectionsInfo> rssCollections = new ArrayList<RssCollectionsInfo>();
		while (cursor.moveToNext()) {
			RssCollectionsInfo collection = new RssCollectionsInfo();
			collection.setSiteId(cursor.getString(0));
			collection.setSiteName(cursor.getString(1));
			collection.setResourceType(cursor.getInt(2));
			rssCollections.add(collection);
		}
		cursor.close();
		return rssCollections;
	}

	public synchronized boolean markOffline(String unitId, String owner,
			String siteId) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}
		// Marking also stamps lastUpdate with the current time, which sets the order in
		// getOfflineSubscriptions. String.valueOf turns a null owner into the text "null", so that
		// compares against the literal text rather than SQL NULL. Returns true whether or not a
		// row matched.
		String sql = "update subscription set readOffline=1,lastUpdate="
				+ System.currentTimeMillis() + " where unitId=?"
				+ " and owner=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner))
				+ " and siteId=" + DatabaseUtils.sqlEscapeString(String.valueOf(siteId));
		db.execSQL(sql, new Object[] { unitId });
		return true;
	}

	public synchronized boolean unmarkOffline(String unitId, String owner,
			String siteId) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}
		// Unlike markOffline, lastUpdate is left unchanged.
		String sql = "update subscription set readOffline=0 where unitId=?"
				+ " and owner=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner))
				+ " and siteId=" + DatabaseUtils.sqlEscapeString(String.valueOf(siteId));
		db.execSQL(sql, new Object[] { unitId });
		return true;
	}

	public synchronized boolean reassignUnit(String owner, String unitId) {
		// Moves every row of the owner with unitId at or below 0 into the given unit and stamps
		// lastUpdate. After that, those rows stop appearing for other units in
		// getGuestSubscriptions and getUnitSubscriptions.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}
		String sql = "update subscription set unitId=?"
				+ ", lastUpdate=" + System.currentTimeMillis()
				+ " where owner=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner)) + " and unitId<=0";
		try {
			db.execSQL(sql, new Object[] { unitId });
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public synchronized boolean deleteFixedSites() {
		// The prefix pattern also removes the score row read by getSiteOrder.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		boolean result = false;
		int affected = NBSSQLiteInstrumentation.delete(
	            db, "subscription", "siteId like 'fixed_site_id%'", null);
		result = affected > 0;
		return result;
	}

	public synchronized boolean updateAudioEpisode(int episode, String siteId) {
		// Matches on siteId alone, so the episode is written for that site in every unit and for
		// every owner.
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}
		String sql = "update subscription set audioepisode=" + episode
				+ " where siteId=" + DatabaseUtils.sqlEscapeString(String.valueOf(siteId));
		try {
			NBSSQLiteInstrumentation.execSQL(db, sql);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
}
