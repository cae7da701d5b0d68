package com.elnoren.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.document.CloudResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the note cloud. Every answer is a JSON object: "result" (1 success, 0 nothing done),
 * "revision", "share", "md5" (of what the server holds) and "content" (text: bookmarks, a share
 * list, or the text of a downloaded note file). Uploads post the file as the multipart part
 * "file". A request that gets no such answer has result -1 and nothing else set.
 */
public class CloudTransfer {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /** The server's answer, or null when the request failed. */
    protected JSONObject request(Request request) {
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    protected JSONObject get(String url) {
        return request(new Request.Builder().url(url).build());
    }

    protected JSONObject post(String url, String fileName, RequestBody body) {
        MultipartBody multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, body).build();
        return request(new Request.Builder().url(url).post(multipart).build());
    }

    protected static CloudResult toResult(JSONObject answer) {
        CloudResult result = new CloudResult();
        if (answer == null) {
            return result;
        }
        result.result = 0;
        result.sendBroadcast = 1;
        result.resultCode = answer.optInt("result");
        result.newRevision = answer.optInt("revision");
        result.share_status = answer.optInt("share");
        result.content = answer.has("content") ? answer.optString("content") : null;
        return result;
    }

    public CloudResult queryShareStatus(String url) {
        return toResult(get(url));
    }

    public CloudResult updateShare(String url) {
        return toResult(get(url));
    }

    public CloudResult queryShareList(String url) {
        return toResult(get(url));
    }

    /** Downloads a note file shared by another user into localPath. */
    public CloudResult downloadSharedFile(String url, String localPath) {
        return downloadFile(url, localPath);
    }

    /** Downloads a note file into localPath when the server has one newer than the local revision. */
    public CloudResult downloadFile(String url, String localPath) {
        CloudResult result = toResult(get(url));
        if (result.result == 0 && result.resultCode == 1 && result.content != null) {
            if (!writeFile(localPath, result.content)) {
                result.result = -1;
            }
        }
        return result;
    }

    public CloudResult downloadContent(String url) {
        return toResult(get(url));
    }

    public CloudResult uploadFile(String url, String localPath) {
        File file = new File(localPath);
        if (!file.isFile()) {
            return new CloudResult();
        }
        return toResult(post(url, file.getName(), RequestBody.create(OCTET, file)));
    }

    public CloudResult uploadContent(String url, String content, String fileName) {
        return toResult(post(url, fileName, RequestBody.create(OCTET, content == null ? new byte[0] : bytes(content))));
    }

    /** 1 when the local file differs from the server's copy (an upload is needed), 0 when not, -1 on failure. */
    public int queryUploadFile(String url, String localPath) {
        String md5 = getFileMd5(localPath);
        return compare(get(url), md5.length() == 0 ? null : md5);
    }

    /** As queryUploadFile, for text content. */
    public int queryUploadContent(String url, String content) {
        return compare(get(url), getStringMd5(content));
    }

    private static int compare(JSONObject answer, String localMd5) {
        if (answer == null || localMd5 == null) {
            return -1;
        }
        return localMd5.equalsIgnoreCase(answer.optString("md5")) ? 0 : 1;
    }

    /** MD5 of the file's content, or "" when it cannot be read. */
    public String getFileMd5(String path) {
        String md5 = path == null ? null : StringHasher.md5(new File(path));
        return md5 == null ? "" : md5;
    }

    /** MD5 of the text, or "" for none. */
    public String getStringMd5(String content) {
        String md5 = content == null ? null : StringHasher.hash(content);
        return md5 == null ? "" : md5;
    }

    /**
     * The book's bookmarks as the JSON array the services import: bmtype, title, page_type,
     * page_no, remark, font_type, font_no. "[]" when there are none or no database.
     */
    public String exportBookMarks(SQLiteDatabase database, String ssid) {
        JSONArray array = new JSONArray();
        if (database == null) {
            return array.toString();
        }
        Cursor cursor = null;
        try {
            cursor = database.query("book_mark", null, "ssid=?", new String[]{ssid}, null, null, "_id");
            while (cursor.moveToNext()) {
                JSONObject mark = new JSONObject();
                mark.put("bmtype", cursor.getInt(cursor.getColumnIndex("bmtype")));
                mark.put("title", nonNull(cursor.getString(cursor.getColumnIndex("title"))));
                mark.put("page_type", cursor.getInt(cursor.getColumnIndex("page_type")));
                mark.put("page_no", cursor.getInt(cursor.getColumnIndex("page_no")));
                mark.put("remark", nonNull(cursor.getString(cursor.getColumnIndex("remark"))));
                mark.put("font_type", nonNull(cursor.getString(cursor.getColumnIndex("font_type"))));
                mark.put("font_no", cursor.getInt(cursor.getColumnIndex("font_no")));
                array.put(mark);
            }
        } catch (Exception e) {
            return new JSONArray().toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return array.toString();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (Exception e) {
            return text.getBytes();
        }
    }

    private static boolean writeFile(String path, String content) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes(content));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
