/*
 * Checks the DbManager calls that voice-note code depends on, against a SQLite file named
 * rules-test.db under Robolectric. Before each test, setUp removes earlier rows and saves four
 * CombineTask rows. Three belong to note n1, with order 2, 1 and 0 saved in that sequence, and one
 * belongs to note n2. Every test starts from those four rows, so the counts asserted below do not
 * depend on test order.
 */
package com.selnevio.core.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnevio.core.xutils.common.util.KeyValue;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.recordereditor.entity.CombineTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The voice notes' tables as NoteDataManager uses them: segments saved per note come back in
 * their order, a save with the same id replaces the row, an update by condition sets only the
 * matching rows, a delete by condition removes only them, and offset/limit page the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerRulesTest {

    private DbManager db;

    @Before
    public void setUp() throws Exception {
        db = x.getDb(new DbManager.DaoConfig(RuntimeEnvironment.application).setDbName("rules-test.db"));
        // Rows left by an earlier test or run are removed first, so each test sees only the four
        // rows saved below.
        db.delete(CombineTask.class, WhereBuilder.b("noteId", "!=", "none"));
        // Saving a2 first and a0 last makes insertion order the reverse of the order field. The
        // sorted query must therefore sort on the column rather than rely on row order.
        for (int i = 2; i >= 0; i--) {
            db.save(task("a" + i, "n1", i));
        }
        db.save(task("b0", "n2", 0));
    }

    private static CombineTask task(String id, String noteId, int order) {
        CombineTask task = new CombineTask();
        task.setAudioId(id);
        task.setNoteId(noteId);
        task.setLocalFilePath("/tmp/" + id + ".aac");
        task.setOrder(order);
        return task;
    }

    /**
     * orderBy with false yields ascending order here: a0 first, a2 last. The middle row keeps the
     * path built from its own id.
     */
    @Test
    public void segmentsOfANoteComeBackInTheirOrder() throws Exception {
        List<CombineTask> list = db.selector(CombineTask.class).where("noteId", "=", "n1")
                .orderBy("order", false).findAll();
        assertEquals(3, list.size());
        assertEquals("a0", list.get(0).getAudioId());
        assertEquals("a2", list.get(2).getAudioId());
        assertEquals("/tmp/a1.aac", list.get(1).getLocalFilePath());
    }

    /**
     * a1 is already stored, so replace overwrites that row instead of adding one. The count stays
     * 3 and its order becomes 7.
     */
    @Test
    public void saveOrUpdateReplacesTheRowWithTheSameId() throws Exception {
        CombineTask changed = task("a1", "n1", 7);
        db.replace(changed);
        List<CombineTask> list = db.selector(CombineTask.class).where("noteId", "=", "n1").findAll();
        assertEquals(3, list.size());
        assertEquals(7, db.selector(CombineTask.class).where("audioId", "=", "a1").findFirst().getOrder());
    }

    /**
     * The two conditions are joined with AND, so only a2 of n1 matches and the update returns 1.
     * Other rows keep statu 0. The delete returns the 3 rows of n1 and leaves the n2 row.
     */
    @Test
    public void updateAndDeleteTouchOnlyMatchingRows() throws Exception {
        int updated = db.update(CombineTask.class, WhereBuilder.b("noteId", "=", "n1").and("audioId", "=", "a2"),
                new KeyValue("statu", 1));
        assertEquals(1, updated);
        assertEquals(1, db.selector(CombineTask.class).where("audioId", "=", "a2").findFirst().getStatu());
        assertEquals(0, db.selector(CombineTask.class).where("audioId", "=", "a0").findFirst().getStatu());

        assertEquals(3, db.delete(CombineTask.class, WhereBuilder.b("noteId", "=", "n1")));
        assertNull(db.selector(CombineTask.class).where("noteId", "=", "n1").findFirst());
        assertEquals(1, db.selector(CombineTask.class).where("noteId", "=", "n2").findAll().size());
    }

    /**
     * Sorted ascending, the rows are a0, a1, a2. offset(1) skips a0 and limit(1) keeps only a1.
     */
    @Test
    public void offsetAndLimitPageTheRows() throws Exception {
        List<CombineTask> page = db.selector(CombineTask.class).where("noteId", "=", "n1")
                .orderBy("order", false).offset(1).limit(1).findAll();
        assertEquals(1, page.size());
        assertEquals("a1", page.get(0).getAudioId());
    }
}
