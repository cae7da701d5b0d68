package com.elnoren.util;

import com.elnoren.document.CloudResult;

import org.json.JSONObject;

/**
 * Requests to the GY note cloud. Its answers have the form of {@link CloudTransfer}'s; a query
 * whose address carries the local MD5 answers "need_upload" 1 when the server's copy differs.
 * The flag isGyCloud of each call says the address is a GY cloud one; other addresses are not
 * sent.
 */
public class CloudTransfer2 extends CloudTransfer {

    private static CloudResult notSent() {
        return new CloudResult();
    }

    public String getContentMd5(String content) {
        return getStringMd5(content);
    }

    /** 1 when an upload is needed, 0 when not, -1 on failure. */
    public int queryNeedUpload(String url, boolean isGyCloud) {
        if (!isGyCloud) {
            return -1;
        }
        JSONObject answer = get(url);
        if (answer == null) {
            return -1;
        }
        return answer.optInt("need_upload") == 1 ? 1 : 0;
    }

    public CloudResult uploadFile(String url, String localPath, boolean isGyCloud) {
        return isGyCloud ? uploadFile(url, localPath) : notSent();
    }

    public CloudResult uploadContent(String url, String content, String fileName, boolean isGyCloud) {
        return isGyCloud ? uploadContent(url, content, fileName) : notSent();
    }

    public CloudResult downloadFile(String url, String localPath, boolean isGyCloud) {
        return isGyCloud ? downloadFile(url, localPath) : notSent();
    }

    public CloudResult downloadSharedFile(String url, String localPath, boolean isGyCloud) {
        return isGyCloud ? downloadSharedFile(url, localPath) : notSent();
    }

    public CloudResult downloadBookMarkContent(String url, boolean isGyCloud) {
        return isGyCloud ? downloadContent(url) : notSent();
    }

    public CloudResult querySharedList(String url, boolean isGyCloud) {
        return isGyCloud ? queryShareList(url) : notSent();
    }

    public CloudResult queryUserShared(String url, boolean isGyCloud) {
        return isGyCloud ? queryShareStatus(url) : notSent();
    }

    public CloudResult updateShared(String url, boolean isGyCloud) {
        return isGyCloud ? updateShare(url) : notSent();
    }
}
