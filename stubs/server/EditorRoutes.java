/*
 * The server stand-in's routes for part "editor" (and the rich editor of part "webapp"): a course's chapter cards as
 * the rich HTML editor saves them (ApiUrls.getSaveCardUrl) and loads them back for editing (getEditorDataUrl).
 * Cards are kept in memory per course and knowledge point; saving needs a logged-in user.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EditorRoutes {

    /** One card of a knowledge point: the field names are those of libhtmleditor.bean.EditorDataInfo.CardList. */
    static class Card {
        String id;
        String cardorder;
        String description;
        transient String title;
        transient String author;
    }

    public static void install(AppServer server) {
        final Map<String, List<Card>> cardsByKnowledge = new LinkedHashMap<>();
        final AtomicInteger nextCardId = new AtomicInteger(5001);

        // The editor's save: cardid "0" or blank makes a new card, else the card of that id is rewritten. The
        // answer is read by HtmlEditorFragment.saveArticle: {"status", "cardid", "msg"}.
        server.route("/apis/course/saveCard", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            AppServer.Account account = r.account();
            String courseId = r.params.get("courseid");
            if (account == null) {
                out.put("status", false);
                out.put("msg", "not logged in");
            } else if (courseId == null || courseId.isEmpty()) {
                out.put("status", false);
                out.put("msg", "no course");
            } else {
                String key = courseId + "/" + r.params.get("knowledgeid");
                synchronized (cardsByKnowledge) {
                    List<Card> cards = cardsByKnowledge.computeIfAbsent(key, k -> new ArrayList<>());
                    String cardId = r.params.get("cardid");
                    Card card = null;
                    for (Card c : cards) {
                        if (c.id.equals(cardId)) {
                            card = c;
                        }
                    }
                    if (card == null && cardId != null && !cardId.isEmpty() && !"0".equals(cardId)) {
                        out.put("status", false);
                        out.put("msg", "no such card");
                        r.send(out);
                        return;
                    }
                    if (card == null) {
                        card = new Card();
                        card.id = String.valueOf(nextCardId.getAndIncrement());
                        card.cardorder = String.valueOf(cards.size() + 1);
                        cards.add(card);
                    }
                    card.title = r.params.get("title");
                    card.description = r.params.get("content");
                    card.author = account.uid;
                    out.put("status", true);
                    out.put("cardid", Integer.parseInt(card.id));
                }
            }
            r.send(out);
        });

        // The knowledge point's name (the title of its last saved card) and its cards, in the TData shape
        // HtmlEditorFragment's loader reads: {"result":1,"data":[{"name","card":{"data":[...]}}]}.
        server.route("/apis/course/editorData", r -> {
            String key = r.params.get("courseId") + "/" + r.params.get("knowledgeId");
            List<Card> cards;
            synchronized (cardsByKnowledge) {
                cards = new ArrayList<>(cardsByKnowledge.getOrDefault(key, new ArrayList<>()));
            }
            if (cards.isEmpty()) {
                r.send(AppServer.result(0, "no cards"));
                return;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", r.params.get("knowledgeId"));
            info.put("name", cards.get(cards.size() - 1).title);
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("data", cards);
            info.put("card", card);
            List<Object> data = new ArrayList<>();
            data.add(info);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
    }
}
