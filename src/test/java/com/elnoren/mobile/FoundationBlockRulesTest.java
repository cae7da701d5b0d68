/*
 * Robolectric checks of storage and parsing that the subscription check and the paged lists rely
 * on. The first test writes apps through AppDao and reads the table list back through
 * DatabaseHelper, so both classes must agree on how an app table is named by its suffix. The
 * second parses a paged reply with Gson into TDataListLastId with a typed list. The third opens
 * one database file at two versions of the static DbManager.defaultVersion and restores that
 * static in a finally block, because the static outlives the test.
 */
package com.elnoren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.mobile.dao.DbManager;
import com.elnoren.mobile.note.dao.NoteLogTable;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.rss.database.DatabaseHelper;
import com.gartetor.loader.DataParser;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Rules of the classes this block added that the subscription check and the paged lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationBlockRulesTest {

    /**
     * A minimal element type for the typed list; Gson fills name by reflection, so the class needs
     * no accessors.
     */
    public static class Row {
        String name;
    }

    @Test
    public void subscriptionDatabaseListsTheAppTablesAndFindsASavedApp() {
        Context context = RuntimeEnvironment.getApplication();
        // The suffix "42" picks the table; getTableNames later reports this same suffix, not a
        // full table name.
        AppDao dao = AppDao.getInstance(context, "42");
        AppInfo app = new AppInfo();
        app.setAid("a1");
        app.setAppId("app-1");
        app.setOwner("u1");
        app.setUnitId("unit-1");
        // insert reports success as true.
        assertTrue(dao.insert(app));
        // Apps appended with an empty owner take orders one after another.
        for (String id : new String[]{"app-2", "app-3"}) {
            AppInfo appended = new AppInfo();
            appended.setAid(id);
            appended.setAppId(id);
            appended.setOwner("");
            appended.setUnitId("unit-1");
            assertTrue(dao.insert(appended));
        }
        // get(1) is the second of the two apps appended with an empty owner; the app owned by u1
        // is not in this list.
        assertEquals(2, dao.listByOwnerAndUnit("", "unit-1").get(1).getOrder());

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Two tables of other kinds, one for "7" and a scanned-records table for u1; the table
        // list below must leave both out.
        helper.createTable(helper.getWritableDb(), "7");
        helper.createScannedRecordsTable(helper.getWritableDb(), "u1");

        // Only the app tables count, each given by its suffix, so AppDao.getInstance(ctx, suffix)
        // reaches it again.
        List<String> names = helper.getTableNames();
        // Exactly one entry, the suffix of the app table, which is how AppDao.getInstance reaches
        // that table again.
        assertEquals(Collections.singletonList("42"), names);
        // A match needs app id, owner and unit together: the same app and unit with owner u2 is
        // not subscribed.
        assertTrue(AppDao.getInstance(context, names.get(0)).isSubscribedByAppId("app-1", "u1", "unit-1"));
        assertFalse(AppDao.getInstance(context, names.get(0)).isSubscribedByAppId("app-1", "u2", "unit-1"));
    }

    @Test
    public void pagedReplyParsesIntoTypedItemsWithTheNextPageValue() {
        // data carries both the list and lastValue; "17" is the value a caller sends to ask for
        // the next page.
        String json = "{\"result\":1,\"msg\":\"ok\",\"data\":{\"list\":[{\"name\":\"first\"},{\"name\":\"second\"}],\"lastValue\":\"17\"}}";
        // DataParser.type builds the parameterized type TDataListLastId of Row, so the list's
        // elements come back as Row and not as Gson's default maps.
        TDataListLastId parsed = new Gson().fromJson(json, DataParser.type(TDataListLastId.class, Row.class));

        assertEquals(1, parsed.getResult());
        assertEquals("ok", parsed.getMsg());
        assertEquals("17", parsed.getData().getLastValue());
        List list = parsed.getData().getList();
        assertEquals(2, list.size());
        // The raw list is cast per element; the second row keeps its name.
        assertEquals("second", ((Row) list.get(1)).name);
    }

    /** An app update that cannot upgrade a table in place (the note log) gives it back empty, to write to. */
    @Test
    public void aTableThatFailsItsUpgradeIsCreatedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        Class[] tables = {NoteLogTable.class};
        // Saved so the finally block can put the static back for code that reads it later.
        int version = DbManager.defaultVersion;
        try {
            // The database is first created at version 1 with the note log table.
            DbManager.defaultVersion = 1;
            new DbManager(context) {}.init("upgrade-rules.db", tables);
            // Opening the same file at version 2 runs the upgrade path for the same table list.
            DbManager.defaultVersion = 2;
            DbManager updated = new DbManager(context) {};
            updated.init("upgrade-rules.db", tables);
            ContentValues row = new ContentValues();
            row.put("msg", "opened");
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a result above 0
            // shows the table exists again and accepts rows.
            assertTrue(updated.getWritableDatabase().insert(NoteLogTable.TABLE_NAME, null, row) > 0);
        } finally {
            // Restored even when an assert fails.
            DbManager.defaultVersion = version;
        }
    }
}
