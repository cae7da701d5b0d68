package com.selnevio.core.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URL, headers and parameters of a request. Query parameters
 * ({@link #addQueryStringParameter}) go into the URL; body parameters
 * ({@link #addBodyParameter(String, String)}) go into the body of a POST/PUT/DELETE and into the
 * URL of a GET. A body parameter with no name is the whole body. A file
 * ({@link #addBodyParameter(String, File)}) or {@link #setMultipart} makes the body multipart.
 * {@link #setSaveFilePath} saves the response to a file.
 */
public class RequestParams {
    private final String uri;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> queryParams = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private String bodyContent;
    private boolean multipart;
    private boolean autoRename = true;
    private String saveFilePath;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /** Sets whether the body is multipart. */
    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    /** Adds a file to a multipart body. */
    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** Sets a header. */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Adds a query parameter. */
    public void addQueryStringParameter(String name, String value) {
        queryParams.put(name, value);
    }

    /** Adds a body parameter; with no name, sets the whole body. */
    public void addBodyParameter(String name, String value) {
        if (name == null || name.length() == 0) {
            bodyContent = value;
        } else {
            bodyParams.put(name, value);
        }
    }

    /** Sets whether a downloaded file may be renamed after the server's file name. */
    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    /** Saves the response body to this path; the result is then the File. */
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public boolean isMultipart() {
        return multipart || !fileParams.isEmpty();
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }
}
