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
        db.a(CombineTask.class, WhereBuilder.a("noteId", "!=", "none"));
        for (int i = 2; i >= 0; i--) {
            db.c(task("a" + i, "n1", i));
        }
        db.c(task("b0", "n2", 0));
    }

    private static CombineTask task(String id, String noteId, int order) {
        CombineTask task = new CombineTask();
        task.setAudioId(id);
        task.setNoteId(noteId);
        task.setLocalFilePath("/tmp/" + id + ".aac");
        task.setOrder(order);
        return task;
    }

    @Test
    public void segmentsOfANoteComeBackInTheirOrder() throws Exception {
        List<CombineTask> list = db.d(CombineTask.class).a("noteId", "=", "n1").a("order", false).g();
        assertEquals(3, list.size());
        assertEquals("a0", list.get(0).getAudioId());
        assertEquals("a2", list.get(2).getAudioId());
        assertEquals("/tmp/a1.aac", list.get(1).getLocalFilePath());
    }

    @Test
    public void saveOrUpdateReplacesTheRowWithTheSameId() throws Exception {
        CombineTask changed = task("a1", "n1", 7);
        db.b(changed);
        List<CombineTask> list = db.d(CombineTask.class).a("noteId", "=", "n1").g();
        assertEquals(3, list.size());
        assertEquals(7, db.d(CombineTask.class).a("audioId", "=", "a1").f().getOrder());
    }

    @Test
    public void updateAndDeleteTouchOnlyMatchingRows() throws Exception {
        int updated = db.a(CombineTask.class, WhereBuilder.a("noteId", "=", "n1").b("audioId", "=", "a2"),
                new KeyValue("statu", 1));
        assertEquals(1, updated);
        assertEquals(1, db.d(CombineTask.class).a("audioId", "=", "a2").f().getStatu());
        assertEquals(0, db.d(CombineTask.class).a("audioId", "=", "a0").f().getStatu());

        assertEquals(3, db.a(CombineTask.class, WhereBuilder.a("noteId", "=", "n1")));
        assertNull(db.d(CombineTask.class).a("noteId", "=", "n1").f());
        assertEquals(1, db.d(CombineTask.class).a("noteId", "=", "n2").g().size());
    }

    @Test
    public void offsetAndLimitPageTheRows() throws Exception {
        List<CombineTask> page = db.d(CombineTask.class).a("noteId", "=", "n1").a("order", false).a(1).b(1).g();
        assertEquals(1, page.size());
        assertEquals("a1", page.get(0).getAudioId());
    }
}
