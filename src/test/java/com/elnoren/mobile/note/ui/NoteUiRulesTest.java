/*
 * Checks MoveFolderAdapter.canMoveTo against the map of checked states that the move screen gives
 * the adapter, keyed by notebook cid.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.note.NoteBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules the notebook screens rest on: notes cannot be moved into the folder they are already in,
 * nor a notebook into itself.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteUiRulesTest {

    private static NoteBook book(String cid) {
        NoteBook book = new NoteBook();
        book.setCid(cid);
        return book;
    }

    @Test
    public void moveTargetExcludesCurrentFolderAndMovedNotebook() {
        MoveFolderAdapter adapter = new MoveFolderAdapter(RuntimeEnvironment.getApplication(), new ArrayList<NoteBook>());
        Map<String, Boolean> states = new HashMap<>();
        // "" maps to true and "moving" maps to false, and the asserts below refuse both. Any cid
        // present in this map is refused whatever its flag, and only a cid absent from it is
        // allowed.
        states.put("", true);
        states.put("moving", false);
        adapter.setCheckedStates(states);

        assertFalse(adapter.canMoveTo(book("")));
        // A notebook with a null cid is refused just like the one whose cid is "".
        assertFalse(adapter.canMoveTo(book(null)));
        assertFalse(adapter.canMoveTo(book("moving")));
        assertTrue(adapter.canMoveTo(book("other")));
    }
}
