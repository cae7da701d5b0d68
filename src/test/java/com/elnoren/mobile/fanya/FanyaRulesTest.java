package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Knowledge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Chapter cards sort by their order; the iclass log keeps live events only while a session runs.
 */
@RunWith(RobolectricTestRunner.class)
public class FanyaRulesTest {

    @Test
    public void cardsSortByOrder() {
        Knowledge k = new Knowledge();
        List<Card> cards = new ArrayList<Card>();
        for (int order : new int[]{3, 1, 2}) {
            Card card = new Card();
            card.id = "card" + order;
            card.cardorder = order;
            cards.add(card);
        }
        k.cardList = cards;
        k.sortCards();
        assertEquals("card1", k.cardList.get(0).id);
        assertEquals("card3", k.cardList.get(2).id);
    }

    @Test
    public void liveEventsAreLoggedOnlyWhileSessionRuns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File log = new File(context.getFilesDir(), FanyaManager.LOG_FILE);
        log.delete();
        FanyaManager manager = FanyaManager.getInstance();
        manager.stop();
        manager.reportLog(context, "{\"type\":2}");
        assertFalse(log.exists());

        FanyaManager.Config config = FanyaManager.buildConfig("{\"funTag\":1,\"iclassuid\":\"u7\"}");
        manager.start(context, config);
        manager.reportLog(context, "{\"type\":2}");
        manager.writeOptLog(context, "{\"op\":\"open\"}");
        manager.stop();

        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains("\"uid\":\"u7\""));
    }
}
