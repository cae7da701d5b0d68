package com.elnoren.reader.epub.api;

import com.elnoren.reader.epub.mark.PageMark;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * Builds the requests of the EPUB mark (label) sync: the marks of a book page by page, the
 * versions of a user's marks, the marks with given ids, and the upload of one mark.
 */
public class ApiRequests {

    private static final String LABEL_API = "https://bookyd.elnoren.com/apis/label/";

    private ApiRequests() {
    }

    /** GET: the user's marks of a book after the given last value, one page at a time. */
    public static String buildMarkPullRequest(String puid, String bookId, String last, int pageSize) {
        return HttpUrl.parse(LABEL_API + "getLabels").newBuilder()
                .addQueryParameter("puid", puid)
                .addQueryParameter("bookId", bookId)
                .addQueryParameter("lastValue", last)
                .addQueryParameter("pageSize", String.valueOf(pageSize))
                .build().toString();
    }

    /** GET: the id, uuid, version and deleted flag of each of the user's marks of a book. */
    public static String buildLabelVersionsRequest(String puid, String bookId, String lastValue, int pageSize, int page) {
        return HttpUrl.parse(LABEL_API + "getLabelVersions").newBuilder()
                .addQueryParameter("puid", puid)
                .addQueryParameter("bookId", bookId)
                .addQueryParameter("lastValue", lastValue)
                .addQueryParameter("pageSize", String.valueOf(pageSize))
                .addQueryParameter("page", String.valueOf(page))
                .build().toString();
    }

    /** POST form: the marks with the given comma-separated ids. */
    public static RequestBody buildLabelListRequest(String puid, String ids, String bookId) {
        return new FormBody.Builder()
                .add("puid", nonNull(puid))
                .add("ids", nonNull(ids))
                .add("bookId", nonNull(bookId))
                .build();
    }

    /** POST form: one mark as the server keeps it (the fields getLabelList answers with). */
    public static RequestBody buildUploadRequest(PageMark mark, String puid) {
        return new FormBody.Builder()
                .add("puid", nonNull(puid))
                .add("uuid", nonNull(mark.getUuid()))
                .add("bookId", nonNull(mark.getBookId()))
                .add("content", nonNull(mark.getContent()))
                .add("mark", nonNull(mark.getMark()))
                .add("type", String.valueOf(mark.getType()))
                .add("fileId", String.valueOf(mark.getFileId()))
                .add("contentId", String.valueOf(mark.getContentId()))
                .add("offset", String.valueOf(mark.getOffset()))
                .add("fileId2", String.valueOf(mark.getFileId2()))
                .add("contentId2", String.valueOf(mark.getContentId2()))
                .add("offset2", String.valueOf(mark.getOffset2()))
                .add("createTime", String.valueOf(mark.getCreateTime()))
                .add("modifyTime", String.valueOf(mark.getModifyTime()))
                .add("version", String.valueOf(mark.getVersion()))
                .add("deleted", String.valueOf(mark.getOperation() == PageMark.OPERATION.DELETE.ordinal() ? 1 : 0))
                .build();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
