/*
 * Persists HTTP requests in the rkcloud_chat_http table through a SQLiteDatabase supplied by the
 * caller. insertRequest stores a request and returns its row id. incrementRequestCount and
 * deleteRequest later take that id as the _id key. Request parameters are flattened into a JSON
 * array string, and database calls go through NBSSQLiteInstrumentation helpers.
 */
package com.calvodor.chat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.storage.tables.HttpTableSql;
import com.calvodor.sdkbase.Request;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求数据库存取操作
 */
@NBSInstrumented
public final class HttpRequestStore implements HttpTableSql {
    private String className;

    /**
     * Supplied by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase database;

    public HttpRequestStore(SQLiteDatabase sqLiteDatabase) {
        className = getClass().getSimpleName();
        database = sqLiteDatabase;
    }

    /**
     * 写入一个http请求，并返回新记录的行id
     *
     * @param request 要保存的请求
     * @return 新记录的行id
     */
    public final long insertRequest(Request request) {
        ContentValues values = new ContentValues();
        values.put("url", request.url);
        values.put("method", request.method.name());
        // Creation time is stored in milliseconds.
        values.put("create_time", System.currentTimeMillis());
        values.put("type", request.type);
        values.put("request_type", request.requestType.name());
        // A null requester id is stored as an empty string, so the column always gets a value.
        values.put("request_id", (request.requesterId == null) ? "" : request.requesterId);

        // 序列化参数
        if (request.params != null && request.params.size() > 0) {
            JSONArray jsonArray = new JSONArray();

            // Each entry becomes one object, e.g. {a=1} is stored as [{"key":"a","value":"1"}], in
            // the map's iteration order; a null value is dropped by JSONObject.put, leaving only
            // the key.
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                JSONObject json = new JSONObject();
                try {
                    json.put("key", key);
                    json.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(json);
            }

            values.put("parameter",!(jsonArray instanceof JSONArray)?jsonArray.toString(): NBSJSONArrayInstrumentation.toString(jsonArray));
        }

        // 写入数据库
        SQLiteDatabase database = this.database;
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return !(database instanceof SQLiteDatabase) ? database.insert("rkcloud_chat_http", null, values)
                : NBSSQLiteInstrumentation.insert(database, "rkcloud_chat_http", null, values);
    }

    /**
     * 将指定http请求的请求次数加1
     *
     * @param rowId 请求记录的行id
     * @return 更新的行数
     */
    public final int incrementRequestCount(long rowId) {
        // Reads the stored count and writes count plus one under the same _id selection, e.g. 2
        // becomes 3.
        SQLiteDatabase database = this.database;
        String[] columns = {"request_count"};
        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(rowId)};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query("rkcloud_chat_http",
                columns, selection, selectionArgs, groupBy, having, orderBy) : NBSSQLiteInstrumentation.query(database, "rkcloud_chat_http",
                columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor != null) {
            try {
                // When no row has that id, nothing is updated and 0 is returned.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("request_count");
                    int requestCount = cursor.getInt(index);
                    ContentValues values = new ContentValues();
                    values.put("request_count", requestCount + 1);
                    SQLiteDatabase updateDatabase = this.database;
                    // Returns the number of rows updated under the same selection.
                    return !(updateDatabase instanceof SQLiteDatabase) ? updateDatabase.update("rkcloud_chat_http", values, selection, selectionArgs)
                            : NBSSQLiteInstrumentation.update(updateDatabase, "rkcloud_chat_http", values, selection, selectionArgs);
                }
            } finally {
                // Runs even when the update returns from inside the try, so the cursor is always
                // closed.
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * 删除指定的request
     *
     * @param rowId 请求记录的行id
     * @return 删除的行数
     */
    public final int deleteRequest(long rowId) {
        SQLiteDatabase database = this.database;
        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(rowId)};
        // Returns the number of deleted rows, 0 when no row has that id.
        return !(database instanceof SQLiteDatabase) ? database.delete("rkcloud_chat_http", selection, selectionArgs)
                : NBSSQLiteInstrumentation.delete(database, "rkcloud_chat_http", selection, selectionArgs);
    }
}
