package com.elnoren.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tables built from BaseTable schemas on a real SQLite database: created, upgraded by adding the
 * new columns while keeping rows, copied and dropped; rows read back through a RowMapper.
 */
@RunWith(RobolectricTestRunner.class)
public class DbTableManagerTest {

    static class NoteTableV1 extends com.elnoren.core.db.BaseTable {
        @Override
        public String getTableName() {
            return "notes";
        }

        @Override
        public String[] getColumns() {
            return new String[]{"id", "title", "count"};
        }

        @Override
        public String[] getColumnTypes() {
            return new String[]{" text", " text", " integer"};
        }

        @Override
        public String[] getIndexColumns() {
            return new String[]{"title"};
        }
    }

    /** Version 2 adds a column with a default; the schema's own step does nothing. */
    static class NoteTableV2 extends NoteTableV1 {
        @Override
        public String[] getColumns() {
            return new String[]{"id", "title", "count", "state"};
        }

        @Override
        public String[] getColumnTypes() {
            return new String[]{" text", " text", " integer", " integer"};
        }

        @Override
        public String[] getColumnDefaults() {
            return new String[]{null, null, null, " DEFAULT 7"};
        }
    }

    static class Note {
        String id;
        String title;
        int count;
        int state;
        String missing;
    }

    private static final RowMapper<Note> MAPPER = new com.elnoren.core.db.AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) throws SQLiteException {
            Note note = new Note();
            note.id = getString(cursor, "id");
            note.title = getString(cursor, "title");
            note.count = getInt(cursor, "count");
            note.state = getInt(cursor, "state");
            note.missing = getString(cursor, "no_such_column");
            return note;
        }
    };

    private SQLiteDatabase db;
    private final BaseDao dao = new BaseDao();

    @Before
    public void setUp() {
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private void insert(String id, String title, int count) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("count", count);
        db.insert("notes", null, values);
    }

    @Test
    public void createUpgradeReadCopyDrop() {
        NoteTableV1 v1 = new NoteTableV1();
        com.elnoren.core.db.DbTableManager.createTable(db, v1, null);
        // A second create on an existing table is harmless.
        DbTableManager.createTable(db, v1, null);
        assertTrue(DbTableManager.tableExists(db, "notes"));
        assertFalse(DbTableManager.hasTable(db, "absent"));
        assertEquals(Arrays.asList("id", "title", "count"), Arrays.asList(DbTableManager.getColumnNames(db, "notes")));
        Cursor index = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = ?", new String[]{"notes"});
        assertEquals(1, index.getCount());
        index.close();

        insert("n1", "first", 3);
        insert("n2", "it's \"quoted\"", 5);

        // Upgrading to version 2 keeps the rows and adds the new column with its default.
        assertTrue(new NoteTableV2().upgrade(db, 1, 2));
        assertEquals(4, DbTableManager.getColumnNames(db, "notes").length);

        List<Note> notes = dao.query(db.rawQuery("SELECT * FROM notes ORDER BY id", null), MAPPER);
        assertEquals(2, notes.size());
        assertEquals("n1", notes.get(0).id);
        assertEquals(3, notes.get(0).count);
        assertEquals(7, notes.get(0).state);
        assertEquals("it's \"quoted\"", notes.get(1).title);
        assertNull(notes.get(0).missing);

        Note one = dao.get(db.rawQuery("SELECT * FROM notes WHERE id = ?", new String[]{"n2"}), MAPPER);
        assertEquals(5, one.count);
        assertNull(dao.get(db.rawQuery("SELECT * FROM notes WHERE id = ?", new String[]{"none"}), MAPPER));
        assertTrue(dao.exist(db.rawQuery("SELECT * FROM notes WHERE id = ?", new String[]{"n1"})));

        // Copy into a table of another name: only the columns both sides name move.
        DbTableManager.createTable(db, new NoteTableV1(), "notes_copy");
        DbTableManager.copyTableData(db, "notes_copy", "notes", DbTableManager.getColumnNames(db, "notes"),
                new String[]{"id", "count"});
        List<Note> copied = dao.query(db.rawQuery("SELECT * FROM notes_copy ORDER BY id", null), MAPPER);
        assertEquals(2, copied.size());
        assertEquals(3, copied.get(0).count);
        assertNull(copied.get(0).title);

        DbTableManager.dropTable(db, "notes_copy");
        assertFalse(DbTableManager.tableExists(db, "notes_copy"));

        // A column SQLite cannot add to an existing table fails the upgrade, so the caller drops
        // the table.
        NoteTableV2 keyed = new NoteTableV2() {
            @Override
            public String[] getColumns() {
                return new String[]{"id", "title", "count", "state", "key"};
            }

            @Override
            public String[] getColumnTypes() {
                return new String[]{" text", " text", " integer", " integer", " integer PRIMARY KEY"};
            }
        };
        assertFalse(keyed.upgrade(db, 2, 3));
    }
}
