/*
 * Answers the page with the ids of all books on the local shelf. handleProtocol builds
 * {"ids":[...]} from the shelf store and sends it back through triggerEvent, ignoring the incoming
 * data.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
@JsProtocol(name = "CLIENT_BOOKS_ON_SHELF")
public class BookshelfBooksProtocol extends BaseJsProtocol {

    protected ShelfDao shelfDao;

    public BookshelfBooksProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        shelfDao = new BookShelfDao(getActivity());
    }

    @Override
    public void handleProtocol(String data) {
        JSONObject jsonObject = buildShelfIdsJson();
        String json = jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString();
        triggerEvent(json);
    }

    protected JSONObject buildShelfIdsJson() {
        // A null list gives an empty array. Each ssid is sent as a string, so ssids 12 and 34 give
        // {"ids":["12","34"]}.
        List<Book> books = shelfDao.getAllshelfbooks();
        JSONArray ids = new JSONArray();
        if (books != null) {
            for (Book book : books) {
                ids.put(String.valueOf(book.getSsid()));
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
